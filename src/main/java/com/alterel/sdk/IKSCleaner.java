/*
 * Declares the methods a remote service offers over Android binder, together with the receiving
 * Stub that turns incoming transactions into calls on those methods. A service subclasses Stub and
 * implements the abstract methods. Callers turn an IBinder into an IKSCleaner with
 * Stub.asInterface. onTransact checks the interface token, reads each argument from the data
 * parcel in declared order, calls the implementation, then writes a no-exception header and any
 * result to the reply. Every callback argument arrives as a binder and is rebuilt here through the
 * Stub.asInterface of its own callback type.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Each method declares RemoteException because a call that crosses into another process can fail
 * in transport.
 */
public abstract interface IKSCleaner extends IInterface
{
  public abstract int getVersion()
    throws RemoteException;

  public abstract void addEntry(String name, String value)
    throws RemoteException;

  public abstract void startCacheScan(int mode, ICacheCallback callback)
    throws RemoteException;

  public abstract void registerCacheCallback(ICacheCallback callback)
    throws RemoteException;

  public abstract void registerSystemCacheCallback(ISystemCacheCallback callback)
    throws RemoteException;

  public abstract void startResidualScan(int mode, IResidualCallback callback)
    throws RemoteException;

  public abstract void registerAdDirCallback(IAdDirCallback callback)
    throws RemoteException;

  public abstract void registerPrivacyDataCallback(IPrivacyDataCallback callback)
    throws RemoteException;

  public abstract void registerBrowserPrivacyCallback(IBrowserPrivacyCallback callback)
    throws RemoteException;

  public abstract void registerHistoryPrivacyCallback(IHistoryPrivacyCallback callback)
    throws RemoteException;

  public abstract void registerAppPrivacyCallback(IAppPrivacyCallback callback)
    throws RemoteException;

  public abstract void registerSmsPrivacyCallback(ISMSPrivacyCallback callback)
    throws RemoteException;

  public abstract void registerCallPrivacyCallback(ICallPrivacyCallback callback)
    throws RemoteException;

  public abstract long getSize(String path)
    throws RemoteException;

  public abstract String[] listFilesIn(String path)
    throws RemoteException;

  public abstract String[] listPackageDirs(String packageName)
    throws RemoteException;

  public abstract boolean isReady()
    throws RemoteException;

  public abstract void setEnabled(boolean enabled)
    throws RemoteException;

  public abstract String getVersionName()
    throws RemoteException;

  public abstract void registerCmSdkUpdateCallback(ICmSdkUpdateCallback callback)
    throws RemoteException;

  public abstract void cancel()
    throws RemoteException;

  public abstract void setBackgroundEnabled(boolean enabled)
    throws RemoteException;

  public abstract boolean isRunning()
    throws RemoteException;

  /**
   * The list is untyped here, but Stub rebuilds it with createStringArrayList, so on the receiving
   * side its elements arrive as strings.
   */
  public abstract void queryInfo(List items, IQueryInfoCallback callback)
    throws RemoteException;

  public abstract void registerSysFixedFileCallback(ISysFixedFileCallback callback)
    throws RemoteException;

  public abstract void reset()
    throws RemoteException;

  public abstract boolean isSupported()
    throws RemoteException;

  /**
   * The constructor registers this instance under the descriptor, so asInterface called in the
   * same process finds it and skips parceling altogether.
   */
  public static abstract class Stub extends Binder
    implements IKSCleaner
  {
    /**
     * This is the interface token that each enforceInterface call checks and that
     * INTERFACE_TRANSACTION returns. The same text is written as a literal at each use, so a
     * rename must change every copy and the sending side together.
     */
    private static final String DESCRIPTOR = "com.alterel.sdk.IKSCleaner";
    /**
     * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and follow declaration order.
     * The sender must use the same number for each method, so renumbering one code misroutes every
     * call that relies on it.
     */
    static final int TRANSACTION_getVersion = 1;
    static final int TRANSACTION_addEntry = 2;
    static final int TRANSACTION_startCacheScan = 3;
    static final int TRANSACTION_registerCacheCallback = 4;
    static final int TRANSACTION_registerSystemCacheCallback = 5;
    static final int TRANSACTION_startResidualScan = 6;
    static final int TRANSACTION_registerAdDirCallback = 7;
    static final int TRANSACTION_registerPrivacyDataCallback = 8;
    static final int TRANSACTION_registerBrowserPrivacyCallback = 9;
    static final int TRANSACTION_registerHistoryPrivacyCallback = 10;
    static final int TRANSACTION_registerAppPrivacyCallback = 11;
    static final int TRANSACTION_registerSmsPrivacyCallback = 12;
    static final int TRANSACTION_registerCallPrivacyCallback = 13;
    static final int TRANSACTION_getSize = 14;
    static final int TRANSACTION_listFilesIn = 15;
    static final int TRANSACTION_listPackageDirs = 16;
    static final int TRANSACTION_isReady = 17;
    static final int TRANSACTION_setEnabled = 18;
    static final int TRANSACTION_getVersionName = 19;
    static final int TRANSACTION_registerCmSdkUpdateCallback = 20;
    static final int TRANSACTION_cancel = 21;
    static final int TRANSACTION_setBackgroundEnabled = 22;
    static final int TRANSACTION_isRunning = 23;
    static final int TRANSACTION_queryInfo = 24;
    static final int TRANSACTION_registerSysFixedFileCallback = 25;
    static final int TRANSACTION_reset = 26;
    static final int TRANSACTION_isSupported = 27;

    public Stub()
    {
      attachInterface(this, "com.alterel.sdk.IKSCleaner");
    }

    /**
     * Returns null for a null binder. If the binder lives in this process, queryLocalInterface
     * yields the Stub attached in the constructor and it is returned as is, so calls become plain
     * method calls. Any other binder is wrapped in a new KSCleanerProxy.
     */
    public static IKSCleaner asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface local = binder.queryLocalInterface("com.alterel.sdk.IKSCleaner");
      if ((local != null) && ((local instanceof IKSCleaner)))
        return (IKSCleaner)local;
      return new KSCleanerProxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    /**
     * Returning true tells the binder framework the code was handled. The default label sits first
     * but still matches only codes not listed below, and passes them to Binder.onTransact.
     */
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
        reply.writeString("com.alterel.sdk.IKSCleaner");
        return true;
      case TRANSACTION_getVersion:
        // enforceInterface throws SecurityException when the token at the head of the parcel is
        // not this descriptor, so a transaction meant for another interface never reaches the
        // implementation.
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        int version = getVersion();
        // The no-exception header must come before the result, because the reader checks it before
        // reading any value.
        reply.writeNoException();
        reply.writeInt(version);
        return true;
      case TRANSACTION_addEntry:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        // Java evaluates arguments left to right, so the first string read becomes name and the
        // second becomes value. Swapping the parameters would silently swap the data.
        addEntry(data.readString(), data.readString());
        reply.writeNoException();
        return true;
      case TRANSACTION_startCacheScan:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        // readStrongBinder gives null when the sender wrote no binder, and asInterface then
        // returns null, so the implementation receives a null callback rather than an exception.
        startCacheScan(data.readInt(), ICacheCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerCacheCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerCacheCallback(ICacheCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerSystemCacheCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerSystemCacheCallback(ISystemCacheCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_startResidualScan:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        startResidualScan(data.readInt(), IResidualCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerAdDirCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerAdDirCallback(IAdDirCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerPrivacyDataCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerPrivacyDataCallback(IPrivacyDataCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerBrowserPrivacyCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerBrowserPrivacyCallback(IBrowserPrivacyCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerHistoryPrivacyCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerHistoryPrivacyCallback(IHistoryPrivacyCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerAppPrivacyCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerAppPrivacyCallback(IAppPrivacyCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerSmsPrivacyCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerSmsPrivacyCallback(ISMSPrivacyCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerCallPrivacyCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerCallPrivacyCallback(ICallPrivacyCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_getSize:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        long size = getSize(data.readString());
        reply.writeNoException();
        reply.writeLong(size);
        return true;
      case TRANSACTION_listFilesIn:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        String[] files = listFilesIn(data.readString());
        reply.writeNoException();
        reply.writeStringArray(files);
        return true;
      case TRANSACTION_listPackageDirs:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        String[] dirs = listPackageDirs(data.readString());
        reply.writeNoException();
        reply.writeStringArray(dirs);
        return true;
      case TRANSACTION_isReady:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        boolean ready = isReady();
        reply.writeNoException();
        // Booleans cross the parcel as ints, 1 for true and 0 for false.
        reply.writeInt(ready ? 1 : 0);
        return true;
      case TRANSACTION_setEnabled:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        // Any nonzero int counts as true, so a sender writing 2 still enables; only 0 disables.
        setEnabled(data.readInt() != 0);
        reply.writeNoException();
        return true;
      case TRANSACTION_getVersionName:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        String versionName = getVersionName();
        reply.writeNoException();
        reply.writeString(versionName);
        return true;
      case TRANSACTION_registerCmSdkUpdateCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerCmSdkUpdateCallback(ICmSdkUpdateCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_cancel:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        cancel();
        reply.writeNoException();
        return true;
      case TRANSACTION_setBackgroundEnabled:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        // This is the same nonzero-is-true decoding as setEnabled, written out as a flag that an
        // if sets.
        boolean enabled = false;
        if (data.readInt() != 0)
          enabled = true;
        setBackgroundEnabled(enabled);
        reply.writeNoException();
        return true;
      case TRANSACTION_isRunning:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        boolean running = isRunning();
        reply.writeNoException();
        reply.writeInt(running ? 1 : 0);
        return true;
      case TRANSACTION_queryInfo:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        // createStringArrayList returns a new list, or null when the sender wrote a null list. It
        // is read before the callback binder because that is the order the arguments were written.
        queryInfo(data.createStringArrayList(), IQueryInfoCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_registerSysFixedFileCallback:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        registerSysFixedFileCallback(ISysFixedFileCallback.Stub.asInterface(data.readStrongBinder()));
        reply.writeNoException();
        return true;
      case TRANSACTION_reset:
        data.enforceInterface("com.alterel.sdk.IKSCleaner");
        reset();
        reply.writeNoException();
        return true;
      // This label has no body of its own, so control leaves the switch and runs the statements
      // after it; every other case returns before that point.
      case TRANSACTION_isSupported:
      }
      // only case 27 reaches this point
      data.enforceInterface("com.alterel.sdk.IKSCleaner");
      boolean supported = isSupported();
      reply.writeNoException();
      reply.writeInt(supported ? 1 : 0);
      return true;
    }
  }
}
