/*
 * Drives the home, event list and creation screens under Robolectric, against the real database
 * prepared through HoteTest and, for contact cases, the ContactsDeTest provider. Each test seeds
 * or clears events, acts through clicks and lifecycle calls, then checks the rows shown, the
 * dialogs, the started activities and services, and the rows stored. AsyncTasks run at once from
 * HoteTest, except where a test captures them to run after the screen has paused or been
 * destroyed. idle() lets results posted to the main looper reach the screen before it is read.
 * Helpers at the end read rows, tap rows, read texts and fill the name fields.
 */
package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class EvenementsTest extends HoteTest {

	// ---------------------------------------------------------------- Accueil

	@Test
	public void accueilListeLesAnniversairesDuJourAvecLeurAge() {
		// Clearing removes the two sample events of a fresh base, so only the rows seeded here are
		// shown.
		viderEvenements();
		// An idContact of -1 means no linked contact. All three births fall on today, so all three
		// are birthdays of the day, shown in insertion order.
		ajouter("Marie", "Curie", aujourdhui.minusYears(30), true, -1);
		ajouter("Jean", "Dupont", aujourdhui.minusYears(1), true, -1);
		ajouter("Paul", "Martin", aujourdhui.minusYears(20), false, -1);

		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The age is in whole years: 30 gives "30 ans", 1 gives the singular "1 an", and Paul's
		// unknown year gives the bare name.
		assertEquals(List.of("Marie Curie(30 ans)", "Jean Dupont(1 an)", "Paul Martin"), lignes(accueil));
		assertEquals("Anniversaires du jour :", texte(accueil, R.id.textViewListAnniversaire));
		assertEquals(View.GONE, accueil.findViewById(R.id.textViewPasAnniv).getVisibility());
		// Opening the home screen also starts ServiceAutoRun.
		assertEquals(ServiceAutoRun.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void toucherUnAnniversaireDuJourOuvreSonContactOuProposeDeLAssocier() {
		viderEvenements();
		// Marie has no contact and Paul is linked to contact 42. Rows follow insertion order, so
		// row 0 is Marie and row 1 is Paul.
		int idSansContact = ajouter("Marie", "Curie", aujourdhui, true, -1);
		ajouter("Paul", "Martin", aujourdhui, true, 42);
		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Tapping an event with no contact shows the no-contact dialog. Its positive button opens
		// the edit screen with that event's id in the "id" extra.
		toucher(accueil, 0);
		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_title_no_contact), shadowOf(dialogue).getTitle());
		dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() runs what the click posted to the main looper before the started activity is
		// read.
		idle();
		Intent creation = shadowOf(accueil).getNextStartedActivity();
		assertEquals(CreationEventActivity.class.getName(), creation.getComponent().getClassName());
		assertEquals(idSansContact, creation.getIntExtra("id", -1));

		// A linked event opens the contact itself, using ACTION_VIEW on the Contacts URI followed
		// by "/42".
		toucher(accueil, 1);
		Intent contact = shadowOf(accueil).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, contact.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI + "/42", contact.getData().toString());
	}

	@Test
	public void sansAnniversaireDuJourLAccueilMontreLesProchainsDuPlusProche() {
		viderEvenements();
		// No event falls today, so the screen lists upcoming ones. Zola is added second but is one
		// day away, so she comes first.
		ajouter("Anne", "Arnaud", aujourdhui.plusDays(3), true, -1);
		int idZola = ajouter("Zoé", "Zola", aujourdhui.plusDays(1), true, -1);

		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Upcoming lines read "jour" for 1 and "jours" for 3, with a space before the parenthesis,
		// unlike today's lines.
		assertEquals(List.of("Zoé Zola (dans 1 jour)", "Anne Arnaud (dans 3 jours)"), lignes(accueil));
		// Both "no birthday" and "next birthday" texts show, and the "birthdays of the day" title
		// is gone.
		assertEquals(View.VISIBLE, accueil.findViewById(R.id.textViewPasAnniv).getVisibility());
		assertEquals(View.VISIBLE, accueil.findViewById(R.id.textViewProchainAnniv).getVisibility());
		assertEquals(View.GONE, accueil.findViewById(R.id.textViewListAnniversaire).getVisibility());
		shadowOf(app).clearStartedServices();
		toucher(accueil, 0);
		// Tapping an upcoming row opens the edit screen for that event's id, here Zola's.
		assertEquals(idZola, shadowOf(accueil).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	public void unChargementQuiFinitApresLaFermetureDeLAccueilNeTouchePlusLEcran() {
		// AsyncTasks are held in the list instead of run, so the load started at creation can only
		// finish after the screen is destroyed.
		List<Runnable> chargements = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(chargements::add);
		ActivityController<MainActivity> controleur = Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();

		// Running the held tasks now and idling delivers their results to a destroyed activity.
		// The list must still have no adapter, showing that the late result left the screen
		// untouched.
		chargements.forEach(Runnable::run);
		idle();
		assertNull(((ListView) controleur.get().findViewById(android.R.id.list)).getAdapter());
	}

	@Test
	public void leMenuOuvreChaqueEcran() {
		// The shared HoteTest check is that each of the six main menu items starts its own screen.
		leMenuPrincipalOuvreChaqueEcran(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	@Test
	public void lesJoursRestantsComptentLePassageALHeureDEte() {
		// Un fuseau dont l'heure d'été commence demain et dure un mois.
		Calendar debut = Calendar.getInstance();
		// Calendar months are 0-based, as SimpleTimeZone expects. The offset is 0 and DST runs
		// from tomorrow at midnight until 30 days on, so the event 10 days away falls inside it.
		// setDefault here replaces the UTC zone set in HoteTest's @Before.
		debut.add(Calendar.DAY_OF_MONTH, 1);
		Calendar fin = Calendar.getInstance();
		fin.add(Calendar.DAY_OF_MONTH, 30);
		TimeZone.setDefault(new SimpleTimeZone(0, "Heure d'été", debut.get(Calendar.MONTH), debut.get(Calendar.DAY_OF_MONTH), 0, 0,
				fin.get(Calendar.MONTH), fin.get(Calendar.DAY_OF_MONTH), 0, 0));
		viderEvenements();
		ajouter("Marie", "Curie", aujourdhui.plusDays(10), true, -1);

		MainActivity accueil = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Across the one-hour DST gap the count must still read 10 days, not 9.
		assertEquals(List.of("Marie Curie (dans 10 jours)"), lignes(accueil));
	}

	// ---------------------------------------------------------------- Liste des évènements

	@Test
	public void laListeMontreChaqueEvenementEtLeurNombre() {
		// The fresh base holds the two samples. Rows are read from each map's "identification"
		// entry, and gerard comes before jean.
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		assertEquals(List.of("gerard mansoif", "jean saisrien"), lignes(liste));
		// The count line states the number of events, here 2.
		assertEquals("Nombre d'évènements : 2", texte(liste, R.id.textListe));

		// With the table empty, the list has no rows and the count line is replaced by the
		// noEvents string.
		viderEvenements();
		liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		assertEquals(0, lignes(liste).size());
		assertEquals(app.getString(R.string.noEvents), texte(liste, R.id.textListe));
	}

	@Test
	public void laListeOuvreLaCreationSansIdEtLaModificationAvecSonId() {
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();

		// Create opens the edit screen with no "id" extra, which marks it as a new event.
		liste.findViewById(R.id.buttonCreer).performClick();
		Intent creation = shadowOf(liste).getNextStartedActivity();
		assertEquals(CreationEventActivity.class.getName(), creation.getComponent().getClassName());
		assertFalse(creation.hasExtra("id"));

		toucher(liste, 1);
		// Row 1 carries the id of the second event in base order, so the list and evenements()
		// share one order.
		assertEquals(evenements().get(1).getId().intValue(), shadowOf(liste).getNextStartedActivity().getIntExtra("id", -1));
	}

	@Test
	public void laPoubelleSupprimeLesEvenementsCochesPuisQuitteLeModeSuppression() {
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		ListView listView = liste.findViewById(android.R.id.list);

		// Delete mode shows a checkbox on each row and the trash button. The create button becomes
		// INVISIBLE, keeping its place in the layout.
		liste.findViewById(R.id.buttonSupprimer).performClick();
		CheckBox premiere = listView.getChildAt(0).findViewById(R.id.checkBox);
		assertEquals(View.VISIBLE, premiere.getVisibility());
		assertEquals(View.VISIBLE, liste.findViewById(R.id.buttonPoubelle).getVisibility());
		assertEquals(View.INVISIBLE, liste.findViewById(R.id.buttonCreer).getVisibility());

		// Row 0 is gerard. Checking it and confirming deletes only that event.
		premiere.performClick();
		liste.findViewById(R.id.buttonPoubelle).performClick();
		AlertDialog confirmation = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.alert_title_supprimer_profil_mess), shadowOf(confirmation).getMessage());
		confirmation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle() lets the deletion result reach the screen before the base and the list are read.
		idle();

		assertEquals(List.of("jean saisrien"), noms());
		assertEquals(List.of("jean saisrien"), lignes(liste));
		// After deletion the screen leaves delete mode on its own: create is back and the trash is
		// hidden.
		assertEquals(View.VISIBLE, liste.findViewById(R.id.buttonCreer).getVisibility());
		assertEquals(View.INVISIBLE, liste.findViewById(R.id.buttonPoubelle).getVisibility());
	}

	@Test
	public void laPoubelleSansCocheLeDitEtRetourQuitteLeModeSuppression() {
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		ListView listView = liste.findViewById(android.R.id.list);
		liste.findViewById(R.id.buttonSupprimer).performClick();

		// With nothing checked, the trash shows the nothing-to-do message instead of a
		// confirmation, and both events stay.
		liste.findViewById(R.id.buttonPoubelle).performClick();
		assertEquals(app.getString(R.string.alert_title_supprimer_profil_mess_rien_a_faire),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, evenements().size());

		// Back leaves delete mode: checkboxes hide, the delete button returns and the back button
		// hides.
		liste.findViewById(R.id.buttonBack).performClick();
		assertEquals(View.INVISIBLE, listView.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
		assertEquals(View.VISIBLE, liste.findViewById(R.id.buttonSupprimer).getVisibility());
		assertEquals(View.INVISIBLE, liste.findViewById(R.id.buttonBack).getVisibility());
	}

	@Test
	public void uneLigneRefaiteOuRepriseCocheSonPropreEvenement() {
		ListEventActivity liste = Robolectric.buildActivity(ListEventActivity.class).setup().get();
		ListView listView = liste.findViewById(android.R.id.list);
		liste.findViewById(R.id.buttonSupprimer).performClick();

		// La liste refait la ligne 0 sans vue à reprendre (pour la mesurer), puis reprend cette vue
		// pour la ligne 1, comme quand on remonte la liste.
		View refaite = listView.getAdapter().getView(0, null, listView);
		// The reused view is now row 1's, so ticking its checkbox must mark event 1, jean.
		// Deleting then leaves gerard. A checkbox still tied to row 0 would remove gerard instead.
		View reprise = listView.getAdapter().getView(1, refaite, listView);
		reprise.findViewById(R.id.checkBox).performClick();
		liste.findViewById(R.id.buttonPoubelle).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(List.of("gerard mansoif"), noms());
	}

	@Test
	public void laListeSeChargeMemeQuandLEcranEstQuitteAvantLaFin() {
		List<Runnable> chargements = new ArrayList<>();
		// Tasks are held while the screen is only paused, then run. A paused list, unlike the
		// destroyed home screen above, must still show both samples.
		ShadowPausedAsyncTask.overrideExecutor(chargements::add);
		ActivityController<ListEventActivity> controleur = Robolectric.buildActivity(ListEventActivity.class).setup().pause();

		chargements.forEach(Runnable::run);
		idle();

		assertEquals(List.of("gerard mansoif", "jean saisrien"), lignes(controleur.get()));
	}

	// ---------------------------------------------------------------- Création et modification

	@Test
	public void validerEnregistreUnNouvelAnniversaireEtDemandeLeRecalcul() {
		viderEvenements();
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();
		saisir(creation, "Marie", "Curie");
		((DatePicker) creation.findViewById(R.id.datePickerAnniversaire)).updateDate(1985, 2, 7);
		// The box marks the year as unknown, yet the year picked, 1985, is still stored.
		creation.findViewById(R.id.checkBoxYearUnknow).performClick();

		creation.findViewById(R.id.buttonValider).performClick();

		// DatePicker months are 0-based, so updateDate(1985, 2, 7) is saved as month 3:
		// "7/3/1985".
		BeanAnniversaires bean = evenements().get(0);
		assertEquals("Marie Curie 7/3/1985", bean.getPrenom() + " " + bean.getNom() + " " + bean.getJour() + "/" + bean.getMois() + "/" + bean.getAnnee());
		assertFalse(bean.getAnneeConnue());
		assertFalse(bean.getAutreEven());
		// Saving starts ServiceAutoRun with the CHANGE extra true, then finishes the screen.
		assertTrue(serviceDemarre(ServiceAutoRun.class).getBooleanExtra("CHANGE", false));
		assertTrue(creation.isFinishing());
	}

	@Test
	public void unNouvelEvenementSOuvreALaDateDuJour() {
		viderEvenements();
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();
		DatePicker date = creation.findViewById(R.id.datePickerAnniversaire);
		// DatePicker's month is 0-based while LocalDate's is 1-based, hence the minus one.
		assertEquals(aujourdhui.getMonthValue() - 1, date.getMonth());
		assertEquals(aujourdhui.getDayOfMonth(), date.getDayOfMonth());

		// A first name left empty is accepted when a family name is given. The date saved is
		// today's.
		saisir(creation, "", "Curie");
		creation.findViewById(R.id.buttonValider).performClick();

		BeanAnniversaires bean = evenements().get(0);
		assertEquals(aujourdhui.getMonthValue(), bean.getMois().intValue());
		assertEquals(aujourdhui.getDayOfMonth(), bean.getJour().intValue());
	}

	@Test
	public void unAutreEvenementNAQuUnIntitule() {
		viderEvenements();
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();
		saisir(creation, "Marie", "Mariage");

		// Switching to an other event hides the first-name field and relabels the name as a title.
		// The first name typed before the switch is saved as an empty string.
		creation.findViewById(R.id.checkBoxAutreEven).performClick();
		assertEquals(View.INVISIBLE, creation.findViewById(R.id.editTextPrenom).getVisibility());
		assertEquals(app.getString(R.string.texteIntitule), texte(creation, R.id.textViewNom));
		creation.findViewById(R.id.buttonValider).performClick();

		BeanAnniversaires bean = evenements().get(0);
		assertTrue(bean.getAutreEven());
		assertEquals("", bean.getPrenom());
		assertEquals("Mariage", bean.getNom());
	}

	@Test
	public void validerModifieLEvenementEnPlace() {
		BeanAnniversaires jean = evenements().get(1);
		Intent intent = new Intent(app, CreationEventActivity.class).putExtra("id", jean.getId().intValue());
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class, intent).setup().get();
		assertEquals("saisrien", texte(creation, R.id.editTextNom));
		// Month index 4 is May, matching jean's stored 15/05/1970.
		assertEquals(4, ((DatePicker) creation.findViewById(R.id.datePickerAnniversaire)).getMonth());

		saisir(creation, "Jean", "Saisrien");
		creation.findViewById(R.id.buttonValider).performClick();

		// Saving with an id updates that row in place: still two events, same id, new names, and
		// the date unchanged.
		List<BeanAnniversaires> apres = evenements();
		assertEquals(2, apres.size());
		BeanAnniversaires modifie = apres.stream().filter(b -> b.getId().equals(jean.getId())).findFirst().get();
		assertEquals("Jean Saisrien 15/5/1970", modifie.getPrenom() + " " + modifie.getNom() + " " + modifie.getJour() + "/" + modifie.getMois() + "/" + modifie.getAnnee());
	}

	@Test
	public void sansNomNiPrenomOuAvecAnnulerRienNEstEcrit() {
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();
		// With neither name filled in, a dialog reports the missing identity and the screen stays
		// open.
		creation.findViewById(R.id.buttonValider).performClick();
		assertEquals(app.getString(R.string.alert_title_indetite_non_renseignee),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(creation.isFinishing());

		saisir(creation, "Marie", "Curie");
		// Cancel finishes without writing, so the base still holds the two samples.
		creation.findViewById(R.id.buttonAnnuler).performClick();
		assertTrue(creation.isFinishing());
		assertEquals(2, evenements().size());
	}

	@Test
	public void associerUnContactRemplitLesNomsVidesEtMontreSaPhoto() {
		// Registering the fake provider under the contacts authority routes the screen's contact
		// queries to it. Contact 7 gets real PNG bytes as a photo.
		ContactsDeTest contacts = Robolectric.setupContentProvider(ContactsDeTest.class, ContactsContract.AUTHORITY);
		contacts.ajouter(7, "Marie", "Curie", photo());
		viderEvenements();
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();

		creation.findViewById(R.id.buttonAssocier).performClick();
		// The associate button asks for a contact with ACTION_PICK on the contacts type. The
		// result is fed back as if contact 7 had been chosen.
		Intent choix = shadowOf(creation).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, choix.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_TYPE, choix.getType());
		shadowOf(creation).receiveResult(choix, Activity.RESULT_OK, new Intent().setData(ContactsDeTest.uri(7)));

		// Empty fields take the contact's names, and the button shows the photo as a bitmap.
		// Saving stores 7 as the linked contact id.
		assertEquals("Marie", texte(creation, R.id.editTextPrenom));
		assertEquals("Curie", texte(creation, R.id.editTextNom));
		assertTrue(((ImageButton) creation.findViewById(R.id.buttonAssocier)).getDrawable() instanceof BitmapDrawable);
		creation.findViewById(R.id.buttonValider).performClick();
		assertEquals(7, evenements().get(0).getIdContact());
	}

	@Test
	public void unContactAuxNomsDifferentsDemandeConserverOuMaj() {
		ContactsDeTest contacts = Robolectric.setupContentProvider(ContactsDeTest.class, ContactsContract.AUTHORITY);
		// The contact's names carry stray spaces and lower case, and the typed first name "Mimi"
		// differs from them.
		contacts.ajouter(8, " marie", "curie ", null);
		CreationEventActivity creation = Robolectric.buildActivity(CreationEventActivity.class).setup().get();
		saisir(creation, "Mimi", "Curie");
		creation.findViewById(R.id.buttonAssocier).performClick();
		Intent choix = shadowOf(creation).getNextStartedActivityForResult().intent;
		shadowOf(creation).receiveResult(choix, Activity.RESULT_OK, new Intent().setData(ContactsDeTest.uri(8)));

		AlertDialog dialogue = ShadowAlertDialog.getLatestAlertDialog();
		// The differing names bring up a keep-or-update dialog. The fields keep their typed text
		// until it is answered.
		assertEquals(app.getString(R.string.alert_title_indetite_diff), shadowOf(dialogue).getTitle());
		assertEquals("Mimi", texte(creation, R.id.editTextPrenom));
		dialogue.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Choosing update fills both fields from the contact, giving "Marie" and "Curie" from "
		// marie" and "curie ".
		assertEquals("Marie", texte(creation, R.id.editTextPrenom));
		assertEquals("Curie", texte(creation, R.id.editTextNom));
		ImageButton bouton = creation.findViewById(R.id.buttonAssocier);
		// The contact has no photo, so the button shows the ic_unknow drawable.
		assertEquals(R.drawable.ic_unknow, shadowOf(bouton.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void laSaisieSurvitALaRecreationDeLEcran() {
		ActivityController<CreationEventActivity> controleur = Robolectric.buildActivity(CreationEventActivity.class).setup();
		saisir(controleur.get(), "Marie", "Curie");
		((DatePicker) controleur.get().findViewById(R.id.datePickerAnniversaire)).updateDate(1990, 2, 7);
		controleur.get().findViewById(R.id.checkBoxYearUnknow).performClick();

		// recreate destroys and rebuilds the activity through saved state. Names, the date and the
		// year-unknown box must all come back.
		CreationEventActivity recreee = controleur.recreate().get();

		assertEquals("Marie", texte(recreee, R.id.editTextPrenom));
		assertEquals("Curie", texte(recreee, R.id.editTextNom));
		DatePicker date = recreee.findViewById(R.id.datePickerAnniversaire);
		// The text is day/month index/year, so updateDate(1990, 2, 7) reads "7/2/1990".
		assertEquals("7/2/1990", date.getDayOfMonth() + "/" + date.getMonth() + "/" + date.getYear());
		assertTrue(((CheckBox) recreee.findViewById(R.id.checkBoxYearUnknow)).isChecked());
	}

	@Test
	public void laSaisieSurvitAuDepartEtAuRetourSurLEcran() {
		ContactsDeTest contacts = Robolectric.setupContentProvider(ContactsDeTest.class, ContactsContract.AUTHORITY);
		contacts.ajouter(9, "Pierre", "Durand", null);
		viderEvenements();

		// Touche Accueil ou appel, puis retour sur l'écran.
		ActivityController<CreationEventActivity> controleur = Robolectric.buildActivity(CreationEventActivity.class).setup();
		saisir(controleur.get(), "Marie", "Curie");
		((DatePicker) controleur.get().findViewById(R.id.datePickerAnniversaire)).updateDate(1985, 2, 7);
		// Pause, stop, restart and resume is the Home-and-back path. The typed names and the
		// picked date must keep their values across it.
		controleur.pause().stop().restart().resume();
		assertEquals("Marie", texte(controleur.get(), R.id.editTextPrenom));
		assertEquals("Curie", texte(controleur.get(), R.id.editTextNom));
		DatePicker date = controleur.get().findViewById(R.id.datePickerAnniversaire);
		assertEquals("7/2/1985", date.getDayOfMonth() + "/" + date.getMonth() + "/" + date.getYear());

		// Le choix du contact couvre l'écran pendant qu'il répond.
		controleur = Robolectric.buildActivity(CreationEventActivity.class).setup();
		// In this case the picked contact's result arrives while the screen is stopped, before
		// restart.
		CreationEventActivity creation = controleur.get();
		((DatePicker) creation.findViewById(R.id.datePickerAnniversaire)).updateDate(1975, 3, 1);
		creation.findViewById(R.id.buttonAssocier).performClick();
		Intent choix = shadowOf(creation).getNextStartedActivityForResult().intent;
		controleur.pause().stop();
		shadowOf(creation).receiveResult(choix, Activity.RESULT_OK, new Intent().setData(ContactsDeTest.uri(9)));
		controleur.restart().resume();
		// After resume the names come from contact 9. The date set before picking,
		// updateDate(1975, 3, 1), is saved as "1/4/1975".
		assertEquals("Pierre", texte(creation, R.id.editTextPrenom));
		assertEquals("Durand", texte(creation, R.id.editTextNom));
		creation.findViewById(R.id.buttonValider).performClick();
		BeanAnniversaires enregistre = evenements().get(0);
		assertEquals("1/4/1975", enregistre.getJour() + "/" + enregistre.getMois() + "/" + enregistre.getAnnee());
	}

	// ---------------------------------------------------------------- Outils

	private static List<String> lignes(Activity activite) {
		// Home rows are plain strings. List-screen rows are maps whose "identification" entry
		// holds the text shown.
		ListView liste = activite.findViewById(android.R.id.list);
		List<String> lignes = new ArrayList<>();
		for (int i = 0; i < liste.getAdapter().getCount(); i++) {
			Object item = liste.getAdapter().getItem(i);
			lignes.add(item instanceof String ? (String) item : String.valueOf(((java.util.Map<?, ?>) item).get("identification")));
		}
		return lignes;
	}

	private static void toucher(Activity activite, int position) {
		ListView liste = activite.findViewById(android.R.id.list);
		// getChildAt takes a position among the row views currently attached to the list. The
		// position is passed again as the row id.
		liste.performItemClick(liste.getChildAt(position), position, position);
	}

	private static String texte(Activity activite, int id) {
		return ((TextView) activite.findViewById(id)).getText().toString();
	}

	/**
	 * Fills both name fields the way typing would, overwriting any earlier text.
	 */
	private static void saisir(Activity activite, String prenom, String nom) {
		((EditText) activite.findViewById(R.id.editTextPrenom)).setText(prenom);
		((EditText) activite.findViewById(R.id.editTextNom)).setText(nom);
	}

	/**
	 * A blank 4x4 ARGB bitmap compressed as PNG gives valid image bytes for a fake contact photo.
	 */
	private static byte[] photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}
}
