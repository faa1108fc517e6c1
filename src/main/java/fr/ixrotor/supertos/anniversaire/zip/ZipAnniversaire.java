/*
 * Packs the XML files of a directory into one flat archive and unpacks such an archive back into a
 * directory. Both directions stream bytes through the same 4 KB copy loop. Any IOException is
 * logged and swallowed, so a caller cannot tell whether a run stopped partway, for example after
 * some entries were already written.
 */
package fr.ixrotor.supertos.anniversaire.zip;

import fr.ixrotor.supertos.anniversaire.classes.FiltreNom;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Archive anniversaire.zip : les fichiers XML du répertoire de travail y sont rangés à plat, sous
 * leur seul nom.
 */
public class ZipAnniversaire {
	private static final String CLASSE = ZipAnniversaire.class.getName();

	/**
	 * Écrit dans l'archive les fichiers XML du répertoire (ceux que FiltreNom accepte).
	 */
	public void zip(File archive, File repertoire) {
		try {
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(archive));
			try {
				// Only names FiltreNom accepts are archived. Each entry is named by the bare file
				// name, with no directory part, so unZip restores them directly under its target
				// directory.
				for (String nom : repertoire.list(new FiltreNom())) {
					zos.putNextEntry(new ZipEntry(nom));
					FileInputStream fis = new FileInputStream(new File(repertoire, nom));
					try {
						copier(fis, zos);
					} finally {
						fis.close();
					}
					// closeEntry must follow each copy so the next putNextEntry starts a fresh
					// entry.
					zos.closeEntry();
				}
			} finally {
				zos.close();
			}
		} catch (IOException e) {
			LogAnniv.e(CLASSE, "Zip de " + repertoire + " impossible:" + e.getMessage());
		}
	}

	/**
	 * Écrit chaque fichier de l'archive dans le répertoire.
	 */
	public void unZip(File archive, File repertoire) {
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(archive));
			try {
				ZipEntry entree;
				while ((entree = zis.getNextEntry()) != null) {
					// Each entry becomes a file of the same name under the directory.
					// FileOutputStream truncates any existing file of that name before writing.
					FileOutputStream fos = new FileOutputStream(new File(repertoire, entree.getName()));
					try {
						// copier stops at the end of the current entry, not of the archive,
						// because ZipInputStream reads return -1 at each entry boundary.
						// getNextEntry then moves on.
						copier(zis, fos);
					} finally {
						fos.close();
					}
				}
			} finally {
				zis.close();
			}
		} catch (IOException e) {
			LogAnniv.e(CLASSE, "Unzip de " + archive + " impossible:" + e.getMessage());
		}
	}

	private void copier(InputStream entree, OutputStream sortie) throws IOException {
		byte[] tampon = new byte[4096];
		int lus;
		// The loop ends on a read of 0 or -1. Each pass writes only the lus bytes just read, so a
		// final short read of 100 bytes copies exactly 100, not the whole 4096-byte buffer.
		while ((lus = entree.read(tampon)) > 0) {
			sortie.write(tampon, 0, lus);
		}
	}
}
