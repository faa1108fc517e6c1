/*
 * Creates and seeds the SQLite schema when Android's SQLiteOpenHelper finds no database file: the
 * "anniversaires" table with an index on nomprenom, the single-row "parametres" settings table
 * that DaoParametres reads, and the "etat" table. onCreate runs once, on the first
 * getWritableDatabase call. It inserts the default settings row and an etat row with startams 0,
 * and in debug mode two sample birthdays. onOpen and onUpgrade only log.
 */
package fr.ixrotor.supertos.anniversaire.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import fr.ixrotor.supertos.anniversaire.constantes.ConstantesAnniversaires;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

public class AnnivSqLiteOpenHelper extends SQLiteOpenHelper {

	// nom classe
	private static final String CLASSE = AnnivSqLiteOpenHelper.class.getName();

	/**
	 * Classe MySQLiteOpenHelper() Gestion de la base sqLite. Constructeur du
	 * SQLiteOpenHelper
	 * 
	 * @param String
	 *            context, String name, int version
	 */
	public AnnivSqLiteOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {

		// constructeur parent
		super(context, name, factory, version);
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Initialisation MySQLiteOpenHelper:"
					+ "Base=" + name + ", Version=" + version);

	}

	/**
	 * Called on every open, after onCreate the first time.
	 */
	@Override
	public void onOpen(SQLiteDatabase db) {

		if (LogAnniv.isInformation()) {
			LogAnniv.i(CLASSE, "Ouverture de la base.");

		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		// Création de la table anniversaire
		db.execSQL("create table anniversaires ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", idContact"
				+ ", nomprenom text NOT NULL"
				+ ", nom text"
				+ ", prenom text"
				+ ", annee INTEGER"
				+ ", mois INTEGER"
				+ ", jour INTEGER"
				+ ", anneeconnue INTEGER"
				+ ", autreeven INTEGER"
				+ ")");

		// Lets queries that filter or sort birthdays by nomprenom use the index instead of
		// scanning the table.
		db.execSQL("CREATE INDEX index_nomprenom ON anniversaires (nomprenom)");
		// Création de la table parametres
		db.execSQL("create table parametres ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", delaiRepeterAlarme integer"
				+ ",heureAlarme integer"
				+ ",minuteAlarme integer"
				+ ", vibration integer"
				+ ", son integer"
				+ ")" );

		// Création de la table etat
		db.execSQL("create table etat ("
				+ "id INTEGER PRIMARY KEY AUTOINCREMENT"
				+ ", startams integer"
				+ ")");

		// Initialisation de la table parametres
		ContentValues cv = new ContentValues();
 
		// Seeds the one settings row that DaoParametres's update-all writers rely on; the values
		// are the same defaults DaoParametres falls back to.
		cv.put("delaiRepeterAlarme", "180");
		cv.put("heureAlarme", "8");
		cv.put("minuteAlarme", "30");
		cv.put("vibration", "1");
		cv.put("son", "1");
		db.insert("parametres", null, cv);
		   
		// Initialisation de la table etat
		ContentValues cv1 = new ContentValues();
		// Starts the state table with one row whose startams is 0.
		cv1.put("startams", 0);
		db.insert("etat", null, cv1);
		

		ContentValues cv2 = new ContentValues();

		// Sample rows are inserted only when debug logging is on at creation time, so a database
		// created in a release build starts with no birthdays.
		if (LogAnniv.isDebug()) {
			LogAnniv.d(CLASSE, "Création de la base.");
			// données de test
			cv2.put("nomprenom", "saisrienjean");
			cv2.put("nom", "saisrien");
			cv2.put("prenom", "jean");
			
			cv2.put("annee", "1970");
			cv2.put("mois", "5");
			cv2.put("jour", 15);
			cv2.put("idContact", ConstantesAnniversaires.CONTACTINCONNUE.toString());
			cv2.put("anneeconnue", ConstantesAnniversaires.ANNEECONNUE);
			cv2.put("autreeven", ConstantesAnniversaires.EVENEMENTANNIVERSAIRE);
			db.insert("anniversaires", null, cv2);
			// The same ContentValues is reused, and all nine keys are set again, so no value from
			// the first sample row carries over to the second.
			cv2.put("nomprenom", "mansoifgerard");
			cv2.put("nom", "mansoif");
			cv2.put("prenom", "gerard");		
			cv2.put("annee", "1980");
			cv2.put("mois", "6");
			cv2.put("jour", "9");
			cv2.put("anneeconnue", ConstantesAnniversaires.ANNEEINCONNUE);
			cv2.put("autreeven", ConstantesAnniversaires.EVENEMENTANNIVERSAIRE);
			cv2.put("idContact", ConstantesAnniversaires.CONTACTINCONNUE.toString());
			db.insert("anniversaires", null, cv2);
			

		}

	}

	/**
	 * Only logs, so the tables keep the layout onCreate built for any version change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Maj de la base.");
	}

}
