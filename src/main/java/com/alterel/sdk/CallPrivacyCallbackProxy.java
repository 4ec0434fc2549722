/*
 * Calls a remote ICallPrivacyCallback through Binder, one synchronous transaction per method. Each
 * method obtains two parcels, writes the interface token and its arguments, and transacts with the
 * Stub code for that method. It then lets readException rethrow a remote failure and recycles both
 * parcels, also in the catch block before rethrowing. Five of its methods transact, and hasEntry
 * alone reads a value back.
 */
package com.alterel.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class CallPrivacyCallbackProxy implements ICallPrivacyCallback {
		private IBinder mRemote;

		CallPrivacyCallbackProxy(IBinder remote) {
			super();
			this.mRemote = remote;
			return;
		}

		@Override
		public IBinder asBinder() {
			return this.mRemote;
		}

		public String getInterfaceDescriptor() {
			return "com.alterel.sdk.ICallPrivacyCallback";
		}

		@Override
		public void onProgress(int progress) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.alterel.sdk.ICallPrivacyCallback");
				data.writeInt(progress);
				this.mRemote.transact(Stub.TRANSACTION_onProgress, data, reply, 0);
				reply.readException();
			}
			catch(Throwable t) {
				reply.recycle();
				data.recycle();
				throw t;
			}

			reply.recycle();
			data.recycle();
			return;
		}

		@Override
		public boolean hasEntry(String full_name, int flags) throws RemoteException {
			boolean result = false;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.alterel.sdk.ICallPrivacyCallback");
				data.writeString(full_name);
				data.writeInt(flags);
				this.mRemote.transact(Stub.TRANSACTION_hasEntry, data, reply, 0);
				reply.readException();
				// The reply int is the boolean result: 0 is false, and nonzero, such as 1, is
				// true.
				if(reply.readInt() != 0) {
					result = true;
				}
			}
			catch(Throwable t) {
				reply.recycle();
				data.recycle();
				throw t;
			}

			reply.recycle();
			data.recycle();
			return result;
		}

		@Override
		public void onCallRecord(int flags, String number, String name, int type, String time, String date) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.alterel.sdk.ICallPrivacyCallback");
				// Wire order is flags, number, name, type, time, date: two ints placed among four
				// strings, which the receiver must read back in the same positions.
				data.writeInt(flags);
				data.writeString(number);
				data.writeString(name);
				data.writeInt(type);
				data.writeString(time);
				data.writeString(date);
				this.mRemote.transact(Stub.TRANSACTION_onCallRecord, data, reply, 0);
				reply.readException();
			}
			catch(Throwable t) {
				// Parcels are recycled before the throwable is rethrown, so a failed transaction
				// does not leak them from the pool.
				reply.recycle();
				data.recycle();
				throw t;
			}

			reply.recycle();
			data.recycle();
			return;
		}

		@Override
		public void onCallItem(int type, String icon_path, int op_count) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.alterel.sdk.ICallPrivacyCallback");
				// onCallItem sends type, icon_path and op_count in that order; op_count is an int,
				// not a string.
				data.writeInt(type);
				data.writeString(icon_path);
				data.writeInt(op_count);
				this.mRemote.transact(Stub.TRANSACTION_onCallItem, data, reply, 0);
				reply.readException();
			}
			catch(Throwable t) {
				reply.recycle();
				data.recycle();
				throw t;
			}

			reply.recycle();
			data.recycle();
			return;
		}

		@Override
		public void onFinished() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken("com.alterel.sdk.ICallPrivacyCallback");
				this.mRemote.transact(Stub.TRANSACTION_onFinished, data, reply, 0);
				reply.readException();
			}
			catch(Throwable t) {
				reply.recycle();
				data.recycle();
				throw t;
			}

			reply.recycle();
			data.recycle();
			return;
		}
	}
