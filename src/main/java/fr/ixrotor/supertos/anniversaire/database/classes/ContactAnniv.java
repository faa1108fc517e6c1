/*
 * Wraps one Android contact id and reads its data from the contacts provider through the
 * ContentResolver passed at construction. The constructor loads the given name, family name and
 * display name right away, so the getters return the values read at that moment. The photo is
 * queried only when openPhoto is called, and it is returned as an in-memory stream.
 */
package fr.ixrotor.supertos.anniversaire.database.classes;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class ContactAnniv {
	private long id;
	private String nom;
	private String prenom;
	private String display;
	private ContentResolver contentResolver;
	
	public ContactAnniv(long id,final ContentResolver contentResolver) {
		this.id = id;
		this.contentResolver = contentResolver;
		// Runs the name query at construction. Calling recupererInformationsContact again reloads
		// the three name fields.
		this.recupererInformationsContact(id);
	}

	public ContentResolver getContentResolver() {
		return contentResolver;
	}

	public long getId() {
		return id;
	}


	public InputStream openPhoto() {
		InputStream photo = null;

		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
		// Queries only the photo blob column under the contact's photo subdirectory. The method
		// returns null when there is no cursor, no row, or a null blob.
		Cursor cursor = this.getContentResolver().query(photoUri,
				new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Reads only the first row.
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);
				if (data != null) {
					photo = new ByteArrayInputStream(data);
				}
			}
		} finally {
			// Runs in finally, so the cursor is closed even if reading the blob throws.
			cursor.close();
		}
		return photo;
	}

	/**
	 * Recupere dans la base de contact android le prenom, le nom et le display name
	 * @param id
	 */
	public void recupererInformationsContact(final long id) {
		// Matches data rows whose mime type is the structured-name type and whose contact id is
		// the given one. Both values are bound through the ? placeholders.
		String whereName = ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.Data.CONTACT_ID + " = ?";
		String[] whereNameParams = new String[] {ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
				String.valueOf(id)};
		
		// The projection is null, so all columns are returned. Rows are sorted by given name, and
		// only the first row is read.
		Cursor nameCur = this.getContentResolver().query(ContactsContract.Data.CONTENT_URI, null, whereName, whereNameParams,
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);

		// If no row is found, all three fields are reset to null rather than keeping earlier
		// values.
		if (nameCur!=null && nameCur.moveToFirst()) {
			prenom = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
			nom = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
			display = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));

		} else {
			prenom = null;
			nom = null;
			display = null;
		}
		if (nameCur != null) {
			nameCur.close();
		}
	}

	public String getNom() {
		return nom;
	}
	public String getPrenom() {
		return prenom;
	}
	public String getDisplay() {
		return display;
	}
}
