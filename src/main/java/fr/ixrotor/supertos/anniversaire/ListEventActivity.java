package fr.ixrotor.supertos.anniversaire;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.classes.MyListAdapter;
import fr.ixrotor.supertos.anniversaire.constantes.ConstantesMyListAdapter;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List of all events, with a delete mode that shows check boxes. The base is opened in onResume
 * and closed in onPause, and the list is reloaded by ThreadChargerListAnniversaires on every
 * resume.
 */
public class ListEventActivity extends ListActivity implements View.OnClickListener {

	private static final String CLASSE = ListEventActivity.class.getName();

	private SqLiteAnniversaire sqLiteAnniv = null;
	private SQLiteDatabase idSqLite = null;
	/**
	 * Replaced by each load. A position in this list is also the position in the ListView and in
	 * the adapter's check box states, because the adapter is built from this list in the same
	 * order.
	 */
	private List<BeanAnniversaires> listAnniversaires = null;
	private MyListAdapter monAdaptateur;

	private ImageButton buttonCreer;
	private ImageButton buttonSupprimer;
	private ImageButton buttonBack;
	private ImageButton buttonTrash;
	private ListView listView;
	private TextView textListe;
	/**
	 * True while the check boxes are shown. In that mode Add and Delete are hidden and Trash and
	 * Back are visible.
	 */
	private boolean bSuppression;

	private ThreadChargerListAnniversaires maTache;

	/*******************************************************************************
	 * Méthode onCreate
	 ******************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Je place ma disposition sur cette activité
		setContentView(R.layout.activity_liste);

		// Je récupere les identifiants des différents composants graphiques.
		// Liste des évènements
		listView = (ListView) findViewById(android.R.id.list);
		// Bouton Créer un nouvel évènement.
		buttonCreer = (ImageButton) findViewById(R.id.buttonCreer);
		buttonCreer.setOnClickListener(this);
		// Bouton Supprimer un ou plusieurs évènements
		buttonSupprimer = (ImageButton) findViewById(R.id.buttonSupprimer);
		buttonSupprimer.setOnClickListener(this);
		// Bouton retour
		buttonBack = (ImageButton) findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(this);
		// Bouton Trash
		buttonTrash = (ImageButton) findViewById(R.id.buttonPoubelle);
		buttonTrash.setOnClickListener(this);
		// Entête de la liste
		textListe = (TextView) findViewById(R.id.textListe);

	}

	/**************************************************************************
	 * Resume
	 *************************************************************************/
	@Override
	protected void onResume() { // Je suis informé que je rentre en action
		super.onResume();

		// Je créé une instance de base sqlite
		sqLiteAnniv = new SqLiteAnniversaire();
		// J'ouvre la base de données sqlite
		idSqLite = sqLiteAnniv.openDB(this);

		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Resume !!!");

		genererListAnniversaire();
	}

	/*******************************************************************************
	 * Generation de la liste Anniversaire
	 ******************************************************************************/
	private void genererListAnniversaire() {
		maTache = new ThreadChargerListAnniversaires();
		maTache.execute();
	}

	/*******************************************************************************
	 * Pause
	 ******************************************************************************/
	@Override
	protected void onPause() { // Je suis informé que je quitte l'activité
		super.onPause();
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Pause !!!");

		// Je ferme la base de données si elle est ouverte
		if ((sqLiteAnniv != null) && (idSqLite != null)) {
			sqLiteAnniv.closeDB(idSqLite);
		}
	}

	/*******************************************************************************
	 * Destroy
	 ******************************************************************************/
	@Override
	protected void onDestroy() { // C'est la dernière chose appelée
		super.onDestroy();
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "Destroy !!!");
		// Le chargement finit avec l'écran : sa boîte d'attente est fermée, et un résultat tardif
		// n'atteint plus une fenêtre disparue.
		if (maTache != null) {
			maTache.cancel(false);
			// dialogWait is never null here. execute runs onPreExecute, which shows the dialog, on
			// this thread right after maTache is assigned.
			maTache.dialogWait.dismiss();
		}
	}

	/*******************************************************************************
	 * Create Menu
	 ******************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listevent, menu);
		return true;
	}

	/*******************************************************************************
	 * Réaction au click sur liste
	 ******************************************************************************/
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "2 - view" + v);
		// The position indexes listAnniversaires directly, so the list must not be replaced out of
		// order with the adapter.
		BeanAnniversaires bAnniversaire = listAnniversaires.get(position);
		runCreationEventActivity(bAnniversaire.getId());
	}

	/*******************************************************************************
	 * Réaction au click
	 ******************************************************************************/
	@Override
	public void onClick(View view) {
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "1 - view" + view);
		switch (view.getId()) {
		case R.id.buttonCreer:
			runCreationEventActivity();
			break;
		case R.id.buttonSupprimer:
			// Tapping again while already in delete mode does nothing.
			if (!bSuppression) {
				// On appui sur le bouton trash, je passe en mode suppression
				bSuppression = true;
				monAdaptateur.showCb();
				// Je masque "Add, Trash" et j'affiche "Poubelle, GoBack"
				buttonSupprimer.setVisibility(View.INVISIBLE);
				buttonCreer.setVisibility(View.INVISIBLE);
				buttonTrash.setVisibility(View.VISIBLE);
				buttonBack.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.buttonPoubelle:
			if (bSuppression) {
				// On supprime ici les checkbox cochées.
				supprimerProfils();
			}
			break;
		case R.id.buttonBack:
			faireButtonBack();
			break;
		default:
			break;
		}
	}

	// Gestion du Back.
	private void faireButtonBack() {
		if (bSuppression) {
			// On quitte le Trash
			bSuppression = false;
			monAdaptateur.hideCb();
			// Je réaffiche "Add, Trash" et je masque "Poubelle, GoBack"
			buttonSupprimer.setVisibility(View.VISIBLE);
			buttonCreer.setVisibility(View.VISIBLE);
			buttonTrash.setVisibility(View.INVISIBLE);
			buttonBack.setVisibility(View.INVISIBLE);
		}
	}

	// Active ou désactive le bouton de suppression.
	private void enableTrash(boolean clickable) {
		if (LogAnniv.isDebug())
			LogAnniv.d(CLASSE, "enableTrash:" + clickable);
		// Only clickability changes, not visibility. With an empty list the Delete button still
		// shows but cannot enter delete mode.
		buttonSupprimer.setClickable(clickable);
	}

	/*******************************************************************************
	 * Supprimer le ou les profils cochés.
	 ******************************************************************************/

	private void supprimerProfils() {
		AlertDialog.Builder mesAlert = new AlertDialog.Builder(this);
		// Procédure de suppression d'un profil.
		mesAlert.setTitle(R.string.alert_title_supprimer_profil);
		// When nothing is checked, the dialog only informs the user and offers OK.
		if (monAdaptateur.auMoins1CbCoche() == ConstantesMyListAdapter.COCHE) {
			mesAlert.setMessage(R.string.alert_title_supprimer_profil_mess);
			// Bouton Ne rien faire si l'utilisateur clicque sur Annuler
			mesAlert.setNeutralButton(R.string.alert_title_btn_cancel, null);
			// bouton si Oui l'utilisateur veut supprimer les profils cochés
			mesAlert.setPositiveButton(R.string.alert_title_btn_oui,
					new DialogInterface.OnClickListener() {
						// Clic sur bouton oui pour la suppression de(s) profil
						// cochés.
						@Override
						public void onClick(DialogInterface dlg, int whichButton) {
							BeanAnniversaires bAnniversaire;
							// The reload and the exit from delete mode happen only when the
							// adapter reports at least one check box.
							int nombreCb = monAdaptateur.getNombreCb();

							if (nombreCb > 0) {
								// Je parcours tous les éléments pour savoir
								// quelles sont les checkbox cochées.
								for (int i = 0; i < nombreCb; i++) {
									// Check box i and listAnniversaires entry i name the same
									// event, both in list order. Each checked event is deleted at
									// once, one by one.
									if (monAdaptateur.listEtatCb.get(i) == ConstantesMyListAdapter.COCHE) {
										// Cet élément est coché, je recherche
										// son ID dans la table SQLITE.
										bAnniversaire = listAnniversaires
												.get(i);
										if (LogAnniv.isDebug()) {
											LogAnniv.d(
													CLASSE,
													"Suppression du record id="
															+ bAnniversaire
																	.getId());
										}

										// obligatoire pour utiliser la base de données
										DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory
												.daoAnniversaires(idSqLite);
										daoAnniversaires
												.supprimerAnniversaire(bAnniversaire
														.getId());

									}
								}
								// Re-generation de la liste
								genererListAnniversaire();
								// On clique sur Back pour sortir du mode
								// Suppression.
								faireButtonBack();
							}

						}
					});
			// bouton si Non l'utilisateur ne veut pas supprimer les profils.
			mesAlert.setNegativeButton(R.string.alert_title_btn_non, null);
		} else {
			// On ne peut pas supprimer de profil si aucun n'est coché.
			mesAlert.setMessage(R.string.alert_title_supprimer_profil_mess_rien_a_faire);
			mesAlert.setPositiveButton(android.R.string.ok, null);
		}
		mesAlert.show(); // On a terminé, on affiche le message.

	}

	/*******************************************************************************
	 * Lance l'activité de création ou de modification d'un évènement
	 ******************************************************************************/
	protected void runCreationEventActivity(int id) {
		// Crée l'activité qui va créer l'Anniversaire
		Intent intentEventCreer = new Intent(this, CreationEventActivity.class);
		// -1 means a new event, so no "id" extra is sent.
		if (id != -1) {
			intentEventCreer.putExtra("id", id);
		}
		startActivity(intentEventCreer);
	}

	protected void runCreationEventActivity() {
		// Aucun id : création d'un nouvel évènement
		runCreationEventActivity(-1);
	}

	public void checkBoxClick(View v) {
		CheckBox cb = (CheckBox) v;
		// The check box tag holds its list position as text. A tag that is not numeric throws
		// NumberFormatException.
		int position = Integer.parseInt(cb.getTag().toString());
		monAdaptateur.changeEtatCb(position);
	}

	/**************************************************************************
	 * Menu des options
	 *************************************************************************/
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean resultat;

		switch (item.getItemId()) {
		case R.id.action_param_alarm:
			final Intent intentEventAlarm = new Intent(this,
					ParamActivityAlarm.class);
			startActivity(intentEventAlarm);
			resultat = true;
			break;
		case R.id.action_param_rappel:
			final Intent intentEventRappel = new Intent(this,
					ParamActivityRappel.class);
			startActivity(intentEventRappel);
			resultat = true;
			break;
		case R.id.action_param_notif:
			final Intent intentEventNotif = new Intent(this,
					ParamActivityNotif.class);
			startActivity(intentEventNotif);
			resultat = true;
			break;
		case R.id.action_param_import_export:
			final Intent intentImpExp = new Intent(this,
					ImportExportActivity.class);
			startActivity(intentImpExp);
			resultat = true;
			break;
		case R.id.action_a_propos_de:
			final Intent intentEventAProposDe = new Intent(this,
					AProposDeActivity.class);
			startActivity(intentEventAProposDe);
			resultat = true;
			break;

		default:
			resultat = super.onOptionsItemSelected(item);
			break;
		}
		return resultat;
	}

	/*******************************************************************************
	 * Classe Thread Chargement des Anniversaires en background
	 ******************************************************************************/
	class ThreadChargerListAnniversaires extends AsyncTask<Void, Long, Void> {
		ProgressDialog dialogWait;
		// La base lue par la tâche, qui y garde sa propre référence : la fermer dans onPause
		// attend ainsi la fin du chargement.
		SQLiteDatabase base = idSqLite;

		@Override
		protected void onPreExecute() {
			// Taken on the UI thread before the work starts, and released in the finally of
			// doInBackground even if the query throws.
			base.acquireReference();
			dialogWait = ProgressDialog
					.show(ListEventActivity.this,
							getString(R.string.info_recup_liste),
							getString(R.string.info_patientez), true);
		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Je selectionne les éléments dont je vais avoir besoin.
			DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory
					.daoAnniversaires(base);
			try {
				// The field is assigned on the background thread and read in onPostExecute, on the
				// UI thread.
				listAnniversaires = daoAnniversaires.listAnniversaires();
			} finally {
				base.releaseReference();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Je charge l'Adaptateur Personnalisé
			ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

			// je génère la liste si elle n'est pas vide
			if (!listAnniversaires.isEmpty()) {
				String texte;

				// je charge les éléments de ma liste
				for (BeanAnniversaires element : listAnniversaires) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("identification", element.getPrenom() + " "
							+ element.getNom());
					listItem.add(map);
				}
				enableTrash(true);

				texte = getResources().getString(R.string.nbEvents);
				// For 3 events the header shows the nbEvents text followed by 3.
				textListe.setText(texte + listAnniversaires.size());
			} else {
				// je configure la liste en disant que je ne suis pas en mode
				// delete.
				faireButtonBack();
				// Je gère le bouton trash
				enableTrash(false);
				// J'affiche un message me disant qu'il n'y a aucun évènement
				// dans la liste.
				textListe.setText(R.string.noEvents);
			}
			// Rebuilt on every load from listItem, which follows the order of listAnniversaires.
			monAdaptateur = new MyListAdapter(ListEventActivity.this, listItem,
					R.layout.list_detail, new String[] { "identification" },
					new int[] { R.id.identification });
			listView.setAdapter(monAdaptateur);
			// On ferme la partie d'affichage.
			dialogWait.dismiss();
		}

		@Override
		protected void onCancelled() {
		}
	}
}
