package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.bean.BeanEtat;
import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoEtat;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;
import fr.ixrotor.supertos.anniversaire.xml.XmlAnniversaire;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOError;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Screen that writes the birthdays and the settings to two XML files in a directory found by
 * XmlAnniversaire, or reads them back into the SQLite base. The work runs in
 * ThreadImportExportXML, and the outcome is shown in a toast.
 */
public class ImportExportActivity extends Activity implements View.OnClickListener {

	private static final String CLASSE = ImportExportActivity.class.getName();

	private SqLiteAnniversaire sqLiteAnniv = null;
	private SQLiteDatabase idSqLite = null;
	private List<BeanAnniversaires> listAnniversaires = null;

	private ThreadImportExportXML maTache;
	
	private Context baseContext = null;

	/**
	 * Action codes given to ThreadImportExportXML.execute. The task compares them with ==, so
	 * callers pass these constants themselves. Any value other than IMPORT runs an export.
	 */
	public static final Integer IMPORT = Integer.valueOf(1);
	public static final Integer EXPORT = Integer.valueOf(2);

	/*******************************************************************************
	 * Méthode onCreate
	 ******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_importexport);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView textTexte = (TextView) findViewById(R.id.textTexte);
		TextView textRepertoire = (TextView) findViewById(R.id.textRepertoire);

		// Connecte le bouton Import avec son listener
		Button buttonImport = (Button) findViewById(R.id.buttonImport);
		buttonImport.setOnClickListener(this);

		// Connecte le bouton Export avec son listener
		Button buttonExport = (Button) findViewById(R.id.buttonExport);
		buttonExport.setOnClickListener(this);

		// Connecte le bouton Annuler avec son listener
		Button buttonAnnuler = (Button) findViewById(R.id.buttonAnnuler);
		buttonAnnuler.setOnClickListener(this);

		File path = null;
		XmlAnniversaire xml = new XmlAnniversaire();
		// The directory check runs only once, at creation. If it throws, Import and Export stay
		// disabled for the life of this screen and the directory line stays empty.
		try {
			path = xml.detecterCarteSD(this);
			textTexte.setText(R.string.texte_import_export);
		} catch (IOError e) {
			// An unmounted SD card is recognised only by the exact message text compared below.
			// Any other IOError, or a differently worded message, gets the generic I/O text. Both
			// cases disable the buttons in the same way.
			if (LogAnniv.isDebug())
				LogAnniv.d(CLASSE, "Exception:" + e.getMessage());
			// Je regarde de quelle exception il s'agit.
			if (e.getMessage().compareTo("java.lang.Throwable: La carte SD n'est pas mont\u00e9e") == 0) {
				textTexte.setText(R.string.texte_import_export_no_sd);
				// Je rends les boutons non dispo !!!!
				buttonImport.setEnabled(false);
				buttonExport.setEnabled(false);
				
			} else {
				textTexte.setText(R.string.texte_import_export_pb_io);
				// Je rends les boutons non dispo !!!!
				buttonImport.setEnabled(false);
				buttonExport.setEnabled(false);
			}
		}

		if (path != null) {
			textRepertoire.setText(path.getAbsolutePath());
		} else {
			textRepertoire.setText("");
		}
	}

	/**************************************************************************
	 * Création du fichier XML
	 * 
	 * @param contexte
	 *            le context de l'activité
	 * @return false si l'un des fichiers n'a pas pu être écrit
	 *************************************************************************/
	private boolean exportXML(final Context contexte) {
		// Both files are attempted even if the first one fails. The result is false if either
		// fails, and a partly written file may remain. The base opened here is closed only after
		// both writes.
		boolean reussi = true;
		XmlSerializer serializer = null;
		XmlAnniversaire xml = new XmlAnniversaire();
		File repertoireAnniversaire;
		repertoireAnniversaire = xml.createXMLFile(contexte);

		// Je créé le serializer.
		serializer = Xml.newSerializer();

		// Je vais stocker les données des anniversaires
		// dans le fichier xml anniversaire.

		sqLiteAnniv = new SqLiteAnniversaire();
		idSqLite = sqLiteAnniv.openDB(this);

		// One serializer serves both files, and setOutput makes it start over on the new stream.
		// endDocument closes the root tag that is still open, so no endTag call is needed.
		try (FileOutputStream fileos = new FileOutputStream(
					repertoireAnniversaire.getAbsolutePath()
							+ "/anniversaire.xml")) {

			// Je dirige le serializer vers le fichier.
			serializer.setOutput(fileos, "UTF-8");
			// Je vais commencer à stocker.
			serializer.startDocument(null, true);
			// Je mentionne le nœud racine.
			serializer.startTag(null, "anniversaire");
			DaoAnniversaires daoAnniversairesInput = (DaoAnniversaires) DaoFactory
					.daoAnniversaires(idSqLite);
			DaoAnniversaires daoAnniversairesOutput = (DaoAnniversaires) DaoFactory
					.daoAnniversaires(serializer);

			// This replaces the listAnniversaires field. An empty list gives a file holding only
			// the root element.
			listAnniversaires = daoAnniversairesInput.listAnniversaires();

			// Parcourir cette liste afin d'exporter les champs avec le
			// daoAnniversaire.
			for (BeanAnniversaires element : listAnniversaires) {
				// J'ecris le bean :o)
				daoAnniversairesOutput.ecrireAnniversaire(element);
			}

			// Je ferme le tout.
			serializer.endDocument();
			// Je laisse le flush à la fin, car il est obligatoire pour
			// terminer la sauvegarde.
			serializer.flush();
			// Je ferme le fichier.
			fileos.close();
		} catch (IllegalArgumentException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		} catch (IllegalStateException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		} catch (IOException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		}

		// Written even when the birthdays file failed, so the two files can come from different
		// attempts.
		try (FileOutputStream fileos = new FileOutputStream(
					repertoireAnniversaire.getAbsolutePath() + "/parametres.xml")) {

			// Je dirige le serializer vers le fichier.
			serializer.setOutput(fileos, "UTF-8");
			// Je vais commencer à stocker.
			serializer.startDocument(null, true);
			// Je mentionne le nœud racine.
			serializer.startTag(null, "parametres");
			DaoParametres daoParametresInput = (DaoParametres) DaoFactory
					.daoParametres(idSqLite);
			DaoParametres daoParametresOutput = (DaoParametres) DaoFactory
					.daoParametres(serializer);

			BeanParametres bParametres = daoParametresInput.getParametres();
			daoParametresOutput.ecrireParametres(bParametres);

			// Je ferme le tout.
			serializer.endDocument();
			// Je laisse le flush à la fin, car il est obligatoire pour
			// terminer la sauvegarde.
			serializer.flush();
			// Je ferme le fichier.
			fileos.close();
		} catch (IllegalArgumentException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		} catch (IllegalStateException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		} catch (IOException e) {
			// Traiter l'erreur.
			e.printStackTrace();
			reussi = false;
		}
		idSqLite.close();

		// Je ferme le fichier XML
		xml.closeXMLFile();

		return reussi;
	}

	/**************************************************************************
	 * Lecture des fichiers XML et import dans la base SQLITE
	 * 
	 * @return false si l'un des fichiers n'a pas pu être lu
	 *************************************************************************/
	private boolean importXML() {
		// Order matters here. The birthdays file is parsed before anything is erased. A missing or
		// malformed anniversaire.xml returns false with the base untouched, and the settings,
		// state and service are left alone.
		boolean reussi = true;
		XmlAnniversaire xml = new XmlAnniversaire();
		File repertoireAnniversaireInput;
		// Nothing is written to this serializer. It is only given to DaoFactory to get the DAOs
		// that read from the parsed document.
		XmlSerializer serializer = Xml.newSerializer();
		// Je vérifie dans quel répertoire aller lire le fichier.
		repertoireAnniversaireInput = xml.openXML(this);

		sqLiteAnniv = new SqLiteAnniversaire();
		idSqLite = sqLiteAnniv.openDB(this);

		// maintenant, je peux lire dans ce fichier.
		try {

			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			Document doc = null;
			File ficAnniv = new File(repertoireAnniversaireInput
					+ "/anniversaire.xml");
			try {
				doc = docBuilder.parse(ficAnniv);
				// Je lis les anniversaires depuis le document XML.
				DaoAnniversaires daoAnniversairesInput = (DaoAnniversaires) DaoFactory
						.daoAnniversaires(serializer);

				doc.getDocumentElement().normalize();

				// je recupère le container contentant les anniversaires.
				List<BeanAnniversaires> listAnniversaires = daoAnniversairesInput
						.listAnniversaires(doc);
				DaoAnniversaires daoAnniversairesOutput = (DaoAnniversaires) DaoFactory
						.daoAnniversaires(idSqLite);
				// J'efface tout dans la liste SQLITE
				daoAnniversairesOutput.toutEffacer();
				// On va inclure ces anniversaires dans SQLITE
				if (listAnniversaires != null) {
					for (BeanAnniversaires element : listAnniversaires) {
						LogAnniv.d("test", "Ecriture bean" + element
								+ " vers " + idSqLite);
						// Ids from the file are not kept: each bean is written with id 0.
						element.setId(0);
						daoAnniversairesOutput.ecrireAnniversaire(element);
					}
				}

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reussi = false;
			} catch (SAXException e) {
				e.printStackTrace();
				reussi = false;
			} catch (IOException e) {
				e.printStackTrace();
				reussi = false;
			}

			// Sans évènements lisibles, rien n'est importé : ni paramètres, ni état, ni service.
			if (!reussi) {
				sqLiteAnniv.closeDB(idSqLite);
				xml.closeXMLFile();
				return false;
			}

			// Je lis le fichier des paramètres.
			File ficParam = new File(repertoireAnniversaireInput
					+ "/parametres.xml");
			// A failure here makes the result false, but the new birthdays stay in the base. The
			// state reset and the service start below still run.
			try {
				doc = docBuilder.parse(ficParam);
				// Je lis les paramètres depuis le document XML.
				DaoParametres daoParametresInput = (DaoParametres) DaoFactory
						.daoParametres(serializer);

				doc.getDocumentElement().normalize();

				// je recupère le container contentant les parametres.
				BeanParametres bParametres = daoParametresInput
						.getParametres(doc);

				DaoParametres daoParametresOutput = (DaoParametres) DaoFactory
						.daoParametres(idSqLite);
				// J'enregistre les paramètres dans SQLITE

				daoParametresOutput.ecrireParametres(bParametres);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reussi = false;
			} catch (SAXException e) {
				e.printStackTrace();
				reussi = false;
			} catch (IOException e) {
				e.printStackTrace();
				reussi = false;
			}

			// Je positionne le startAMS a 0 pour declencher le service autorun

			DaoEtat daoEtat = (DaoEtat) DaoFactory.daoEtat(idSqLite);
			BeanEtat bEtat = new BeanEtat();
			bEtat.setStartAMS(0L);
			daoEtat.ecrireEtat(bEtat);

			// je commence le service autorun pour faire une mise à jour.
			final Intent intentServiceAutoRun = new Intent(this,
					ServiceAutoRun.class);
			intentServiceAutoRun.putExtra("CHANGE", true);
			// Reached only when the birthdays were imported. A ParserConfigurationException skips
			// both the state reset and this start. It is called from the background thread, before
			// the base is closed.
			startService(intentServiceAutoRun);

		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
			reussi = false;
		}
		sqLiteAnniv.closeDB(idSqLite);
		xml.closeXMLFile();
		return reussi;
	}

	/**************************************************************************
	 * Resume
	 *************************************************************************/
	@Override
	protected void onResume() {
		super.onResume();

		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Resume !!!");

		// onPostExecute uses baseContext for its toasts. It is set here, and a task can only start
		// from a button click on the resumed screen, so the context is set by then.
		baseContext = getBaseContext();
	}

	/**************************************************************************
	 * Destroy
	 *************************************************************************/
	@Override
	protected void onDestroy() { // C'est la dernière chose appelée
		super.onDestroy();
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Destroy !!!");
	}

	/*******************************************************************************
	 * Create Menu
	 ******************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/*******************************************************************************
	 * Menu des options
	 ******************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consomme = true;

		switch (item.getItemId()) {
		case R.id.action_param_alarm:
			startActivity(new Intent(this, ParamActivityAlarm.class));
			break;
		case R.id.action_param_rappel:
			startActivity(new Intent(this, ParamActivityRappel.class));
			break;
		case R.id.action_param_notif:
			startActivity(new Intent(this, ParamActivityNotif.class));
			break;
		case R.id.action_param_import_export:
			startActivity(new Intent(this, ImportExportActivity.class));
			break;
		case R.id.action_a_propos_de:
			startActivity(new Intent(this, AProposDeActivity.class));
			break;
		case R.id.action_settings:
			startActivity(new Intent(this, ListEventActivity.class));
			break;
		default:
			consomme = super.onOptionsItemSelected(item);
			break;
		}
		return consomme;
	}

	/*******************************************************************************
	 * Réaction au click
	 ******************************************************************************/
	@Override
	public void onClick(View view) {
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Clique !!!");
		switch (view.getId()) {
		case R.id.buttonAnnuler:
			finish();
			break;
		case R.id.buttonImport:
			maTache = new ThreadImportExportXML(this);
			maTache.execute(IMPORT);
			break;
		case R.id.buttonExport:
			maTache = new ThreadImportExportXML(this);
			maTache.execute(EXPORT);
			break;
		default:
			break;
		}
	}

	/*******************************************************************************
	 * Classe Thread Import/Export User en background
	 ******************************************************************************/
	class ThreadImportExportXML extends AsyncTask<Integer, Long, Void> {
		/**
		 * Runs the import or export off the UI thread and reports in onPostExecute, on the UI
		 * thread. A new task is built for each click because an AsyncTask can run only once.
		 */
		ProgressDialog dialogWait;
		private boolean importXML;
		private boolean reussi;
		private Context context;


		public ThreadImportExportXML(final Activity activity) {
			// The application context is kept for the export, so the task holds no reference to
			// the activity itself.
			context = activity.getApplicationContext();
		}
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}

		@Override
		protected Void doInBackground(Integer... params) {
			// Exactly one action code is expected per run.
			if (params.length != 1) {
				throw new IllegalArgumentException(
						"Nombre d'arguments incorrects. Il faut pr\u00e9ciser IMPORT ou EXPORT");
			}
			if (params[0] == IMPORT) {
				importXML = true;
				reussi = importXML();
			} else {
				importXML = false;
				reussi = exportXML(this.context);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			Toast toast;
			// importXML and reussi are set in doInBackground and read here, after it has finished.
			if (importXML) {
				toast = Toast.makeText(baseContext,
						reussi ? R.string.texte_import_fin : R.string.texte_import_echec, Toast.LENGTH_LONG);
			} else {
				toast = Toast.makeText(baseContext,
						reussi ? R.string.texte_export_fin : R.string.texte_export_echec, Toast.LENGTH_LONG);
			}
			toast.show();
		}
	}

}
