/*
 * Proxies ICacheCallback over Binder: each method packs its arguments behind the interface token,
 * transacts synchronously with the matching Stub code and checks the reply for a remote exception.
 * The request and reply parcels are obtained per call and recycled on the success path, and on the
 * failure path before rethrowing. hasEntry turns the reply int into a boolean and onCacheItem
 * turns its boolean into an int, so both directions use 0 for false and nonzero for true.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CacheCallbackProxy implements ICacheCallback {
        private IBinder mRemote;

        CacheCallbackProxy(IBinder remote) {
            super();
            this.mRemote = remote;
            return;
        }

        @Override
        public IBinder asBinder() {
            return this.mRemote;
        }

        public String getInterfaceDescriptor() {
            return "com.alterel.sdk.ICacheCallback";
        }

        @Override
        public void onProgress(int progress) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ICacheCallback");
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
        public boolean hasEntry(String full_name, int is_dir) throws RemoteException {
            boolean result = false;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ICacheCallback");
                data.writeString(full_name);
                // is_dir is already an int and is written unchanged; unlike is_system in
                // onCacheItem, it is not converted from a boolean.
                data.writeInt(is_dir);
                this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
                reply.readException();
                // Any nonzero reply int yields true; 0 yields false.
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
        public void onCacheItem(String file_name, String path, String package_name, boolean is_system, String scene_name, String icon_path) throws RemoteException {
            // Starts at 0, so a false is_system sends 0 and a true one sends 1.
            int systemValue = 0;
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken("com.alterel.sdk.ICacheCallback");
                // Six values go out in this order: file_name, path, package_name, the is_system
                // int, scene_name, icon_path. Swapping two of the strings on the reading side
                // would shift values without any error.
                data.writeString(file_name);
                data.writeString(path);
                data.writeString(package_name);
                if(is_system) {
                    systemValue = 1;
                }

                data.writeInt(systemValue);
                data.writeString(scene_name);
                data.writeString(icon_path);
                // Blocks until the receiver's onCacheItem returns, since flags is 0.
                this.mRemote.transact(Stub.TRANSACTION_onCacheItem, data, reply, 0);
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
                data.writeInterfaceToken("com.alterel.sdk.ICacheCallback");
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
