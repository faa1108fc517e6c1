/*
 * Refreshes the home-screen widget with today's birthdays or, when there are none, the next
 * upcoming ones. onStartCommand stores the widget manager, the widget's component name and the
 * context in fields, then buildUpdate shows a placeholder and starts the inner AsyncTask. That
 * task resets the widget's text lines, queries the database off the main thread into the list
 * fields, and onPostExecute fills up to three name lines before pushing the views and stopping the
 * service. The fields are shared between the service and the task, so they must be set before the
 * task starts.
 */
package fr.ixrotor.supertos.anniversaire.service;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.IBinder;
import android.widget.RemoteViews;

import fr.ixrotor.supertos.anniversaire.AnniversaireWidget;
import fr.ixrotor.supertos.anniversaire.R;
import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.util.Calendar;
import java.util.List;

public class ServiceUpdateAppWidget extends Service {
	private static final String			CLASSE		= ServiceUpdateAppWidget.class.getName();
	private SqLiteAnniversaire			sqLiteAnniv	= null;
	private SQLiteDatabase				idSqLite	= null;
	private List<BeanAnniversaires>		listAnniversaires;
	private List<BeanAnniversaires>		listFutursAnniversaires;
	private AppWidgetManager			appWidgetManager;
	private RemoteViews					views;
	private ComponentName				componentNameSurAppWidget;
	private ThreadTraitementLong		maTache;
	private Context baseContext;

    @Override
    public int onStartCommand( final Intent intent, final int flags, final int startId) {
        LogAnniv.d(CLASSE, "onStartCommand()");

        // These fields must be set before buildUpdate, which pushes to the widget through them
        // right away.
        appWidgetManager = AppWidgetManager.getInstance(this);
        componentNameSurAppWidget = new ComponentName( this, AnniversaireWidget.class);
        this.baseContext = this;
        
        buildUpdate( this.baseContext);
        LogAnniv.d(CLASSE, "update built");
        // The service stops itself in onPostExecute; NOT_STICKY keeps the system from restarting
        // it with a null intent if it is killed first.
        return START_NOT_STICKY;
     }
    
    @Override
    public IBinder onBind( final Intent arg0) {
        return null;
    }
    
    public void buildUpdate(Context context) {
    	// Creates the RemoteViews that the task keeps changing and pushing; onPreExecute replaces
    	// this placeholder text almost at once.
    	views = new RemoteViews( context.getPackageName(), R.layout.widget_layout);
    	views.setTextViewText(R.id.anniversaire_info, "Traitement en cours...");
    	appWidgetManager.updateAppWidget( componentNameSurAppWidget, views);
    	maTache = new ThreadTraitementLong();
    	maTache.execute();
    }

    class ThreadTraitementLong extends AsyncTask< Integer, Long, Void> {
		@Override protected void onPreExecute() {
			// Runs on the main thread before the query: it clears every line a previous update may
			// have filled, so that fewer results leave no stale names behind.
			views.setTextViewText(R.id.anniversaire_info, getString(R.string.init_app_widget));
			views.setTextViewText(R.id.anniversaire_info_even, "");
			views.setTextViewText(R.id.anniversaire_info_even_bis, "");
			views.setTextViewText(R.id.anniversaire_info_even_ter, "");
			views.setTextViewText(R.id.anniversaire_info_even_quater, "");
			views.setTextViewText(R.id.anniversaire_info_even_quinquies, getString(R.string.wait));
	    	appWidgetManager.updateAppWidget( componentNameSurAppWidget, views);
		}
	    
		@Override protected void onProgressUpdate( final Long... progress) {
		}
		
		@Override protected Void doInBackground( final Integer... params) {
        	LogAnniv.d( CLASSE, "Avant Sleep");
			
        	sqLiteAnniv = new SqLiteAnniversaire();
        	idSqLite = sqLiteAnniv.openDB( baseContext);
			
			DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory.daoAnniversaires( idSqLite);
    		Calendar c = Calendar.getInstance();
    		// Calendar.MONTH counts from zero, so March gives 2 and the DAO receives 3.
    		listAnniversaires = daoAnniversaires.listAnniversaires( c.get(Calendar.YEAR),c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH));
    		
    		// The upcoming list is fetched only when nothing falls today, which is the only case
    		// where onPostExecute reads it.
    		if( listAnniversaires.isEmpty())
    			listFutursAnniversaires = daoAnniversaires.listFutursAnniversaires();
			
        	// Closes the database on the worker thread as soon as both queries are done.
        	if( sqLiteAnniv != null &&
        		idSqLite != null) {
        		sqLiteAnniv.closeDB( idSqLite);
        	}
        	
            return null;
		}
	
		@Override protected void onPostExecute( final Void unused) {
    		
    		// Runs on the main thread, where the lists read by doInBackground are ready.
    		if( !listAnniversaires.isEmpty()) {
    			Resources resources = getResources();
    			String strAnniversaire = resources.getQuantityString( R.plurals.texteAnniversaire, listAnniversaires.size(), null);
    			views.setTextViewText( R.id.anniversaire_info, strAnniversaire);
 
    			// With one birthday the name goes on the bis line, and the line that showed the
    			// wait text is cleared.
    			if( listAnniversaires.size() == 1) {
    				views.setTextViewText( R.id.anniversaire_info_even_bis, listAnniversaires.get( 0).getNom() + " " +  listAnniversaires.get( 0).getPrenom());
    				views.setTextViewText( R.id.anniversaire_info_even_quinquies, "");
    			} else {
    				views.setTextViewText( R.id.anniversaire_info_even_bis, listAnniversaires.get( 0).getNom() + " " +  listAnniversaires.get( 0).getPrenom());
    				// Names fill bis, ter and quater in order; from a fourth entry on, the last
    				// line shows the etc text, so five birthdays show three names and then etc.
    				if( listAnniversaires.size() >= 2)
    					views.setTextViewText( R.id.anniversaire_info_even_ter, listAnniversaires.get( 1).getNom() + " " +  listAnniversaires.get( 1).getPrenom());
    				if( listAnniversaires.size() >= 3)
    					views.setTextViewText( R.id.anniversaire_info_even_quater, listAnniversaires.get( 2).getNom() + " " +  listAnniversaires.get( 2).getPrenom());
    				if( listAnniversaires.size() >= 4)
    					views.setTextViewText( R.id.anniversaire_info_even_quinquies, getString(R.string.etc));
    				else
    					views.setTextViewText( R.id.anniversaire_info_even_quinquies, "");
    			}
    		} else {
	    		// Each upcoming line reads as the day count text, a colon, then the surname and
	    		// first name.
	    		views.setTextViewText(R.id.anniversaire_info, getString(R.string.prochainAnniv));
	    		views.setTextViewText(R.id.anniversaire_info_even, "");
				// With no event at all, the lines stay empty under the heading.
				if( listFutursAnniversaires.size() >= 1)
					views.setTextViewText(R.id.anniversaire_info_even_bis, nbJours(listFutursAnniversaires.get( 0).getNbJoursAvantAnniversaire()) + ":" + listFutursAnniversaires.get( 0).getNom() + " " +  listFutursAnniversaires.get( 0).getPrenom());
				if( listFutursAnniversaires.size() >= 2)
					views.setTextViewText( R.id.anniversaire_info_even_ter, nbJours(listFutursAnniversaires.get( 1).getNbJoursAvantAnniversaire()) + ":" + listFutursAnniversaires.get( 1).getNom() + " " +  listFutursAnniversaires.get( 1).getPrenom());
				if( listFutursAnniversaires.size() >= 3)
					views.setTextViewText( R.id.anniversaire_info_even_quater, nbJours(listFutursAnniversaires.get( 2).getNbJoursAvantAnniversaire()) + ":" + listFutursAnniversaires.get( 2).getNom() + " " +  listFutursAnniversaires.get( 2).getPrenom());
				if( listFutursAnniversaires.size() >= 4)
					views.setTextViewText( R.id.anniversaire_info_even_quinquies, getString(R.string.etc));
				else
					views.setTextViewText( R.id.anniversaire_info_even_quinquies, ""); 			
    		}

    		LogAnniv.d("SERVICE", "Demande maj Views !");
    		appWidgetManager.updateAppWidget( componentNameSurAppWidget, views);
    		
    		// Stops the service once the widget has its final content.
    		stopSelf();
		}
		
		/**
		 * The day count both picks the plural form and is passed as its format argument, so 3
		 * gives the locale's form for three with 3 put in.
		 */
		private String nbJours( final Integer nbJoursAvantAnniversaire) {
			Resources res = getResources();
			return res.getQuantityString( R.plurals.texteJour, nbJoursAvantAnniversaire, nbJoursAvantAnniversaire);
		}
	}
}
