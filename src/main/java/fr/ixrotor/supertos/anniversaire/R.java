package fr.ixrotor.supertos.anniversaire;

public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int grey=0x7f060000;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        public static final int widget_margin=0x7f070002;
    }
    public static final class drawable {
        public static final int appwidget_dark_bg=0x7f020000;
        public static final int fnd_anniversairegateau=0x7f020001;
        public static final int fnd_impexp=0x7f020002;
        public static final int ic_back=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_plus=0x7f020005;
        public static final int ic_trash_close=0x7f020006;
        public static final int ic_trash_open=0x7f020007;
        public static final int ic_unknow=0x7f020008;
    }
    public static final class id {
        public static final int ScrlView=0x7f0c0007;
        public static final int action_a_propos_de=0x7f0c003a;
        public static final int action_param_alarm=0x7f0c0036;
        public static final int action_param_import_export=0x7f0c0039;
        public static final int action_param_notif=0x7f0c0038;
        public static final int action_param_rappel=0x7f0c0037;
        public static final int action_settings=0x7f0c003b;
        public static final int anniversaire_info=0x7f0c0030;
        public static final int anniversaire_info_even=0x7f0c0031;
        public static final int anniversaire_info_even_bis=0x7f0c0032;
        public static final int anniversaire_info_even_quater=0x7f0c0034;
        public static final int anniversaire_info_even_quinquies=0x7f0c0035;
        public static final int anniversaire_info_even_ter=0x7f0c0033;
        public static final int anniversaire_widget=0x7f0c002f;
        public static final int blocCheck=0x7f0c002c;
        public static final int buttonAnnuler=0x7f0c000b;
        public static final int buttonAssocier=0x7f0c0016;
        public static final int buttonBack=0x7f0c001f;
        public static final int buttonCreer=0x7f0c001c;
        public static final int buttonExport=0x7f0c001b;
        public static final int buttonFermer=0x7f0c0005;
        public static final int buttonImport=0x7f0c001a;
        public static final int buttonPoubelle=0x7f0c001e;
        public static final int buttonSupprimer=0x7f0c001d;
        public static final int buttonValider=0x7f0c000c;
        public static final int buttonVersion=0x7f0c0006;
        public static final int checkBox=0x7f0c002e;
        public static final int checkBoxAutreEven=0x7f0c0011;
        public static final int checkBoxYearUnknow=0x7f0c0010;
        public static final int datePickerAnniversaire=0x7f0c000f;
        public static final int editTextNom=0x7f0c0015;
        public static final int editTextPrenom=0x7f0c0014;
        public static final int identification=0x7f0c002d;
        public static final int layoutForScroll=0x7f0c0008;
        public static final int linearLayout1=0x7f0c0009;
        public static final int relativeLayout1=0x7f0c000a;
        public static final int relativeLayout2=0x7f0c000d;
        public static final int textListe=0x7f0c0020;
        public static final int textRepertoire=0x7f0c0019;
        public static final int textTexte=0x7f0c0018;
        public static final int textTitre=0x7f0c0017;
        public static final int textView1=0x7f0c0000;
        public static final int textView2=0x7f0c0025;
        public static final int textView3=0x7f0c0002;
        public static final int textView4=0x7f0c0001;
        public static final int textView5=0x7f0c0003;
        public static final int textViewAccueil=0x7f0c0023;
        public static final int textViewDateNaissance=0x7f0c000e;
        public static final int textViewListAnniversaire=0x7f0c0021;
        public static final int textViewNom=0x7f0c0012;
        public static final int textViewPasAnniv=0x7f0c0024;
        public static final int textViewPrenom=0x7f0c0013;
        public static final int textViewProchainAnniv=0x7f0c0022;
        public static final int textViewSon=0x7f0c0029;
        public static final int textViewVersion=0x7f0c0004;
        public static final int textViewVibration=0x7f0c0027;
        public static final int timePickerAlarm=0x7f0c0026;
        public static final int timePickerRappel=0x7f0c002b;
        public static final int toggleSon=0x7f0c002a;
        public static final int toggleVibration=0x7f0c0028;
    }
    public static final class layout {
        public static final int a_propos_de=0x7f030000;
        public static final int activity_creation=0x7f030001;
        public static final int activity_importexport=0x7f030002;
        public static final int activity_liste=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_parametres_alarm=0x7f030005;
        public static final int activity_parametres_notif=0x7f030006;
        public static final int activity_parametres_rappel=0x7f030007;
        public static final int activity_widget_configure=0x7f030008;
        public static final int list_detail=0x7f030009;
        public static final int widget_layout=0x7f03000a;
    }
    public static final class menu {
        public static final int listevent=0x7f0b0000;
        public static final int main=0x7f0b0001;
        public static final int widget_configure=0x7f0b0002;
    }
    public static final class plurals {
        public static final int texteAnniversaire=0x7f090000;
        public static final int texteJour=0x7f090001;
    }
    public static final class raw {
        public static final int music_banjo_happy_birthday_nifter_dot_com=0x7f050000;
    }
    public static final class string {
        public static final int ChkBoxAnneeInconnue=0x7f080017;
        public static final int ChkBoxAutreeven=0x7f080018;
        public static final int a_propos=0x7f080036;
        public static final int a_propos_auteur=0x7f080038;
        public static final int a_propos_fermer=0x7f08003b;
        public static final int a_propos_musique=0x7f080039;
        public static final int a_propos_version=0x7f080037;
        public static final int a_propos_version_site=0x7f08003c;
        public static final int a_propos_visite=0x7f08003a;
        public static final int act_param_alarm=0x7f080008;
        public static final int act_param_notify=0x7f08003d;
        public static final int act_param_notify_son=0x7f08003e;
        public static final int act_param_notify_vibration=0x7f08003f;
        public static final int act_param_rappel=0x7f080009;
        public static final int act_param_titre=0x7f080007;
        public static final int action_param_alarm=0x7f080002;
        public static final int action_param_import_export=0x7f080005;
        public static final int action_param_notif=0x7f080004;
        public static final int action_param_rappel=0x7f080003;
        public static final int action_settings=0x7f080001;
        public static final int alert_btn_indetite_diff_Conserver=0x7f080020;
        public static final int alert_btn_indetite_diff_Maj=0x7f080021;
        public static final int alert_btn_no_contact_Associer=0x7f08000d;
        public static final int alert_btn_no_contact_fermer=0x7f08000c;
        public static final int alert_mes_indetite_non_renseignee=0x7f080024;
        public static final int alert_mes_infos_ident_diff=0x7f08001f;
        public static final int alert_mes_intitule_non_renseignee=0x7f080025;
        public static final int alert_mes_no_contact=0x7f08000b;
        public static final int alert_title_btn_cancel=0x7f080031;
        public static final int alert_title_btn_non=0x7f080030;
        public static final int alert_title_btn_oui=0x7f08002f;
        public static final int alert_title_indetite_diff=0x7f08001e;
        public static final int alert_title_indetite_non_renseignee=0x7f080022;
        public static final int alert_title_intitule_non_renseigne=0x7f080023;
        public static final int alert_title_no_contact=0x7f08000a;
        public static final int alert_title_supprimer_profil=0x7f08002c;
        public static final int alert_title_supprimer_profil_mess=0x7f08002d;
        public static final int alert_title_supprimer_profil_mess_rien_a_faire=0x7f08002e;
        public static final int an_pluriel=0x7f080027;
        public static final int an_singulier=0x7f080026;
        public static final int app_name=0x7f080000;
        public static final int btnActiviteGererEvens=0x7f080012;
        public static final int btnActiviteGererParams=0x7f080013;
        public static final int btnAssocier=0x7f080016;
        public static final int btnExport=0x7f080047;
        public static final int btnImport=0x7f080046;
        public static final int btnStdAnnuler=0x7f080015;
        public static final int btnStdValider=0x7f080014;
        public static final int desc=0x7f080028;
        public static final int etc=0x7f08004d;
        public static final int hello_world=0x7f08004a;
        public static final int info_export=0x7f080034;
        public static final int info_import=0x7f080033;
        public static final int info_patientez=0x7f080035;
        public static final int info_recup_liste=0x7f080032;
        public static final int init_app_widget=0x7f08004b;
        public static final int listevents=0x7f080029;
        public static final int nbEvents=0x7f08002b;
        public static final int noEvents=0x7f08002a;
        public static final int prochainAnniv=0x7f080011;
        public static final int srv_auto_run=0x7f080006;
        public static final int textViewProchainAnniv=0x7f080010;
        public static final int texteAccueil=0x7f08000e;
        public static final int texteAnneeNaissance=0x7f08001d;
        public static final int texteCreationEvent=0x7f080019;
        public static final int texteIntitule=0x7f08001c;
        public static final int texteNom=0x7f08001b;
        public static final int texteNonAnniversaires=0x7f08000f;
        public static final int textePrenom=0x7f08001a;
        public static final int texte_export_echec=0x7f08004f;
        public static final int texte_export_fin=0x7f080045;
        public static final int texte_import_echec=0x7f08004e;
        public static final int texte_import_export=0x7f080041;
        public static final int texte_import_export_no_sd=0x7f080042;
        public static final int texte_import_export_pb_io=0x7f080043;
        public static final int texte_import_fin=0x7f080044;
        public static final int ticker=0x7f080048;
        public static final int title_activity_widget_configure=0x7f080049;
        public static final int titre_import_export=0x7f080040;
        public static final int wait=0x7f08004c;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0a0000;
        public static final int AppTheme=0x7f0a0001;
    }
    public static final class xml {
        public static final int anniversaire_widget_meta=0x7f040000;
    }
}
