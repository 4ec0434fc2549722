/*
 * Declares a cross-process callback with four methods and its receiving Stub. The Stub's
 * onTransact decodes each incoming transaction and invokes the abstract method a subclass
 * supplies. Every request carries the interface token first and the arguments after it. The Stub
 * verifies the token, reads arguments in sender order, runs the method and writes a no-exception
 * header, followed by a result where there is one. asInterface is how a caller gets an
 * ISystemCacheCallback from an IBinder: it returns an in-process Stub directly and otherwise wraps
 * the binder in SystemCacheCallbackProxy.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISystemCacheCallback extends IInterface {
    public void onProgress(int progress) throws RemoteException;

    /**
     * onCheck is the only method with a result; the Stub sends it back after the exception header.
     */
    public boolean onCheck(String name, int type) throws RemoteException;

    /**
     * size is read with readLong on the receiving side, so a sender must write a long here, not an
     * int.
     */
    public void onFileFixed(String file_name, String path, long size) throws RemoteException;

    public void onFinished() throws RemoteException;

    /**
     * Receiving side of ISystemCacheCallback. The dispatch matches ISysFixedFileCallback.Stub, but the
     * descriptor differs, so the two stubs never accept each other's parcels.
     */
    public static abstract class Stub extends Binder implements ISystemCacheCallback {
                private static final String DESCRIPTOR = "com.alterel.sdk.ISystemCacheCallback";
                /**
                 * Each code is matched by a case in onTransact; a sender must use the same number
                 * for the same method.
                 */
                static final int TRANSACTION_onCheck = 2;
                static final int TRANSACTION_onFileFixed = 3;
                static final int TRANSACTION_onFinished = 4;
                static final int TRANSACTION_onProgress = 1;

                public Stub() {
                    super();
                    attachInterface(this, DESCRIPTOR);
                    return;
                }

                public static ISystemCacheCallback asInterface(IBinder obj) {
                    ISystemCacheCallback callback;
                    if (obj == null) {
                        callback = null;
                    }
                    else {
                        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                        // A local object is used directly only if it implements
                        // ISystemCacheCallback. Any other result, including null from a remote
                        // binder, leads to a new proxy.
                        if (localInterface != null && localInterface instanceof ISystemCacheCallback) {
                            callback = ((ISystemCacheCallback) localInterface);
                        }
                        else {
                            callback = new SystemCacheCallbackProxy(obj);
                        }
                    }

                    return callback;
                }

                @Override
                public IBinder asBinder() {
                    return this;
                }

                @Override
                public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                    boolean handled = true;
                    switch (code) {
                        case TRANSACTION_onProgress:
                             {
                                // Rejects the parcel with a SecurityException when its token is
                                // not DESCRIPTOR, before any argument is read.
                                data.enforceInterface(DESCRIPTOR);
                                this.onProgress(data.readInt());
                                reply.writeNoException();
                                break;
                            }
                        case TRANSACTION_onCheck:
                             {
                                data.enforceInterface(DESCRIPTOR);
                                // Arguments are read left to right, name as a string and then type
                                // as an int, so the sender must write them in that order.
                                boolean result = this.onCheck(data.readString(), data.readInt());
                                reply.writeNoException();
                                // Sends 1 for true and 0 for false. The reading side treats any
                                // nonzero value as true.
                                reply.writeInt(result ? 1 : 0);
                                break;
                            }
                        case TRANSACTION_onFileFixed:
                             {
                                data.enforceInterface(DESCRIPTOR);
                                this.onFileFixed(data.readString(), data.readString(), data.readLong());
                                reply.writeNoException();
                                break;
                            }
                        case TRANSACTION_onFinished:
                             {
                                data.enforceInterface(DESCRIPTOR);
                                this.onFinished();
                                reply.writeNoException();
                                break;
                            }
                        // interface transaction: answer with the descriptor
                        case INTERFACE_TRANSACTION:
                             {
                                // This case neither checks a token nor writes an exception header;
                                // it only returns the descriptor string.
                                reply.writeString(DESCRIPTOR);
                                break;
                            }
                        default:
                            // Other codes are left to Binder's default onTransact, whose return
                            // value tells the caller whether the code was handled.
                            handled = super.onTransact(code, data, reply, flags);
                            break;
                    }

                    return handled;
                }
            }
}
