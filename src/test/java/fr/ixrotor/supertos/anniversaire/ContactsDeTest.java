/*
 * Stands in for the phone's contacts provider in Robolectric tests. ajouter stores a contact under
 * an id, and query answers by URI path. Under data it returns one structured-name row, for
 * contacts/<id>/photo it returns a photo row, and for contacts/<id> it returns an id row. For an
 * unknown id or a missing photo, each returns an empty cursor. The other provider operations
 * change nothing and return null or 0.
 */
package fr.ixrotor.supertos.anniversaire;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Le carnet de contacts du téléphone, que l'hôte n'a pas : un contact a un id, un prénom, un nom
 * et éventuellement une photo. Il répond aux trois requêtes que fait l'application.
 */
public class ContactsDeTest extends ContentProvider {

	/**
	 * Each value is {given name, family name, photo bytes or null}, keyed by contact id.
	 */
	private final Map<Long, Object[]> contacts = new HashMap<>();

	void ajouter(long id, String prenom, String nom, byte[] photo) {
		contacts.put(id, new Object[] {prenom, nom, photo});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> chemin = uri.getPathSegments();
		if (chemin.get(0).equals("data")) {
			// Le nom structuré : selectionArgs = {type MIME, id du contact}
			MatrixCursor cursor = new MatrixCursor(new String[] {StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME, StructuredName.DISPLAY_NAME});
			// The contact id is the second selection argument, parsed from text. The display name
			// is built as given name, space, family name, e.g. "Marie Curie".
			Object[] contact = contacts.get(Long.valueOf(selectionArgs[1]));
			if (contact != null) cursor.addRow(new Object[] {contact[0], contact[1], contact[0] + " " + contact[1]});
			return cursor;
		}
		// Any path not under data is read as contacts/<id>[/photo]: segment 1 is the id. For
		// example, contacts/7/photo gives id 7 and three segments, so the photo branch is taken.
		long id = Long.parseLong(chemin.get(1));
		Object[] contact = contacts.get(id);
		// Columns follow the caller's projection, so each row holds one value matching the single
		// column asked for.
		MatrixCursor cursor = new MatrixCursor(projection);
		if (chemin.size() == 3) {
			// contacts/<id>/photo
			if (contact != null && contact[2] != null) cursor.addRow(new Object[] {contact[2]});
		} else if (contact != null) {
			cursor.addRow(new Object[] {id});
		}
		return cursor;
	}

	/**
	 * Builds contacts/<id> on the real Contacts URI, the form a contact picker returns and query
	 * parses back.
	 */
	static Uri uri(long id) {
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
