package fr.ixrotor.supertos.anniversaire.classes;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.io.File;
import java.io.FilenameFilter;

public class FiltreNom implements FilenameFilter {
	/**
	 * n'accepte que les fichiers d'extension .xml
	 */
	@Override
	public boolean accept(File repFiltre, String nom) {
		// Filtre sur les noms
		boolean accepte = false;
		File fichier = new File(repFiltre, nom);

		LogAnniv.d("FiltreNom", "filtre:" + fichier.getAbsolutePath());

		// Only the text after the last dot counts, so "a.b.XML" is accepted and "xml" with no dot
		// is not.
		int point = nom.lastIndexOf(".");
		// Directories are rejected even when their name ends in .xml.
		if(!fichier.isDirectory() && point >= 0){ // Pas un dossier et nom avec extension
			String extension = nom.substring(point); // à partir du dernier point
			if(extension.toLowerCase().contentEquals(".xml")){
				accepte = true;
			}
		}

		return accepte;
	}
}
