/*
 * Drives ImportExportActivity through Robolectric to check the import and export screen. The tests
 * cover which working directory the screen shows for each external storage state, and that the
 * export button writes a single anniversaire.zip holding the events XML and parametres.xml. They
 * also check that the import button restores events and parameters, resets the stored start time
 * to 0 and starts ServiceAutoRun with the CHANGE extra, and that a failure shows the failure
 * toast. Each click is followed by idle(), so the queued work has finished before toasts, files
 * and stored data are read back.
 */
package fr.ixrotor.supertos.anniversaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

public class ImportExportTest extends HoteTest {

	@Test
	public void lEcranMontreLeRepertoireDeTravailSelonLaCarteSD() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted the screen shows an anniversaire folder under the external storage
		// root. Unmounted, it falls back to the app's internal files directory.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "anniversaire").getAbsolutePath(), repertoireAffiche());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(app.getFilesDir().getAbsolutePath(), repertoireAffiche());
	}

	@Test
	public void leMenuOuvreChaqueEcran() {
		leMenuPrincipalOuvreChaqueEcran(Robolectric.buildActivity(ImportExportActivity.class).setup().get());
	}

	@Test
	public void exporterPuisImporterParLesBoutons() throws IOException {
		// Unmounted storage puts the archive in getFilesDir(), where the test can list it. The
		// filter keeps only .xml and .zip names, so the single expected name shows that no loose
		// XML file is left beside the archive.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ImportExportActivity ecran = Robolectric.buildActivity(ImportExportActivity.class).setup().get();

		ecran.findViewById(R.id.buttonExport).performClick();
		idle();
		assertEquals(app.getString(R.string.texte_export_fin), ShadowToast.getTextOfLatestToast());
		File repertoire = app.getFilesDir();
		assertEquals(List.of("anniversaire.zip"), List.of(repertoire.list((dir, nom) -> nom.endsWith(".xml") || nom.endsWith(".zip"))));
		try (ZipFile zip = new ZipFile(new File(repertoire, "anniversaire.zip"))) {
			assertEquals(2, zip.size());
			String xml = new String(zip.getInputStream(zip.getEntry("anniversaire.xml")).readAllBytes(), "UTF-8");
			// Splitting on the record marker yields one more piece than there are markers, so the
			// two default events give three pieces, and 3 - 1 = 2.
			assertEquals(2, xml.split("<record ").length - 1);
			assertTrue(zip.getEntry("parametres.xml") != null);
		}

		// Emptying the events and storing a non-zero start time first lets the asserts below prove
		// that the import really restored the two events and reset the start time to 0.
		viderEvenements();
		ecrireStartAMS(123456L);
		ecran.findViewById(R.id.buttonImport).performClick();
		idle();
		assertEquals(app.getString(R.string.texte_import_fin), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("gerard mansoif", "jean saisrien"), noms());
		assertEquals(0L, startAMS());
		assertTrue(serviceDemarre(ServiceAutoRun.class).getBooleanExtra("CHANGE", false));
	}

	@Test
	public void unImportOuUnExportQuiEchoueLeDit() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ImportExportActivity ecran = Robolectric.buildActivity(ImportExportActivity.class).setup().get();

		// Aucune archive à importer : rien ne change.
		ecrireStartAMS(123456L);
		ecran.findViewById(R.id.buttonImport).performClick();
		idle();
		assertEquals(app.getString(R.string.texte_import_echec), ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("gerard mansoif", "jean saisrien"), noms());
		// A failed import leaves the start time as written and starts no service, so
		// ServiceAutoRun is not asked to reschedule.
		assertEquals(123456L, startAMS());
		assertNull(shadowOf(app).getNextStartedService());

		// Le fichier des évènements ne peut pas être écrit : un dossier porte son nom.
		assertTrue(new File(app.getFilesDir(), "anniversaire.xml").mkdir());
		ecran.findViewById(R.id.buttonExport).performClick();
		idle();
		assertEquals(app.getString(R.string.texte_export_echec), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unAllerRetourRendLesEvenementsEtLesParametresExportes() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		viderEvenements();
		// The data exercise every exported field: a known-year event with contact 12, an
		// unknown-year event with contact -1, an other-type event holding only a name, and
		// non-default parameters with zero delay and sound off.
		ajouter("Marie", "Curie", aujourdhui.withYear(1967), true, 12);
		ajouter("Paul", "Martin", aujourdhui.minusDays(40), false, -1);
		BeanAnniversaires mariage = new BeanAnniversaires();
		mariage.setNom("Mariage");
		mariage.setAutreEven(true);
		ecrire(mariage);
		BeanParametres parametres = parametres();
		parametres.setHeureAlarme(7);
		parametres.setMinuteAlarme(5);
		parametres.setDelaiRepeterAlarme(0);
		parametres.setSon(0);
		ecrireParametres(parametres);
		// This snapshot is taken before the export. Events and parameters are then overwritten
		// with different values, so the import must bring back exactly this list.
		List<String> exportes = contenu();

		ImportExportActivity ecran = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
		ecran.findViewById(R.id.buttonExport).performClick();
		idle();
		viderEvenements();
		ajouter("Jean", "Dupont", aujourdhui, true, -1);
		parametres.setHeureAlarme(9);
		parametres.setSon(1);
		ecrireParametres(parametres);
		ecran.findViewById(R.id.buttonImport).performClick();
		idle();

		assertEquals(exportes, contenu());
	}

	private String repertoireAffiche() {
		// A fresh activity is built on each call, so the label reflects the storage state set just
		// before.
		ImportExportActivity ecran = Robolectric.buildActivity(ImportExportActivity.class).setup().get();
		return ((TextView) ecran.findViewById(R.id.textRepertoire)).getText().toString();
	}

	/** Chaque évènement, champ par champ, puis les paramètres. */
	private List<String> contenu() {
		// Each event becomes one pipe-separated line and the parameters form a final line, so
		// comparing two lists compares every field and also the event order.
		List<String> lignes = new ArrayList<>();
		for (BeanAnniversaires b : evenements()) {
			lignes.add(b.getPrenom() + "|" + b.getNom() + "|" + b.getJour() + "/" + b.getMois() + "/" + b.getAnnee()
					+ "|connue=" + b.getAnneeConnue() + "|autre=" + b.getAutreEven() + "|contact=" + b.getIdContact());
		}
		BeanParametres p = parametres();
		lignes.add(p.getHeureAlarme() + ":" + p.getMinuteAlarme() + " rappel=" + p.getDelaiRepeterAlarme()
				+ " vibration=" + p.getVibration() + " son=" + p.getSon());
		return lignes;
	}
}
