/*
 * Wraps a remote binder and turns each callback into a blocking transaction. Each call writes the
 * interface token, then the arguments in a fixed order, then the method's code, and finally calls
 * reply.readException so that an exception raised on the receiving side is rethrown here. Both
 * parcels are obtained per call and recycled on the failure path and on the normal path.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of ICmSdkUpdateCallback, which the service uses to report data updates back to the
 * client process.
 */
class CmSdkUpdateCallbackProxy implements ICmSdkUpdateCallback {
        private IBinder mRemote;

        CmSdkUpdateCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.ICmSdkUpdateCallback";
        }

        @Override
        public void onUpdateInfo(int status, long version, String info) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ICmSdkUpdateCallback");
                // version must go as a long, since the Stub reads 8 bytes before the string.
                data.writeInt(status);
                data.writeLong(version);
                data.writeString(info);
                // Flag 0 makes the call wait for the reply, so this blocks until the receiving
                // side has handled onUpdateInfo.
                this.mRemote.transact(Stub.TRANSACTION_onUpdateInfo, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                reply.recycle();
                data.recycle();
                // Rethrowing a caught Throwable compiles because the try can only throw
                // RemoteException or unchecked exceptions, which the signature already allows.
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        @Override
        public void onStatus(int status) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ICmSdkUpdateCallback");
                data.writeInt(status);
                this.mRemote.transact(Stub.TRANSACTION_onStatus, data, reply, 0);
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
