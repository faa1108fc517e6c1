/*
 * Shows today's birthdays or, when there are none, the upcoming ones, and opens the matching
 * contact or the event creation screen when an entry is tapped. Each onResume starts a new
 * ThreadChargerListAnniversaires task: it reads both lists from SQLite on a worker thread into
 * fields of the activity, then fills the list view and text views on the UI thread. Click handling
 * reads the same fields, so a list position always indexes whichever list was last displayed.
 * onCreate also starts ServiceAutoRun, and the options menu opens the settings, import/export,
 * about and event list screens.
 */
package fr.ixrotor.supertos.anniversaire;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.constantes.ConstantesAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

import java.util.Calendar;
import java.util.List;

public class MainActivity extends ListActivity {

    /**
     * Used as the log tag in every debug message of this class.
     */
    private static final String CLASSE = MainActivity.class.getName();

    /**
     * Refreshed in onResume before the task starts, because doInBackground opens the database with
     * it and onPostExecute builds adapters with it.
     */
    private Context baseContext;
    /**
     * Assigned and closed inside doInBackground; kept as fields only so the task can reach them.
     */
    private SqLiteAnniversaire sqLiteAnniv = null;
    private SQLiteDatabase idSqLite = null;
    /**
     * Only the most recent task is kept, since each resume replaces it; onDestroy can cancel only
     * this one.
     */
    private ThreadChargerListAnniversaires maTache;
    /**
     * Today's birthdays. Whether it is empty decides both what is displayed and which list
     * onListItemClick indexes into.
     */
    private List<BeanAnniversaires> listAnniversaires;
    /**
     * Filled only when today's list is empty; otherwise it keeps the value from an earlier load,
     * or stays null.
     */
    private List<BeanAnniversaires> listFutursAnniversaires;
    private ArrayAdapter<String> monAdaptateur;
    /**
     * Display labels, built in the same order as the source list so that a clicked position is
     * also the index of the bean.
     */
    private String[] items;
    private ListView listView;
    private TextView textViewListAnniversaire;
    private TextView textViewPasAnniv;
    private TextView textViewProchainAnniv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        listView = getListView();
        textViewListAnniversaire = (TextView) findViewById(R.id.textViewListAnniversaire);
        textViewPasAnniv = (TextView) findViewById(R.id.textViewPasAnniv);
        textViewProchainAnniv = (TextView) findViewById(R.id.textViewProchainAnniv);

        // lancement du service
        Intent intentServiceAutoRun  = new Intent(this, ServiceAutoRun.class);
        // Requested on every creation of the activity, with no extras.
        startService(intentServiceAutoRun);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "Resume !!!");
        baseContext = getBaseContext();

        // lancement du thread de génération de la liste d'anniv
        genererListAnniversaire();
    }

    /**
     * A new task is created each time because an AsyncTask instance can be executed only once.
     */
    private void genererListAnniversaire() {
        maTache = new ThreadChargerListAnniversaires();
        maTache.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "Destroy !!!");
        // The load ends with the screen: its dialog is closed now, and a late result is dropped
        // instead of reaching a window that is gone.
        if(maTache != null) {
            // cancel(false) does not interrupt a running query: doInBackground completes, but
            // onPostExecute is then skipped.
            maTache.cancel(false);
            // dialogWait exists here because onPreExecute runs synchronously on the UI thread
            // inside execute(), before onDestroy can run.
            maTache.dialogWait.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every known menu id counts as handled; any other id is passed to the parent class.
        boolean consomme = true;

        switch (item.getItemId()) {
        case R.id.action_param_alarm:
            Intent intentEventAlarm = new Intent(this, ParamActivityAlarm.class);
            startActivity(intentEventAlarm);
            break;
        case R.id.action_param_rappel:
            Intent intentEventRappel = new Intent(this, ParamActivityRappel.class);
            startActivity(intentEventRappel);
            break;
        case R.id.action_param_notif:
            Intent intentEventNotif = new Intent(this, ParamActivityNotif.class);
            startActivity(intentEventNotif);
            break;
        case R.id.action_param_import_export:
            Intent intentImpExp = new Intent(this, ImportExportActivity.class);
            startActivity(intentImpExp);
            break;
        case R.id.action_a_propos_de:
            Intent intentEventAProposDe = new Intent(this, AProposDeActivity.class);
            startActivity(intentEventAProposDe);
            break;
        // The settings item opens the event list screen rather than a parameters screen.
        case R.id.action_settings:
            runListEventActivity();
            break;
        default:
            consomme = super.onOptionsItemSelected(item);
            break;
        }
        return consomme;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "click sur liste ..." + v);

        // seulement si l'on a la liste des anniversaires du jour ...
        if(!this.listAnniversaires.isEmpty()) {
            BeanAnniversaires bAnniversaire = this.listAnniversaires.get(position);

            // An entry without a linked contact cannot be opened in the contacts app, so a dialog
            // instead offers to associate one through the creation screen.
            if(bAnniversaire.getIdContact() == ConstantesAnniversaires.CONTACTINCONNUE.intValue()) {
                AlertDialog.Builder mesAlert = new AlertDialog.Builder(this);
                mesAlert.setTitle(R.string.alert_title_no_contact);
                mesAlert.setMessage(R.string.alert_mes_no_contact);
                mesAlert.setNeutralButton(R.string.alert_btn_no_contact_fermer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int whichButton) {
                        // fermeture de la box
                        if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "Bouton Fermer pressé");
                    }
                });
                mesAlert.setPositiveButton(R.string.alert_btn_no_contact_Associer, new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dlg, int whichButton) {
                                // Lancement d'un contact
                                if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "Bouton Associer pressé");
                                runCreationEventActivity(bAnniversaire.getId());
                            }
                        });
                mesAlert.show();
            }
            else {
                // Builds the contact URI by appending the contact id to the contacts content URI;
                // for example, id 42 gives that URI followed by /42.
                Intent intentContact = new Intent(Intent.ACTION_VIEW,
                        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                "" + bAnniversaire.getIdContact()));
                startActivity(intentContact);
            }
        }
        else {
            // Dans ce cas, il s'agit des prochains anniversaires. Cliquer dessus lance la création
            // d'un anniversaire
            BeanAnniversaires bAnniversaire = this.listFutursAnniversaires.get(position);
            if(LogAnniv.isDebug()) {
                LogAnniv.d(CLASSE, "position:" + position);
                LogAnniv.d(CLASSE, "nom:" + bAnniversaire.getNom() + ", prénom:" + bAnniversaire.getPrenom());
            }
            runCreationEventActivity(bAnniversaire.getId());
        }
    }

    /**
     * An id of -1 means no existing event: the creation screen is started without an "id" extra.
     */
    protected void runCreationEventActivity(int id) {
        Intent intentEventCreer = new Intent(this, CreationEventActivity.class);
        if(id != -1)
            intentEventCreer.putExtra("id", id);
        startActivity(intentEventCreer);
    }

    protected void runListEventActivity() {
        Intent intentEventCreer = new Intent(this, ListEventActivity.class);
        startActivity(intentEventCreer);
    }

    /**
     * Loads the lists from the database off the UI thread; the text views and the progress dialog
     * are handled only on the UI thread, in onPreExecute and onPostExecute (and the dialog in the
     * activity's onDestroy).
     */
    class ThreadChargerListAnniversaires extends AsyncTask<Void, Long, Void> {
        /**
         * Shown in onPreExecute and dismissed either at the end of onPostExecute or in the
         * activity's onDestroy.
         */
        ProgressDialog dialogWait;

        @Override
        protected void onPreExecute() {
            // placer le progress dialog qui indique que l'on charge
            textViewListAnniversaire.setVisibility(View.INVISIBLE);
            // The three texts stay hidden while loading, so no stale message is visible under the
            // dialog.
            textViewPasAnniv.setVisibility(View.INVISIBLE);
            textViewProchainAnniv.setVisibility(View.INVISIBLE);
            dialogWait = ProgressDialog.show(MainActivity.this, getString(R.string
                            .info_recup_liste),
                    getString(R.string.info_patientez), true);
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // ici on peut afficher où on en est
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, so the database is opened with the context captured in
            // onResume.
            sqLiteAnniv = new SqLiteAnniversaire();
            idSqLite = sqLiteAnniv.openDB(baseContext);
            DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory.daoAnniversaires
                    (idSqLite);
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, hence the +1; on 5 March the query gets (year, 3, 5).
            listAnniversaires = daoAnniversaires.listAnniversaires(c.get(Calendar.YEAR), c.get
                    (Calendar.MONTH)+1,c.get(Calendar.DAY_OF_MONTH));
            // Upcoming birthdays are queried only when today has none, which is the only case
            // where onPostExecute reads them.
            if(listAnniversaires.isEmpty())
                listFutursAnniversaires = daoAnniversaires.listFutursAnniversaires();
            // The database is closed here, before returning, once both queries are done.
            if(sqLiteAnniv != null && idSqLite != null)
            	sqLiteAnniv.closeDB(idSqLite);
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            // placer ici tout ce qui consiste à remplir la listview dans le cas
            // où l'on affiche des anniversaires du jour.
            // sinon, on montre un message.
            if(!listAnniversaires.isEmpty()) {
                // One label per birthday of today.
                items = new String[listAnniversaires.size()];
                int i = 0;
                for (BeanAnniversaires element : listAnniversaires) {

                    Resources res = getResources();
                    String ans;
                    // Ages 0 and 1 take the singular unit and ages from 2 up take the plural; for
                    // example, age 1 gives singular and age 2 gives plural.
                    if (element.getAge() > 1)
                        ans = res.getString(R.string.an_pluriel);
                    else
                        ans = res.getString(R.string.an_singulier);
                    // The age part is appended only when the birth year is known, with no space
                    // before the parenthesis: first name, space, last name, then "(age unit)".
                    items[i++] = element.getPrenom() + " " + element.getNom() +
                            ((element.getAnneeConnue()) ? "(" + element.getAge() + " " + ans + ")" : "");

                    if(LogAnniv.isDebug()) LogAnniv.i(CLASSE, "Element en cours:" + element.getPrenom() + " " + element.getNom());
                }

                // The adapter wraps the items array, so position i in the list view matches
                // items[i] and listAnniversaires.get(i).
                monAdaptateur = new ArrayAdapter<String>(baseContext, android.R.layout
                        .simple_list_item_1, items);
                listView.setAdapter(monAdaptateur);

                listView.setVisibility(View.VISIBLE);
                textViewListAnniversaire.setVisibility(View.VISIBLE);
                textViewProchainAnniv.setVisibility(View.GONE);
                Resources resources =getResources();
                // The list size selects the plural form of the heading, for example the singular
                // form for one birthday.
                String strAnniversaire = resources.getQuantityString(R.plurals.texteAnniversaire,
                        listAnniversaires.size(), null);
                textViewListAnniversaire.setText(strAnniversaire);
                textViewPasAnniv.setVisibility(View.GONE);
            }
            else {
                // s'il n'y a pas d'anniversaire, la méthode de requête des prochains anniversaires
                // a été appelée, et là on affiche la liste des prochains avec un message

                textViewListAnniversaire.setVisibility(View.GONE);
                // The list view is hidden here and shown again below only when there are upcoming
                // birthdays; otherwise only the two messages remain visible.
                listView.setVisibility(View.GONE);
                textViewPasAnniv.setVisibility(View.VISIBLE);
                textViewProchainAnniv.setVisibility(View.VISIBLE);
                // If both lists are empty, nothing is tapped, since the list view stays gone.
                if(!listFutursAnniversaires.isEmpty()) {
                    items = new String[listFutursAnniversaires.size()];
                    int i = 0;
                    for (BeanAnniversaires element : listFutursAnniversaires) {
                        Resources res = getResources();
                        Integer nbJours = element.getNbJoursAvantAnniversaire();
                        // The day count is both the quantity that selects the plural form and the
                        // value formatted into it; for example, 3 selects the plural text filled
                        // with 3.
                        String jours = res.getQuantityString(R.plurals.texteJour, nbJours, nbJours);
                        items[i++] = element.getPrenom() + " " + element.getNom() + " " + "(" + jours + ")";
                    }

                    monAdaptateur = new ArrayAdapter<String>(baseContext, android.R.layout
                            .simple_list_item_1, items);
                    listView.setAdapter(monAdaptateur);

                    listView.setVisibility(View.VISIBLE);
                }
            }

            // supprimer ici le progressDialog
            dialogWait.dismiss();
        }
    }
}
