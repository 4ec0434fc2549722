/*
 * Sends each ISMSPrivacyCallback call to the remote callback as one blocking Binder transaction.
 * Each method writes the interface token and its arguments in the order the receiving side reads
 * them, transacts with flag 0 and rethrows any exception recorded in the reply. Both pooled
 * Parcels are recycled whether the call returns or throws. shouldSkip is the only method that
 * decodes a result; the others wait only for the reply's exception header.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of ISMSPrivacyCallback, which the service uses to report SMS privacy entries back to
 * the client process.
 */
class SMSPrivacyCallbackProxy implements ISMSPrivacyCallback {
        /**
         * The remote callback's binder, stored once and used by every method. It is not
         * null-checked, so a null value fails at the first transact.
         */
        private IBinder mRemote;

        SMSPrivacyCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.ISMSPrivacyCallback";
        }

        /**
         * The progress value is passed on as is, and the call returns only after the remote
         * onProgress has run.
         */
        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISMSPrivacyCallback");
                data.writeInt(progress);
                this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
                // Rethrows any exception that the remote side recorded in the reply, so the caller
                // sees it as thrown from onProgress.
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
         * Writes name then type. The reply int after the exception header decides the answer:
         * nonzero, such as 1, gives true, and 0 gives false.
         */
        @Override
        public boolean shouldSkip(String name, int type) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISMSPrivacyCallback");
                data.writeString(name);
                data.writeInt(type);
                this.mRemote.transact(Stub.TRANSACTION_shouldSkip, data, reply, 0);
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
         * Writes type, name, value, count, state, extra, detail. count and state are adjacent
         * ints, so if the reader took them in the other order, count 3 with state 1 would arrive
         * as count 1 with state 3, with no error raised.
         */
        @Override
        public void onSmsDetail(int type, String name, String value, int count, int state, String extra, String detail) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The interface token has to come first, ahead of every argument.
                data.writeInterfaceToken("com.alterel.sdk.ISMSPrivacyCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(count);
                data.writeInt(state);
                data.writeString(extra);
                data.writeString(detail);
                this.mRemote.transact(Stub.TRANSACTION_onSmsDetail, data, reply, 0);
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
         * Sends three values, type, name, count, and waits for the remote side to handle them
         * before returning.
         */
        @Override
        public void onSmsFound(int type, String name, int count) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISMSPrivacyCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeInt(count);
                this.mRemote.transact(Stub.TRANSACTION_onSmsFound, data, reply, 0);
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
         * Sends only the token and returns once the remote side has handled it; any exception it
         * raised is rethrown by readException.
         */
        @Override
        public void onComplete() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISMSPrivacyCallback");
                this.mRemote.transact(Stub.TRANSACTION_onComplete, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                // Recycling on the failure path keeps the pool balanced, and the rethrow passes
                // the original exception through unchanged.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }
    }
