/*
 * Checks the three settings screens (alarm time, reminder delay, notification toggles) and the
 * about screen opened from the list menu. Each settings test reads the stored BeanParametres,
 * drives the widgets and presses Valider or Annuler. It then reads the parameters again to verify
 * that only the edited fields changed, that validating started ServiceAutoRun with CHANGE, and
 * that the screen is finishing. The defaults these tests rely on are an 8:30 alarm, a 180-minute
 * delay and vibration on.
 */
package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ParametresTest extends HoteTest {

	@Test
	public void lHeureDeLAlarmeSAfficheEtSEnregistre() {
		ParamActivityAlarm alarme = Robolectric.buildActivity(ParamActivityAlarm.class).setup().get();
		TimePicker heure = alarme.findViewById(R.id.timePickerAlarm);
		assertTrue(heure.is24HourView());
		// The picker is filled from the stored default of 8:30 and uses 24-hour mode.
		assertEquals("8:30", heure.getCurrentHour() + ":" + heure.getCurrentMinute());

		heure.setCurrentHour(21);
		heure.setCurrentMinute(15);
		alarme.findViewById(R.id.buttonValider).performClick();

		BeanParametres parametres = parametres();
		assertEquals("21:15", parametres.getHeureAlarme() + ":" + parametres.getMinuteAlarme());
		// The delay keeps its default of 180, which shows that the alarm screen writes only the
		// hour and minute.
		assertEquals(180, parametres.getDelaiRepeterAlarme().intValue());
		assertTrue(serviceDemarre(ServiceAutoRun.class).getBooleanExtra("CHANGE", false));
		assertTrue(alarme.isFinishing());
	}

	@Test
	public void lHeureEnCoursSurvitALaRecreationEtAnnulerNEcritRien() {
		ActivityController<ParamActivityAlarm> controleur = Robolectric.buildActivity(ParamActivityAlarm.class).setup();
		TimePicker heure = controleur.get().findViewById(R.id.timePickerAlarm);
		heure.setCurrentHour(6);
		heure.setCurrentMinute(45);

		// recreate() rebuilds the activity, so the picker has to be looked up again. Cancelling
		// later leaves the stored hour at 8, so the 6:45 shown here is carried across the rebuild
		// and not read from storage.
		heure = controleur.recreate().get().findViewById(R.id.timePickerAlarm);
		assertEquals("6:45", heure.getCurrentHour() + ":" + heure.getCurrentMinute());

		controleur.get().findViewById(R.id.buttonAnnuler).performClick();
		assertTrue(controleur.get().isFinishing());
		assertEquals(8, parametres().getHeureAlarme().intValue());
	}

	@Test
	public void leDelaiDeRappelSAfficheEnHeuresEtMinutesEtSEnregistreEnMinutes() {
		ParamActivityRappel rappel = Robolectric.buildActivity(ParamActivityRappel.class).setup().get();
		TimePicker delai = rappel.findViewById(R.id.timePickerRappel);
		// The stored delay in minutes is shown as hours and minutes: 180 gives 180 / 60 = 3 hours
		// and 180 % 60 = 0 minutes.
		assertEquals("3:0", delai.getCurrentHour() + ":" + delai.getCurrentMinute());

		delai.setCurrentHour(1);
		delai.setCurrentMinute(30);
		rappel.findViewById(R.id.buttonValider).performClick();

		// One hour thirty is saved back as 1 × 60 + 30 = 90 minutes, while the alarm hour stays at
		// its default.
		assertEquals(90, parametres().getDelaiRepeterAlarme().intValue());
		assertEquals(8, parametres().getHeureAlarme().intValue());
		assertTrue(serviceDemarre(ServiceAutoRun.class).getBooleanExtra("CHANGE", false));
		assertTrue(rappel.isFinishing());
	}

	@Test
	public void unDelaiNulSAfficheZeroHeure() {
		BeanParametres parametres = parametres();
		parametres.setDelaiRepeterAlarme(0);
		ecrireParametres(parametres);

		TimePicker delai = Robolectric.buildActivity(ParamActivityRappel.class).setup().get().findViewById(R.id.timePickerRappel);
		assertEquals("0:0", delai.getCurrentHour() + ":" + delai.getCurrentMinute());
	}

	@Test
	public void laNotificationMontreEtEnregistreVibrationEtSon() {
		BeanParametres parametres = parametres();
		// Sound is forced off so that the two toggles start in opposite states. One click on each
		// flips them, and the saved "0/1" means vibration is stored as 0 and sound as 1.
		parametres.setSon(0);
		ecrireParametres(parametres);
		ParamActivityNotif notif = Robolectric.buildActivity(ParamActivityNotif.class).setup().get();
		ToggleButton vibration = notif.findViewById(R.id.toggleVibration);
		ToggleButton son = notif.findViewById(R.id.toggleSon);
		assertTrue(vibration.isChecked());
		assertFalse(son.isChecked());

		vibration.performClick();
		son.performClick();
		notif.findViewById(R.id.buttonValider).performClick();

		parametres = parametres();
		assertEquals("0/1", parametres.getVibration() + "/" + parametres.getSon());
		// The alarm time and delay keep their defaults, so this screen writes only the two
		// toggles.
		assertEquals("8:30 180", parametres.getHeureAlarme() + ":" + parametres.getMinuteAlarme() + " " + parametres.getDelaiRepeterAlarme());
		assertTrue(notif.isFinishing());
	}

	@Test
	public void leMenuAProposMontreLaVersionEtFermerLeQuitte() {
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		// The about screen is built from the intent captured from the list screen's menu, so the
		// menu wiring is covered as well.
		shadowOf(liste).clickMenuItem(R.id.action_a_propos_de);
		Intent intent = shadowOf(liste).getNextStartedActivity();

		AProposDeActivity aPropos = Robolectric.buildActivity(AProposDeActivity.class, intent).setup().get();
		assertEquals("1.0", ((TextView) aPropos.findViewById(R.id.textViewVersion)).getText().toString());

		aPropos.findViewById(R.id.buttonFermer).performClick();
		assertTrue(aPropos.isFinishing());
	}
}
