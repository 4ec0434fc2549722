/*
 * Turns each IPrivacyDataCallback call into one blocking Binder transaction on the wrapped remote
 * object. Every method takes two pooled Parcels, writes the interface token and then its
 * arguments, and sends them under that method's Stub transaction code. It then rethrows any
 * exception the other side wrote into the reply and recycles both Parcels, whether the call
 * succeeds or throws. Only shouldIgnore reads a value back; the other methods wait for a reply
 * that carries nothing but the exception header.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IPrivacyDataCallback. Each method sends its arguments in the order
 * IPrivacyDataCallback.Stub reads them and waits for the reply.
 */
class PrivacyDataCallbackProxy implements IPrivacyDataCallback {
        /**
         * The callback's binder in the other process, and the object every method transacts on. It
         * is set once in the constructor without a check, so a null binder shows up as a
         * NullPointerException at the first call rather than here.
         */
        private IBinder mRemote;

        PrivacyDataCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        /**
         * Hands back the wrapped binder itself, so passing this proxy into another Binder call
         * sends the same remote object again.
         */
        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        /**
         * Returns the same string that every method writes as a literal interface token, so
         * renaming the interface means changing every copy together.
         */
        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IPrivacyDataCallback";
        }

        /**
         * progress is sent as given, with no range check. Flag 0 makes transact synchronous, so
         * this returns only after the other process has run its onProgress.
         */
        @Override
        public void onProgress(int progress) throws RemoteException {
            // Both Parcels come from the Android pool and must go back through recycle exactly
            // once; the catch block and the normal exit each do this.
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(progress);
                this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
                // Rethrows on this thread any exception the remote method recorded in the reply,
                // so remote failures reach the caller here as exceptions.
                reply.readException();
            }
            catch(Throwable t) {
                // On the failure path both Parcels are recycled, reply first, and then the
                // original exception is rethrown unchanged; neither Parcel may be touched after
                // this.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Writes name before type, the reverse of the record methods, which put type first.
         */
        @Override
        public boolean shouldIgnore(String name, int type) throws RemoteException {
            // Stays false unless the reply is decoded; if transact or readException throws, no
            // value is returned at all.
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeString(name);
                data.writeInt(type);
                this.mRemote.transact(Stub.TRANSACTION_shouldIgnore, data, reply, 0);
                reply.readException();
                // The answer comes after the exception header as an int: any nonzero value, such
                // as 1 or 2, gives true, and 0 gives false.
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
         * Sends type, name, value, count and extra in that order. Parcel.writeString accepts null,
         * so any of the three strings may be null and is received as null.
         */
        @Override
        public void onPrivacyRecord(int type, String name, String value, int count, String extra) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(count);
                data.writeString(extra);
                this.mRemote.transact(Stub.TRANSACTION_onPrivacyRecord, data, reply, 0);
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
         * Uses the onPrivacyRecord layout with detail added at the end, so the first five values
         * sit in the same positions in both calls.
         */
        @Override
        public void onPrivacyRecordDetail(int type, String name, String value, int count, String extra, String detail) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(count);
                data.writeString(extra);
                data.writeString(detail);
                this.mRemote.transact(Stub.TRANSACTION_onPrivacyRecordDetail, data, reply, 0);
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
         * Keeps the onPrivacyRecord layout but puts the flag in the int slot where count would go,
         * so only the transaction code tells the two calls apart.
         */
        @Override
        public void onPrivacyRecordFlagged(int type, String name, String value, boolean flagged, String extra) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                // flagged goes on the wire as 1 or 0.
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(flagged ? 1 : 0);
                data.writeString(extra);
                this.mRemote.transact(Stub.TRANSACTION_onPrivacyRecordFlagged, data, reply, 0);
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
         * Uses the onPrivacyRecordDetail layout with state inserted between count and extra: type,
         * name, value, count, state, extra, detail.
         */
        @Override
        public void onPrivacyItem(int type, String name, String value, int count, int state, String extra, String detail) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                // count before state; both are ints, so a swap would go unnoticed.
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(count);
                data.writeInt(state);
                data.writeString(extra);
                data.writeString(detail);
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

        /**
         * Sends three values: type, name, count. onItemRemoved uses the same layout, so a wrong
         * transaction code would deliver a removal as a find with nothing in the payload to reveal
         * it.
         */
        @Override
        public void onItemFound(int type, String name, int count) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeInt(count);
                this.mRemote.transact(Stub.TRANSACTION_onItemFound, data, reply, 0);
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
         * Uses the same six-value layout as onPrivacyRecordDetail under its own transaction code.
         */
        @Override
        public void onItemUpdated(int type, String name, String value, int count, String extra, String detail) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeString(value);
                data.writeInt(count);
                data.writeString(extra);
                data.writeString(detail);
                this.mRemote.transact(Stub.TRANSACTION_onItemUpdated, data, reply, 0);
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
         * The payload is identical to onItemFound; only the transaction code marks this call as a
         * removal.
         */
        @Override
        public void onItemRemoved(int type, String name, int count) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
                data.writeInt(type);
                data.writeString(name);
                data.writeInt(count);
                this.mRemote.transact(Stub.TRANSACTION_onItemRemoved, data, reply, 0);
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
         * Sends only the interface token. Because the call is synchronous, returning means the
         * other side has finished handling it, and any exception it raised arrives through
         * readException.
         */
        @Override
        public void onFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IPrivacyDataCallback");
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
