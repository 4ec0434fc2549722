/*
 * Callers must tell the empty-string result apart from null, since the two mean different
 * outcomes.
 */
package com.alterel.scan.callback;

/**
 * Maps a phone number to a contact name: "" when the number is no contact, null when it could not
 * be looked up.
 */
public interface AddressResolver {
	String resolve(String number, boolean fromAll);
}
