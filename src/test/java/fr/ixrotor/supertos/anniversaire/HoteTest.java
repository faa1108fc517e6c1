package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;

/**
 * Le rôle d'Android dans les tests : l'application, sa base, et les AsyncTask exécutées
 * sur-le-champ (leur onPostExecute attend que la boucle principale tourne).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HoteTest {

	protected Application app;
	/**
	 * Fixed when the test object is created; expected values use this date while the app reads the
	 * clock itself.
	 */
	protected final LocalDate aujourdhui = LocalDate.now();

	@Before
	public void preparerHote() {
		// Sans heure d'été, un écart de N jours vaut N fois 24 heures.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// AsyncTask bodies run at once on the calling thread; their onPostExecute still runs only
		// when idle() turns the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ouvre la base comme l'application, y fait le travail, puis la ferme. */
	private <T> T enBase(Function<SQLiteDatabase, T> travail) {
		// Each call opens and closes its own connection, so no test keeps the database open
		// between screens.
		SqLiteAnniversaire sqLite = new SqLiteAnniversaire();
		SQLiteDatabase db = sqLite.openDB(app);
		try {
			return travail.apply(db);
		} finally {
			sqLite.closeDB(db);
		}
	}

	/** Vide la table des anniversaires (la base neuve contient deux exemples). */
	protected void viderEvenements() {
		enBase(db -> { new DaoAnniversaires(db).toutEffacer(); return null; });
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

	/** Écrit un nouvel évènement et renvoie son id, le plus grand de la table. */
	protected int ecrire(BeanAnniversaires bean) {
		enBase(db -> { new DaoAnniversaires(db).ecrireAnniversaire(bean); return null; });
		int id = 0;
		// This relies on ids growing with each insertion, so the new row has the largest; an empty
		// table gives 0.
		for (BeanAnniversaires b : evenements()) id = Math.max(id, b.getId());
		return id;
	}

	protected List<BeanAnniversaires> evenements() {
		return enBase(db -> new DaoAnniversaires(db).listAnniversaires());
	}

	/** « Prénom Nom » de chaque évènement en base. */
	protected List<String> noms() {
		List<String> noms = new ArrayList<>();
		for (BeanAnniversaires bean : evenements()) noms.add(bean.getPrenom() + " " + bean.getNom());
		return noms;
	}

	protected BeanParametres parametres() {
		return enBase(db -> new DaoParametres(db).getParametres());
	}

	protected void ecrireParametres(BeanParametres bean) {
		enBase(db -> { new DaoParametres(db).ecrireParametres(bean); return null; });
	}

	protected long startAMS() {
		return enBase(db -> new DaoEtat(db).getEtat().getStartAMS());
	}

	protected void ecrireStartAMS(long startAMS) {
		BeanEtat etat = new BeanEtat();
		etat.setStartAMS(startAMS);
		enBase(db -> { new DaoEtat(db).ecrireEtat(etat); return null; });
	}

	/** Chaque article du menu principal ouvre son écran. */
	protected static void leMenuPrincipalOuvreChaqueEcran(Activity ecran) {
		// Both arrays are paired by index; action_settings opens the event list.
		int[] items = {R.id.action_param_alarm, R.id.action_param_rappel, R.id.action_param_notif,
				R.id.action_param_import_export, R.id.action_a_propos_de, R.id.action_settings};
		Class<?>[] ecrans = {ParamActivityAlarm.class, ParamActivityRappel.class, ParamActivityNotif.class,
				ImportExportActivity.class, AProposDeActivity.class, ListEventActivity.class};
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem is true only when the screen handled the item.
			assertTrue(shadowOf(ecran).clickMenuItem(items[i]));
			assertEquals(ecrans[i].getName(), shadowOf(ecran).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Le prochain service démarré, qui doit être de cette classe. */
	protected Intent serviceDemarre(Class<?> classe) {
		// Consumes the recorded start, so a second call checks the start after this one.
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(classe.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
