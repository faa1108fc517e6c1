package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceUpdateAppWidget;

/**
 * The configuration screen for the AppWidget.
 */
public class WidgetConfigureActivity extends Activity {
    
	
    private static final String CLASSE = WidgetConfigureActivity.class.getName();
	
	
	/**
	 * Stays invalid unless the launching intent carries a widget id; that case ends the activity
	 * early.
	 */
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
    public void configureWidget(Context context) {
        // Asks for the widget's first update, as AnniversaireWidget.onUpdate does.
        context.startService(new Intent(context, ServiceUpdateAppWidget.class));
    }

    public WidgetConfigureActivity() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the result to CANCELED.  This will cause the widget host to cancel
        // out of the widget placement if the user presses the back button.
        setResult(RESULT_CANCELED);

        // Find the widget id from the intent. 
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            mAppWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // If this activity was started with an intent without an app widget ID, finish with an error.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
        	LogAnniv.e(CLASSE, "L'id de l'appwidget id est invalide");
            finish();
            return;
        }
        
        // Asks for the widget's first update; the result is set to OK right after.
        configureWidget(getApplicationContext());

        // When the configure activity is done, set the result back to OK to indicate that
        // the configuration was successful.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // Returning the same widget id with RESULT_OK lets the host keep the widget; leaving
        // before this keeps the RESULT_CANCELED set above, and the host drops the placement.
        setResult(RESULT_OK, resultValue);
        finish();
    }

}
