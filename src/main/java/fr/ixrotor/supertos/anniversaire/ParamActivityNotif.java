/*
 * Edits the vibration and sound flags of the notifications with two toggle buttons and saves them
 * on validation. The flags are stored as ints, 1 for on and 0 for off, both in the bundle and in
 * the settings bean. Just as for the alarm screen, onResume reads the database only on a fresh
 * start and otherwise shows the values kept by restaurerInstance or onPause. Validate writes the
 * two flags through DaoParametres and finishes; Cancel finishes without writing.
 */
package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import fr.ixrotor.supertos.anniversaire.bean.BeanParametres;
import fr.ixrotor.supertos.anniversaire.dao.DaoParametres;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;

public class ParamActivityNotif extends Activity implements View.OnClickListener {


    private static final String CLASSE = ParamActivityNotif.class.getName();

    SqLiteAnniversaire sqLiteAnniv;
    SQLiteDatabase idSqLite;
    Button buttonValider, buttonAnnuler;
    ToggleButton toggleVibration, toggleSon;
    /**
     * Set to true by a bundle restore or by onPause, and then onResume skips the database read.
     */
    private boolean restaurationFaite = false;
    /**
     * Holds the values shown by onResume; after a restore, only vibration and sound are set.
     */
    private BeanParametres bParametres;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parametres_notif);
        buttonValider = (Button) findViewById(R.id.buttonValider);
        buttonValider.setOnClickListener(this);
        buttonAnnuler = (Button) findViewById(R.id.buttonAnnuler);
        buttonAnnuler.setOnClickListener(this);

        toggleSon = (ToggleButton) findViewById(R.id.toggleSon);
        toggleVibration = (ToggleButton) findViewById(R.id.toggleVibration);

        restaurerInstance(savedInstanceState);
    }
    /**
     * The keys "vibration" and "son" must match the ones written in onSaveInstanceState.
     */
    private void restaurerInstance(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // on a une sauvegarde
            restaurationFaite = true;
            // recréer un bean
            bParametres = new BeanParametres();
            // charger dedans les infos sauvées
            bParametres.setVibration(savedInstanceState.getInt("vibration"));
            bParametres.setSon(savedInstanceState.getInt("son"));
        }
        else {
            restaurationFaite = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        // A checked toggle is saved as 1 and an unchecked one as 0, the same encoding that the
        // settings bean uses.
        saveInstanceState.putInt("vibration", (toggleVibration.isChecked()) ? 1 : 0);
        saveInstanceState.putInt("son", (toggleSon.isChecked()) ? 1 : 0);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fresh start: the stored settings replace the bean before the toggles are set.
        if (!restaurationFaite) {
            sqLiteAnniv = new SqLiteAnniversaire();
            idSqLite = sqLiteAnniv.openDB(this);
            DaoParametres daoParametres = (DaoParametres) DaoFactory.daoParametres(idSqLite);
            bParametres = daoParametres.getParametres();
            sqLiteAnniv.closeDB(idSqLite);

        }

        // Only the value 1 shows a toggle as on; 0 or any other value shows it as off.
        toggleVibration.setChecked(bParametres.getVibration() == 1);
        toggleSon.setChecked(bParametres.getSon() == 1);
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

            // A fresh bean carrying only the two flags is passed to the notification-specific
            // writer.
            BeanParametres bParametres = new BeanParametres();
            bParametres.setVibration((toggleVibration.isChecked()) ? 1 : 0);
            bParametres.setSon((toggleSon.isChecked()) ? 1 : 0);

            // The write is done and the database closed before finish(); unlike the alarm screen,
            // no service is started here.
            daoParametre.ecrireParametresNotification(bParametres);
            sqLiteAnniv.closeDB(idSqLite);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The toggles being edited are shown again by the next onResume, instead of the database.
        bParametres.setVibration((toggleVibration.isChecked()) ? 1 : 0);
        bParametres.setSon((toggleSon.isChecked()) ? 1 : 0);
        // Keeps the next onResume from overwriting the unsaved toggles with the stored values.
        restaurationFaite = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
