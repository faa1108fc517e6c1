/*
 * Lets the user pick a reminder delay, stored in minutes, through a 24-hour TimePicker used as an
 * hours-and-minutes field. On a fresh start onResume reads the delay from the database through the
 * parameters DAO. After a recreation, onCreate rebuilds it from the hour and minute that
 * onSaveInstanceState put in the Bundle, and the restaurationFaite flag makes onResume skip the
 * database. The Validate button writes the picker's value back, closes the database, restarts
 * ServiceAutoRun with a CHANGE extra and finishes; Cancel finishes without writing.
 */
package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

public class ParamActivityRappel extends Activity implements View.OnClickListener {

	private static final String CLASSE = ParamActivityRappel.class.getName();
	
	/**
	 * Set by restaurerInstance before the first onResume; when true, onResume trusts bParametres
	 * instead of reading the database.
	 */
	private boolean restaurationFaite = false;
	
	TimePicker timePickerRappel;
	
	Button    buttonValider;
	Button    buttonAnnuler;
	
	SqLiteAnniversaire sqLiteAnniv;
	SQLiteDatabase     idSqLite;
	
	/**
	 * Holds the delay shown on screen, filled either from the saved Bundle or from the database in
	 * onResume.
	 */
	private BeanParametres bParametres;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_parametres_rappel);
		
		timePickerRappel  = (TimePicker) findViewById(R.id.timePickerRappel);
		
		buttonValider     = (Button)findViewById(R.id.buttonValider);
		buttonValider.setOnClickListener(this);
		
		buttonAnnuler     = (Button)findViewById(R.id.buttonAnnuler);
		buttonAnnuler.setOnClickListener(this);
		//-----------------------
		// Conf du TimePicker
		//-------------------------
		timePickerRappel.setIs24HourView(true);
		//------------------------
		// Restauration ?
		//-------------------------
		restaurerInstance(savedInstanceState);

	}
	//============================
	// Pour restaurer depuis un bundle
	//============================
	private void restaurerInstance(Bundle savedInstanceState){

		if (savedInstanceState!=null){
			// Lecture de la conf
			restaurationFaite = true;
			bParametres       = new BeanParametres();
			// Rebuilds the delay in minutes from the saved picker values, e.g. heure 1 and minute
			// 30 give 90.
			bParametres.setDelaiRepeterAlarme(savedInstanceState.getInt("heure")*60 + savedInstanceState.getInt("minute"));
		}
		else{
			// Restauration impossible
			restaurationFaite = false;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saveInstanceState){
		
	    super.onSaveInstanceState(saveInstanceState);
	    
	    // These keys must match the ones read in restaurerInstance, or a restored screen would
	    // show 0:00.
	    saveInstanceState.putInt("heure", timePickerRappel.getCurrentHour());
	    saveInstanceState.putInt("minute", timePickerRappel.getCurrentMinute());
	    
	  }
	

	
	@Override
	public void onResume(){
	    super.onResume();
	    
	    //-----------------------
	    // Si pas de restauration : on lit la BDD
	    //-----------------------
	    if (!restaurationFaite) {
		    // Accès à la BDD
		    sqLiteAnniv  = new SqLiteAnniversaire();
		    // The database is opened and closed within this block, so no connection stays open
		    // while the screen is shown.
		    idSqLite     = sqLiteAnniv.openDB(this);
		    DaoParametres daoParametres = (DaoParametres) DaoFactory.daoParametres(idSqLite);
		    bParametres = daoParametres.getParametres();
		    // Fermeture
		    sqLiteAnniv.closeDB(idSqLite);
	    }
		// Vérif si 0
		if (bParametres.getDelaiRepeterAlarme() != 0 ){
			// Conversion du délai (minutes) en heures et minutes
			// e.g. 135 minutes gives heures 2 and minutes 15.
			int heures            = bParametres.getDelaiRepeterAlarme() / 60;
			int minutes           = bParametres.getDelaiRepeterAlarme() - (heures*60);
			// On initialise l'affichage
			timePickerRappel.setCurrentHour(heures);
			timePickerRappel.setCurrentMinute(minutes);
		}
		else {
			// On initialise l'affichage
			timePickerRappel.setCurrentHour(0);
			// A zero delay shows 0:00.
			timePickerRappel.setCurrentMinute(0);
		}
	}

	@Override
	public void onClick(View view) {
		// Lecture de l'id
		int id  = view.getId();
		// Switch des raisons du click
		switch (id) {
			/*  =================================
			 *  VALIDER
			 *  ================================= */
			case R.id.buttonValider:
				// BDD
				SqLiteAnniversaire sqLiteAnniv = new SqLiteAnniversaire();
				SQLiteDatabase     idSqLite    = sqLiteAnniv.openDB(this);
				// Contruction du DAO
				DaoParametres daoParametre      = (DaoParametres) DaoFactory.daoParametres(idSqLite);
				// Alimentation du bean
				BeanParametres bParametres = new BeanParametres();
				// Converts the picker back to minutes, e.g. 2 h 15 gives 135, the inverse of the
				// split done in onResume.
				bParametres.setDelaiRepeterAlarme(timePickerRappel.getCurrentHour() * 60 + timePickerRappel.getCurrentMinute());
				// Mise à jour de l'alarme
				daoParametre.ecrireParametresRappel(bParametres);
				// Fermeture BDD
				sqLiteAnniv.closeDB(idSqLite);
				/* ************************
				 * Repositionnement du servive AutoRun
				 ************************* */
				Intent intentServiceAutoRun = new Intent(this,ServiceAutoRun.class);
				// The CHANGE extra is passed so ServiceAutoRun can tell this start follows a
				// settings change.
				intentServiceAutoRun.putExtra("CHANGE",true);
				startService(intentServiceAutoRun);
				// FIN
				finish();
				break;
			/* ===============================
			 * ANNULER
			 * =============================== */
			case R.id.buttonAnnuler:
				// Leaves without touching the database, so the stored delay is unchanged.
				finish();
				break;
		} // Fin Switch
		
	} // FIN mehode onClick
	//=========================
	// Gestion des differentes actions liées au cycle de vie
	//========================
	@Override
	public void onPause() {
		
		super.onPause();
		
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	

}
