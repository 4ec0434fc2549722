/*
 * Relays ISystemCacheCallback calls to the remote callback, one blocking Binder transaction per
 * call. Each method writes the token and its arguments, sends them with flag 0, surfaces any
 * remote exception through readException and recycles both pooled Parcels on success and on
 * failure. onCheck decodes an int answer; the other methods return once the reply's exception
 * header has been read.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Calling side of ISystemCacheCallback. Same codes and layout as SysFixedFileCallbackProxy, under
 * its own interface token.
 */
class SystemCacheCallbackProxy implements ISystemCacheCallback {
        /**
         * The remote callback's binder, stored once; every method transacts on it without a null
         * check.
         */
        private IBinder mRemote;

        SystemCacheCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.ISystemCacheCallback";
        }

        /**
         * The progress value goes out as given; the call waits for the remote onProgress to
         * return.
         */
        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token written here is the only difference on the wire from the system-file
                // proxy, so it alone tells the two interfaces apart.
                data.writeInterfaceToken("com.alterel.sdk.ISystemCacheCallback");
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
         * name is written before type. The reply int gives true when nonzero and false when 0, and
         * nothing is returned when readException throws.
         */
        @Override
        public boolean onCheck(String name, int type) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISystemCacheCallback");
                data.writeString(name);
                data.writeInt(type);
                this.mRemote.transact(Stub.TRANSACTION_onCheck, data, reply, 0);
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
         * size is written as a long, so file sizes above the int range, such as 3000000000, are
         * not truncated.
         */
        @Override
        public void onFileFixed(String file_name, String path, long size) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISystemCacheCallback");
                data.writeString(file_name);
                data.writeString(path);
                data.writeLong(size);
                this.mRemote.transact(Stub.TRANSACTION_onFileFixed, data, reply, 0);
                reply.readException();
            }
            catch(Throwable t) {
                // Both Parcels are recycled first and then the original exception is rethrown,
                // leaving the pool balanced on failure.
                reply.recycle();
                data.recycle();
                throw t;
            }

            reply.recycle();
            data.recycle();
            return;
        }

        /**
         * Sends only the token and returns once the remote side has processed it.
         */
        @Override
        public void onFinished() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ISystemCacheCallback");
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
