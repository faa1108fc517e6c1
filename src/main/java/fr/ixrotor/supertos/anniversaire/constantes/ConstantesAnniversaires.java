package fr.ixrotor.supertos.anniversaire.constantes;

/**
 * Constantes liées aux anniversaires
 */

public final class ConstantesAnniversaires {

	/**
	 * Values stored in anneeConnue; getAnneeConnue treats only 1 as known.
	 */
	final static public Integer ANNEECONNUE = 1;
	final static public Integer ANNEEINCONNUE = 0;

	final static public Integer CONTACTINCONNUE = -1;  // pas de fiche contact

	/**
	 * autreEven value 1 also blanks the first name in the setters.
	 */
	final static public Integer AUTREEVENEMENT = 1;

	final static public Integer EVENEMENTANNIVERSAIRE = 0;
}
