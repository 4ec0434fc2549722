/*
 * Declares the callback handed to IKSCleaner.startResidualScan and its receiving Stub. onTransact
 * checks the token, reads arguments in declared order and calls the implementation. Only
 * shouldSkip writes a result, an int 1 or 0, and the rest reply with just the no-exception header.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IResidualCallback extends IInterface
{
  public abstract void onProgress(int progress)
    throws RemoteException;

  public abstract boolean shouldSkip(String name, int type)
    throws RemoteException;

  /**
   * On the wire the flag is an int, and Stub reads any nonzero value as true.
   */
  public abstract void onResidualFound(String name, String path, boolean flag, String extra)
    throws RemoteException;

  public abstract void onComplete()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IResidualCallback
  {
    private static final String DESCRIPTOR = "com.alterel.sdk.IResidualCallback";
    static final int TRANSACTION_onProgress = 1;
    static final int TRANSACTION_shouldSkip = 2;
    static final int TRANSACTION_onResidualFound = 3;
    static final int TRANSACTION_onComplete = 4;

    public Stub()
    {
      attachInterface(this, "com.alterel.sdk.IResidualCallback");
    }

    /**
     * Returns null for null, the local Stub when in process, and otherwise a ResidualCallbackProxy
     * around the binder.
     */
    public static IResidualCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface("com.alterel.sdk.IResidualCallback");
      if ((local != null) && ((local instanceof IResidualCallback)))
        return (IResidualCallback)local;
      return new ResidualCallbackProxy(binder);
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
        reply.writeString("com.alterel.sdk.IResidualCallback");
        return true;
      case TRANSACTION_onProgress:
        data.enforceInterface("com.alterel.sdk.IResidualCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_shouldSkip:
        data.enforceInterface("com.alterel.sdk.IResidualCallback");
        boolean skip = shouldSkip(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(skip ? 1 : 0);
        return true;
      case TRANSACTION_onResidualFound:
        data.enforceInterface("com.alterel.sdk.IResidualCallback");
        // The reads run string, string, int, string, so the boolean sits third in the parcel;
        // moving a parameter would shift every field that follows.
        onResidualFound(data.readString(), data.readString(), data.readInt() != 0, data.readString());
        reply.writeNoException();
        return true;
      // This label has no body and exits the switch, so onComplete is handled by the statements
      // below it.
      case TRANSACTION_onComplete:
      }
      // only case 4 reaches this point
      data.enforceInterface("com.alterel.sdk.IResidualCallback");
      onComplete();
      reply.writeNoException();
      return true;
    }
  }
}
