package fr.ixrotor.supertos.anniversaire;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceUpdateAppWidget;

/**
 * Widget provider that hands all redrawing to ServiceUpdateAppWidget.
 */
public class AnniversaireWidget extends AppWidgetProvider {


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Mise à jour de tous les App Widgets
        // Their number is only logged: the service is started once for them all.
        LogAnniv.d("Widget", "onUpdate pour " + appWidgetIds.length + " App Widget !");

        // La mise à jour est faite par le service
        context.startService(new Intent(context, ServiceUpdateAppWidget.class));
    }
}
