/*
 * Builds the DAOs for birthdays, parameters and state. Each kind has two overloads: one backed by
 * an open SQLite database and one backed by an XmlSerializer. All of them return the common
 * DaoStandard type.
 */
package fr.ixrotor.supertos.anniversaire.factory;

import android.database.sqlite.SQLiteDatabase;

import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoEtat;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoStandard;

import org.xmlpull.v1.XmlSerializer;

public class DaoFactory {
	// Anniversaires
	public static DaoStandard daoAnniversaires(final SQLiteDatabase idSqLite) {
		// Callers cast the result to the concrete DAO, as ServiceAutoRun does with DaoParametres
		// and DaoEtat.
		return new DaoAnniversaires(idSqLite);
	}
	public static DaoStandard daoAnniversaires(final XmlSerializer serializer) {
		return new DaoAnniversaires(serializer);
	}
	// Parametres
	public static DaoStandard daoParametres(final SQLiteDatabase idSqLite) {
		return new DaoParametres(idSqLite);
	}
	public static DaoStandard daoParametres(final XmlSerializer serializer) {
		return new DaoParametres(serializer);
	}
	// Etat
	public static DaoStandard daoEtat(final SQLiteDatabase idSqLite) {
		return new DaoEtat(idSqLite);
	}
	public static DaoStandard daoEtat(final XmlSerializer serializer) {
		return new DaoEtat(serializer);
	}
}
