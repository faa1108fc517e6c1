package fr.ixrotor.supertos.anniversaire.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import fr.ixrotor.supertos.anniversaire.MainActivity;
import fr.ixrotor.supertos.anniversaire.R;
import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.bean.BeanEtat;
import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoEtat;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.util.Calendar;
import java.util.List;

public class ServiceCtrlAnniversaire extends Service {
	private static final String CLASSE = ServiceCtrlAnniversaire.class.getName();
	/**
	 * Static, so only the most recent thread is kept and is the one interrupted in onDestroy.
	 */
	private static Thread monThread = null;
	// Base Sqlite
	protected SqLiteAnniversaire sqLiteAnniv;
	protected SQLiteDatabase idSqLite;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Création du service Ctrl anniversaires.");}
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Destruction du service");}
		if (monThread != null) {
			monThread.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "*** Startcommand !");}
		// Set by ServiceAutoRun when no repeat delay is configured; it asks for a message that
		// reschedules the alarm.
		boolean relance = intent.getBooleanExtra("Relance", false);
		CtrlAnniversaireRunnable ctrlAnniversaire = new CtrlAnniversaireRunnable(handlerMsg, this, relance);
		
		monThread = new Thread(ctrlAnniversaire);
		monThread.start();
		if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "*** FIN Startcommand !");}
		// Stops the service while the worker thread may still be running, so onDestroy can
		// interrupt that thread.
		this.stopSelf(startId);
		return START_NOT_STICKY;
	}
	
	/**
	 * Created on the thread running the service, so notifications and the restart of
	 * ServiceAutoRun run there rather than on the worker.
	 */
	Handler handlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// arg1 carries the vibration setting and arg2 the sound setting; a value of 1
				// turns each one on.
				case 1: {
					if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "Surveillance trt en cours...Il y a des anniversaires");}
					int icon = R.drawable.ic_launcher;
					CharSequence tickerText = ServiceCtrlAnniversaire.this.getResources().getString(R.string.ticker);
					long timeMilli = System.currentTimeMillis();
					
					Context context = getApplicationContext();
					CharSequence contentTitle = getText(R.string.app_name);
					CharSequence contentText = tickerText;
					Intent monIntent = new Intent(ServiceCtrlAnniversaire.this, MainActivity.class);
					// FLAG_CANCEL_CURRENT replaces any earlier pending intent for MainActivity.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, monIntent, PendingIntent.FLAG_CANCEL_CURRENT);

					Notification notification;
					if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
						if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "API < 11 (HONEYCOMB)");}
						notification = new Notification();
						notification.icon = icon;
						notification.tickerText = tickerText;
						notification.when = timeMilli;
						notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
					} else {
						if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "API < 11 (HONEYCOMB)");}
						Notification.Builder builder = new Notification.Builder(context);
						notification = builder.setContentTitle(contentTitle).setContentText(contentText)
				            .setTicker(tickerText)
									.setWhen(timeMilli)
									.setContentIntent(contentIntent)
									.setAutoCancel(true)  
				            .setSmallIcon(icon)
				            .build();
					}

					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					if (msg.arg1 == 1) {
						notification.vibrate = new long[] {100, 250, 100, 500};
					}
					if (msg.arg2 == 1) {
						notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.music_banjo_happy_birthday_nifter_dot_com);
					}					
					// Uses a fixed id of 1, so a new notification replaces the previous one
					// instead of stacking.
					notificationManager.notify(1, notification);
					break;
				}
				// Starts ServiceAutoRun with no extras, so the next day's alarm is scheduled from
				// the saved start time, which the runnable has just set.
				case 2: {
					if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "*** Relance demandée !");}
					// Relance Service Programmation Alarme !
					Intent intentServiceAutoRun = new Intent(ServiceCtrlAnniversaire.this, ServiceAutoRun.class);
					startService(intentServiceAutoRun);
					break;
				}
				default:
					break;
			}
			// This will pull out every message from the queue with the same code and ignore it.
			removeMessages(msg.what);
		}
	};

	/**
	 * Runs off the service's thread. It writes the service's sqLiteAnniv field and its own idSqLite
	 * field, which hides the service's.
	 */
	public class CtrlAnniversaireRunnable implements Runnable {
		private Handler handlerMsg;
		private Context context;
		private SQLiteDatabase idSqLite;
		private boolean flagRelance;

		public CtrlAnniversaireRunnable(final Handler handlerMsg, final Context context, final boolean relance) {
			this.handlerMsg = handlerMsg;
			this.context = context;
			this.flagRelance = relance;
		}

		@Override
		public void run() {
			if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "*** Thread...");}
			// Connexion à la base Sqlite
			sqLiteAnniv = new SqLiteAnniversaire();
			idSqLite = sqLiteAnniv.openDB(context);

			// Recherche des anniversaire du jour
			DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory.daoAnniversaires(idSqLite);
			// The month is passed as 1 to 12, because Calendar months run from 0.
			Calendar date = Calendar.getInstance();

			// Récuperation des anniversaires du jour et du mois
			List<BeanAnniversaires> listAnniversaires = daoAnniversaires.listAnniversaires(
					date.get(Calendar.YEAR), 
					date.get(Calendar.MONTH) + 1, 
					date.get(Calendar.DAY_OF_MONTH));

			// S'il y a des anniversaires, on les affiches
			if (!listAnniversaires.isEmpty()) {
				// Recuperation param vibration et son
				DaoParametres daoParametres = (DaoParametres) DaoFactory.daoParametres(idSqLite);
				BeanParametres bParametres = daoParametres.getParametres();
				// Envoi un message pour Affichage
				Message msg = handlerMsg.obtainMessage(1, bParametres.getVibration().intValue(), bParametres.getSon().intValue());
				handlerMsg.sendMessage(msg);
			}
			// Sent even when there are no birthdays today, so the next alarm is always scheduled.
			if (flagRelance) {
				// Today's alarm is done: its time is saved as the last start, so the restarted
				// ServiceAutoRun schedules tomorrow instead of firing today's alarm again.
				BeanEtat bEtat = new BeanEtat();
				bEtat.setStartAMS(System.currentTimeMillis());
				((DaoEtat) DaoFactory.daoEtat(idSqLite)).ecrireEtat(bEtat);
				// Relance Service Programmation Alarme !
				// Envoi un message 
				Message msg = handlerMsg.obtainMessage(2);
				handlerMsg.sendMessage(msg);
			}

			// Fermeture base
			sqLiteAnniv.closeDB(idSqLite);
			if (LogAnniv.isDebug()) {LogAnniv.d(CLASSE, "*** FIN Thread...");}
		}
	}
}
