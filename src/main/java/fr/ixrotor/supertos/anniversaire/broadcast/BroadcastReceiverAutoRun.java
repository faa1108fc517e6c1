/*
 * Starts ServiceAutoRun from any broadcast that reaches it, since the intent's action is never
 * checked; when LogAnniv reports debug mode it first shows a long toast.
 */
package fr.ixrotor.supertos.anniversaire.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

/**
 * Lance le service dès que BOOT terminé
 *
 */
public class BroadcastReceiverAutoRun extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(LogAnniv.isDebug()) {
			Toast toast = Toast.makeText(context, "BOOT terminé !", Toast.LENGTH_LONG);
			toast.show();
		}

		// The explicit intent names the service class directly, and startService runs on every
		// broadcast received.
		Intent startServiceIntent = new Intent(context, ServiceAutoRun.class);
		context.startService(startServiceIntent);
	}
}
