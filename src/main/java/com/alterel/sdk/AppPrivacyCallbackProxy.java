/*
 * Forwards IAppPrivacyCallback calls to another object over Binder, making each method one
 * blocking transaction. Every method follows the same steps: obtain two parcels, write the
 * interface token and arguments, transact with the method's Stub code, call readException so a
 * remote failure resurfaces here, and recycle both parcels whether or not an exception escaped.
 * Only hasEntry decodes a value from the reply; the other methods just wait for the receiver to
 * finish.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AppPrivacyCallbackProxy implements IAppPrivacyCallback {
        /**
         * The binder supplied at construction; all four transacting methods go through it.
         */
        private IBinder mRemote;

        AppPrivacyCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IAppPrivacyCallback";
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAppPrivacyCallback");
                data.writeInt(progress);
                this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                // Recycling here before rethrowing keeps both pooled parcels from being lost when
                // transact or readException throws.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        @Override
        public boolean hasEntry(String full_name, int flags) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAppPrivacyCallback");
                data.writeString(full_name);
                data.writeInt(flags);
                this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
                reply.readException();
                // Reads the boolean back as an int: 0 means false and anything nonzero, for
                // example 1, means true.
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

        @Override
        public void onPrivacyItem(int type, String info, String path, boolean checked, String icon) throws RemoteException {
            // checked is sent as an int: it stays 0 for false and becomes 1 for true, so the
            // receiver should treat any nonzero value as true.
            int checkedValue = 0;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAppPrivacyCallback");
                // Field order on the wire is type, info, path, the checked int, then icon. The
                // receiving side must read them in exactly this sequence.
                data.writeInt(type);
                data.writeString(info);
                data.writeString(path);
                if(checked) {
                    checkedValue = 1;
                }

                data.writeInt(checkedValue);
                data.writeString(icon);
                this.mRemote.transact(Stub.TRANSACTION_onPrivacyItem, data, reply, 0);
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

        @Override
        public void onFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAppPrivacyCallback");
                this.mRemote.transact(Stub.TRANSACTION_onFinished, data, reply, 0);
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
    }
