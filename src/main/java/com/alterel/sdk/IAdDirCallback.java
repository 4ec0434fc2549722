/*
 * Defines a four-call binder callback contract and a Stub that turns incoming transactions into
 * calls on a subclass. A sender writes a Parcel carrying the interface descriptor and picks a
 * transaction code. onTransact checks the descriptor, reads the arguments in wire order, invokes
 * the matching method and fills the reply. asInterface works in the other direction, turning a raw
 * IBinder into a usable IAdDirCallback. The stub keeps no state of its own beyond the descriptor
 * it registers in its constructor.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAdDirCallback extends IInterface {
    void onDirectoryEntry(String path, String packageName)
            throws RemoteException;

    /**
     * This is the only call whose result goes back to the sender: the stub writes true as int 1
     * and false as int 0.
     */
    boolean hasEntry(String path, int flag) throws RemoteException;

    void onProgress(int percent) throws RemoteException;

    void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements IAdDirCallback {
       private static final String DESCRIPTOR = "com.alterel.sdk.IAdDirCallback";
       /**
        * These numbers are the wire contract, and a sender must use the same code per method. For
        * example, code 2 reaches hasEntry, and a mismatched code would dispatch to a different
        * case.
        */
       static final int TRANSACTION_hasEntry = 2;
       static final int TRANSACTION_onDirectoryEntry = 3;
       static final int TRANSACTION_onFinished = 4;
       static final int TRANSACTION_onProgress = 1;

       public Stub() {
          // Registering under the descriptor lets queryLocalInterface in asInterface hand this
          // same object back to callers in the same process.
          this.attachInterface(this, "com.alterel.sdk.IAdDirCallback");
       }

       public static IAdDirCallback asInterface(IBinder binder) {
          IAdDirCallback result;
          if(binder == null) {
             result = null;
          } else {
             IInterface local = binder.queryLocalInterface("com.alterel.sdk.IAdDirCallback");
             if(local != null && local instanceof IAdDirCallback) {
                result = (IAdDirCallback)local;
             } else {
                // A binder owned by another process has no local interface, so it is wrapped in
                // AdDirCallbackProxy.
                result = new AdDirCallbackProxy(binder);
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
             data.enforceInterface("com.alterel.sdk.IAdDirCallback");
             this.onProgress(data.readInt());
             // Written before any result so the caller sees a normal return; for void calls it is
             // the whole reply.
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_hasEntry:
             data.enforceInterface("com.alterel.sdk.IAdDirCallback");
             String path = data.readString();
             int flag = data.readInt();
             boolean found = this.hasEntry(path, flag);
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
          case TRANSACTION_onDirectoryEntry:
             data.enforceInterface("com.alterel.sdk.IAdDirCallback");
             String entryPath = data.readString();
             String packageName = data.readString();
             this.onDirectoryEntry(entryPath, packageName);
             reply.writeNoException();
             handled = true;
             break;
          case TRANSACTION_onFinished:
             data.enforceInterface("com.alterel.sdk.IAdDirCallback");
             this.onFinished();
             reply.writeNoException();
             handled = true;
             break;
          case INTERFACE_TRANSACTION:
             reply.writeString("com.alterel.sdk.IAdDirCallback");
             handled = true;
             break;
          default:
             // Codes not listed here fall back to Binder's own handling, which decides the return
             // value.
             handled = super.onTransact(code, data, reply, flags);
          }

          return handled;
       }
    }
}
