package com.alterel.privacy.cleaner;

import com.alterel.core.callback.AddressResolver;
import com.alterel.privacy.data.ContactsScanner;

class SmsCleanerCallback implements AddressResolver {
    final SmsCleaner cleaner;

    SmsCleanerCallback(SmsCleaner smsCleaner) {
        this.cleaner = smsCleaner;
    }

    @Override // com.alterel.core.callback.AddressResolver
    public String decryptText(String str, boolean z) {
        String str2 = null;
        try {
            return ContactsScanner.getInstance(this.cleaner.context).resolveAddress(str, z);
        } catch (Exception e) {
            return str2;
        } catch (Error e2) {
            return str2;
        }
    }
}
