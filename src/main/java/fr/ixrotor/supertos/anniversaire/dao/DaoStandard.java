package fr.ixrotor.supertos.anniversaire.dao;

import android.database.sqlite.SQLiteDatabase;

import org.xmlpull.v1.XmlSerializer;

/**
 * Holds exactly one target: one constructor sets the database and leaves the serializer null, the
 * other does the opposite, and subclasses test for null to pick where to write.
 */
public class DaoStandard {

	protected XmlSerializer serializer;
	protected SQLiteDatabase idSQLiteDB;



	/**
	 * Classe DaoStandard() Constructeur DB. Constructeur
	 * 
	 * @param idSqLite
	 *            sqLiteDatabase
	 */
	public DaoStandard(SQLiteDatabase idSqLite) {

		idSQLiteDB = idSqLite;
		serializer = null;

	}

	/**
	 * Classe DaoStandard() Constructeur d'écriture en xml. Constructeur
	 * 
	 * @param serializer
	 *            XmlSerializer
	 */
	public DaoStandard(XmlSerializer serializer) {

		this.serializer = serializer;
		idSQLiteDB = null;

	}

}
