/*
 * Keeps a single application state value, the startams timestamp, in the SQLite table etat.
 * getEtat reads the first row and inserts a row with startams 0 when the table is empty.
 * ecrireEtat overwrites startams without a where clause, so it persists only once that row exists.
 */
package fr.ixrotor.supertos.anniversaire.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixrotor.supertos.anniversaire.bean.BeanEtat;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import org.xmlpull.v1.XmlSerializer;

public class DaoEtat extends DaoStandard {
    private final static String CLASSE = DaoEtat.class.getName();


    /**
     * Constructeur stockage sqlite
     *
     * @param idSqLite
     */
    public DaoEtat(SQLiteDatabase idSqLite) {
        super(idSqLite);
    }


    /**
     * Constructeur stockage xml
     *
     * @param serializer
     */
    public DaoEtat(XmlSerializer serializer) {
        super(serializer);
    }


    /**
     * Une sorte d'unique état de(s) timestamp de l'application
     *
     * @return
     */
    public BeanEtat getEtat() {
        String[] columns = new String[]{"id,startams"};
        String[] where = {"0"};
        BeanEtat bEtat = new BeanEtat();
        // The argument 0 selects every row with a non-negative id, and the columns are given as
        // one comma-separated string.
        Cursor cursor = this.idSQLiteDB.query("etat", columns, "id>=?", where, null, null, null);
        Integer nbRecord = cursor.getCount();

        if (nbRecord > 0) {
            cursor.moveToFirst();
            if (LogAnniv.isDebug()) {
                LogAnniv.d(CLASSE, "Enregistrement n°" + cursor.getLong(cursor.getColumnIndex("id")) + ": ms=" + cursor.getString(cursor.getColumnIndex("startams")));
            }

            bEtat.setStartAMS(cursor.getLong(cursor.getColumnIndex("startams")));
        } else {
            // Pas de valeur dans la table
            bEtat.setStartAMS(0L);
            LogAnniv.w(CLASSE, "Table etat: record anormalement absent, ...");

            // The missing row is created with startams 0 so that a later ecrireEtat has a row to
            // change; the returned bean already holds 0.
            ContentValues cv = new ContentValues();
            cv.put("startams", "0");

            this.idSQLiteDB.insert("etat", null, cv);

        }
        cursor.close();
        // More than one row is only logged, and the value returned came from the first row.
        if (nbRecord > 1) {
            LogAnniv.w(CLASSE, "Table etat: nb. records anormalement supérieur à 1, le premier est pris." + nbRecord);
        }

        return bEtat;
    }



    public void ecrireEtat(BeanEtat bEtat) {
        ContentValues cv = new ContentValues();


        LogAnniv.i(CLASSE, "Table etat: sauve" + bEtat.getStartAMS() + "...");
        cv.put("startams", bEtat.getStartAMS());

        // With a null where clause the update changes every row of etat, and it changes nothing
        // while the table is empty.
        this.idSQLiteDB.update("etat", cv, null, null);
    }
}
