/*
 * Defines a four-method callback that can cross process boundaries, together with Stub, the
 * abstract receiving side that a subclass completes. A caller writes the interface token and
 * arguments into a Parcel under a numeric transaction code. Stub.onTransact checks the token,
 * reads the arguments back in the written order, calls the subclass's method and writes a
 * no-exception header plus any result into the reply. asInterface turns an IBinder into this
 * interface: it gives back the Stub itself for an in-process binder and a
 * SysFixedFileCallbackProxy otherwise.
 */
package com.alterel.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISysFixedFileCallback extends IInterface {
    public void onProgress(int progress) throws RemoteException;

    public boolean onCheck(String name, int type) throws RemoteException;

    public void onFileFixed(String file_name, String path, long size) throws RemoteException;

    public void onFinished() throws RemoteException;

    public static abstract class Stub extends Binder implements ISysFixedFileCallback {
                private static final String DESCRIPTOR = "com.alterel.sdk.ISysFixedFileCallback";
                /**
                 * Codes 1 to 4 pick the method. A sender must use these same numbers, and any
                 * other code goes to Binder's default handling.
                 */
                static final int TRANSACTION_onCheck = 2;
                static final int TRANSACTION_onFileFixed = 3;
                static final int TRANSACTION_onFinished = 4;
                static final int TRANSACTION_onProgress = 1;

                public Stub() {
                    super();
                    // Registers this object under DESCRIPTOR so that queryLocalInterface on it
                    // returns the object itself, which lets asInterface skip the proxy in-process.
                    attachInterface(this, DESCRIPTOR);
                    return;
                }

                public static ISysFixedFileCallback asInterface(IBinder obj) {
                    ISysFixedFileCallback callback;
                    // A null binder yields null, not a proxy.
                    if (obj == null) {
                        callback = null;
                    }
                    else {
                        IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
                        if (localInterface != null && localInterface instanceof ISysFixedFileCallback) {
                            callback = ((ISysFixedFileCallback) localInterface);
                        }
                        else {
                            callback = new SysFixedFileCallbackProxy(obj);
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
                                data.enforceInterface(DESCRIPTOR);
                                this.onProgress(data.readInt());
                                reply.writeNoException();
                                break;
                            }
                        case TRANSACTION_onCheck:
                             {
                                data.enforceInterface(DESCRIPTOR);
                                // Java evaluates arguments left to right, so the name string is
                                // read before the int type, matching the order a sender writes
                                // them.
                                boolean result = this.onCheck(data.readString(), data.readInt());
                                reply.writeNoException();
                                // true is sent as 1 and false as 0. Callers read any nonzero int as
                                // true.
                                reply.writeInt(result ? 1 : 0);
                                break;
                            }
                        case TRANSACTION_onFileFixed:
                             {
                                data.enforceInterface(DESCRIPTOR);
                                // Again left to right: file_name, then path, then size as a long.
                                // Swapping the two readString calls would silently swap the file
                                // name and path values.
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
                                reply.writeString(DESCRIPTOR);
                                break;
                            }
                        default:
                            // Binder's own handling covers any other code and returns false for
                            // one it does not know, which becomes the result here.
                            handled = super.onTransact(code, data, reply, flags);
                            break;
                    }

                    return handled;
                }
            }
}
