/*
 * Edits the alarm time with a 24-hour time picker and saves it on validation. The picker shows the
 * stored settings on a fresh start, and the last edited time after a restore or a pause;
 * bParametres and restaurationFaite carry that state from restaurerInstance and onPause to
 * onResume. Validate writes the hour and minute through DaoParametres, starts ServiceAutoRun with
 * CHANGE set to true, then finishes; Cancel finishes without writing.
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
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

public class ParamActivityAlarm extends Activity implements View.OnClickListener {

    private static final String CLASSE = ParamActivityAlarm.class.getName();

    /**
     * Used only by the database read in onResume; onClick declares locals with the same names.
     */
    SqLiteAnniversaire sqLiteAnniv;
    SQLiteDatabase idSqLite;
    Button buttonValider, buttonAnnuler;
    TimePicker timePickerAlarm;
    // bParametre ici : à utiliser que si onCreate fait une restauration ou après une pause
    private BeanParametres bParametres;
    /**
     * true si onCreate a restauré une instance, ou si l'écran a été mis en pause
     */
    private boolean restaurationFaite = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametres_alarm);
        timePickerAlarm = (TimePicker) findViewById(R.id.timePickerAlarm);
        buttonValider = (Button) findViewById(R.id.buttonValider);
        buttonValider.setOnClickListener(this);
        buttonAnnuler = (Button) findViewById(R.id.buttonAnnuler);
        buttonAnnuler.setOnClickListener(this);

        // Set before any value is restored, so the picker works with hours from 0 to 23.
        timePickerAlarm.setIs24HourView(true);

        restaurerInstance(savedInstanceState);
    }

    /**
     * The keys "heure" and "minute" must match the ones written in onSaveInstanceState.
     */
    private void restaurerInstance(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // on a une sauvegarde
            restaurationFaite = true;
            // recréer un bean
            bParametres = new BeanParametres();
            // charger dedans les infos sauvées
            bParametres.setHeureAlarme(savedInstanceState.getInt("heure"));
            bParametres.setMinuteAlarme(savedInstanceState.getInt("minute"));
        }
        else {
            restaurationFaite = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // The picker values are saved directly, so a recreated screen shows what was being edited
        // rather than the stored time.
        saveInstanceState.putInt("heure", timePickerAlarm.getCurrentHour());
        saveInstanceState.putInt("minute", timePickerAlarm.getCurrentMinute());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values saved from the bundle or at the last pause take priority over the stored
        // settings; the database is read only on a fresh start.
        if (!restaurationFaite) {
            sqLiteAnniv = new SqLiteAnniversaire();
            idSqLite = sqLiteAnniv.openDB(this);
            DaoParametres daoParametres = (DaoParametres) DaoFactory.daoParametres(idSqLite);
            // Replaces the whole bean with the stored settings, including fields that this screen
            // does not edit.
            bParametres = daoParametres.getParametres();
            sqLiteAnniv.closeDB(idSqLite);

        }

        if(LogAnniv.isDebug()) LogAnniv.d(CLASSE, "Les parametres sont:" +
                bParametres.getDelaiRepeterAlarme() + " " +
                bParametres.getHeureAlarme() + " " +
                bParametres.getMinuteAlarme());
        // For example, a stored 8:30 sets the picker to hour 8 and minute 30.
        timePickerAlarm.setCurrentHour(bParametres.getHeureAlarme());
        timePickerAlarm.setCurrentMinute(bParametres.getMinuteAlarme());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The time being edited is shown again by the next onResume.
        bParametres.setHeureAlarme(timePickerAlarm.getCurrentHour());
        bParametres.setMinuteAlarme(timePickerAlarm.getCurrentMinute());
        // Without this flag, the next onResume would reload the database and lose the unsaved
        // edit.
        restaurationFaite = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.buttonAnnuler:
            finish();
            break;
        case R.id.buttonValider:
            SqLiteAnniversaire sqLiteAnniv = new SqLiteAnniversaire();
            SQLiteDatabase idSqLite = sqLiteAnniv.openDB(this);
            DaoParametres daoParametre = (DaoParametres) DaoFactory.daoParametres(idSqLite);

            // A fresh bean carrying only the picker's hour and minute is passed to the
            // alarm-specific writer.
            BeanParametres bParametres = new BeanParametres();
            bParametres.setHeureAlarme(timePickerAlarm.getCurrentHour());
            bParametres.setMinuteAlarme(timePickerAlarm.getCurrentMinute());
            daoParametre.ecrireParametresAlarme(bParametres);
            sqLiteAnniv.closeDB(idSqLite);

            // placer ici le changement d'alarme (si changés) tout en enlevant l'ancienne
            Intent intentServiceAutoRun  = new Intent(this, ServiceAutoRun.class);
            // The service is started only after the new time has been written and the database
            // closed.
            intentServiceAutoRun.putExtra("CHANGE", true);
            startService(intentServiceAutoRun);


            finish();
            break;
        default:
            break;
        }
    }
}
