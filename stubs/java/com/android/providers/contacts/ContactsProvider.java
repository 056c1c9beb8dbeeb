/*
 * Answers contact queries from the list filled by addContact. Unlike the device's contacts
 * provider, query ignores selection, selection arguments and sort order, and getType gives null
 * where the device's provider names MIME types for the contacts and single-contact URIs.
 */
package com.android.providers.contacts;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts): serves the
 * contacts it is given, a contact by id, and a contact's entity rows (its name row and one row
 * per phone number), to an app that holds READ_CONTACTS. The example and tests register it under
 * that authority.
 */
public class ContactsProvider extends ContentProvider {
	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_ENTITIES = 3;
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		matcher.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		matcher.addURI(ContactsContract.AUTHORITY, "contacts/#/" + Contacts.Entity.CONTENT_DIRECTORY, CONTACT_ENTITIES);
	}

	private final List<String[]> contacts = new ArrayList<>();

	/**
	 * Adds a contact with its display name and phone numbers; returns its content URI.
	 */
	public Uri addContact(String displayName, String... phoneNumbers) {
		String[] contact = new String[phoneNumbers.length + 1];
		contact[0] = displayName;
		System.arraycopy(phoneNumbers, 0, contact, 1, phoneNumbers.length);
		contacts.add(contact);
		return Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contacts.size()));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		getContext().enforceCallingOrSelfPermission(Manifest.permission.READ_CONTACTS, "reading contacts");
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			return null;
		}
		if (match == CONTACT_ENTITIES) {
			MatrixCursor cursor = new MatrixCursor(columns(projection, Contacts.Entity.CONTACT_ID, Data.MIMETYPE, Data.DATA1));
			int id = Integer.parseInt(uri.getPathSegments().get(1));
			if (id >= 1 && id <= contacts.size()) {
				String[] contact = contacts.get(id - 1);
				addRow(cursor, Contacts.Entity.CONTACT_ID, id, Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE, Data.DATA1, contact[0]);
				for (int i = 1; i < contact.length; i++) {
					addRow(cursor, Contacts.Entity.CONTACT_ID, id, Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE, Data.DATA1, contact[i]);
				}
			}
			return cursor;
		}
		MatrixCursor cursor = new MatrixCursor(columns(projection, Contacts._ID, Contacts.DISPLAY_NAME));
		for (int id = 1; id <= contacts.size(); id++) {
			if (match == CONTACTS || String.valueOf(id).equals(uri.getLastPathSegment())) {
				addRow(cursor, Contacts._ID, id, Contacts.DISPLAY_NAME, contacts.get(id - 1)[0]);
			}
		}
		return cursor;
	}

	private static String[] columns(String[] projection, String... all) {
		return projection != null ? projection : all;
	}

	/** Adds a row from column/value pairs; columns the cursor does not hold are left out. */
	private static void addRow(MatrixCursor cursor, Object... columnsAndValues) {
		MatrixCursor.RowBuilder row = cursor.newRow();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			row.add((String) columnsAndValues[i], columnsAndValues[i + 1]);
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("contacts are given through addContact");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
