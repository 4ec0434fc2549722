/*
 * Keeps one scanner per application context, holding a map from separator-free phone numbers to
 * display names. scan must run before findContactName can find anything; it reads the contacts
 * provider without the lock and swaps the whole map in under the instance lock, so lookups see
 * either the old map or the new one. A lookup tries the exact key first and, when asked, falls
 * back to a linear PhoneNumberUtils.compare pass over every entry.
 */
package com.alterel.privacy.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Loads the phone numbers of all contacts with their display names, and finds the contact name of
 * a phone number among them.
 */
public class ContactsScanner {
	/**
	 * Replaced whenever a caller's application context is not the same object as the one held, and
	 * the new scanner starts with no numbers until scan runs again.
	 */
	private static ContactsScanner instance = null;

	private Context context;
	/**
	 * Maps stripped number to display name; empty until the first scan.
	 */
	private Map names = new HashMap();

	private ContactsScanner(Context context) {
		this.context = context;
	}

	/**
	 * The scanner of the application that context belongs to.
	 */
	public static synchronized ContactsScanner getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app) {
			instance = new ContactsScanner(app);
		}
		return instance;
	}

	/**
	 * Replaces the loaded numbers with those the contacts provider holds now, keyed without
	 * separators.
	 */
	public void scan() {
		Map found = new HashMap();
		Cursor cursor = this.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME },
				null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String number = cursor.getString(0);
					if (!TextUtils.isEmpty(number)) {
						// A later row with the same stripped number overwrites an earlier one, so
						// the last contact read wins; a null name reads as "" in findContactName.
						found.put(PhoneNumberUtils.stripSeparators(number), cursor.getString(1));
					}
				}
			} finally {
				cursor.close();
			}
		}
		synchronized (this) {
			this.names = found;
		}
	}

	/**
	 * Returns the contact name of the number, or "" when no contact has it. The number is first
	 * looked up as written; with fromAll every loaded number is then compared with it the way
	 * phone numbers match (so "+86 138 0013 8000" finds "13800138000").
	 */
	public synchronized String findContactName(String number, boolean fromAll) {
		if (TextUtils.isEmpty(number)) {
			return "";
		}
		String name = (String) this.names.get(PhoneNumberUtils.stripSeparators(number));
		if (name == null && fromAll) {
			for (Iterator it = this.names.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (PhoneNumberUtils.compare((String) entry.getKey(), number)) {
					name = (String) entry.getValue();
					break;
				}
			}
		}
		return name == null ? "" : name;
	}
}
