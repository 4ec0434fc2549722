/*
 * Delivers history privacy results over a binder. Stub.onTransact checks each parcel's interface
 * descriptor, decodes the arguments and calls onProgress, hasEntry, onHistoryItem or onFinished on
 * the subclass. asInterface returns the local implementation when the binder lives in this
 * process, and otherwise a HistoryPrivacyCallbackProxy. onHistoryItem mirrors
 * IBrowserPrivacyCallback's item message but carries one more string at the end, so the two
 * layouts cannot be used interchangeably.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHistoryPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    /**
     * Transaction 3, with fields read in order: int, string, string, int, string, string.
     */
    void onHistoryItem(int type, String title, String url, int count,
            String pr, String visible) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements IHistoryPrivacyCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.IHistoryPrivacyCallback";
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onFinished = 4;
       static final int TRANSACTION_onHistoryItem = 3;
       /**
        * Same numbering as the browser callback: 1 progress, 2 hasEntry, 3 item, 4 finished.
        */
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.IHistoryPrivacyCallback");
       }

       public static IHistoryPrivacyCallback asInterface(IBinder binder) {
          IHistoryPrivacyCallback result;
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.IHistoryPrivacyCallback");
             if(local != null && local instanceof IHistoryPrivacyCallback) {
                result = (IHistoryPrivacyCallback)local;
             } else {
                // A remote binder has no local IHistoryPrivacyCallback, so calls go through the
                // proxy.
                result = new HistoryPrivacyCallbackProxy(binder);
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
             data.enforceInterface("com.alterel.sdk.IHistoryPrivacyCallback");
             this.onProgress(data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.IHistoryPrivacyCallback");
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

             // A true answer is sent as int 1 and false as 0, after the no-exception header.
             reply.writeInt(replyValue);
             handled = true;
             break;
          case TRANSACTION_onHistoryItem:
             data.enforceInterface("com.alterel.sdk.IHistoryPrivacyCallback");
             // All six reads are inline, and Java evaluates them left to right, so they fill type,
             // title, url, count, pr and visible in that order.
             this.onHistoryItem(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.IHistoryPrivacyCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             // Replies to the framework's descriptor query without calling any method.
             reply.writeString("com.alterel.sdk.IHistoryPrivacyCallback");
             handled = true;
             break;
          default:
             // Unrecognised codes fall through to Binder's default handling.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
