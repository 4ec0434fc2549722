/*
 * Wraps a remote binder and forwards progress, per-item reports, a yes/no query and the end signal
 * as blocking transactions. Every method obtains two fresh parcels, writes the interface token and
 * then its arguments, and recycles both parcels whether the call succeeds or throws. hasEntry is
 * the only method here that reads a value back from the reply.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IHistoryPrivacyCallback, which the service uses to report history items back to
 * the client process.
 */
class HistoryPrivacyCallbackProxy implements IHistoryPrivacyCallback {
        /**
         * Every call goes through this binder, and asBinder hands back this same object.
         */
        private IBinder mRemote;

        HistoryPrivacyCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IHistoryPrivacyCallback";
        }

        /**
         * Sends the percent as one int with no range check, so values below 0 or above 100 pass
         * through unchanged.
         */
        @Override
        public void onProgress(int percent) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IHistoryPrivacyCallback");
                data.writeInt(percent);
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

        /**
         * Writes checkType and then flag, and reads one int after the exception header. Any
         * nonzero value means true, so 2 counts the same as 1.
         */
        @Override
        public boolean hasEntry(String checkType, int flag) throws RemoteException {
            // The false start value stands only when the reply int is 0. A failure rethrows before
            // the return is reached.
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IHistoryPrivacyCallback");
                data.writeString(checkType);
                data.writeInt(flag);
                this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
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
         * Six values go out as int, String, String, int, String, String. The four strings share
         * one type, so swapping any two of these writes still compiles but makes the receiver read
         * them in the wrong roles.
         */
        @Override
        public void onHistoryItem(int type, String title, String url, int count, String pr, String visible) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IHistoryPrivacyCallback");
                data.writeInt(type);
                data.writeString(title);
                data.writeString(url);
                data.writeInt(count);
                data.writeString(pr);
                data.writeString(visible);
                this.mRemote.transact(Stub.TRANSACTION_onHistoryItem, data, reply, 0);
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
         * Carries only the token, yet it still waits for the reply and rethrows a remote
         * exception, so the caller learns if the end signal failed.
         */
        @Override
        public void onFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IHistoryPrivacyCallback");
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
