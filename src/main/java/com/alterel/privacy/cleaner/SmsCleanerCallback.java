package com.alterel.privacy.cleaner;

import com.alterel.privacy.contacts.ContactsScanner;
import com.alterel.scan.callback.AddressResolver;

class SmsCleanerCallback implements AddressResolver {
    final SmsCleaner cleaner;

    SmsCleanerCallback(SmsCleaner smsCleaner) {
        this.cleaner = smsCleaner;
    }

    @Override // com.alterel.scan.callback.AddressResolver
    public String resolve(String str, boolean z) {
        String str2 = null;
        try {
            return ContactsScanner.getInstance(this.cleaner.context).findContactName(str, z);
        } catch (Exception e) {
            return str2;
        } catch (Error e2) {
            return str2;
        }
    }
}
