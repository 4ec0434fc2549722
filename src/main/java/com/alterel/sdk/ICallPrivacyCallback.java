/*
 * Sends call privacy findings over a binder using five transactions: progress, hasEntry, two kinds
 * of item messages and a finish signal. Stub.onTransact checks the interface descriptor, reads
 * each argument in the order the sender wrote it, calls the subclass and writes the reply.
 * asInterface returns the in-process implementation directly, or wraps a foreign binder in
 * CallPrivacyCallbackProxy. Only hasEntry sends a value back, encoded as int 1 or 0.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICallPrivacyCallback extends IInterface {
    void onProgress(int percent) throws RemoteException;

    boolean hasEntry(String checkType, int flag) throws RemoteException;

    /**
     * Transaction 3, with six fields read as int, string, string, int, string, string.
     */
    void onCallRecord(int type, String phoneNumber, String name, int duration,
            String displayText, String date) throws RemoteException;

    /**
     * Transaction 4, a shorter message with just a type, a key string and an int count.
     */
    void onCallItem(int type, String key, int count) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements ICallPrivacyCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.ICallPrivacyCallback";
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onCallItem = 4;
       static final int TRANSACTION_onCallRecord = 3;
       /**
        * Finishing is code 5 here rather than 4, because onCallItem holds 4. A sender using 4 to
        * finish would trigger onCallItem instead.
        */
       static final int TRANSACTION_onFinished = 5;
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          this.attachInterface(this, "com.alterel.sdk.ICallPrivacyCallback");
       }

       public static ICallPrivacyCallback asInterface(IBinder binder) {
          ICallPrivacyCallback result;
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.ICallPrivacyCallback");
             if(local != null && local instanceof ICallPrivacyCallback) {
                result = (ICallPrivacyCallback)local;
             } else {
                // Reached for binders that queryLocalInterface cannot resolve to an
                // ICallPrivacyCallback in this process.
                result = new CallPrivacyCallbackProxy(binder);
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
             data.enforceInterface("com.alterel.sdk.ICallPrivacyCallback");
             this.onProgress(data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.ICallPrivacyCallback");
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
          case TRANSACTION_onCallRecord:
             data.enforceInterface("com.alterel.sdk.ICallPrivacyCallback");
             int type = data.readInt();
             String phoneNumber = data.readString();
             // type and phoneNumber are read first, then the inline reads run left to right into
             // name, duration, displayText and date. Reordering the arguments would misassign
             // parcel fields.
             this.onCallRecord(type, phoneNumber, data.readString(), data.readInt(), data.readString(), data.readString());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onCallItem:
             data.enforceInterface("com.alterel.sdk.ICallPrivacyCallback");
             // The three reads consume int, string, int in order, giving type, key and count.
             this.onCallItem(data.readInt(), data.readString(), data.readInt());
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.ICallPrivacyCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.ICallPrivacyCallback");
             handled = true;
             break;
          default:
             // Any other code is handled by Binder's default onTransact.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
