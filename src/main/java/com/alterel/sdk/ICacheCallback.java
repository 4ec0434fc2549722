/*
 * Delivers cache scan results from a remote sender to a local handler through a binder.
 * Stub.onTransact validates the descriptor on each call, then decodes the arguments for progress,
 * hasEntry, onCacheItem or onFinished and calls the subclass. asInterface returns the local
 * implementation when one is registered in this process, and otherwise a CacheCallbackProxy around
 * the binder. onCacheItem carries the most fields, six in a fixed order, including a boolean sent
 * as an int.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICacheCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    /**
     * Arrives as transaction 3; the sender writes parent, apk, desc, the isSystem int, pr and
     * apkPath in that order.
     */
    void onCacheItem(String parent, String apk, String desc,
            boolean isSystem, String pr, String apkPath)
            throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements ICacheCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.ICacheCallback";
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onCacheItem = 3;
       static final int TRANSACTION_onFinished = 4;
       /**
        * Numbering matches IAppPrivacyCallback: 1 progress, 2 hasEntry, 3 item, 4 finished. Only
        * the item payload differs.
        */
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.ICacheCallback");
       }

       public static ICacheCallback asInterface(IBinder binder) {
          ICacheCallback result;
          // A null binder produces null, not a proxy.
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.ICacheCallback");
             if(local != null && local instanceof ICacheCallback) {
                result = (ICacheCallback)local;
             } else {
                result = new CacheCallbackProxy(binder);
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
          boolean isSystem;
          switch(code) {
          case TRANSACTION_onProgress:
             data.enforceInterface("com.alterel.sdk.ICacheCallback");
             this.onProgress(data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.ICacheCallback");
             String checkType = data.readString();
             int flag = data.readInt();
             boolean found = this.hasEntry(checkType, flag);
             // The no-exception header must precede the boolean so the caller can read the status
             // first and then the int.
             reply.writeNoException();
             byte replyValue;
             if(found) {
                replyValue = 1;
             } else {
                replyValue = 0;
             }

             reply.writeInt(replyValue);
             handled = true;
             break;
          case TRANSACTION_onCacheItem:
             data.enforceInterface("com.alterel.sdk.ICacheCallback");
             String parent = data.readString();
             String apk = data.readString();
             String desc = data.readString();
             // A nonzero int such as 1 gives isSystem = true, and 0 gives false.
             if(data.readInt() != 0) {
                isSystem = true;
             } else {
                isSystem = false;
             }

             // Left-to-right argument evaluation makes the first inline read fill pr and the
             // second fill apkPath; swapping them in the sender would swap the two paths.
             this.onCacheItem(parent, apk, desc, isSystem, data.readString(), data.readString());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.ICacheCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.ICacheCallback");
             handled = true;
             break;
          default:
             // Codes outside 1 to 4 and the interface query go to Binder's own handling.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
