/*
 * Creates or edits one anniversary or other event, read from and written to SQLite through the
 * DAO. An "id" extra selects edit mode: onCreate loads that record into the bean. onResume then
 * copies the bean into the form, but only when no input was restored from a saved Bundle.
 * onSaveInstanceState and restorePrecedenteSaisie carry the unsaved input across recreation, with
 * the month stored 1-based as in the bean. Validation builds a fresh bean from the views, writes
 * it, starts ServiceAutoRun and finishes. The contact picker's answer goes through
 * onActivityResult to traiterContact, which fills the names and the photo button.
 */
package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.constantes.ConstantesAnniversaires;
import fr.ixrotor.supertos.anniversaire.dao.DaoAnniversaires;
import fr.ixrotor.supertos.anniversaire.database.SqLiteAnniversaire;
import fr.ixrotor.supertos.anniversaire.database.classes.ContactAnniv;
import fr.ixrotor.supertos.anniversaire.factory.DaoFactory;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;
import fr.ixrotor.supertos.anniversaire.service.ServiceAutoRun;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * One listener serves the buttons and both checkboxes; onClick dispatches on the view id.
 */
public class CreationEventActivity extends Activity implements View.OnClickListener {
    /**
     * Used as the log tag for every LogAnniv call in this class.
     */
    private static final String CLASSE = CreationEventActivity.class.getName();

/**
 * DatePicker months are 0-based while the bean and the saved Bundle hold 1-based months, so every
 * init subtracts 1 and every read adds 1.
 */
private DatePicker datePicker;
    /**
     * Compared with ConstantesAnniversaires.CONTACTINCONNUE to tell whether a contact is linked;
     * it is set from the bean, the Bundle or the contact picker.
     */
    private long idContact;
    private EditText editTextNom;
    private EditText editTextPrenom;
    private ImageButton buttonAssocier;
    private CheckBox checkBoxAnnee;
    private CheckBox checkBoxAutreEven;
    /**
     * Once true, onResume no longer copies the bean into the views.
     */
    private boolean restaurationFaite;
    /**
     * Stays null when the intent carries no "id" extra; it is copied onto the bean written at
     * validation.
     */
    private Integer id;
    /**
     * Holds the form's state; the checkbox clicks toggle its flags, and modeAnnivAutre reads its
     * prénom.
     */
    BeanAnniversaires bAnniversaire;


   /**
    * Methode onCreate.
    * Cette méthode est appelée lors de sa création.
    *
    * @param savedInstanceState
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_creation);

      // A-t-on un ID ?
      int idExtra = this.getIntent().getIntExtra("id", -1);

        // Default bean for a new record; in edit mode it is replaced by the DAO read.
        bAnniversaire= new BeanAnniversaires();
        // -1 is the default passed to getIntExtra, so it means the extra is absent.
        if (idExtra == -1) {
         id = null;
      } else {
         id= idExtra;

         // On va le lire en base
         SqLiteAnniversaire sqLiteAnniv = new SqLiteAnniversaire();
         // The database stays open only for this single read and is closed right after.
         SQLiteDatabase idSqLite = sqLiteAnniv.openDB(this);

         DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory.daoAnniversaires(idSqLite);
         bAnniversaire = daoAnniversaires.lireAnniversaire(id);

         sqLiteAnniv.closeDB(idSqLite);
      }

      buttonAssocier = (ImageButton) findViewById(R.id.buttonAssocier);
      buttonAssocier.setOnClickListener(this);

      Button buttonValider = (Button) findViewById(R.id.buttonValider);
      buttonValider.setOnClickListener(this);

      Button buttonAnnuler = (Button) findViewById(R.id.buttonAnnuler);
      buttonAnnuler.setOnClickListener(this);

      datePicker = (DatePicker) findViewById(R.id.datePickerAnniversaire);
        // The calendar view only exists from API 11 onwards. Hiding it leaves only the spinners,
        // which setVisibilityYear also relies on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            datePicker.setCalendarViewShown(false);
        }

      editTextPrenom = (EditText) findViewById(R.id.editTextPrenom);
      editTextNom = (EditText) findViewById(R.id.editTextNom);

      checkBoxAnnee = (CheckBox) findViewById(R.id.checkBoxYearUnknow);
      // A click goes to onClick, which toggles the bean flag and shows or hides the year spinner.
      checkBoxAnnee.setOnClickListener(this);

      // Autre événement ou anniversaire.
      checkBoxAutreEven = (CheckBox) findViewById(R.id.checkBoxAutreEven);
      checkBoxAutreEven.setOnClickListener(this);

      // Activé de base.
      editTextPrenom.setEnabled(true);
      // Both fields start enabled; modeAnnivAutre later only changes the visibility of the prénom
      // field.
      editTextNom.setEnabled(true);

       // On demand si on a des données restaurées.
       restorePrecedenteSaisie(savedInstanceState);
   }

    /**
     * Lors de se rendre visible.
     * Est appelé à chaque passage devant.
     */
    @Override
    public void onResume() {
        super.onResume();

        // When state was restored from the Bundle, the bean is not copied into the views.
        // Otherwise the user's unsaved input would be overwritten. The flag is set once the copy is
        // done, so later resumes (after the contact picker, for example) keep the input.
        if (!restaurationFaite) {
            // The bean is either the default one or the record read in onCreate.
            this.idContact =  bAnniversaire.getIdContact();

            modeAnnivAutre(bAnniversaire.getAutreEven());
            editTextNom.setText(bAnniversaire.getNom());

            // A checked box means the year is unknown, hence the negation.
            checkBoxAnnee.setChecked(!bAnniversaire.getAnneeConnue());
            checkBoxAutreEven.setChecked(bAnniversaire.getAutreEven());

            if (LogAnniv.isDebug())
                LogAnniv.d(CLASSE, "datePicker" + datePicker
                            + ", date=" + bAnniversaire.getAnnee()
                            + "/" + bAnniversaire.getMois()
                            + "/" + bAnniversaire.getJour()
                            + ", id contact=" + idContact);

            // The month is converted to 0-based: a bean month of 3 (March) gives index 2. A null
            // listener means date changes trigger no callback.
            datePicker.init(bAnniversaire.getAnnee(), bAnniversaire.getMois() - 1, bAnniversaire.getJour(), null);
            // The year spinner is shown only when the year is known.
            if (bAnniversaire.getIntAnneeConnue() == ConstantesAnniversaires.ANNEECONNUE) setVisibilityYear(true);
            else setVisibilityYear(false);

            // Y-a t-il un contact ?
            if (idContact != ConstantesAnniversaires.CONTACTINCONNUE) {
                // The contact photo is loaded only when a contact is linked.
                ContactAnniv contactAnniv = new ContactAnniv(idContact, getContentResolver());
                afficherPhotoContactBouton(contactAnniv);
            }
            restaurationFaite = true;
        }

    }


    /**
     * Does nothing but clear the flag when there is no Bundle; the keys read here are the ones
     * written by onSaveInstanceState.
     */
    private void restorePrecedenteSaisie(Bundle savedInstanceState) {
        if(LogAnniv.isDebug())
            LogAnniv.d(CLASSE, "Restore !"+savedInstanceState);

        if (savedInstanceState != null) {
            // The bean takes the restored input as well: modeAnnivAutre reads the prénom from it,
            // and the checkbox clicks toggle its flags.
            bAnniversaire.setPrenom(savedInstanceState.getString("prenom"));
            // The Bundle stores "year unknown", while the bean stores "year known".
            bAnniversaire.setAnneeConnue(!savedInstanceState.getBoolean("anneeInconnue"));
            bAnniversaire.setAutreEven(savedInstanceState.getBoolean("autreEvent"));
            editTextPrenom.setText(savedInstanceState.getString("prenom"));
            editTextNom.setText(savedInstanceState.getString("nom"));
            // The saved month is 1-based, so 1 is subtracted for the DatePicker.
            datePicker.init(savedInstanceState.getInt("annee"),
                    savedInstanceState.getInt("mois") - 1,
                    savedInstanceState.getInt("jour"),
                    null);

            // Repeats the hiding done in onCreate, right after the picker is re-initialised.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                datePicker.setCalendarViewShown(false);
            }

            // Il veut persiter chaine inconnue.
            if (!savedInstanceState.getBoolean("anneeInconnue")) setVisibilityYear(true);
            else setVisibilityYear(false);

            // The photo is then refreshed only for a linked contact.
            idContact = savedInstanceState.getLong("idContact");
            // Gestion du bouton image
            if (idContact != ConstantesAnniversaires.CONTACTINCONNUE) {
                ContactAnniv contactAnniv = new ContactAnniv(idContact, getContentResolver());
                afficherPhotoContactBouton(contactAnniv);
            }


            // setChecked does not fire the OnClickListener, so the bean flags set above are not
            // toggled a second time.
            checkBoxAnnee.setChecked(savedInstanceState.getBoolean("anneeInconnue"));
            checkBoxAutreEven.setChecked(savedInstanceState.getBoolean("autreEvent"));
            // Called after the bean's prénom is set, so in birthday mode it puts the restored
            // prénom back into the field.
            modeAnnivAutre(savedInstanceState.getBoolean("autreEvent"));
            restaurationFaite =true;
        }
        else {
            restaurationFaite =false;
        }
    }

    /**
     * Saves what the views show, not the bean, so unsaved input survives recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle saveInstanceState) {
        if(LogAnniv.isDebug())
           LogAnniv.d(CLASSE, "Save !");


        saveInstanceState.putString("prenom",editTextPrenom.getText().toString());
        saveInstanceState.putString("nom", editTextNom.getText().toString());
        saveInstanceState.putLong("idContact",idContact);

        saveInstanceState.putInt("annee",datePicker.getYear());
        // Stored 1-based to match the bean; the restore subtracts 1 again.
        saveInstanceState.putInt("mois", datePicker.getMonth() + 1);
        saveInstanceState.putInt("jour", datePicker.getDayOfMonth());

        saveInstanceState.putBoolean("anneeInconnue",checkBoxAnnee.isChecked());
        saveInstanceState.putBoolean("autreEvent",checkBoxAutreEven.isChecked());

        super.onSaveInstanceState(saveInstanceState);
    }

    /**
     * true means an event other than a birthday. The prénom field and its label are hidden
     * (INVISIBLE keeps their space in the layout) and the name label becomes the title label.
     * false refills the prénom field from the bean.
     */
    private void modeAnnivAutre(Boolean mode) {
        TextView textViewNom = (TextView) findViewById(R.id.textViewNom);
        TextView textViewPrenom = (TextView) findViewById(R.id.textViewPrenom);

        if(mode) {
            editTextPrenom.setVisibility(View.INVISIBLE);
            textViewPrenom.setVisibility(View.INVISIBLE);
            textViewNom.setText(R.string.texteIntitule);
        }
        else {
            editTextPrenom.setText(bAnniversaire.getPrenom());
            textViewNom.setText(R.string.texteNom);
            editTextPrenom.setVisibility(View.VISIBLE);
            textViewPrenom.setVisibility(View.VISIBLE);
        }

     }

     /**
      * Methode appelé au clique sur les différents boutons de l'activité.
      *
      * @param v
      */
     @Override
     public void onClick(View v) {
         switch (v.getId()) {
            case R.id.buttonValider: {
                // Mise à jour ou création.
                String prenomSaisi = editTextPrenom.getText().toString();
                String nomSaisi = editTextNom.getText().toString();

                // Saving needs only one of the two fields; when both are empty an alert is shown
                // and nothing is written.
                if(prenomSaisi.isEmpty() && nomSaisi.isEmpty() ) {

                    AlertDialog.Builder mesAlert = new AlertDialog.Builder(this);
                    // The alert text follows the bean's mode: a title for an other event, an
                    // identity for a birthday.
                    if (bAnniversaire.getAutreEven()) {
                        mesAlert.setTitle(R.string.alert_title_intitule_non_renseigne);
                        mesAlert.setMessage(R.string.alert_mes_intitule_non_renseignee);
                    }
                    else {
                        mesAlert.setTitle(R.string.alert_title_indetite_non_renseignee);
                        mesAlert.setMessage(R.string.alert_mes_indetite_non_renseignee);
                    }

                    // A null listener just dismisses the dialog.
                    mesAlert.setNeutralButton(android.R.string.ok, null);
                    mesAlert.show();

                    // Leaves the activity open so the user can fill in a field.
                    break;
                }

             // Mode création ou update
             SqLiteAnniversaire sqLiteAnniv = new SqLiteAnniversaire();
             // Opened for this write and closed just after it.
             SQLiteDatabase idSqLite = sqLiteAnniv.openDB(this);

             DaoAnniversaires daoAnniversaires = (DaoAnniversaires) DaoFactory.daoAnniversaires(idSqLite);

             // On prépare le bean pour l'enregistrement en base.
             BeanAnniversaires bAnniversaire = new BeanAnniversaires();
             // This local bean hides the field, so the form's bean is left untouched. Every value
             // comes from the views, id and idContact.
             bAnniversaire.setId(id);

             bAnniversaire.setIdContact(idContact);

             bAnniversaire.setNom(nomSaisi);
             bAnniversaire.setPrenom(prenomSaisi);

                // The month is converted back to 1-based: picker index 11 is stored as 12.
                bAnniversaire.setAnnee(datePicker.getYear());
                bAnniversaire.setMois(datePicker.getMonth() + 1);
                bAnniversaire.setJour(datePicker.getDayOfMonth());

             // The checkbox means "year unknown", so it is negated for the bean.
             bAnniversaire.setAnneeConnue(!checkBoxAnnee.isChecked());
             bAnniversaire.setAutreEven(checkBoxAutreEven.isChecked());

             daoAnniversaires.ecrireAnniversaire(bAnniversaire);

             sqLiteAnniv.closeDB(idSqLite);

             // The "CHANGE" extra goes to ServiceAutoRun once the record is written.
             Intent intentServiceAutoRun = new Intent(this, ServiceAutoRun.class);
             intentServiceAutoRun.putExtra("CHANGE", true); // Demande de recalcule à la saisie
             startService(intentServiceAutoRun);

             // Closing here makes the save a single action; the activity is not reused for a
             // second entry.
             finish();

             break;
            }


            case R.id.buttonAnnuler:
                finish();
            break;

            // Toggles the bean flag instead of reading isChecked; this relies on the flag matching
            // the box, which onResume and the restore keep in line.
            case R.id.checkBoxYearUnknow:
                if (bAnniversaire.getAnneeConnue())
                   bAnniversaire.setAnneeConnue(false);
                else
                   bAnniversaire.setAnneeConnue(true);

                // The argument is "year known", so a known year shows the spinner.
                setVisibilityYear(bAnniversaire.getAnneeConnue());
            break;

            case R.id.checkBoxAutreEven:
                if (bAnniversaire.getAutreEven())
                    bAnniversaire.setAutreEven(false);
                else
                    bAnniversaire.setAutreEven(true);

                // Switches the labels and the prénom field to the new mode.
                modeAnnivAutre(bAnniversaire.getAutreEven());
            break;

            case R.id.buttonAssocier: {
                // Utilisez l'intention pour laisser l'utilisateur choisir un
                // contact et récupérer ses détails.

                // On lance une Intent
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Request code 1; onActivityResult does not check it, and this is the only
                // activity started for a result.
                startActivityForResult(intent, 1);
            break;
            }
         }
     }


    // Appelé au retour de l'activité 'Intent'.
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Pas de résultat si l'utilisateur a annulé.
        if (data == null)
            return;

        // Get the URI that points to the selected contact.
        Uri contactUri = data.getData();
        // Without a contact URI there is nothing to query.
        if (contactUri == null)
            return;

        // Seul l'ID du contact est lu.
        String[] projection = {
                ContactsContract.Contacts._ID,
        };


        // The cursor is closed in finally, even if the query or the read throws.
        Cursor cursor = null;
        try {
            // On lit les infos en base sur ce contact
            cursor = getContentResolver()
                    .query(contactUri, projection, null, null, null);

            // On va récupérer l'ID du conntact.
            Boolean resultat = cursor != null && cursor.moveToFirst();

            if (LogAnniv.isDebug())
                LogAnniv.d(CLASSE, "Resultat recherche ID=" + resultat);

            // The query may return null, so the cursor is checked before use.
            if (cursor != null) {
                if ( resultat ) {
                    // Column 0 is _ID, the only column in the projection; the int is widened to
                    // long by traiterContact.
                    int id = cursor.getInt(0);

                    LogAnniv.d(CLASSE, "ID="+id);
                    traiterContact(id);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Traite le contact sélectionné à partir de son ID.
     * @param id
     */
    public void traiterContact(long id) {
        // The contact is linked in both modes; names and photo are handled only in birthday mode.
        idContact=id;
        bAnniversaire.setIdContact(idContact);

        ContactAnniv contactAnniv = new ContactAnniv(id, getContentResolver());
        if(!bAnniversaire.getAutreEven()) {
        String given = contactAnniv.getPrenom();
        String family = contactAnniv.getNom();

        if (LogAnniv.isDebug())
            LogAnniv.d(CLASSE, "given:" + given + ", family:"+ family);

        Boolean bChange = false;

        // Récupération du prénom.
        String prenomSaisi = editTextPrenom.getText().toString();
        // An empty field is filled from the contact, and a null contact name gives "".
        if (prenomSaisi.isEmpty()) {

            if (given != null)
                bAnniversaire.setPrenom(given);
            else
                bAnniversaire.setPrenom("");
            editTextPrenom.setText(bAnniversaire.getPrenom());
        } else {
            // A filled field that differs from the contact's name marks a conflict; a null contact
            // name never conflicts.
            if ((given != null) && (prenomSaisi.compareTo(given) != 0)) bChange = true;
        }

        // Traitement du nom
        String nomSaisi = editTextNom.getText().toString();
        // Same rule as for the prénom, applied to the family name.
        if (nomSaisi.isEmpty()) {
            if (family != null)
                bAnniversaire.setNom(family);
            else
                bAnniversaire.setNom("");

            editTextNom.setText(bAnniversaire.getNom());
        } else {
            if ((family != null) && (nomSaisi.compareTo(family) != 0)) bChange = true;
        }

        // The neutral button keeps the typed names; the positive one replaces both with the
        // contact's names, trimmed and capitalised.
        if (bChange) {

            AlertDialog.Builder mesAlert = new AlertDialog.Builder(this);
            mesAlert.setTitle(R.string.alert_title_indetite_diff);
            mesAlert.setMessage(R.string.alert_mes_infos_ident_diff);

            mesAlert.setNeutralButton(R.string.alert_btn_indetite_diff_Conserver, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                        }
                    });

            mesAlert.setPositiveButton(R.string.alert_btn_indetite_diff_Maj, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int whichButton) {
                            // given and family are local variables captured by the listener, so
                            // they keep the values read before the dialog opened.
                            bAnniversaire.setPrenom(formaterString(given));
                            bAnniversaire.setNom(formaterString(family));
                            editTextPrenom.setText(bAnniversaire.getPrenom());
                            editTextNom.setText(bAnniversaire.getNom());
                        }

                        // Supprime les espaces et met la première lettre en majuscule.
                        private String formaterString(String chaine) {
                            // Example: "  jean " becomes "Jean"; null or a blank string gives "".
                            String libelle;
                            if (chaine == null) libelle = "";
                            else {
                                libelle = chaine.trim();
                                char[] caracteres = libelle.toCharArray();
                                // A string that is empty after trimming is returned as is, since
                                // it has no first letter to capitalise.
                                if (caracteres.length > 0) {
                                    caracteres[0] = Character.toUpperCase(caracteres[0]);
                                    libelle = new String(caracteres);

                                }
                            }

                            return libelle;
                        }
                    });

            // show does not block, so the photo below is set before the user picks a button.
            mesAlert.show();
        }

        afficherPhotoContactBouton(contactAnniv);
        }
    }

    /**
     * If the photo stream cannot be decoded, the button keeps its previous image. Without a photo,
     * the unknown-contact image is shown. The stream is closed once decoded.
     */
    private void afficherPhotoContactBouton(ContactAnniv contactAnniv) {
        // openPhoto can return null, which selects the unknown-contact image.
        InputStream photo = contactAnniv.openPhoto();
        if (photo != null) {
            Drawable buttonImg = Drawable.createFromStream(photo, null);
            try {
                photo.close();
            } catch (IOException e) {
                LogAnniv.d(CLASSE, e.getMessage());
            }
            if (buttonImg != null) { buttonAssocier.setImageDrawable(buttonImg); }
        }
        else {
            buttonAssocier.setImageResource(R.drawable.ic_unknow);
        }
    }

    // Affiche ou masque la sélection de l'année du DatePicker par réflexion.
    private void setVisibilityYear(boolean visibility) {
        try {
            // getDeclaredFields lists only the fields declared on the picker's runtime class
            // itself.
            Field[] f = datePicker.getClass().getDeclaredFields();
            for (Field field : f) {
                // Every field name is logged, which shows what the running Android version names
                // its fields.
                LogAnniv.d(CLASSE, "Field=" + field.getName());
                // Le nom du champ varie selon la version d'Android.

                if (field.getName().equals("mYearPicker") || field.getName().equals("mYearSpinner")) {
                    field.setAccessible(true);
                    // The field value is cast to View; GONE removes the spinner from the layout
                    // instead of leaving a blank space.
                    View yearPicker = (View) field.get(datePicker);
                    if (visibility)
                        yearPicker.setVisibility(View.VISIBLE);
                    else
                        yearPicker.setVisibility(View.GONE);
                }
            }
        } catch (SecurityException e) {
            // Each reflection failure is only logged, and the spinner keeps its current
            // visibility.
            LogAnniv.d(CLASSE, e.getMessage());
        } catch (IllegalArgumentException e) {
            LogAnniv.d(CLASSE, e.getMessage());
        } catch (IllegalAccessException e) {
            LogAnniv.d(CLASSE, e.getMessage());
        }
    }
}
