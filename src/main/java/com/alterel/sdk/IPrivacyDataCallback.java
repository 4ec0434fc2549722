/*
 * Declares the callback that IKSCleaner.registerPrivacyDataCallback accepts, plus its receiving
 * Stub. The party that registers it subclasses Stub and implements the methods. onTransact unpacks
 * each transaction from the data parcel in argument order and invokes the matching method.
 * shouldIgnore is the only method that returns anything: its answer goes back as an int, 1 or 0,
 * so the receiver can respond to a query mid-run. Every other method only delivers values and gets
 * an empty reply.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IPrivacyDataCallback extends IInterface
{
  public abstract void onProgress(int progress)
    throws RemoteException;

  public abstract boolean shouldIgnore(String name, int type)
    throws RemoteException;

  public abstract void onPrivacyRecord(int type, String name, String value, int count, String extra)
    throws RemoteException;

  public abstract void onPrivacyRecordDetail(int type, String name, String value, int count, String extra, String detail)
    throws RemoteException;

  /**
   * The flagged boolean travels as an int, and Stub treats any nonzero value as true.
   */
  public abstract void onPrivacyRecordFlagged(int type, String name, String value, boolean flagged, String extra)
    throws RemoteException;

  public abstract void onPrivacyItem(int type, String name, String value, int count, int state, String extra, String detail)
    throws RemoteException;

  public abstract void onItemFound(int type, String name, int count)
    throws RemoteException;

  public abstract void onItemUpdated(int type, String name, String value, int count, String extra, String detail)
    throws RemoteException;

  public abstract void onItemRemoved(int type, String name, int count)
    throws RemoteException;

  public abstract void onFinished()
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IPrivacyDataCallback
  {
    /**
     * Token checked by every enforceInterface call here; it must match what the sender writes, and
     * each literal copy must change with it.
     */
    private static final String DESCRIPTOR = "com.alterel.sdk.IPrivacyDataCallback";
    /**
     * Codes 1 to 10 follow declaration order and must match the numbers the sender uses.
     */
    static final int TRANSACTION_onProgress = 1;
    static final int TRANSACTION_shouldIgnore = 2;
    static final int TRANSACTION_onPrivacyRecord = 3;
    static final int TRANSACTION_onPrivacyRecordDetail = 4;
    static final int TRANSACTION_onPrivacyRecordFlagged = 5;
    static final int TRANSACTION_onPrivacyItem = 6;
    static final int TRANSACTION_onItemFound = 7;
    static final int TRANSACTION_onItemUpdated = 8;
    static final int TRANSACTION_onItemRemoved = 9;
    static final int TRANSACTION_onFinished = 10;

    public Stub()
    {
      attachInterface(this, "com.alterel.sdk.IPrivacyDataCallback");
    }

    /**
     * A null binder gives null. An in-process Stub is returned directly, and any other binder is
     * wrapped in a PrivacyDataCallbackProxy.
     */
    public static IPrivacyDataCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface("com.alterel.sdk.IPrivacyDataCallback");
      if ((local != null) && ((local instanceof IPrivacyDataCallback)))
        return (IPrivacyDataCallback)local;
      return new PrivacyDataCallbackProxy(binder);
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
        reply.writeString("com.alterel.sdk.IPrivacyDataCallback");
        return true;
      case TRANSACTION_onProgress:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onProgress(data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_shouldIgnore:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        // This answer is the only value the interface sends back, encoded as 1 or 0 after the
        // no-exception header.
        boolean ignore = shouldIgnore(data.readString(), data.readInt());
        reply.writeNoException();
        reply.writeInt(ignore ? 1 : 0);
        return true;
      case TRANSACTION_onPrivacyRecord:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onPrivacyRecord(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onPrivacyRecordDetail:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onPrivacyRecordDetail(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onPrivacyRecordFlagged:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        // The fourth value is decoded as nonzero-is-true before the final string is read, keeping
        // the read order equal to the write order.
        onPrivacyRecordFlagged(data.readInt(), data.readString(), data.readString(), data.readInt() != 0, data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onPrivacyItem:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        // Seven values are read in declared order: an int, two strings, two ints, then two
        // strings. The sender must write them in exactly that sequence, or every later field is
        // misread.
        onPrivacyItem(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onItemFound:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onItemFound(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      case TRANSACTION_onItemUpdated:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onItemUpdated(data.readInt(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_onItemRemoved:
        data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
        onItemRemoved(data.readInt(), data.readString(), data.readInt());
        reply.writeNoException();
        return true;
      // This label has no body, so it drops out of the switch into the statements below; all other
      // cases return first.
      case TRANSACTION_onFinished:
      }
      // only case 10 reaches this point
      data.enforceInterface("com.alterel.sdk.IPrivacyDataCallback");
      onFinished();
      reply.writeNoException();
      return true;
    }
  }
}
