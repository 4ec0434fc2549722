/*
 * Resolves SMS sender numbers to contact names through the shared ContactsScanner of the cleaner's
 * context.
 */
package com.alterel.privacy.cleaner;

import com.alterel.privacy.contacts.ContactsScanner;
import com.alterel.scan.callback.AddressResolver;

class SmsNameResolver implements AddressResolver {
    final SmsCleaner cleaner;

    SmsNameResolver(SmsCleaner smsCleaner) {
        this.cleaner = smsCleaner;
    }

    @Override // com.alterel.scan.callback.AddressResolver
    public String resolve(String number, boolean fromAll) {
        // Any failure, even an Error, gives null, while no match gives "", so callers must handle
        // both.
        try {
            return ContactsScanner.getInstance(this.cleaner.context).findContactName(number, fromAll);
        } catch (Exception e) {
            return null;
        } catch (Error e) {
            return null;
        }
    }
}
