/*
 * Every call obtains a pair of parcels and transacts with flag 0, so it blocks until the other
 * side replies. Both parcels are recycled after the try on success, or in the catch before the
 * rethrow. A failed call therefore never returns its placeholder result. Several methods share an
 * argument shape, such as token only, one binder, one boolean, or an int plus a binder, and send
 * identical payloads that differ only by their transaction code. A wrong code constant would
 * therefore run another method without any parse error.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Calling side of IKSCleaner, used when the service lives in another process. Each method writes
 * its arguments in the order IKSCleaner.Stub reads them, sends its code and reads any result after
 * the exception header. Callbacks travel as their binders.
 */
class KSCleanerProxy implements IKSCleaner {
        /**
         * Set once in the constructor and never replaced. Every transaction goes through it, and
         * asBinder returns it unchanged.
         */
        private IBinder mRemote;

        KSCleanerProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        /**
         * Returns the same literal every method writes as its interface token, so a rename has to
         * change all of these strings together.
         */
        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IKSCleaner";
        }

        /**
         * Sends only the token and reads one int after the exception header. The 0 start value is
         * always overwritten on success, and on failure it is never returned because the catch
         * rethrows.
         */
        @Override
        public int getVersion() throws RemoteException {
            int result = 0;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                // Flag 0 is a two-way call: the thread waits here until the reply parcel is
                // filled.
                this.mRemote.transact(Stub.TRANSACTION_getVersion, data, reply, 0);
                // Must come before reading the result, because the reply begins with the exception
                // header. Reading the int first would pick up that header instead of the version.
                reply.readException();
                result = reply.readInt();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            // The normal path recycles here, and the catch recycles its own way out, so each
            // parcel is recycled exactly once on either path.
            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * name is written before value. Both are Strings, so swapping the two writes compiles yet
         * makes the receiver see them in the wrong roles. A null string is written as null and
         * read back as null.
         */
        @Override
        public void addEntry(String name, String value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeString(name);
                data.writeString(value);
                this.mRemote.transact(Stub.TRANSACTION_addEntry, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Reads nothing from the reply, so whatever the scan produces can only reach the caller
         * through the callback binder.
         */
        @Override
        public void startCacheScan(int mode, ICacheCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                // Mode first, then the callback binder (null stays null on the other side).
                data.writeInt(mode);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_startCacheScan, data, reply, 0);
                // The call returns once the receiving side has handled the request and written its
                // reply header.
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Sends only the callback binder. A null callback is sent as a null binder rather than
         * being rejected here.
         */
        @Override
        public void registerCacheCallback(ICacheCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerCacheCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Same payload shape as the other register methods. Only the transaction code tells the
         * receiving side which callback kind the binder belongs to, so the code must match the
         * parameter type.
         */
        @Override
        public void registerSystemCacheCallback(ISystemCacheCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerSystemCacheCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Same wire layout as startCacheScan, a mode int followed by the callback binder. The two
         * calls differ only in their transaction code.
         */
        @Override
        public void startResidualScan(int mode, IResidualCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeInt(mode);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_startResidualScan, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Like the other register methods, it writes one binder, which may be null, and reads no
         * value back.
         */
        @Override
        public void registerAdDirCallback(IAdDirCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerAdDirCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Payload identical to registerAdDirCallback apart from the transaction code.
         */
        @Override
        public void registerPrivacyDataCallback(IPrivacyDataCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerPrivacyDataCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * One binder, no result. A remote exception still reaches the caller through
         * readException.
         */
        @Override
        public void registerBrowserPrivacyCallback(IBrowserPrivacyCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerBrowserPrivacyCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Same single-binder payload as the other register methods.
         */
        @Override
        public void registerHistoryPrivacyCallback(IHistoryPrivacyCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerHistoryPrivacyCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * One binder, no result, same recycling on both paths.
         */
        @Override
        public void registerAppPrivacyCallback(IAppPrivacyCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerAppPrivacyCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Same single-binder payload. The parameter type differs, but on the wire only the code
         * sets this apart.
         */
        @Override
        public void registerSmsPrivacyCallback(ISMSPrivacyCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerSmsPrivacyCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * One binder and no result, like the other register methods.
         */
        @Override
        public void registerCallPrivacyCallback(ICallPrivacyCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerCallPrivacyCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Writes the path and reads a 64-bit long after the exception header, so a size such as
         * 3,000,000,000 bytes comes back intact where an int would overflow.
         */
        @Override
        public long getSize(String path) throws RemoteException {
            long result = 0L;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeString(path);
                this.mRemote.transact(Stub.TRANSACTION_getSize, data, reply, 0);
                reply.readException();
                result = reply.readLong();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * createStringArray builds a new array from the reply, or returns null when the other side
         * wrote a null array, so callers must handle null as well as an empty array.
         */
        @Override
        public String[] listFilesIn(String path) throws RemoteException {
            String[] result = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeString(path);
                this.mRemote.transact(Stub.TRANSACTION_listFilesIn, data, reply, 0);
                reply.readException();
                result = reply.createStringArray();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * Same reply handling as listFilesIn, but the request carries a package name instead of a
         * path.
         */
        @Override
        public String[] listPackageDirs(String packageName) throws RemoteException {
            String[] result = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeString(packageName);
                this.mRemote.transact(Stub.TRANSACTION_listPackageDirs, data, reply, 0);
                reply.readException();
                result = reply.createStringArray();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * Any nonzero int in the reply reads as true. The false start value stands only when the
         * other side wrote 0.
         */
        @Override
        public boolean isReady() throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_isReady, data, reply, 0);
                reply.readException();
                if(reply.readInt() != 0) {
                    result = true;
                }
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * Reads no value back. setBackgroundEnabled sends the identical one-int payload under a
         * different code.
         */
        @Override
        public void setEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                // Booleans go on the wire as 1 or 0.
                data.writeInt(enabled ? 1 : 0);
                this.mRemote.transact(Stub.TRANSACTION_setEnabled, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * readString returns null when the other side wrote a null string, so the result can be
         * null even when the call succeeds.
         */
        @Override
        public String getVersionName() throws RemoteException {
            String result = null;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_getVersionName, data, reply, 0);
                reply.readException();
                result = reply.readString();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * Writes one binder, null if no callback is given, and reads nothing back.
         */
        @Override
        public void registerCmSdkUpdateCallback(ICmSdkUpdateCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerCmSdkUpdateCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Token only. It blocks until the other side replies, and a remote exception is rethrown
         * to the caller rather than dropped.
         */
        @Override
        public void cancel() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_cancel, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * true goes as 1 and false as 0, the same as in setEnabled. Only the transaction code
         * keeps the two switches apart.
         */
        @Override
        public void setBackgroundEnabled(boolean enabled) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeInt(enabled ? 1 : 0);
                this.mRemote.transact(Stub.TRANSACTION_setBackgroundEnabled, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Reads the reply int the same way as isReady: 0 is false, and anything else is true.
         */
        @Override
        public boolean isRunning() throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_isRunning, data, reply, 0);
                reply.readException();
                if(reply.readInt() != 0) {
                    result = true;
                }
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * The raw List must hold only Strings, because writeStringList reads each element as a
         * String and any other element throws while writing. A null list is sent as a null marker.
         */
        @Override
        public void queryInfo(List items, IQueryInfoCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                // The Stub rebuilds the items with createStringArrayList, so they go as a string list.
                data.writeStringList(items);
                // The callback follows the list, so the receiving side reads the strings first and
                // the binder second.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_queryInfo, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * One binder, possibly null, and no result.
         */
        @Override
        public void registerSysFixedFileCallback(ISysFixedFileCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                this.mRemote.transact(Stub.TRANSACTION_registerSysFixedFileCallback, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Token only, like cancel. The two calls send identical payloads and differ only by their
         * transaction code.
         */
        @Override
        public void reset() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_reset, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Reads the reply int like isReady. A failed transaction, for example with a
         * DeadObjectException when the other process has died, throws to the caller instead of
         * giving false.
         */
        @Override
        public boolean isSupported() throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IKSCleaner");
                this.mRemote.transact(Stub.TRANSACTION_isSupported, data, reply, 0);
                reply.readException();
                if(reply.readInt() != 0) {
                    result = true;
                }
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }
    }
