/*
 * Reads and writes birthday records either in the SQLite table anniversaires or as record elements
 * of an XML archive, depending on which inherited handle, idSQLiteDB or serializer, the chosen
 * constructor filled. The listing methods build BeanAnniversaires objects from cursor rows or DOM
 * elements and set an age from a reference year, using -1 when the birth year is unknown or later
 * than that year. ecrireAnniversaire writes to both targets when both handles are non-null.
 * listFutursAnniversaires reorders the full database list by days until the next birthday.
 * Deleting, reading by id and clearing work on the database only.
 */
package fr.ixrotor.supertos.anniversaire.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.ixrotor.supertos.anniversaire.bean.BeanAnniversaires;
import fr.ixrotor.supertos.anniversaire.constantes.ConstantesAnniversaires;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DaoAnniversaires extends DaoStandard {
	
	/**
	 * Class name passed as the tag of every LogAnniv call in this class.
	 */
	private static final String CLASSE = DaoAnniversaires.class.getName();
	
	
	
	// Constructeur
	public DaoAnniversaires(SQLiteDatabase idSQLiteDB) {
		super(idSQLiteDB);
	}
	
	public DaoAnniversaires(XmlSerializer serializer) {
		super(serializer);
	}
	
	
	
	// Méthodes public
	
	/**
	 * Liste les anniversaires d'une date donnée, jour et mois
	 *
	 * @param iAnnee
	 * @param iMois
	 * @param iJour
	 * @return
	 */
	public List<BeanAnniversaires> listAnniversaires(int iAnnee,int iMois,int iJour) {
		// Month and day are bound as text to the two placeholders, and iAnnee does not filter rows
		// but only serves as the reference year for the age. So listAnniversaires(y, 3, 15)
		// returns every record whose mois is 3 and jour is 15, whatever its annee.
		String mois = String.valueOf(iMois);
		String jour = String.valueOf(iJour);
		
		String requete = "mois=? and jour=?";
		String[] dateAnniv = new String[]{mois,jour};
		return traitementListAnniversaires(iAnnee, requete, dateAnniv);
	}
	
	
	/**
	 * Liste tous les anniversaires, l'âge étant calculé pour l'année en cours
	 *
	 * @return
	 */
	public List<BeanAnniversaires> listAnniversaires() {
		
		List<BeanAnniversaires> listBAnniversaires = null;
		
		// Without a database handle the method returns null, not an empty list.
		if (this.idSQLiteDB != null) {
			String requete = null;
			String[] dateAnniv = null;
			
			// Ages are computed against the current calendar year, and a null selection with null
			// arguments makes the query return every row.
			int iAnnee = Calendar.getInstance().get(Calendar.YEAR);
			listBAnniversaires = traitementListAnniversaires(iAnnee, requete, dateAnniv);
		}
		return listBAnniversaires;
	}
	
	
	/**
	 * Liste tous les anniversaires, depuis la base ou à défaut depuis le document XML
	 *
	 * @param dom
	 * @return
	 */
	public List<BeanAnniversaires> listAnniversaires(Document dom) {
		
		List<BeanAnniversaires> listBAnniversaires = null;
		
		// The database takes precedence; the DOM is parsed only when no database handle is set and
		// a serializer is, otherwise null is returned.
		if (this.idSQLiteDB != null) {
			String requete = null;
			String[] dateAnniv = null;
			
			int iAnnee = Calendar.getInstance().get(Calendar.YEAR);
			listBAnniversaires = traitementListAnniversaires(iAnnee, requete, dateAnniv);
		} else {
			if (this.serializer != null) {
				listBAnniversaires = traitementListAnniversaires(dom);
			}
		}
		return listBAnniversaires;
	}
	
	
	/**
	 * Traitement des anniversaires XMl, obtenir une liste de BeanAnniversaires
	 *
	 * @param doc
	 * @return
	 */
	private List<BeanAnniversaires> traitementListAnniversaires(Document doc) {
		// Each record element yields one bean, with every field read from the text of the first
		// descendant element of that name and the id taken from the record's own id attribute.
		LogAnniv.d(CLASSE,"root element:" + doc.getDocumentElement().getNodeName());
		
		// getElementsByTagName finds record elements at any depth, in document order, so the
		// resulting list follows the file and is not sorted by name.
		NodeList listOfEvents = doc.getElementsByTagName("record");
		int totalEvens = listOfEvents.getLength();
		LogAnniv.d(CLASSE,"Nb event:" + totalEvens);
		
		List<BeanAnniversaires> listBAnniversaires = new ArrayList<BeanAnniversaires>();
		
		for (int s = 0; s < listOfEvents.getLength(); s++) {
			Node firstEventNode = listOfEvents.item(s);
			
			if (firstEventNode.getNodeType() == Node.ELEMENT_NODE) {
				BeanAnniversaires bRecord = new BeanAnniversaires();
				
				Element firstEventElement = (Element) firstEventNode;
				
				NodeList nomList = firstEventElement.getElementsByTagName("nom");
				Element nomElement = (Element) nomList.item(0);
				NodeList textNomList = nomElement.getChildNodes();
				String nom;
				try {
					// An empty nom element has no child text node, so item(0) is null and the
					// caught NullPointerException leaves nom null; prenom is handled the same way.
					nom = textNomList.item(0).getNodeValue();
					nom = nom.trim();
				} catch (NullPointerException e) {
					nom = null;
				}
				bRecord.setNom(nom);
				
				NodeList prenomList = firstEventElement.getElementsByTagName("prenom");
				Element prenomElement = (Element) prenomList.item(0);
				NodeList textPrenomList = prenomElement.getChildNodes();
				String prenom;
				try {
					prenom = textPrenomList.item(0).getNodeValue();
					prenom = prenom.trim();
				} catch (NullPointerException e) {
					prenom = null;
				}
				bRecord.setPrenom(prenom);
				
				
				NodeList idContactList = firstEventElement.getElementsByTagName("idContact");
				Element idContactElement = (Element) idContactList.item(0);
				NodeList textIdContactList = idContactElement.getChildNodes();
				// Numeric fields have no such guard: a missing element or empty text throws
				// NullPointerException, and non-numeric text throws NumberFormatException, which
				// ends the whole parse.
				bRecord.setIdContact(Long.valueOf(textIdContactList.item(0).getNodeValue().trim()));
				
				
				NodeList anneeConnueList = firstEventElement.getElementsByTagName("anneeconnue");
				Element anneeConnueElement = (Element) anneeConnueList.item(0);
				NodeList textAnneeConnueList = anneeConnueElement.getChildNodes();
				bRecord.setAnneeConnue(Integer.valueOf(textAnneeConnueList.item(0).getNodeValue().trim()));
				
				
				NodeList anneeList = firstEventElement.getElementsByTagName("annee");
				Element anneeElement = (Element) anneeList.item(0);
				NodeList textAnneeList = anneeElement.getChildNodes();
				bRecord.setAnnee(Integer.valueOf(textAnneeList.item(0).getNodeValue().trim()));
				
				
				NodeList moisList = firstEventElement.getElementsByTagName("mois");
				Element moisElement = (Element) moisList.item(0);
				NodeList textMoisList = moisElement.getChildNodes();
				bRecord.setMois(Integer.valueOf(textMoisList.item(0).getNodeValue().trim()));
				
				NodeList jourList = firstEventElement.getElementsByTagName("jour");
				Element jourElement = (Element) jourList.item(0);
				NodeList textJourList = jourElement.getChildNodes();
				bRecord.setJour(Integer.valueOf(textJourList.item(0).getNodeValue().trim()));
				
				
				NodeList autreEventList = firstEventElement.getElementsByTagName("autreeven");
				Element autreEventElement = (Element) autreEventList.item(0);
				NodeList textAutreEventList = autreEventElement.getChildNodes();
				bRecord.setAutreEven(Integer.valueOf(textAutreEventList.item(0).getNodeValue().trim()));
				
				// L'id est porté par l'attribut du noeud record
				Node item = listOfEvents.item(s);
				// The id is read from the record attribute, not a child element; a missing
				// attribute makes getNamedItem return null and the call throws.
				String id = item.getAttributes().getNamedItem("id").getNodeValue();
				bRecord.setId(Integer.valueOf(id));
				
				
				// Traitement l'annee connue un peu spécial...
				if (bRecord.getAnneeConnue()) {
					// Age is the current year minus annee, so an annee 30 years back gives 30. A
					// later annee gives a negative value, which is replaced by -1 just like an
					// unknown year.
					Calendar c = Calendar.getInstance();
					bRecord.setAge(c.get(Calendar.YEAR) - bRecord.getAnnee());
					
					// Pour sainement traiter les anniversaires réels futurs
					// contresens, si l'age est considéré dans le futur
					if (bRecord.getAge() < 0) {
						bRecord.setAge(-1);
					}
				} else {
					bRecord.setAge(-1);
				}
				
				// nomprenom is rebuilt as upper-cased nom followed by upper-cased prenom, the same
				// key ecrireAnniversaire stores and the database query sorts on.
				bRecord.setNomPrenom(bRecord.getNom().toUpperCase() + bRecord.getPrenom().toUpperCase());
				
				if (LogAnniv.isDebug()) {
					LogAnniv.d(CLASSE,"Bean ajouté:" + bRecord.getId() + " " + bRecord.getNom() + " " + bRecord.getPrenom());
				}
				listBAnniversaires.add(bRecord);
				
			}//end of if clause
			
			
		}//end of for loop with s var
		return listBAnniversaires;
	}
	
	
	/**
	 * Traitement de la liste d'anniversaires (base de données) en objet JAVA generiques
	 *
	 * @param iAnnee
	 * @param requete
	 * @param valeur
	 * @return
	 */
	public List<BeanAnniversaires> traitementListAnniversaires(int iAnnee, String requete, String[] valeur) {
		// requete and valeur are the selection and its arguments, both null to fetch every row.
		// Rows come back sorted by nomprenom and are read by column name, so the column order in
		// this array does not matter.
		String[] columns = new String[]{"id", "idContact", "nomprenom", "nom", "prenom", "annee", "mois", "jour", "anneeconnue", "autreeven"};
		List<BeanAnniversaires> listBAnniversaires = new ArrayList<BeanAnniversaires>();
		String orderBy = "nomprenom ASC";
		Cursor cursor = this.idSQLiteDB.query("anniversaires", columns, requete, valeur, null, null, orderBy);
		// The count check is needed because the do-while reads the current row before calling
		// moveToNext; on an empty result the list stays empty.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				if (LogAnniv.isDebug()) {
					LogAnniv.d(CLASSE,"Enregistrement n°" + cursor.getInt(cursor.getColumnIndex("id")) + ": nom=" + cursor.getString(cursor.getColumnIndex("nom")) + ", prenom=" + cursor.getString(cursor.getColumnIndex("prenom")));
				}
				BeanAnniversaires bRecord = new BeanAnniversaires();
				
				bRecord.setId(cursor.getInt(cursor.getColumnIndex("id")));
				bRecord.setIdContact(cursor.getInt(cursor.getColumnIndex("idContact")));
				bRecord.setNomPrenom(cursor.getString(cursor.getColumnIndex("nom")) + cursor.getString(cursor.getColumnIndex("prenom")).toUpperCase());
				bRecord.setNom(cursor.getString(cursor.getColumnIndex("nom")));
				bRecord.setPrenom(cursor.getString(cursor.getColumnIndex("prenom")));
				bRecord.setAnneeConnue(cursor.getInt(cursor.getColumnIndex("anneeconnue")));
				bRecord.setAutreEven(cursor.getInt(cursor.getColumnIndex("autreeven")));
				bRecord.setAnnee(cursor.getInt(cursor.getColumnIndex("annee")));
				bRecord.setMois(cursor.getInt(cursor.getColumnIndex("mois")));
				bRecord.setJour(cursor.getInt(cursor.getColumnIndex("jour")));
				
				int anneeconnue = cursor.getInt(cursor.getColumnIndex("anneeconnue"));
				// Age is iAnnee minus annee only when the row is flagged ANNEECONNUE and annee is
				// not after iAnnee. For example, iAnnee 40 above annee gives 40 and equal years
				// give 0; every other case gives -1.
				if (iAnnee < cursor.getInt(cursor.getColumnIndex("annee")) || anneeconnue != ConstantesAnniversaires.ANNEECONNUE) {
					bRecord.setAge(-1);
				} else {
					bRecord.setAge(iAnnee - cursor.getInt(cursor.getColumnIndex("annee")));
				}
				listBAnniversaires.add(bRecord);
				
			} while (cursor.moveToNext());
		}
		// The cursor is closed only after every row has been copied into a bean.
		cursor.close();
		if (LogAnniv.isInformation()) {
			LogAnniv.i(CLASSE,"NB. records:" + cursor.getCount());
		}
		return listBAnniversaires;
	}
	
	
	/**
	 * Ajoute ou met à jour un enregistrement
	 *
	 * @param bAnniversaire
	 */
	public void ecrireAnniversaire(BeanAnniversaires bAnniversaire) {
		
		// For the database write, the date fields are stored in their string form.
		if (this.idSQLiteDB != null) {
			ContentValues cv = new ContentValues();
			// nomprenom is built from both parts upper-cased so that the ASC sort on it ignores
			// the case of the entered names.
			cv.put("nomprenom", bAnniversaire.getNom().toUpperCase() + bAnniversaire.getPrenom().toUpperCase());
			cv.put("nom", bAnniversaire.getNom());
			cv.put("prenom", bAnniversaire.getPrenom());
			cv.put("annee", String.valueOf(bAnniversaire.getAnnee()));
			cv.put("mois", String.valueOf(bAnniversaire.getMois()));
			cv.put("jour", String.valueOf(bAnniversaire.getJour()));
			cv.put("idContact", bAnniversaire.getIdContact());
			
			// The boolean flag is turned into one of the two ConstantesAnniversaires codes, which
			// the readers compare against ANNEECONNUE.
			if (bAnniversaire.getAnneeConnue()) {
				cv.put("anneeconnue", ConstantesAnniversaires.ANNEECONNUE);
			} else {
				cv.put("anneeconnue", ConstantesAnniversaires.ANNEEINCONNUE);
			}
			
			cv.put("autreeven", String.valueOf(bAnniversaire.getIntAutreEven()));
			
			// A null id means a new record, and the insert is given no id column.
			if (bAnniversaire.getId() == null) {
				// Ajout dans la bd
				this.idSQLiteDB.insert("anniversaires", null, cv);
			} else {
				// Modification, ajout si aucun enregistrement ne correspond à l'id
				String[] where = new String[]{String.valueOf(bAnniversaire.getId())};
				// update returns the number of rows changed; zero means no row has this id, so the
				// same values are inserted instead, without the id column.
				if (this.idSQLiteDB.update("anniversaires", cv, "id=?", where) == 0) {
					this.idSQLiteDB.insert("anniversaires", null, cv);
				}
				
			}
		}
		
		// Écriture du bean anniversaire dans le XML de l'archive
		if (this.serializer != null) {
			// For the XML write, one record element is emitted, with the id as an attribute and
			// one child element per field, under the names the DOM parser reads back. The
			// serializer must already have an output set, since this method only appends one
			// record.
			try {
				this.serializer.startTag(null, "record");
				this.serializer.attribute(null, "id", String.valueOf(bAnniversaire.getId()));
				
				this.serializer.startTag(null, "nom");
				this.serializer.text(bAnniversaire.getNom());
				this.serializer.endTag(null, "nom");
				
				this.serializer.startTag(null, "prenom");
				this.serializer.text(bAnniversaire.getPrenom());
				this.serializer.endTag(null, "prenom");
				
				this.serializer.startTag(null, "annee");
				this.serializer.text(String.valueOf(bAnniversaire.getAnnee()));
				this.serializer.endTag(null, "annee");
				
				this.serializer.startTag(null, "mois");
				this.serializer.text(String.valueOf(bAnniversaire.getMois()));
				this.serializer.endTag(null, "mois");
				
				this.serializer.startTag(null, "jour");
				this.serializer.text(String.valueOf(bAnniversaire.getJour()));
				this.serializer.endTag(null, "jour");
				
				this.serializer.startTag(null, "idContact");
				this.serializer.text(String.valueOf(bAnniversaire.getIdContact()));
				this.serializer.endTag(null, "idContact");
				
				this.serializer.startTag(null, "anneeconnue");
				if (bAnniversaire.getAnneeConnue()) {
					this.serializer.text(String.valueOf(ConstantesAnniversaires.ANNEECONNUE));
				} else {
					this.serializer.text(String.valueOf(ConstantesAnniversaires.ANNEEINCONNUE));
				}
				this.serializer.endTag(null, "anneeconnue");
				
				this.serializer.startTag(null, "autreeven");
				this.serializer.text(String.valueOf(bAnniversaire.getIntAutreEven()));
				this.serializer.endTag(null, "autreeven");
				
				this.serializer.endTag(null, "record");
			} catch (IllegalArgumentException e) {
				// IllegalArgumentException and IllegalStateException from the serializer are
				// printed and rethrown unchanged.
				e.printStackTrace();
				throw e;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				// The caller (the export) takes it as a failed archive.
				throw new IllegalStateException(e);
			} catch (NullPointerException e) {
				// A null from a getter such as getNom ends here; the record id is logged and the
				// error is rethrown as IllegalStateException, as an IOException is.
				LogAnniv.e(CLASSE,"NullPointerException:Certainement un bean avec un getter retournant un null:" + bAnniversaire.getId());
				e.printStackTrace();
				throw new IllegalStateException(e);
			}
			
		}
	}
	
	
	/**
	 * Supprime l'évènement à partir de l'id passé en paramètre
	 *
	 * @param id
	 * @return le nombre d'enregistrement affectés
	 */
	public int supprimerAnniversaire(Integer id) {
		
		// The id is bound as text, and the returned count of deleted rows is 0 when nothing
		// matches.
		String sId = String.valueOf(id);
		String[] idAnniv = new String[]{sId};
		
		LogAnniv.d(CLASSE,"---------- Suppression id=" + id);
		return this.idSQLiteDB.delete("anniversaires", "id=?", idAnniv);
	}
	
	
	/**
	 * Renvoi les infos détaillées d'un anniversaires à partir de son Id
	 *
	 * @param id
	 * @return
	 */
	public BeanAnniversaires lireAnniversaire(Integer id) {
		
		String sId = String.valueOf(id);
		String[] idAnniv = new String[]{sId};
		// Values are read by column name, so this column order, which differs from the list query,
		// has no effect.
		String[] columns = new String[]{"id", "idContact", "nomprenom", "nom", "prenom", "annee", "anneeconnue", "autreeven", "mois", "jour"};
		BeanAnniversaires bAnniversaire = new BeanAnniversaires();
		
		LogAnniv.d(CLASSE,"---------- id=" + id);
		// The last query argument, "1", is the ORDER BY clause, and only the first row of the
		// cursor is read.
		Cursor cursor = this.idSQLiteDB.query("anniversaires", columns, "id=?", idAnniv, null, null, "1");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			
			if (LogAnniv.isDebug()) {
				LogAnniv.d(CLASSE,"Enregistrement n°" + cursor.getInt(cursor.getColumnIndex("id")) + ": nom=" + cursor.getString(cursor.getColumnIndex("nom")) + ", prenom=" + cursor.getString(cursor.getColumnIndex("prenom")) + ", annee connue:" + cursor.getInt(cursor.getColumnIndex("anneeconnue")));
			}
			bAnniversaire.setId(cursor.getInt(cursor.getColumnIndex("id")));
			bAnniversaire.setIdContact(cursor.getInt(cursor.getColumnIndex("idContact")));
			bAnniversaire.setNomPrenom(cursor.getString(cursor.getColumnIndex("nom")).toUpperCase() + cursor.getString(cursor.getColumnIndex("prenom")).toUpperCase());
			bAnniversaire.setNom(cursor.getString(cursor.getColumnIndex("nom")));
			bAnniversaire.setPrenom(cursor.getString(cursor.getColumnIndex("prenom")));
			bAnniversaire.setAnneeConnue(cursor.getInt(cursor.getColumnIndex("anneeconnue")));
			bAnniversaire.setAutreEven(cursor.getInt(cursor.getColumnIndex("autreeven")));
			bAnniversaire.setAnnee(cursor.getInt(cursor.getColumnIndex("annee")));
			bAnniversaire.setMois(cursor.getInt(cursor.getColumnIndex("mois")));
			bAnniversaire.setJour(cursor.getInt(cursor.getColumnIndex("jour")));
			
			// Same age rule as the list query, measured against the current year.
			int anneeconnue = cursor.getInt(cursor.getColumnIndex("anneeconnue"));
			int iAnnee = Calendar.getInstance().get(Calendar.YEAR);
			if (iAnnee < cursor.getInt(cursor.getColumnIndex("annee")) || anneeconnue != ConstantesAnniversaires.ANNEECONNUE) {
				bAnniversaire.setAge(-1);
			} else {
				bAnniversaire.setAge(iAnnee - cursor.getInt(cursor.getColumnIndex("annee")));
			}
			
			if (LogAnniv.isInformation()) {
				LogAnniv.i(CLASSE,"NB. records:" + cursor.getCount());
			}
		} else {
			// With no matching row the method returns null rather than an empty bean.
			bAnniversaire = null;
		}
		cursor.close();
		
		return bAnniversaire;
	}
	
	
	/**
	 * Liste les anniversaires triés par nombre de jours avant l'anniversaire.
	 * Le tri est fait par un TreeMap dont la clé combine ce nombre de jours et un compteur.
	 *
	 * @return
	 */
	public List<BeanAnniversaires> listFutursAnniversaires() {
		
		// Starts from the full database list, already in nomprenom order, which the counter below
		// preserves among ties.
		List<BeanAnniversaires> listAnniversaires = listAnniversaires();
		
		int x = 0;
		TreeMap<Long, BeanAnniversaires> treeMap = new TreeMap<Long, BeanAnniversaires>();
		for (BeanAnniversaires element : listAnniversaires) {
			
			// The key puts the day count in the thousands and a running counter in the units, so
			// records with the same count get distinct keys and keep their list order. For
			// example, 5 days for the third element gives 5*1000+2 = 5002, which sorts before any
			// 6-day key from 6000 upward.
			long sequenceur = element.getNbJoursAvantAnniversaire() * 1000 + x++;
			
			if (LogAnniv.isDebug()) {
				LogAnniv.i(CLASSE,"Date et nb jours avant anniversaire: " + element.getJour() + "/" + element.getMois() + " = " + element.getNbJoursAvantAnniversaire());
			}
			treeMap.put(sequenceur, element);
			if (LogAnniv.isDebug()) {
				LogAnniv.i(CLASSE,"Prochaine valeur du séquenceur:" + sequenceur);
			}
		}
		
		// Walking the TreeMap keys in ascending order yields the beans from the nearest birthday
		// to the furthest.
		Set<Long> cles = treeMap.keySet();
		Iterator<Long> iterator = cles.iterator();
		
		List<BeanAnniversaires> listFutursBAnniversaires = new ArrayList<BeanAnniversaires>();
		while (iterator.hasNext()) {
			listFutursBAnniversaires.add(treeMap.get(iterator.next()));
		}
		
		return listFutursBAnniversaires;
	}
	
	
	/**
	 * Efface tout de la table d'anniversaires
	 */
	public void toutEffacer() {
		// A null where clause deletes every row of anniversaires while the table itself remains.
		this.idSQLiteDB.delete("anniversaires", null, null);
	}
}
