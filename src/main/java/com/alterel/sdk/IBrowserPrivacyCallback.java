/*
 * Bridges browser privacy results over a binder. A remote sender's transactions reach
 * Stub.onTransact, which checks the interface descriptor, reads the parcel fields in order and
 * calls onProgress, hasEntry, onBrowserItem or onFinished on the subclass. asInterface picks
 * between the local object and a BrowserPrivacyCallbackProxy depending on whether the binder lives
 * in this process. Only hasEntry writes a value back, as an int 1 or 0.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBrowserPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    /**
     * Arrives as transaction 3 with five fields, read as int, string, string, int, string in that
     * order.
     */
    void onBrowserItem(int type, String title, String url, int count,
            String pr) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements IBrowserPrivacyCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.IBrowserPrivacyCallback";
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onBrowserItem = 3;
       static final int TRANSACTION_onFinished = 4;
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.IBrowserPrivacyCallback");
       }

       public static IBrowserPrivacyCallback asInterface(IBinder binder) {
          IBrowserPrivacyCallback result;
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.IBrowserPrivacyCallback");
             if(local != null && local instanceof IBrowserPrivacyCallback) {
                result = (IBrowserPrivacyCallback)local;
             } else {
                // The proxy is used whenever queryLocalInterface finds no IBrowserPrivacyCallback,
                // such as a binder from another process.
                result = new BrowserPrivacyCallbackProxy(binder);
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
          case TRANSACTION_onProgress:
             // Rejects a parcel whose leading interface token differs from this descriptor before
             // any argument is read.
             data.enforceInterface("com.alterel.sdk.IBrowserPrivacyCallback");
             this.onProgress(data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.IBrowserPrivacyCallback");
             String checkType = data.readString();
             int flag = data.readInt();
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
          case TRANSACTION_onBrowserItem:
             data.enforceInterface("com.alterel.sdk.IBrowserPrivacyCallback");
             int type = data.readInt();
             String title = data.readString();
             // Java evaluates arguments left to right, so the inline reads fill url, count and pr
             // in that order. Moving a read to a different argument position would change which
             // parcel field it consumes.
             this.onBrowserItem(type, title, data.readString(), data.readInt(), data.readString());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.IBrowserPrivacyCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.IBrowserPrivacyCallback");
             handled = true;
             break;
          default:
             // Unknown codes go to Binder's default handling, whose result becomes the return
             // value.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
