package fr.ixrotor.supertos.anniversaire.constantes;

public class ConstantesMyListAdapter {
	/**
	 * Etat pour Checkbox cochée
	 */
	final static public Integer COCHE = 1;
	final static public Integer NONCOCHE = 0;
}
