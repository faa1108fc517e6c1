/*
 * Schedules the daily wake-up alarm that starts ServiceCtrlAnniversaire. On each start it opens
 * the SQLite database and reads the parameters (alarm hour and minute, repeat delay) and the state
 * (time of the last start). It then decides whether today's alarm is still due, saves the current
 * time as the last start, and sets the alarm for today or for one day later. Finally it closes the
 * database and stops itself. ServiceCtrlAnniversaire starts it again with no extras when its
 * "Relance" flag is set.
 */
package fr.ixrotor.supertos.anniversaire.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;

import fr.ixrotor.supertos.anniversaire.bean.BeanEtat;
import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoEtat;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.util.Calendar;

public class ServiceAutoRun extends Service {
	private static final String CLASSE = ServiceAutoRun.class.getName();
	
	// Base Sqlite
	protected SqLiteAnniversaire sqLiteAnniv;
	protected SQLiteDatabase idSqLite;

	/**
	 * Chooses between today's alarm time and tomorrow's when onStartCommand sets the alarm.
	 */
	private boolean servicePremierAppel;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Création du service + lancement d'un thread.");}
	}

	@Override
	public void onDestroy() {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Destruction du service");}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Startcommand :"+intent.getBooleanExtra("CHANGE", false));}
		if (intent.getBooleanExtra("CHANGE", false)) {
			servicePremierAppel=true;
		}
		// Connexion à la base Sqlite
		sqLiteAnniv = new SqLiteAnniversaire();
		// A new connection is opened on every start and closed just before stopSelf.
		idSqLite = this.sqLiteAnniv.openDB(this);

        // Recuperation des parametres et de l'etat
		DaoParametres daoParametres = (DaoParametres) DaoFactory.daoParametres(idSqLite);
		BeanParametres bParametres = daoParametres.getParametres();
		DaoEtat daoEtat = (DaoEtat) DaoFactory.daoEtat(idSqLite);
		// The state's startAMS holds the time of the previous start, in epoch milliseconds.
		BeanEtat bEtat = daoEtat.getEtat();

        // Programmation de l'intent pour service
        Calendar calendar = Calendar.getInstance();
        long nowMilli = System.currentTimeMillis();
        // Today's date at the configured alarm hour and minute, at second 0, so that a start later
        // in that minute, after one at or past the alarm, finds today's alarm done instead of
        // moving it to the current second.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 
        			calendar.get(Calendar.DAY_OF_MONTH), 
        			bParametres.getHeureAlarme().intValue(), 
        			bParametres.getMinuteAlarme().intValue(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Compares whole seconds, with the milliseconds dropped by the division. For an 08:00
        // alarm, a last start at 07:30 means today's alarm is still due. A last start at 08:05
        // means it is already done, so tomorrow is scheduled.
        if ((bEtat.getStartAMS() / 1000) >= (calendar.getTimeInMillis() / 1000)) {
        	LogAnniv.d(CLASSE, "Startcommand : Appel deja fait - " + calendar.getTimeInMillis());
        	servicePremierAppel = false;
        } else {
        	// Premier lancement du service pour l'heure d'alarme du jour
        	LogAnniv.d(CLASSE, "Startcommand : Premier Appel !" + calendar.getTimeInMillis());
        	servicePremierAppel= true;
        }
        // Maj date du dernier demarrage
        bEtat.setStartAMS(nowMilli);
        // Saved before the alarm is set, so the next start compares against this moment.
        daoEtat.ecrireEtat(bEtat);

        // "Relance" is true only when there is no repeat delay. In that case the alarm fires once,
        // and ServiceCtrlAnniversaire must start this service again to schedule the next day.
        Intent intentService = new Intent(this, ServiceCtrlAnniversaire.class);
		if (bParametres.getDelaiRepeterAlarme().intValue() == 0) {
			intentService.putExtra("Relance", true);
		} else {
			intentService.putExtra("Relance", false);
		}
        // Request code 0 with FLAG_UPDATE_CURRENT keeps the same PendingIntent on each start and
        // only replaces its extras.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intentService, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
       
        // Removes any alarm already set for this PendingIntent, so only one schedule is kept.
        alarms.cancel(pendingIntent);
        if(servicePremierAppel){
        	servicePremierAppel=false;
			if (LogAnniv.isDebug()) {
				LogAnniv.d(CLASSE, "Premier appel du service ! Programmation alarme à " + calendar.get(Calendar.YEAR) 
						+ "/" + (calendar.get(Calendar.MONTH) + 1) + "/" +  calendar.get(Calendar.DAY_OF_MONTH) + " " 
						+ bParametres.getHeureAlarme() + ":" 
						+ bParametres.getMinuteAlarme() + "=>" + calendar.getTimeInMillis() + " Maintenant:" + nowMilli);
				LogAnniv.d(CLASSE, "Premier appel du service ! Programmation Rappel à " + (bParametres.getDelaiRepeterAlarme().intValue()*60000));
			}
			// Programmation de l'alarme, repetee si un delai de rappel est defini
			if (bParametres.getDelaiRepeterAlarme().intValue() == 0) {
				// One-shot alarm. A start at 08:05 with an 08:00 alarm and a last start of 07:30
				// takes this branch with a time already past, and AlarmManager then fires at once.
				alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			} else {
				// The delay is stored in minutes. For example, 15 becomes 900000 ms between
				// repeats.
				alarms.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (bParametres.getDelaiRepeterAlarme().intValue()*60000), pendingIntent);
			}
		} else {
			// Programmation pour le lendemain
	        calendar.setTimeInMillis(calendar.getTimeInMillis() + (86400000L));
			// The calendar now holds today's alarm time plus exactly 86400000 ms; for example,
			// 08:00 today becomes 08:00 tomorrow.
			if (LogAnniv.isDebug()) {
				LogAnniv.d(CLASSE, "nieme appel du service ! Programmation alarme à " + calendar.get(Calendar.YEAR) 
						+ "/" + (calendar.get(Calendar.MONTH) + 1) + "/" +  calendar.get(Calendar.DAY_OF_MONTH) + " " 
						+ bParametres.getHeureAlarme() + ":" 
						+ bParametres.getMinuteAlarme() + "=>" + calendar.getTimeInMillis() + " Maintenant:" + nowMilli);
				LogAnniv.d(CLASSE, "nieme appel du service ! Programmation Rappel à " + (bParametres.getDelaiRepeterAlarme().intValue()*60000));
			}
			// Programmation de l'alarme, repetee si un delai de rappel est defini
			if (bParametres.getDelaiRepeterAlarme().intValue() == 0) {
				alarms.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			} else {
				alarms.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), (bParametres.getDelaiRepeterAlarme().intValue()*60000), pendingIntent);
			}
		}
		// Fermeture base
		this.sqLiteAnniv.closeDB(idSqLite);
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "FIN Startcommand !");}
		// Stops only if no newer start request has arrived since this one.
		this.stopSelf(startId);
		// The service is not recreated if killed. The alarm stays registered with AlarmManager.
		return START_NOT_STICKY;
	}
}
