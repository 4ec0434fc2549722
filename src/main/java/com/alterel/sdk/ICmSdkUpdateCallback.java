/*
 * Passes SDK update notifications from a remote sender to a local handler over a binder, using two
 * transactions: one carrying status, version and info, and one carrying only a status. Neither
 * returns data, so each reply holds just the no-exception header. asInterface returns the
 * in-process object when one is registered, and otherwise wraps the binder in
 * CmSdkUpdateCallbackProxy.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICmSdkUpdateCallback extends IInterface {
    /**
     * Sent as transaction 1; version travels as a 64-bit long.
     */
    void onUpdateInfo(int status, long version, String info)
            throws RemoteException;

    void onStatus(int status) throws RemoteException;

    public static abstract class Stub extends Binder implements ICmSdkUpdateCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.ICmSdkUpdateCallback";
       static final int TRANSACTION_onStatus = 2;
       /**
        * Code 1 carries the full update message and code 2 the bare status.
        */
       static final int TRANSACTION_onUpdateInfo = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.ICmSdkUpdateCallback");
       }

       public static ICmSdkUpdateCallback asInterface(IBinder binder) {
          ICmSdkUpdateCallback result;
          if(binder == null) {
             result = null;
          } else {
             // Finds this same object when the binder belongs to a Stub in the current process, so
             // calls then skip parceling entirely.
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.ICmSdkUpdateCallback");
             if(local != null && local instanceof ICmSdkUpdateCallback) {
                result = (ICmSdkUpdateCallback)local;
             } else {
                result = new CmSdkUpdateCallbackProxy(binder);
             }
          }

          return result;
       }

       @Override
       public IBinder asBinder() {
          return this;
       }

       @Override
       public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
          boolean handled;
          switch(code) {
          case TRANSACTION_onUpdateInfo:
             data.enforceInterface("com.alterel.sdk.ICmSdkUpdateCallback");
             int updateStatus = data.readInt();
             // readLong consumes eight bytes, so the sender must write a long here. An int would
             // misalign the info string that follows.
             long version = data.readLong();
             String info = data.readString();
             this.onUpdateInfo(updateStatus, version, info);
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onStatus:
             data.enforceInterface("com.alterel.sdk.ICmSdkUpdateCallback");
             int status = data.readInt();
             this.onStatus(status);
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.ICmSdkUpdateCallback");
             handled = true;
             break;
          default:
             // Codes other than 1 and 2 and the interface query are left to Binder.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
