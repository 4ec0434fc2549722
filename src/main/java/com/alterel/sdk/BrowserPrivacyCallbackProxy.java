/*
 * Sends IBrowserPrivacyCallback calls to a remote implementation through the stored IBinder, each
 * as a synchronous transaction. Each method writes the interface token first and its arguments
 * after it, then passes that method's Stub transaction code to transact with flags 0. It calls
 * readException so an exception thrown on the far side is rethrown to the caller. Both parcels are
 * recycled in the catch block and after the try block, so each obtain is matched by one recycle on
 * either path.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class BrowserPrivacyCallbackProxy implements IBrowserPrivacyCallback {
        private IBinder mRemote;

        BrowserPrivacyCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            // Must match the token written in each method below; those methods repeat the literal
            // rather than calling this one.
            return "com.alterel.sdk.IBrowserPrivacyCallback";
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IBrowserPrivacyCallback");
                data.writeInt(progress);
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
        public boolean hasEntry(String full_name, int flags) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IBrowserPrivacyCallback");
                data.writeString(full_name);
                data.writeInt(flags);
                this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
                reply.readException();
                // 0 in the reply means false; any nonzero int, say 1, means true.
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
        public void onBrowserItem(int type, String title, String url, int op_count, String icon) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IBrowserPrivacyCallback");
                // Five values go out in fixed order: int type, title, url, int op_count, icon. The
                // receiver has to read them in the same order and with the same types.
                data.writeInt(type);
                data.writeString(title);
                data.writeString(url);
                data.writeInt(op_count);
                data.writeString(icon);
                // transact blocks here because flags is 0, so onBrowserItem on the other side has
                // run by the time readException is called.
                this.mRemote.transact(Stub.TRANSACTION_onBrowserItem, data, reply, 0);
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
                data.writeInterfaceToken("com.alterel.sdk.IBrowserPrivacyCallback");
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
