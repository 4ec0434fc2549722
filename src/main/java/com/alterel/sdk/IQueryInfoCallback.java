/*
 * Declares the callback passed to IKSCleaner.queryInfo and the Stub that receives its
 * transactions. onTransact reads each argument in declared order and dispatches to the
 * implementation. shouldSkip returns its answer as an int 1 or 0, while the other methods send
 * back only the no-exception header.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IQueryInfoCallback extends IInterface
{
  public abstract void onProgress(int progress)
    throws RemoteException;

  public abstract boolean shouldSkip(String name, int type)
    throws RemoteException;

  public abstract void onInfo(String name, String value)
    throws RemoteException;

  public abstract void onComplete()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IQueryInfoCallback
  {
    /**
     * This token must equal what the sender writes into each parcel, or enforceInterface rejects
     * the call.
     */
    private static final String DESCRIPTOR = "com.alterel.sdk.IQueryInfoCallback";
    static final int TRANSACTION_onProgress = 1;
    static final int TRANSACTION_shouldSkip = 2;
    static final int TRANSACTION_onInfo = 3;
    static final int TRANSACTION_onComplete = 4;

    public Stub()
    {
      attachInterface(this, "com.alterel.sdk.IQueryInfoCallback");
    }

    /**
     * Null yields null, an in-process Stub is returned unchanged, and any other binder becomes a
     * QueryInfoCallbackProxy.
     */
    public static IQueryInfoCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface("com.alterel.sdk.IQueryInfoCallback");
      if ((local != null) && ((local instanceof IQueryInfoCallback)))
        return (IQueryInfoCallback)local;
      return new QueryInfoCallbackProxy(binder);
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
        reply.writeString("com.alterel.sdk.IQueryInfoCallback");
        return true;
      case TRANSACTION_onProgress:
        data.enforceInterface("com.alterel.sdk.IQueryInfoCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_shouldSkip:
        data.enforceInterface("com.alterel.sdk.IQueryInfoCallback");
        // Name is read before type, matching the parameter order, and the result travels as an
        // int.
        boolean skip = shouldSkip(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(skip ? 1 : 0);
        return true;
      case TRANSACTION_onInfo:
        data.enforceInterface("com.alterel.sdk.IQueryInfoCallback");
        onInfo(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      // The empty label falls out of the switch, so onComplete runs in the statements after it.
      case TRANSACTION_onComplete:
      }
      // only case 4 reaches this point
      data.enforceInterface("com.alterel.sdk.IQueryInfoCallback");
      onComplete();
      reply.writeNoException();
      return true;
    }
  }
}
