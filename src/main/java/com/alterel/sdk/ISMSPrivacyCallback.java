/*
 * Declares the callback that IKSCleaner.registerSmsPrivacyCallback accepts, and the Stub that
 * receives it. onTransact verifies the token, reads each argument in the order it was written,
 * calls the implementation, then writes the no-exception header. shouldSkip alone returns a value,
 * sent back as the int 1 or 0.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface ISMSPrivacyCallback extends IInterface
{
  public abstract void onProgress(int progress)
    throws RemoteException;

  public abstract boolean shouldSkip(String name, int type)
    throws RemoteException;

  /**
   * Stub reads these seven values in this exact order, so the sender must write an int, two
   * strings, two ints, then two strings.
   */
  public abstract void onSmsDetail(int type, String name, String value, int count, int state, String extra, String detail)
    throws RemoteException;

  public abstract void onSmsFound(int type, String name, int count)
    throws RemoteException;

  public abstract void onComplete()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements ISMSPrivacyCallback
  {
    private static final String DESCRIPTOR = "com.alterel.sdk.ISMSPrivacyCallback";
    static final int TRANSACTION_onProgress = 1;
    static final int TRANSACTION_shouldSkip = 2;
    static final int TRANSACTION_onSmsDetail = 3;
    static final int TRANSACTION_onSmsFound = 4;
    /**
     * Codes 1 to 5 follow declaration order and must match the sender's numbering.
     */
    static final int TRANSACTION_onComplete = 5;

    public Stub()
    {
      attachInterface(this, "com.alterel.sdk.ISMSPrivacyCallback");
    }

    /**
     * A null binder gives null, a local Stub is returned directly, and anything else is wrapped in
     * an SMSPrivacyCallbackProxy.
     */
    public static ISMSPrivacyCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface("com.alterel.sdk.ISMSPrivacyCallback");
      if ((local != null) && ((local instanceof ISMSPrivacyCallback)))
        return (ISMSPrivacyCallback)local;
      return new SMSPrivacyCallbackProxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION: answer with the descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.alterel.sdk.ISMSPrivacyCallback");
        return true;
      case TRANSACTION_onProgress:
        data.enforceInterface("com.alterel.sdk.ISMSPrivacyCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_shouldSkip:
        data.enforceInterface("com.alterel.sdk.ISMSPrivacyCallback");
        // The boolean answer is written as 1 or 0 after the no-exception header, because the
        // reader checks for an exception first.
        boolean skip = shouldSkip(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(skip ? 1 : 0);
        return true;
      case TRANSACTION_onSmsDetail:
        data.enforceInterface("com.alterel.sdk.ISMSPrivacyCallback");
        onSmsDetail(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onSmsFound:
        data.enforceInterface("com.alterel.sdk.ISMSPrivacyCallback");
        // Type, name and count are read as int, string, int; swapping the two ints in the
        // signature would swap their values silently.
        onSmsFound(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      // This label has no body, so control leaves the switch and onComplete is dispatched by the
      // statements after it.
      case TRANSACTION_onComplete:
      }
      // only case 5 reaches this point
      data.enforceInterface("com.alterel.sdk.ISMSPrivacyCallback");
      onComplete();
      reply.writeNoException();
      return true;
    }
  }
}
