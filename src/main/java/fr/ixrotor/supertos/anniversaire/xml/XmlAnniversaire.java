/*
 * Chooses a working directory for the birthday data and moves it in and out of an anniversaire.zip
 * archive there. openXML unzips an existing archive into the directory, while createXMLFile
 * deletes any archive so that the data starts fresh. Either call sets the directory and the
 * openZip flag. closeXMLFile relies on both: it rebuilds the archive from the directory and then
 * deletes the loose files picked by FiltreNom.
 */
package fr.ixrotor.supertos.anniversaire.xml;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import fr.ixrotor.supertos.anniversaire.classes.FiltreNom;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.zip.ZipAnniversaire;

import java.io.File;
import java.io.IOError;

public class XmlAnniversaire {
	private static final String	CLASSE	= XmlAnniversaire.class.getName();

	private File				repertoireAnniversaire;
	/**
	 * Set by openXML and createXMLFile; closeXMLFile writes an archive only when it is true.
	 */
	private boolean				openZip;

	public File openXML( final Context contexte) {
		if( LogAnniv.isInformation()) {
			LogAnniv.i( CLASSE, "openXML...");
		}
		openXMLFile( contexte);
		openZip = true;

		return repertoireAnniversaire;
	}

	public File createXMLFile( final Context context) {

		repertoireAnniversaire = detecterCarteSD( context);
		String nomZipFic = repertoireAnniversaire.getAbsolutePath() + "/anniversaire.zip";
		File fichierZip = new File( nomZipFic);
		if( fichierZip.exists() && fichierZip.isFile()) {
			fichierZip.delete();
		}

		openZip = true;

		return repertoireAnniversaire;
	}

	/**
	 * Returns the external directory when media is mounted and the directory can be used, and
	 * otherwise the app's internal files directory.
	 */
	public File detecterCarteSD( final Context context) {
		String state = Environment.getExternalStorageState();

		File dir;
		String strDir;

		if( Environment.MEDIA_MOUNTED.equals( state)) {
			// Removable storage on KitKat and later uses the app-specific external directory;
			// otherwise it uses an anniversaire folder under the external storage root.
			if(Environment.isExternalStorageRemovable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				dir = new File( context.getExternalFilesDir( Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath());
				strDir = dir.getAbsolutePath();
			} else {
				dir = Environment.getExternalStorageDirectory();
				strDir = dir.getAbsolutePath() + "/anniversaire";
			}
			if( LogAnniv.isDebug()) {
				LogAnniv.d( "Test SDCARD:", dir.getAbsolutePath());
			}
			dir = new File( strDir);
			// An existing folder that cannot be read or written, or a new folder that mkdir fails
			// to create, falls back to internal storage.
			if( dir.exists() && dir.isDirectory()) {
				if( !dir.canRead() || !dir.canWrite()) {
					dir = context.getFilesDir();
				}
			} else if( !dir.mkdir()) {
				dir = context.getFilesDir();
			}
		} else {
			dir = context.getFilesDir();
		}

		return dir;
	}

	public void openXMLFile( final Context contexte) {
		repertoireAnniversaire = detecterCarteSD( contexte);

		if( repertoireAnniversaire != null) {
			String nomZipFic = repertoireAnniversaire.getAbsolutePath() + "/anniversaire.zip";
			File fichierZip = new File( nomZipFic);
			// Unzips only an archive that already exists; if it exists but cannot be read or
			// written, an IOError stops the open.
			if( fichierZip.exists() && fichierZip.isFile()) {
				if( !fichierZip.canRead() || !fichierZip.canWrite()) {
					throw new IOError( new Throwable( "Le fichier zip " + repertoireAnniversaire.getAbsolutePath() + "/anniversaire.zip n'est pas accessible en lecture ou écriture."));
				}
				ZipAnniversaire zip = new ZipAnniversaire();
				zip.unZip( fichierZip, repertoireAnniversaire);
			}
		}
	}

	public void closeXMLFile() {
		if( LogAnniv.isInformation()) {
			LogAnniv.i( CLASSE, "Fermeture XML.");
		}
		if( openZip) {

			// Deletes the previous archive before zip writes a new one at the same path.
			File ancZip = new File( repertoireAnniversaire + "/anniversaire.zip");
			ancZip.delete();

			ZipAnniversaire zip = new ZipAnniversaire();

			File fichierZip = new File( repertoireAnniversaire.getAbsolutePath() + "/anniversaire.zip");

			zip.zip( fichierZip, repertoireAnniversaire);

			if( repertoireAnniversaire != null) {
				File fic;
				FiltreNom instFiltreNom = new FiltreNom();
				// After zipping, deletes the files in the directory that FiltreNom accepts, so
				// only the archive remains for them.
				String[] fichier = repertoireAnniversaire.list( instFiltreNom);

				for( String element : fichier) {
					fic = new File( repertoireAnniversaire + "/" + element);
					if( LogAnniv.isDebug()) {
						LogAnniv.d( "closeXMLFile:", " Delete " + fic.getAbsolutePath());
					}
					fic.delete();
				}
			}
		}
	}
}
