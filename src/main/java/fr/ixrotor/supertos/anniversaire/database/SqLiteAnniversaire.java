package fr.ixrotor.supertos.anniversaire.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

public class SqLiteAnniversaire {

	// nom classe
	private static final String CLASSE = SqLiteAnniversaire.class.getName();

	// nom base
	private static final String DB_NAME = "DBAnniversaire";

	// version base
	private static final Integer DB_VERSION = 1;

	/**
	 * 
	 * Opération openDB(). Ouverture de la base de donnée.
	 * 
	 * @param Context
	 *            contexte
	 * 
	 * @return IDSQLiteDatabase idMySQLiteDatabase
	 * 
	 */
	public SQLiteDatabase openDB(Context contexte) {
		if (LogAnniv.isInformation())
			LogAnniv.i(CLASSE, "openDB...");

		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Création d'une instance mySQLiteOpenHelper");

		AnnivSqLiteOpenHelper mySQLiteOpenHelper = new AnnivSqLiteOpenHelper(
				contexte, DB_NAME, null, DB_VERSION);

		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Récupération d'un identifiant sur la DB");
		
		
		// Si la base n'existe pas elle est créée.
		SQLiteDatabase idSQLiteDB = mySQLiteOpenHelper.getWritableDatabase();

		if (LogAnniv.isInformation())
			LogAnniv.i(CLASSE, "ID DataBase:" + idSQLiteDB);

		return idSQLiteDB;

	}

	/**
	 * 
	 * Opération closeDB(). Fermeture sur la base de donnée.
	 * 
	 * @param IDSQLiteDatabase
	 *            idSQLiteDB
	 * 
	 */
	public void closeDB(SQLiteDatabase idSQLiteDB) {
		// The caller owns the handle returned by openDB and must close it here once the DAOs built
		// on it are done.
		if (LogAnniv.isInformation())
			LogAnniv.i(CLASSE, "Fermeture ID DataBase:" + idSQLiteDB);

		// Fermeture de la base
		idSQLiteDB.close();
	}
}
