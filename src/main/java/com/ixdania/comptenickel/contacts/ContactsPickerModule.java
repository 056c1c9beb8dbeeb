/*
 * Lets JavaScript pick one contact and get back its display name and phone numbers through a
 * promise. getContactPhoneNumber keeps the promise in one field and, when a test query on the
 * contacts provider succeeds, starts the system picker for a result; the module registers itself
 * for activity results, so onActivityResult gets the pick, reads the contact's id and name, then
 * scans that contact's entity rows for phone entries. The stored promise links the launch to the
 * result, so a second call made before the picker returns replaces the first promise.
 */
package com.ixdania.comptenickel.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

public class ContactsPickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {
	public static final String E_CONTACT_NOT_SELECTED = "E_CONTACT_NOT_SELECTED";
	public static final String E_CONTACT_NOT_FOUND = "E_CONTACT_NOT_FOUND";
	public static final String E_CONTACT_PERMISSION = "E_CONTACT_PERMISSION";
	public static final String E_ERROR_OCCURED = "E_ERROR_OCCURED";
	/**
	 * Marks the picker's result among all activity results this listener receives.
	 */
	private static final int CONTACT_REQUEST = 11456;

	// Store the promise to resolve/reject when picker returns data
	private Promise mContactsPromise;
	/**
	 * Taken from the context once and used for the permission check, the contact lookup and the
	 * entity scan.
	 */
	private final ContentResolver contentResolver;

	public ContactsPickerModule(ReactApplicationContext reactContext) {
		super(reactContext);
		contentResolver = reactContext.getContentResolver();

		// Without this registration onActivityResult is never called and the stored promise never
		// settles.
		reactContext.addActivityEventListener(this);
	}

	@Override
	public String getName() {
		return "ContactsPickerModule";
	}

	@ReactMethod
	public void getContactPhoneNumber(Promise contactPromise) {
		launchPicker(contactPromise);
	}

	private void launchPicker(Promise contactPromise) {
		// Store the promise to resolve/reject when picker returns data
		mContactsPromise = contactPromise;

		if (hasContactsPermission()) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			getCurrentActivity().startActivityForResult(intent, CONTACT_REQUEST);
		}
		else {
			mContactsPromise.reject(E_CONTACT_PERMISSION, "no permission");
		}
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Results with another request code, or with no promise waiting, are ignored, so results
		// meant for other screens pass through untouched.
		if (mContactsPromise != null && requestCode == CONTACT_REQUEST) {
			// Backing out of the picker gives a code other than RESULT_OK and rejects with
			// E_CONTACT_NOT_FOUND and "activity stopped".
			if (resultCode == Activity.RESULT_OK && data != null) {
				WritableMap response = Arguments.createMap();
				WritableArray arrayContact = Arguments.createArray();
				// The picked contact's URI; getContact turns its first row into an id and display
				// name, or null if the query yields no row.
				Contact contact = getContact(data.getData());
				if (contact != null) {
					// Build uri from contact
					Uri contactUri = buildContactUri(contact.getId());

					// Only these two columns are read; phone rows hold the number in DATA1, which
					// is the column Phone.NUMBER names, so getPhoneNumberFromCursor works with
					// this projection.
					String[] columnsToProject = {
							ContactsContract.Data.MIMETYPE,
							ContactsContract.Data.DATA1
					};

					try (Cursor c = contentResolver.query(
							contactUri,
							columnsToProject,
							null,
							null,
							null)) {

						// A contact with no entity rows, or none of phone type, still resolves,
						// with an empty phoneNumbers array.
						if (c.moveToFirst()) {
							do {
								String mimeType = c.getString(c.getColumnIndex(ContactsContract.Data.MIMETYPE));

								// Entity rows cover every kind of contact data, so only phone rows
								// are kept; two rows with the same number both go into the array.
								if (mimeType.equalsIgnoreCase(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
									String phoneNo = getPhoneNumberFromCursor(c);
									arrayContact.pushString(phoneNo);
								}
							} while (c.moveToNext());
						}

						// Create contact WritableMap and resolve promise when picker data retrieved
						response.putString("displayName", contact.getDisplayName());
						response.putArray("phoneNumbers", arrayContact);
						mContactsPromise.resolve(response);

					} catch (Exception e) {
						// Any failure while reading rows, including a null cursor failing at
						// moveToFirst, rejects with E_ERROR_OCCURED and the exception.
						mContactsPromise.reject(E_ERROR_OCCURED, e);
					}
				}
				else {
					mContactsPromise.reject(E_CONTACT_NOT_FOUND, "no contact found");
				}
			}
			else {
				mContactsPromise.reject(E_CONTACT_NOT_FOUND, "activity stopped");
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// not implemented
	}

	private String getPhoneNumberFromCursor(Cursor c) {
		return c.getString(c.getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER));
	}

	/**
	 * A null projection reads all columns, from which only _ID and DISPLAY_NAME are used.
	 */
	private Contact getContact(Uri uri) {
		Contact contact = null;

		try (Cursor c = contentResolver.query(
				uri,
				null,
				null,
				null,
				null)) {

			if (c.moveToFirst()) {
				String id = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID));
				String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				contact = new Contact(id, displayName);
			}
		}

		return contact;
	}

	private Uri buildContactUri(String contactId) {
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);

		Uri entitiesUri = lookupUri.buildUpon().appendPath(ContactsContract.Contacts.Entity.CONTENT_DIRECTORY).build();

		return entitiesUri;
	}

	// Querying contacts only returns a cursor when the permission is granted; without it the
	// provider throws a SecurityException
	private boolean hasContactsPermission() {
		Cursor cursor;
		try {
			cursor = contentResolver.query(
					ContactsContract.Contacts.CONTENT_URI,
					null,
					null,
					null,
					null);
		} catch (SecurityException e) {
			return false;
		}

		// A null cursor is also treated as missing permission, so the picker is not launched.
		boolean hasPermission = cursor != null;

		if (cursor != null) {
			cursor.close();
		}

		return hasPermission;
	}
}
