package fr.ixrotor.supertos.anniversaire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.bean.BeanEtat;
import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoEtat;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.LocalDate;
import java.util.List;
import java.util.TimeZone;

/**
 * Le rôle d'Android dans les tests : l'application, sa base, et les AsyncTask exécutées
 * sur-le-champ (leur onPostExecute attend que la boucle principale tourne).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HoteTest {

	protected Application app;
	protected final LocalDate aujourdhui = LocalDate.now();

	@Before
	public void preparerHote() {
		// Sans heure d'été, un écart de N jours vaut N fois 24 heures.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Vide la table des anniversaires (la base neuve contient deux exemples). */
	protected void viderEvenements() {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		new DaoAnniversaires(db).toutEffacer();
		sqLite.closeDB(db);
	}

	/** Ajoute un évènement et renvoie son id. */
	protected int ajouter(String prenom, String nom, LocalDate date, boolean anneeConnue, long idContact) {
		BeanAnniversaires bean = new BeanAnniversaires();
		bean.setPrenom(prenom);
		bean.setNom(nom);
		bean.setAnnee(date.getYear());
		bean.setMois(date.getMonthValue());
		bean.setJour(date.getDayOfMonth());
		bean.setAnneeConnue(anneeConnue);
		bean.setIdContact(idContact);
		return ecrire(bean);
	}

	protected int ecrire(BeanAnniversaires bean) {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		new DaoAnniversaires(db).ecrireAnniversaire(bean);
		List<BeanAnniversaires> tous = new DaoAnniversaires(db).listAnniversaires();
		sqLite.closeDB(db);
		int id = 0;
		for (BeanAnniversaires b : tous) id = Math.max(id, b.getId());
		return id;
	}

	protected List<BeanAnniversaires> evenements() {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		List<BeanAnniversaires> liste = new DaoAnniversaires(db).listAnniversaires();
		sqLite.closeDB(db);
		return liste;
	}

	protected BeanParametres parametres() {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		BeanParametres bean = new DaoParametres(db).getParametres();
		sqLite.closeDB(db);
		return bean;
	}

	protected void ecrireParametres(BeanParametres bean) {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		new DaoParametres(db).ecrireParametres(bean);
		sqLite.closeDB(db);
	}

	protected long startAMS() {
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		long startAMS = new DaoEtat(db).getEtat().getStartAMS();
		sqLite.closeDB(db);
		return startAMS;
	}

	protected void ecrireStartAMS(long startAMS) {
		BeanEtat etat = new BeanEtat();
		etat.setStartAMS(startAMS);
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		new DaoEtat(db).ecrireEtat(etat);
		sqLite.closeDB(db);
	}

	/** Le prochain service démarré, qui doit être de cette classe. */
	protected Intent serviceDemarre(Class<?> classe) {
		Intent intent = shadowOf(app).getNextStartedService();
		org.junit.Assert.assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
