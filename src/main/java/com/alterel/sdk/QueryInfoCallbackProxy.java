/*
 * Forwards each IQueryInfoCallback call to the remote callback as one blocking Binder transaction.
 * Every method follows the same steps: take two pooled Parcels, write the interface token and the
 * arguments, call transact with flag 0, call readException, then recycle on both the success and
 * the failure path. shouldSkip is the only call that reads an answer back; the others only wait
 * for the reply's exception header.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IQueryInfoCallback, which the service uses to report queryInfo results back to
 * the client process.
 */
class QueryInfoCallbackProxy implements IQueryInfoCallback {
        /**
         * The remote callback's binder, set once in the constructor; every method transacts on it,
         * and asBinder returns it unchanged.
         */
        private IBinder mRemote;

        QueryInfoCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IQueryInfoCallback";
        }

        /**
         * progress is passed through unchecked, and the call blocks until the remote onProgress
         * has returned.
         */
        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IQueryInfoCallback");
                data.writeInt(progress);
                this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
                // Rethrows here any exception the remote method recorded, so the caller sees
                // remote failures as exceptions from this call.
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
         * Writes name before type. The reply int is read after the exception header and counts as
         * true when nonzero: 1 means skip, 0 means keep.
         */
        @Override
        public boolean shouldSkip(String name, int type) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IQueryInfoCallback");
                data.writeString(name);
                data.writeInt(type);
                this.mRemote.transact(Stub.TRANSACTION_shouldSkip, data, reply, 0);
                reply.readException();
                if(reply.readInt() != 0) {
                    result = true;
                }
            }
            catch(Throwable t) {
                // Both Parcels are recycled before the rethrow, so the pool gets them back even
                // when transact or readException fails.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return result;
        }

        /**
         * Sends one name/value pair per call. Either string may be null, since Parcel.writeString
         * accepts null.
         */
        @Override
        public void onInfo(String name, String value) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IQueryInfoCallback");
                data.writeString(name);
                data.writeString(value);
                this.mRemote.transact(Stub.TRANSACTION_onInfo, data, reply, 0);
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
         * Sends only the token. Returning means the remote side has handled completion, or its
         * exception has been rethrown here.
         */
        @Override
        public void onComplete() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IQueryInfoCallback");
                this.mRemote.transact(Stub.TRANSACTION_onComplete, data, reply, 0);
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
