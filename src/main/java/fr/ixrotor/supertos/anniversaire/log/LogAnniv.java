package fr.ixrotor.supertos.anniversaire.log;

import android.util.Log;

public class LogAnniv {
	/**
	 * Returned by isInformation; isDebug ignores the debug field and always returns true.
	 */
	private static final Boolean INFORMATION = true;
	private static final LogAnniv leSingleton = new LogAnniv();
	private static Boolean debug  = true;
	private LogAnniv() {
	}
	
	/**
	 * Log d'informations classiques de debbuging
	 * 
	 * @param nomClasse
	 * @param texteLog
	 */
	public static void d(final String nomClasse, final String texteLog) {
		// Writes unconditionally; any filtering comes from callers checking isDebug first.
		Log.d(nomClasse, texteLog);
	}
	
	/**
	 * Log d'informations plus importantes
	 * 
	 * @param nomClasse
	 * @param texteLog
	 */
	public static void i(final String nomClasse, final String texteLog) {
		Log.i(nomClasse, texteLog);
	}
	
	/**
	 * Log d'un message d'erreur
	 * 
	 * @param nomClasse
	 * @param texteLog
	 */
	public static void e(final String nomClasse, final String texteLog) {
		Log.e(nomClasse, texteLog);
	}

	public static LogAnniv getLogAnniv() {
		return leSingleton;
	}
	
	/**
	 * Log d'un message d'avertissement
	 * 
	 * @param nomClasse
	 * @param texteLog
	 */
	public static void w(final String nomClasse, final String texteLog) {
		Log.w(nomClasse, texteLog);
	}
	
	/**
	 * Always true, so every guarded debug log in the services is written.
	 */
	public static Boolean isDebug() {
		return true;
	}

	public static Boolean isInformation() {
		return INFORMATION;
	}
}
