/*
 * Looks up a contact name for a phone number through the ContactsScanner singleton built from the
 * cleaner's context, passing fromAll through.
 */
package com.alterel.privacy.cleaner;

import com.alterel.privacy.contacts.ContactsScanner;
import com.alterel.scan.callback.AddressResolver;

class CallLogNameResolver implements AddressResolver {
	final CallLogCleaner callLogCleaner;
	
	CallLogNameResolver(CallLogCleaner cleaner) {
		this.callLogCleaner = cleaner;
	}
	
	@Override
	public String resolve(String number, boolean fromAll) {
		String name = null;
		try {
			// Any Exception or Error is swallowed, so a failed lookup returns null just like a
			// missing name.
			name = ContactsScanner.getInstance(callLogCleaner.context).findContactName(number, fromAll);
		} catch (Exception e) {
		} catch (Error e) {
		}
		return name;
	}
}
