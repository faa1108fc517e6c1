/*
 * Launches the activity that the package's launcher intent names, on a fresh database holding its
 * two sample events, and checks the home list against lines computed from today. If a sample falls
 * on today, only the birthdays of the day are expected. Otherwise both samples are expected as
 * upcoming lines, nearest first.
 */
package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.MonthDay;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class DemarrageTest extends HoteTest {

	@Test
	public void leLanceurOuvreLAccueilSurLesAnniversairesDExemple() throws Exception {
		Intent lanceur = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> classe = Class.forName(lanceur.getComponent().getClassName()).asSubclass(Activity.class);

		Activity accueil = Robolectric.buildActivity(classe, lanceur).setup().get();

		ListAdapter adapter = ((ListView) accueil.findViewById(android.R.id.list)).getAdapter();
		List<String> lignes = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) lignes.add((String) adapter.getItem(i));
		assertEquals(attendus(), lignes);
	}

	/** Les deux exemples de la base neuve : jean saisrien (15/05/1970), gerard mansoif (09/06, année inconnue). */
	private List<String> attendus() {
		List<String> duJour = new ArrayList<>();
		// Only jean has a known year, so only his line carries an age: this year minus 1970,
		// written with no space before the parenthesis.
		if (MonthDay.from(aujourdhui).equals(MonthDay.of(5, 15))) duJour.add("jean saisrien(" + (aujourdhui.getYear() - 1970) + " ans)");
		if (MonthDay.from(aujourdhui).equals(MonthDay.of(6, 9))) duJour.add("gerard mansoif");
		if (!duJour.isEmpty()) return duJour;
		// Keying by days remaining makes the TreeMap list the nearest event first. The two sample
		// dates differ, so their keys never collide.
		TreeMap<Long, String> futurs = new TreeMap<>();
		futurs.put(jusquA(5, 15), "jean saisrien");
		futurs.put(jusquA(6, 9), "gerard mansoif");
		List<String> lignes = new ArrayList<>();
		// "jour" is singular only for 1 and gets an "s" above 1, e.g. "(dans 3 jours)".
		futurs.forEach((jours, nom) -> lignes.add(nom + " (dans " + jours + " jour" + (jours > 1 ? "s" : "") + ")"));
		return lignes;
	}

	private long jusquA(int mois, int jour) {
		LocalDate date = aujourdhui.withMonth(mois).withDayOfMonth(jour);
		// A date already past this year is pushed to next year, so the count runs from 1 to 365
		// here. Today itself was handled above.
		if (date.isBefore(aujourdhui)) date = date.plusYears(1);
		return ChronoUnit.DAYS.between(aujourdhui, date);
	}
}
