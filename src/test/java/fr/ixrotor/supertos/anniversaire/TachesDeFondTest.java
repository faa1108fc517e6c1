/*
 * Exercises the background side of the app. This covers the boot broadcast, ServiceAutoRun
 * scheduling the daily alarm in AlarmManager, ServiceCtrlAnniversaire notifying or asking for a
 * reschedule, and AnniversaireWidget refreshed through ServiceUpdateAppWidget. A service runs when
 * the test builds it with Robolectric and calls startCommand itself; the test then inspects the
 * shadow AlarmManager, NotificationManager or AppWidgetManager. Alarm times are compared to the
 * minute, with local date-times converted at a UTC offset. The HoteDesWidgets shadow makes updates
 * sent to the whole provider readable per widget id.
 */
package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;
import fr.ixrotor.supertos.anniversaire.service.ServiceCtrlAnniversaire;
import fr.ixrotor.supertos.anniversaire.service.ServiceUpdateAppWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the default AppWidgetManager shadow with HoteDesWidgets for every test in this class.
 */
@Config(shadows = TachesDeFondTest.HoteDesWidgets.class)
public class TachesDeFondTest extends HoteTest {

	/** L'écran d'accueil du téléphone : il affiche ce qu'un fournisseur envoie à tous ses widgets. */
	@Implements(AppWidgetManager.class)
	public static class HoteDesWidgets extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName fournisseur, RemoteViews vues) {
			// Forwards an update sent to the whole provider to the id-based overload, with every
			// id registered for that provider, so getViewFor(id) sees views the service sends to
			// the provider as a whole.
			updateAppWidget(getAppWidgetIds(fournisseur), vues);
		}
	}

	// ---------------------------------------------------------------- Démarrage du téléphone

	@Test
	public void auDemarrageDuTelephoneServiceAutoRunEstLance() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle();
		// The returned intent is ignored; the call itself is the only check that the boot receiver
		// started ServiceAutoRun.
		serviceDemarre(ServiceAutoRun.class);
	}

	// ---------------------------------------------------------------- Alarme quotidienne

	@Test
	public void lAlarmeEstProgrammeeAujourdhuiALHeureStockeeEtRepeteeSelonLeDelai() {
		// Captured before the service runs, so the start time stored during this run must be at
		// least this value.
		long avant = System.currentTimeMillis();
		// startCommand(0, 1) calls onStartCommand with flags 0 and start id 1, as the system would
		// after startService.
		Robolectric.buildService(ServiceAutoRun.class, new Intent()).create().startCommand(0, 1);

		ScheduledAlarm alarme = alarmeUnique();
		// Dividing the trigger milliseconds by 60000 drops the seconds, to match minute(), which
		// divides epoch seconds by 60.
		assertEquals(minute(aujourdhui.atTime(8, 30)), alarme.getTriggerAtMs() / 60000);
		// The repeat interval is the stored 180-minute delay in milliseconds: 180 × 60000 =
		// 10,800,000.
		assertEquals(180 * 60000L, alarme.getIntervalMs());
		Intent controle = shadowOf(alarme.operation).getSavedIntent();
		assertEquals(ServiceCtrlAnniversaire.class.getName(), controle.getComponent().getClassName());
		// A repeating alarm carries Relance false. The default of true makes a missing extra fail
		// the assert.
		assertFalse(controle.getBooleanExtra("Relance", true));
		assertTrue(startAMS() >= avant);
	}

	@Test
	public void apresLHeureDejaAppeleeLAlarmeEstPourDemainEtSansDelaiElleSeRelance() {
		BeanParametres parametres = parametres();
		// An alarm at 00:00 with a start time stored now is already past, so the trigger moves to
		// the start of tomorrow. With zero delay the interval is 0, and Relance is true so that
		// the control service asks for the next alarm itself.
		parametres.setHeureAlarme(0);
		parametres.setMinuteAlarme(0);
		parametres.setDelaiRepeterAlarme(0);
		ecrireParametres(parametres);
		ecrireStartAMS(System.currentTimeMillis());

		Robolectric.buildService(ServiceAutoRun.class, new Intent()).create().startCommand(0, 1);

		ScheduledAlarm alarme = alarmeUnique();
		assertEquals(minute(aujourdhui.plusDays(1).atStartOfDay()), alarme.getTriggerAtMs() / 60000);
		assertEquals(0, alarme.getIntervalMs());
		assertTrue(shadowOf(alarme.operation).getSavedIntent().getBooleanExtra("Relance", false));

		// Démarré dans la minute de l'alarme, après un démarrage à l'heure même : l'alarme du jour est faite.
		LocalDateTime heureAlarme = alarmeSansDelaiACetteMinute();
		// The start time is stored at the alarm minute itself. The service, run within that same
		// minute, must treat today's alarm as handled and schedule the same minute tomorrow
		// instead of now.
		ecrireStartAMS(heureAlarme.toInstant(ZoneOffset.UTC).toEpochMilli());

		Robolectric.buildService(ServiceAutoRun.class, new Intent()).create().startCommand(0, 1);

		assertEquals(minute(heureAlarme.plusDays(1)), alarmeUnique().getTriggerAtMs() / 60000);
	}

	// ---------------------------------------------------------------- Notification

	@Test
	public void unAnniversaireDuJourEstNotifieAvecVibrationEtSon() throws Exception {
		// Today's date thirty years ago, with a known year and no contact (-1), counts as a
		// birthday today.
		ajouter("Marie", "Curie", aujourdhui.minusYears(30), true, -1);

		// Relance false stands for the repeating alarm, so no ServiceAutoRun start is expected
		// after the notification, as the last assert checks.
		controlerLesAnniversaires(false);

		Notification notification = shadowOf(notifications()).getNotification(1);
		assertEquals(app.getString(R.string.ticker), notification.tickerText.toString());
		assertEquals(app.getString(R.string.app_name), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Vibration and the raw banjo sound are expected without touching the parameters, because
		// both are on by default.
		assertArrayEquals(new long[] {100, 250, 100, 500}, notification.vibrate);
		assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.music_banjo_happy_birthday_nifter_dot_com), notification.sound);
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void sansAnniversaireRienNEstNotifieEtLaRelanceReprogrammeLAlarmePourDemain() throws Exception {
		// L'alarme sans délai de cette minute vient de partir ; le dernier démarrage est d'avant.
		LocalDateTime heureAlarme = alarmeSansDelaiACetteMinute();
		ecrireStartAMS(heureAlarme.minusHours(1).toInstant(ZoneOffset.UTC).toEpochMilli());

		controlerLesAnniversaires(true);

		assertEquals(0, shadowOf(notifications()).size());
		// The intent that ServiceCtrlAnniversaire sent to ServiceAutoRun is replayed in a built
		// service, since the shadow only records started services. The new alarm lands on the same
		// minute tomorrow.
		Robolectric.buildService(ServiceAutoRun.class, serviceDemarre(ServiceAutoRun.class)).create().startCommand(0, 1);
		assertEquals(minute(heureAlarme.plusDays(1)), alarmeUnique().getTriggerAtMs() / 60000);
	}

	@Test
	public void sansVibrationNiSonLaNotificationEstMuette() throws Exception {
		ajouter("Marie", "Curie", aujourdhui, true, -1);
		BeanParametres parametres = parametres();
		parametres.setVibration(0);
		parametres.setSon(0);
		ecrireParametres(parametres);

		controlerLesAnniversaires(false);

		Notification notification = shadowOf(notifications()).getNotification(1);
		// With vibration and sound both set to 0, neither field is filled in on the notification.
		assertNull(notification.vibrate);
		assertNull(notification.sound);
	}

	// ---------------------------------------------------------------- Widget

	@Test
	public void leWidgetMontreTroisAnniversairesDuJourPuisEtc() {
		viderEvenements();
		ajouter("Anne", "Arnaud", aujourdhui, true, -1);
		ajouter("Bruno", "Blanc", aujourdhui, true, -1);
		ajouter("Chloé", "Cadet", aujourdhui, true, -1);
		ajouter("David", "Durand", aujourdhui, true, -1);

		// Four birthdays today but only three name lines after the title and the blank line, so
		// the fourth becomes "etc.". Names are shown surname first.
		assertEquals(List.of("Anniversaires du jour :", "", "Arnaud Anne", "Blanc Bruno", "Cadet Chloé", "etc."), widget());
	}

	@Test
	public void sansAnniversaireDuJourLeWidgetMontreLesProchains() {
		viderEvenements();
		ajouter("Anne", "Arnaud", aujourdhui.plusDays(3), true, -1);
		ajouter("Zoé", "Zola", aujourdhui.plusDays(1), true, -1);

		// With nothing today the title changes. Entries run nearest first, even though Zola was
		// added last, each with its day count: 1 takes "jour" and 3 takes "jours". Unused lines
		// stay empty.
		assertEquals(List.of("Prochains anniversaires :", "", "dans 1 jour:Zola Zoé", "dans 3 jours:Arnaud Anne", "", ""), widget());
	}

	@Test
	public void sansAucunEvenementLeWidgetNeMontreQueSonTitre() {
		viderEvenements();

		// With no event at all, the title for upcoming birthdays is still shown and every other
		// line is empty.
		assertEquals(List.of("Prochains anniversaires :", "", "", "", "", ""), widget());
	}

	@Test
	public void laConfigurationDuWidgetRendSonIdEtLAfficheOuAnnule() {
		viderEvenements();
		ajouter("Anne", "Arnaud", aujourdhui, true, -1);
		int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(AnniversaireWidget.class, R.layout.widget_layout);
		// The service starts recorded so far are dropped, so lignesDuWidget runs the update
		// service started by the configuration screen.
		shadowOf(app).clearStartedServices();
		Intent avecId = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		Activity configuration = Robolectric.buildActivity(WidgetConfigureActivity.class, avecId).setup().get();
		assertTrue(configuration.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(configuration).getResultCode());
		assertEquals(id, shadowOf(configuration).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		// A single birthday today uses the singular title.
		assertEquals(List.of("Anniversaire du jour :", "", "Arnaud Anne", "", "", ""), lignesDuWidget(id));

		// Without EXTRA_APPWIDGET_ID the screen finishes with RESULT_CANCELED.
		configuration = Robolectric.buildActivity(WidgetConfigureActivity.class, new Intent()).setup().get();
		assertTrue(configuration.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configuration).getResultCode());
	}

	// ---------------------------------------------------------------- Outils

	/** Pose un widget, le met à jour comme le système, et renvoie ses six lignes. */
	private List<String> widget() {
		AppWidgetManager gestionnaire = AppWidgetManager.getInstance(app);
		int id = shadowOf(gestionnaire).createWidget(AnniversaireWidget.class, R.layout.widget_layout);
		Intent miseAJour = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(app, AnniversaireWidget.class))
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
		// The update broadcast is addressed to AnniversaireWidget with the new id, as the system
		// would send it. idle() lets the receiver run and request ServiceUpdateAppWidget.
		app.sendBroadcast(miseAJour);
		idle();
		return lignesDuWidget(id);
	}

	/** Exécute le ServiceUpdateAppWidget demandé, et renvoie les six lignes du widget. */
	private List<String> lignesDuWidget(int id) {
		AppWidgetManager gestionnaire = AppWidgetManager.getInstance(app);
		Intent service = serviceDemarre(ServiceUpdateAppWidget.class);
		// The receiver only requests the service, so it is run here to produce the RemoteViews.
		Robolectric.buildService(ServiceUpdateAppWidget.class, service).create().startCommand(0, 1);
		idle();

		// getViewFor renders the views last applied to this id, including updates sent to the
		// provider, because of HoteDesWidgets.
		View vue = shadowOf(gestionnaire).getViewFor(id);
		List<String> lignes = new ArrayList<>();
		// The title line comes first, followed by the five lines below it, in display order.
		for (int ligne : new int[] {R.id.anniversaire_info, R.id.anniversaire_info_even, R.id.anniversaire_info_even_bis,
				R.id.anniversaire_info_even_ter, R.id.anniversaire_info_even_quater, R.id.anniversaire_info_even_quinquies}) {
			lignes.add(((TextView) vue.findViewById(ligne)).getText().toString());
		}
		return lignes;
	}

	/** Démarre ServiceCtrlAnniversaire comme le fait l'alarme et attend la fin de son thread. */
	private void controlerLesAnniversaires(boolean relance) throws InterruptedException {
		Intent intent = new Intent(app, ServiceCtrlAnniversaire.class).putExtra("Relance", relance);
		Robolectric.buildService(ServiceCtrlAnniversaire.class, intent).create().startCommand(0, 1);
		// The service works on a thread kept in the static field monThread. Joining it for up to
		// 10 seconds, then calling idle(), makes the notification and any service start it posts
		// visible to the asserts.
		Thread thread = ReflectionHelpers.getStaticField(ServiceCtrlAnniversaire.class, "monThread");
		thread.join(10000);
		idle();
	}

	private NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private ScheduledAlarm alarmeUnique() {
		List<ScheduledAlarm> alarmes = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
		// Requiring a single alarm also checks that a second run of ServiceAutoRun replaces the
		// earlier alarm instead of adding one.
		assertEquals(1, alarmes.size());
		return alarmes.get(0);
	}

	/** Règle l'alarme, sans délai de rappel, sur la minute en cours, et renvoie son heure. */
	private LocalDateTime alarmeSansDelaiACetteMinute() {
		// Seconds and nanoseconds are cleared so that the returned time is exactly the minute
		// written to the parameters.
		LocalDateTime heureAlarme = LocalDateTime.now().withSecond(0).withNano(0);
		BeanParametres parametres = parametres();
		parametres.setHeureAlarme(heureAlarme.getHour());
		parametres.setMinuteAlarme(heureAlarme.getMinute());
		parametres.setDelaiRepeterAlarme(0);
		ecrireParametres(parametres);
		return heureAlarme;
	}

	private static long minute(LocalDateTime dateHeure) {
		// Whole minutes since the epoch at a UTC offset; for example, an hour and a half after the
		// epoch gives 5400 / 60 = 90.
		return dateHeure.toEpochSecond(ZoneOffset.UTC) / 60;
	}
}
