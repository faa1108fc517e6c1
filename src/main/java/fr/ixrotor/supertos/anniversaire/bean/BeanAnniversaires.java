package fr.ixrotor.supertos.anniversaire.bean;

import fr.ixrotor.supertos.anniversaire.constantes.ConstantesAnniversaires;

import java.util.Calendar;

/**
 * Birthday or other event for one person; annee/mois/jour default to the creation date.
 */
public class BeanAnniversaires {
	/**
	 * Prénom
	 */
	private String prenom = "";

	/**
	 * Nom
	 */
	private String nom = "";

	/**
	 * Année (par défaut, année courante à la création du bean)
	 */
	private Integer annee;

	/**
	 * Mois
	 */
	private Integer mois;

	/**
	 * Jour (1-31)
	 */
	private Integer jour;

	/**
	 * Identifiant
	 */
	private Integer id = null;

	/**
	 * Identifiant contact (si existant dans la fiche contact) sinon -1
	 */
	private long idContact = ConstantesAnniversaires.CONTACTINCONNUE;

	/**
	 * Représente l'âge de la personne
	 */
	Integer age;

	/**
	 * NomPrenom
	 */
	private String nomPrenom;

	/**
	 * indique si l'année est réellement connue (constantes ANNEECONNUE / ANNEEINCONNUE)
	 */
	private Integer anneeConnue;

	/**
	 * indique si c'est un autre évènement qu'un anniversaire (constantes AUTREEVENEMENT / EVENEMENTANNIVERSAIRE)
	 */
	private Integer autreEven;

	/**
	 * Initialise avec la date du jour (par défaut)
	 */
	public BeanAnniversaires() {

		// Calendar.MONTH is 0-based, so 1 is added to store the month from 1 to 12 like every
		// reader of the bean (getNbJoursAvantAnniversaire subtracts 1).
		Calendar date = Calendar.getInstance();
		annee = date.get(Calendar.YEAR);
		mois = date.get(Calendar.MONTH) + 1;
		jour = date.get(Calendar.DAY_OF_MONTH);
		anneeConnue = ConstantesAnniversaires.ANNEECONNUE;
		autreEven = ConstantesAnniversaires.EVENEMENTANNIVERSAIRE;
	}

	public Integer getAnnee() {
		return annee;
	}

	public void setAnnee(Integer annee) {
		this.annee = annee;
	}

	public Integer getMois() {
		return mois;
	}

	public void setMois(Integer mois) {
		this.mois = mois;
	}

	public Integer getJour() {
		return jour;
	}

	public void setJour(Integer jour) {
		this.jour = jour;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public long getIdContact() {
		return idContact;
	}

	public void setIdContact(long idContact) {
		this.idContact = idContact;
	}

	/**
	 * Never returns null, even after setNom(null).
	 */
	public String getNom() {
		return nom != null ? nom : "";
	}

	public void setNom(String nom) {
		this.nom = nom;
	}

	public String getPrenom() {
		return prenom != null ? prenom : "";
	}

	public void setPrenom(String prenom) {
		this.prenom = prenom;
	}

	public Integer getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Modifie l'année connue ou non
	 */
	public void setAnneeConnue(Boolean bAnneeConnue) {
		// A null Boolean throws NullPointerException on unboxing.
		this.anneeConnue = bAnneeConnue ? ConstantesAnniversaires.ANNEECONNUE : ConstantesAnniversaires.ANNEEINCONNUE;
	}

	/**
	 * retourne si l'année est connue ou non
	 */
	public Boolean getAnneeConnue() {
		// Only ANNEECONNUE counts as known.
		return this.anneeConnue == ConstantesAnniversaires.ANNEECONNUE.intValue();
	}

	/**
	 * Modifie l'année connue ou non (utilise la constante)
	 */
	public void setAnneeConnue(int iAnneeConnue) {
		this.anneeConnue = iAnneeConnue;
	}

	/**
	 * retourne si l'année est connue ou non
	 */
	public Integer getIntAnneeConnue() {
		return anneeConnue;
	}

	/**
	 * Retourne si c'est un autre évènement ou non (constantes autreEvent)
	 */
	public Integer getIntAutreEven() {
		return autreEven;
	}

	public void setAutreEven(Integer autreEven) {
		this.autreEven = autreEven;
		// Unboxing: a null autreEven throws NullPointerException here; any value other than 1
		// leaves the names untouched.
		if (this.autreEven == ConstantesAnniversaires.AUTREEVENEMENT.intValue()) {
			// pour un autre évènement, le prénom est mis à blanc
			setPrenom("");
			// nomPrenom becomes the bare name, as the first name was just blanked.
			setNomPrenom(getNom());
		}
	}

	public void setAutreEven(Boolean bAutreEven) {
		this.autreEven = bAutreEven ? ConstantesAnniversaires.AUTREEVENEMENT : ConstantesAnniversaires.EVENEMENTANNIVERSAIRE;
		if (this.autreEven == ConstantesAnniversaires.AUTREEVENEMENT.intValue()) {
			// pour un autre évènement, le prénom est mis à blanc
			setPrenom("");
			setNomPrenom(getNom());
		}
	}

	/**
	 * Retourne si c'est un autre évènement ou non
	 */
	public Boolean getAutreEven() {
		return this.autreEven == ConstantesAnniversaires.AUTREEVENEMENT.intValue();
	}

	/**
	 * retourne à partir d'aujourd'hui, dans combien de jours est l'anniversaire (0 pour aujourd'hui)
	 */
	public Integer getNbJoursAvantAnniversaire(){

		// Both instants are in whole seconds; the target keeps today's time of day, so a birthday
		// falling today compares equal or just later and yields 0.
		long timeStampToday = System.currentTimeMillis()/1000l;

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, getJour());
		calendar.set(Calendar.MONTH, getMois()-1);
		Long nbMS = calendar.getTimeInMillis()/1000l;
		// A date already past this year is moved to next year, so the result is never negative;
		// e.g. today 10 March, birthday 5 March gives about 360 days.
		if (timeStampToday > nbMS) {
			Calendar calendar1An = (Calendar)calendar.clone();
			calendar1An.set(Calendar.YEAR, calendar1An.get(Calendar.YEAR)+1);
			nbMS = calendar1An.getTimeInMillis()/1000l;
		}

		// Rounded to the nearest day, as a summer-time change moves the gap by one hour.
		return (int) Math.round((nbMS - timeStampToday) / 86400.0); // 24*3600
	}

	public String getNomPrenom() {
		return nomPrenom;
	}

	public void setNomPrenom(String nomPrenom) {
		this.nomPrenom = nomPrenom;
	}

}
