/*
 * Shows the about screen: fills the version text from this package's versionName as read from the
 * package manager, and closes when the close button is tapped. If that lookup fails, the error is
 * logged and the version view keeps its layout text.
 */
package fr.ixrotor.supertos.anniversaire;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import fr.ixrotor.supertos.anniversaire.log.LogAnniv;

/**
 * Écran "À propos" : les textes de l'application et sa version.
 */
public class AProposDeActivity extends Activity implements View.OnClickListener {

	private static final String CLASSE = AProposDeActivity.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_propos_de);

		// La version affichée est celle du manifeste.
		TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
		try {
			// The package manager is asked for this app's own package name with no flags, which is
			// enough to read versionName.
			textViewVersion.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			LogAnniv.e(CLASSE, "Version introuvable:" + e.getMessage());
		}

		Button buttonFermer = (Button) findViewById(R.id.buttonFermer);
		buttonFermer.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// This listener is registered only on the close button here, but the id check means any
		// other view given to it does nothing.
		if (view.getId() == R.id.buttonFermer) {
			finish();
		}
	}
}
