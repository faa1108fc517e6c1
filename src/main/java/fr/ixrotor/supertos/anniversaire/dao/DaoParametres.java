/*
 * Stores the alarm settings (repeat delay, alarm hour and minute, vibration and sound flags) and
 * reads them back, either from the single-row SQLite table "parametres" or from an XML "record"
 * element. Which side is active follows from the DaoStandard constructor used: the database one
 * leaves the serializer null, the XML one leaves the database null. Reads fall back to the
 * defaults 180, 8:30, vibration 1 and sound 1 when no record exists. Partial writers update only
 * their own columns, and ecrireParametres writes every field to whichever target is set.
 */
package fr.ixrotor.supertos.anniversaire.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.io.IOError;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DaoParametres extends DaoStandard {

	// nom classe
	private static final String CLASSE = DaoParametres.class.getName();

/**
 * Classe DaoParametres() Constructeur DB.
 * 
 * @param idSqLite
 *            sqLiteDatabase
 */
	public DaoParametres(SQLiteDatabase idSqLite) {
		super(idSqLite);

	}

	/**
	 * Builds an export-only DAO: idSQLiteDB is null here, so only getParametres(Document) and the
	 * XML branch of ecrireParametres can be used with it.
	 */
	public DaoParametres(XmlSerializer serializer) {
		super(serializer);

	}

	/*
	 * 
	 * Récupère les paramètres.
	 * 
	 * 
	 * 
	 * @param Document doc
	 */
	public BeanParametres getParametres(Document doc) {

		// Result bean that each branch below fills in, unless the single record node is not an
		// element.
		BeanParametres bParametres = new BeanParametres();
		LogAnniv.d(CLASSE,
				"root element:" + doc.getDocumentElement().getNodeName());

		// Every "record" element anywhere in the document is counted, so the outcome depends on
		// how many there are: 0 gives the defaults, 1 is parsed, and 2 or more throw.
		NodeList listOfParametres = doc.getElementsByTagName("record");
		int totalParam = listOfParametres.getLength();
		LogAnniv.d(CLASSE, "Nb parametres:" + totalParam);
		// test cas anormal
		if (totalParam == 0) {
			// valeurs par défaut
			bParametres.setDelaiRepeterAlarme(180);
			// The defaults match the row AnnivSqLiteOpenHelper inserts on creation, so an empty
			// XML file and a new database give the same settings.
			bParametres.setHeureAlarme(8);
			bParametres.setMinuteAlarme(30);
			bParametres.setVibration(1);
			bParametres.setSon(1);
		} else if (totalParam == 1) {
			// Récupéré les paramètres des noeuds
			Node firstParametreNode = listOfParametres.item(0);
			if (firstParametreNode.getNodeType() == Node.ELEMENT_NODE) {

				Element firstParametreElement = (Element) firstParametreNode;

				// -------
				NodeList delaiRepeterAlarmeList = firstParametreElement
						.getElementsByTagName("delaiRepeterAlarme");
				// Each child element must be present with a numeric text node as its first child;
				// Integer.valueOf throws NumberFormatException on text such as "abc" or " 180".
				Element delaiRepeterAlarmeElement = (Element) delaiRepeterAlarmeList
						.item(0);

				NodeList textDelaiRepeterAlarmeList = delaiRepeterAlarmeElement
						.getChildNodes();
				Integer delaiRepeterAlarme = Integer
						.valueOf(textDelaiRepeterAlarmeList.item(0)
								.getNodeValue());
				bParametres.setDelaiRepeterAlarme(delaiRepeterAlarme);
				// -------
				NodeList heureAlarmeList = firstParametreElement
						.getElementsByTagName("heureAlarme");
				Element heureAlarmeElement = (Element) heureAlarmeList.item(0);

				NodeList textHeureAlarmeList = heureAlarmeElement
						.getChildNodes();
				Integer heure = Integer.valueOf(textHeureAlarmeList
						.item(0).getNodeValue());
				bParametres.setHeureAlarme(heure);
				// -------
				NodeList minuteAlarmeList = firstParametreElement
						.getElementsByTagName("minuteAlarme");
				Element minuteAlarmeElement = (Element) minuteAlarmeList.item(0);

				NodeList textMinuteAlarmeList = minuteAlarmeElement
						.getChildNodes();
				Integer minute = Integer.valueOf(textMinuteAlarmeList
						.item(0).getNodeValue());
				bParametres.setMinuteAlarme(minute);
				// -------
				Element vibrationElement = (Element) firstParametreElement
						.getElementsByTagName("vibration").item(0);

				NodeList textVibrationList = vibrationElement.getChildNodes();
				Integer vibration = Integer.valueOf(textVibrationList
						.item(0).getNodeValue());
				bParametres.setVibration(vibration);
				// -------
				NodeList sonList = firstParametreElement
						.getElementsByTagName("son");
				Element sonElement = (Element) sonList.item(0);

				NodeList textSonList = sonElement.getChildNodes();
				Integer son = Integer.valueOf(textSonList
						.item(0).getNodeValue());
				bParametres.setSon(son);

			} // if (firstParametreNode.getNodeType() == Node.ELEMENT_NODE)
		} // if (totalParam == 1)
		else {
			// IOError is unchecked, so callers are not forced to catch it; a file with two records
			// aborts the whole read.
			throw new IOError(
					new Throwable(
							"Il ne peut y avoir qu'un enregistrement dans paramètres. Nb trouvé:"
									+ totalParam));
		}

		return bParametres;

	}

	/**
	 * 
	 * 
	 * Récupère les valeurs des paramètres. Seul le premier record est pris.
	 * Si la table est vide, un record avec les valeurs par défaut est créé.
	 */
	public BeanParametres getParametres() {

		// The column names go into a comma-separated SELECT list, so splitting them over three
		// strings still selects all six columns.
		String columns[] = { "id,delaiRepeterAlarme", "heureAlarme",
				"minuteAlarme,vibration,son" };
		String where[] = { "0" };

		BeanParametres bParametres = new BeanParametres();

		// The "id>=0" filter matches every row, because AUTOINCREMENT ids start at 1; the count
		// below is therefore the table's row count.
		Cursor cursor = idSQLiteDB.query("parametres", columns, "id>=?", where,
				null, null, null);
		Integer nbRecord = cursor.getCount();

		if (nbRecord > 0) {
			// Donnée présente dans la table

			cursor.moveToFirst();

			// Built only in debug mode, so release builds skip the string concatenation and column
			// lookups.
			if (LogAnniv.isDebug()) {
				LogAnniv.d(CLASSE, "Enregistrement n°"
						+ cursor.getInt(cursor.getColumnIndex("id"))
						+ ": delaiRepeterAlarme="
						+ cursor.getString(cursor
								.getColumnIndex("delaiRepeterAlarme"))
						+ ", heureAlarme="
						+ cursor.getString(cursor
								.getColumnIndex("heureAlarme"))
						+ ", minuteAlarme="
						+ cursor.getString(cursor
								.getColumnIndex("minuteAlarme")));
			}
			// On construit un bean avec les infos du record
			bParametres
					.setDelaiRepeterAlarme(cursor.getInt(cursor
							.getColumnIndex("delaiRepeterAlarme")));
			bParametres
					.setHeureAlarme(cursor.getInt(cursor
							.getColumnIndex("heureAlarme")));
			bParametres
					.setMinuteAlarme(cursor.getInt(cursor
							.getColumnIndex("minuteAlarme")));
			bParametres.setVibration(cursor.getInt(cursor
					.getColumnIndex("vibration")));
			bParametres.setSon(cursor.getInt(cursor
					.getColumnIndex("son")));
			// Closed after all values are read, because a closed cursor can no longer be read.
			cursor.close();

		} else {
			// Pas de donnée dans la table
			cursor.close();

			// The bean gets the defaults directly, so the caller never has to read back the row
			// inserted below.
			bParametres.setDelaiRepeterAlarme(180);
			bParametres.setHeureAlarme(8);
			bParametres.setMinuteAlarme(30);
			bParametres.setVibration(1);
			bParametres.setSon(1);

			LogAnniv.w(CLASSE,
					"Table parametres: record anormalement absent, création d'un par défaut...");

			ContentValues cv = new ContentValues();
			// The values are passed as text, and the integer affinity of these columns stores them
			// as integers, the same as the int values used elsewhere.
			cv.put("delaiRepeterAlarme", "180");
			cv.put("heureAlarme", "8");
			cv.put("minuteAlarme", "30");
			cv.put("vibration", "1");
			cv.put("son", "1");

			idSQLiteDB.insert("parametres", null, cv);

		}
		// Runs after either branch; if there is more than one row, the first row returned by the
		// query was the one used.
		if (nbRecord > 1) {
			LogAnniv.w(CLASSE,
					"Table parametres: nb. records anormalement supérieur à 1, le premier est pris."
							+ nbRecord);
		}

		return bParametres;
	}

	/**
	 * 
	 * 
	 * Ecriture des paramètres de l'alarme. Les autres valeurs sont inchangées et
	 * ne sont pas écrites.
	 * 
	 * @param bParametres
	 *            paramètres
	 */
	public void ecrireParametresAlarme(BeanParametres bParametres) {

		ContentValues cv = new ContentValues();
		cv.put("heureAlarme", bParametres.getHeureAlarme());
		cv.put("minuteAlarme", bParametres.getMinuteAlarme());

		// With a null where clause the update touches every row, so this relies on the table
		// keeping one settings row; on an empty table nothing is written.
		idSQLiteDB.update("parametres", cv, null, null);
	}

	/**
	 * 
	 * 
	 * Ecriture des paramètres de rappel. Les autres valeurs sont inchangées et
	 * ne sont pas écrites.
	 * 
	 * @param bParametres
	 *            paramètres
	 */
	public void ecrireParametresRappel(BeanParametres bParametres) {

		ContentValues cv = new ContentValues();
		cv.put("delaiRepeterAlarme",
				bParametres.getDelaiRepeterAlarme());
		// Changes only the repeat delay and leaves the alarm time and notification columns as they
		// are.
		idSQLiteDB.update("parametres", cv, null, null);
	}

	/**
	 * 
	 * 
	 * Ecriture des paramètres de notification. Les autres valeurs sont
	 * inchangées et ne sont pas écrites.
	 * 
	 * @param bParametres
	 *            paramètres
	 */
	public void ecrireParametresNotification(BeanParametres bParametres) {

		ContentValues cv = new ContentValues();
		cv.put("vibration", bParametres.getVibration());
		cv.put("son", bParametres.getSon());
		// Vibration and sound are written together, and like the other partial writers this
		// changes no row when the table is empty.
		idSQLiteDB.update("parametres", cv, null, null);
	}

	/**
	 * 
	 * Ecritures des paramètres.
	 * 
	 * @param bParametres
	 *            paramètres
	 */
	public void ecrireParametres(BeanParametres bParametres) {

		// En base
		if (idSQLiteDB != null) {
			// Queries only to count rows; the cursor is closed right after counting and its values
			// are never read.
			String columns[] = { "id,delaiRepeterAlarme", "heureAlarme",
					"minuteAlarme,vibration,son" };
			String where[] = { "0" };

			Cursor cursor = idSQLiteDB.query("parametres", columns, "id>=?",
					where, null, null, null);

			Integer nbRecord = cursor.getCount();
			cursor.close();
			ContentValues cv = new ContentValues();
			cv.put("delaiRepeterAlarme",
					String.valueOf(bParametres.getDelaiRepeterAlarme()));
			cv.put("heureAlarme",
					String.valueOf(bParametres.getHeureAlarme()));
			cv.put("minuteAlarme",
					String.valueOf(bParametres.getMinuteAlarme()));
			cv.put("vibration", String.valueOf(bParametres.getVibration()));
			cv.put("son", String.valueOf(bParametres.getSon()));
			
			LogAnniv.d("DAO...","nb.param=" +nbRecord);

			// Upsert on the single settings row: update all rows when any exist, otherwise insert
			// one with a new AUTOINCREMENT id.
			if (nbRecord > 0) {
				idSQLiteDB.update("parametres", cv, null, null);
			} else {
				idSQLiteDB.insert("parametres", null, cv);
			}

		}

		// En xml
		if (serializer != null) {
			try {

				// Writes one "record" element in the shape getParametres(Document) reads back; the
				// caller must already have started the document and any enclosing tag, and must
				// end it afterwards.
				serializer.startTag(null, "record");

				serializer.startTag(null, "delaiRepeterAlarme");
				serializer.text(String.valueOf(bParametres
						.getDelaiRepeterAlarme()));
				serializer.endTag(null, "delaiRepeterAlarme");

				serializer.startTag(null, "heureAlarme");
				serializer.text(String.valueOf(bParametres.getHeureAlarme()));
				serializer.endTag(null, "heureAlarme");

				serializer.startTag(null, "minuteAlarme");
				serializer.text(String.valueOf(bParametres.getMinuteAlarme()));
				serializer.endTag(null, "minuteAlarme");

				serializer.startTag(null, "vibration");
				serializer.text(String.valueOf(bParametres.getVibration()));
				serializer.endTag(null, "vibration");

				serializer.startTag(null, "son");
				serializer.text(String.valueOf(bParametres.getSon()));
				serializer.endTag(null, "son");

				serializer.endTag(null, "record");

			} catch (IllegalArgumentException e) {

				// Serializer errors are printed and not rethrown, so the method returns normally
				// and can leave a partly written record in the output.
				e.printStackTrace();
			} catch (IllegalStateException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} catch (NullPointerException e) {
				LogAnniv.e(CLASSE,
						"NullPointerException:"
								+ "Certainement un bean avec un getter retournant un null:");
				e.printStackTrace();
			}
		}

	}
}
