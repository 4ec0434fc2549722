/*
 * Relays each IResidualCallback call to the remote callback as one synchronous Binder transaction.
 * Every method writes the interface token, then its arguments in a fixed order, then sends them
 * under its Stub code. The method then rethrows any exception recorded in the reply and recycles
 * both pooled Parcels on either outcome. shouldSkip decodes an int answer; onProgress,
 * onResidualFound and onComplete wait only for the exception header.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of IResidualCallback, which the service uses to report a residual scan back to the
 * client process.
 */
class ResidualCallbackProxy implements IResidualCallback {
        /**
         * The binder of the callback in the other process, set once without a null check; a null
         * value fails on the first transact.
         */
        private IBinder mRemote;

        ResidualCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.IResidualCallback";
        }

        /**
         * progress goes out unchanged with no range check; flag 0 makes the caller wait for the
         * remote method to finish.
         */
        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IResidualCallback");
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

        /**
         * Sends name and then type, and reads back one int, where any nonzero value gives true and
         * 0 gives false. If readException throws, nothing is returned.
         */
        @Override
        public boolean shouldSkip(String name, int type) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IResidualCallback");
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
         * The strings may be null because Parcel.writeString accepts null. The boolean is sent as
         * an int because the layout has no boolean slot.
         */
        @Override
        public void onResidualFound(String name, String path, boolean flag, String extra) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IResidualCallback");
                // name, path, flag as 1 or 0, extra: the order the Stub reads them.
                data.writeString(name);
                data.writeString(path);
                data.writeInt(flag ? 1 : 0);
                data.writeString(extra);
                this.mRemote.transact(Stub.TRANSACTION_onResidualFound, data, reply, 0);
                // Surfaces any exception the remote onResidualFound wrote into the reply before
                // the Parcels are recycled.
                reply.readException();
            }
            catch(Throwable t) {
                // Recycling before the rethrow returns both Parcels to the pool on the failure
                // path as well; they must not be used afterwards.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Only the token is written. Because the call is synchronous, the return marks the point
         * after which the remote side has seen completion.
         */
        @Override
        public void onComplete() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.IResidualCallback");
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
