/*
 * Asks the package manager whether any provider serves the contacts authority, using the
 * application context when none is given.
 */
package com.alterel.logging.base.check;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.provider.ContactsContract;

import com.ixvatra.security.MoSecurityApplication;

/**
 * Checks whether the device has a contacts provider.
 */
public class ContactProvider {
	/**
	 * Returns the contacts provider's info, or null when the device has none. A null context
	 * means the application's.
	 */
	public static ProviderInfo query(Context context) {
		Context ctx = context != null ? context : MoSecurityApplication.getInstance();
		// Flags 0 asks for no extra component data.
		return ctx.getPackageManager().resolveContentProvider(ContactsContract.AUTHORITY, 0);
	}
}
