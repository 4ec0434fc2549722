/*
 * Turns IAdDirCallback calls into synchronous Binder transactions on a remote object. Each method
 * obtains a request Parcel and a reply Parcel and writes the interface token, then its arguments.
 * It then calls transact on the stored binder with the Stub code for that method and lets
 * readException rethrow any exception the receiving side recorded. Both parcels are recycled on
 * the normal path, and also in the catch block before the throwable is rethrown, so a failed call
 * still returns them to the pool. hasEntry is the only method that reads a result back.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class AdDirCallbackProxy implements IAdDirCallback {
        /**
         * Set once by the constructor and never reassigned; asBinder hands it out and every method
         * transacts on it.
         */
        private IBinder mRemote;

        AdDirCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            // Same string each method writes as its interface token. A receiver that enforces the
            // token rejects any parcel whose token differs, so the two must stay equal.
            return "com.alterel.sdk.IAdDirCallback";
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAdDirCallback");
                data.writeInt(progress);
                // Flags 0 makes the call synchronous: transact blocks until the remote onProgress
                // returns and the reply is filled.
                this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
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
        public boolean hasEntry(String entry_name, int flags) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAdDirCallback");
                data.writeString(entry_name);
                data.writeInt(flags);
                this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
                reply.readException();
                // The result arrives as an int after the exception header that readException
                // consumed. 0 gives false, and any other value, such as 1 or 2, gives true.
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
        public void onDirectoryEntry(String full_name, String entry_name) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IAdDirCallback");
                // A Parcel carries no field names, so the receiver must read full_name first and
                // entry_name second, in the order they are written here.
                data.writeString(full_name);
                data.writeString(entry_name);
                this.mRemote.transact(Stub.TRANSACTION_onDirectoryEntry, data, reply, 0);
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
                data.writeInterfaceToken("com.alterel.sdk.IAdDirCallback");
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
