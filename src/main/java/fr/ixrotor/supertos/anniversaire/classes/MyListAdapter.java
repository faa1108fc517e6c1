package fr.ixrotor.supertos.anniversaire.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.R;
import fr.ixrotor.supertos.anniversaire.constantes.ConstantesMyListAdapter;
import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adds a per-row checkbox whose checked state is kept in listEtatCb, indexed by row position.
 */
public class MyListAdapter extends SimpleAdapter {
	private final static String CLASSE = MyListAdapter.class.getName();

	private LayoutInflater mInflater;

	/**
	 * Liste des Checkboxes pour les modification
	 */
	public List<CheckBox> listCb = new ArrayList<CheckBox>(100); // capacité initiale de 100

	/**
	 * liste pour sauver les états (cochée, non) de chaque ligne de la liste
	 */
	public List<Integer> listEtatCb = new ArrayList<Integer>(100); // capacité initiale de 100

	/**
	 * Pour créer les check box initialement
	 */
	private int cbVisible = View.INVISIBLE;

	/**
	 * Dernière position pour suivre l'état
	 */
	private int lastPosition = -1;

	/**
	 * The inflater is reused by getView to build fresh rows.
	 */
	public MyListAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogAnniv.d(CLASSE, "getView sur position n°" + position);

		/* si convertView, c'est que cellule existe */
		if(null == convertView || position > lastPosition) {

			// pas d'objet réutilisable donc je le construit !
			convertView = mInflater.inflate(R.layout.list_detail, null);

			/* ajoute une checkbox dans chaque cellule */
			View v = convertView;
			CheckBox cb = (CheckBox)v.findViewById(R.id.checkBox);
			// A row rebuilt for a position already seen (to measure it, for example) takes that
			// position's place and state, so the lists stay indexed by position.
			if (position > lastPosition) listCb.add(cb); // mémorise la Checkbox la 1ère fois pour pouvoir la cocher suivant le On/Off/Select
			else listCb.set(position, cb);

			/* même taille que la texte de la cellule */
			TextView tvCompl = (TextView)v.findViewById(R.id.identification);
			tvCompl.setTextSize(cb.getTextSize());

			/* je mets la position de la CB en tag */
			cb.setTag(position);

			/* change état affichage suivant le On/Off/Select */
			cb.setVisibility(cbVisible);

			/* par défaut, c'est non cochée */
			if (position > lastPosition) listEtatCb.add(ConstantesMyListAdapter.NONCOCHE);
			else cb.setChecked(getEtatCb(position).intValue() == ConstantesMyListAdapter.COCHE);

			LinearLayout ll = (LinearLayout)tvCompl.getParent();
			ll.setTag(position);

			LogAnniv.d(CLASSE, "Création CB n°" + position);

			lastPosition = Math.max(lastPosition, position);

		} else {

			// Recycled views get their checked state, tag, visibility and place in listCb back for
			// this position, since the view may have shown another row.
			CheckBox cb = (CheckBox)convertView.findViewById(R.id.checkBox);
			cb.setChecked(getEtatCb(position).intValue() == ConstantesMyListAdapter.COCHE);
			cb.setTag(position);
			cb.setVisibility(cbVisible);
			listCb.set(position, cb);
		}

		// The parent binds the data into the view that was built or reused.
		return super.getView(position, convertView, parent);
	}

	/**
	 * Show CheckBoxes
	 */
	public void showCb() {

		// Rows created later take cbVisible, so it is stored before updating existing checkboxes.
		this.cbVisible = View.VISIBLE;

		if (LogAnniv.isDebug()) {
			LogAnniv.d(CLASSE, "Show CB !");
		}

		majAttributVisibleCb();
	}
	
	/**
	 * Hide CheckBoxes
	 */
	public void hideCb() {

		this.cbVisible = View.INVISIBLE;
		majAttributVisibleCb();
	}

	/**
	 * Mise à jour de l'attribut Visible
	 */
	private void majAttributVisibleCb() {
		// applique la visibilité à toutes les CB
		for(CheckBox cb : listCb) {
			cb.setVisibility(cbVisible);
		}
	}

	/**
	 * On change l'état de la checkbox
	 */
	public void changeEtatCb(int position) {
		// The position must be below getNombreCb(), otherwise get throws
		// IndexOutOfBoundsException.
		CheckBox cb = listCb.get(position);
		if(cb.isChecked()) {
			listEtatCb.set(position, ConstantesMyListAdapter.COCHE);
		} else {
			listEtatCb.set(position, ConstantesMyListAdapter.NONCOCHE);
		}
		if (LogAnniv.isDebug()) {
			LogAnniv.d(CLASSE, "changeEtatCb, CB n°"+ position + ":" + listEtatCb.get(position));
		}
	}

	/**
	 * on récupère l'état de la checkbox
	 * @param position or id
	 */
	public Integer getEtatCb(int position) {
		return listEtatCb.get(position);
	}

	/**
	 * Retourne le nombre de checkboxes dans le listCb
	 */
	public int getNombreCb() {
		return listCb.size();
	}

	/**
	 * Retourne si à moins 1 CB est cochée
	 * @return ConstantesMyListAdapter.COCHE ou ConstantesMyListAdapter.NONCOCHE
	 */
	public Integer auMoins1CbCoche() {

		Integer etatCb;
		int nombre = this.getNombreCb();

		if(nombre > 0) {
			int i = 0;
			// Stops at the first checked entry and returns it; with none checked the last state
			// (NONCOCHE) is returned. Comparison is by Integer reference, which works for cached
			// small values 0 and 1.
			do {
				etatCb = listEtatCb.get(i++);
			} while (i<nombre && etatCb == ConstantesMyListAdapter.NONCOCHE);
		} else {
			etatCb = ConstantesMyListAdapter.NONCOCHE;
		}
		return etatCb;
	}
}
