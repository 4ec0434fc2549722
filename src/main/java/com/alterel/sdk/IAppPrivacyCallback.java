/*
 * Carries app privacy results across a binder in two directions. The Stub receives transactions,
 * checks the descriptor, unpacks arguments and calls one of four abstract methods. asInterface
 * gives callers either the same-process object or a proxy wrapping a remote binder. onPrivacyItem
 * is the richest message: five fields read in a fixed order that the sending side must mirror
 * exactly. Only hasEntry sends data back, and nothing is kept between transactions.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAppPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    /**
     * Arrives as transaction 3; isSystem travels on the wire as an int rather than a boolean.
     */
    void onPrivacyItem(int type, String packageName, String resName,
            boolean isSystem, String pr) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements IAppPrivacyCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.IAppPrivacyCallback";
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onFinished = 4;
       static final int TRANSACTION_onPrivacyItem = 3;
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.IAppPrivacyCallback");
       }

       public static IAppPrivacyCallback asInterface(IBinder binder) {
          IAppPrivacyCallback result;
          // A null binder yields null rather than a proxy, so callers must check the result before
          // using it.
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.IAppPrivacyCallback");
             if(local != null && local instanceof IAppPrivacyCallback) {
                result = (IAppPrivacyCallback)local;
             } else {
                result = new AppPrivacyCallbackProxy(binder);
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
             data.enforceInterface("com.alterel.sdk.IAppPrivacyCallback");
             this.onProgress(data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.IAppPrivacyCallback");
             String checkType = data.readString();
             int flag = data.readInt();
             // The subclass answer is the only value written after the no-exception header; true
             // is sent as int 1.
             boolean found = this.hasEntry(checkType, flag);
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
          case TRANSACTION_onPrivacyItem:
             data.enforceInterface("com.alterel.sdk.IAppPrivacyCallback");
             int type = data.readInt();
             String packageName = data.readString();
             String resName = data.readString();
             // Any nonzero int counts as true, so 1, 2 or -1 all give isSystem = true, and only 0
             // gives false.
             if(data.readInt() != 0) {
                isSystem = true;
             } else {
                isSystem = false;
             }

             // pr is read last because fields must be consumed in the sender's write order.
             // Reading it before the flag would shift every later value by one slot.
             String pr = data.readString();
             this.onPrivacyItem(type, packageName, resName, isSystem, pr);
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.IAppPrivacyCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          // Answers the framework's descriptor query without invoking any callback method.
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.IAppPrivacyCallback");
             handled = true;
             break;
          default:
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
