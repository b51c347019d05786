package com.ixtano.gbz.service;

import android.os.IBinder;
import android.os.RemoteException;

import com.ixtano.gbz.data.NotifyInfoItemParcel;

/**
 * @text 通知监听的回调接口（AIDL文件）。The app hands it to the system-side INotifyIntercept
 *       (setINotifyWatch), which calls it once for every notification an app posts.
 */
public interface INotifyWatch extends android.os.IInterface{
	// 有应用发出通知时回调, info 中的 intercepted 为 1 表示该通知已被拦截
	public void onNotify(NotifyInfoItemParcel info) throws RemoteException;

	/**
	 * Server side of the binder interface, living in the app. The transaction code and the order
	 * of values in the parcel must match Proxy exactly, since both sides read and write
	 * positionally.
	 */
	public static abstract class Stub extends android.os.Binder implements com.ixtano.gbz.service.INotifyWatch{
		@SuppressWarnings("hiding")
		private static final java.lang.String DESCRIPTOR = "com.ixtano.gbz.service.INotifyWatch";
		/**
		 * Codes are assigned by position from FIRST_CALL_TRANSACTION.
		 */
		static final int TRANSACTION_onNotify = (IBinder.FIRST_CALL_TRANSACTION + 0);
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// attachInterface lets queryLocalInterface return this object in-process, so
			// asInterface can skip the proxy.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * This method will try to query an implementation of the
		 * INotifyWatch interface.
		 *
		 * @param obj
		 *            the binder of the watch, as the system side received it
		 * @return If obj can offer an implementation of INotifyWatch,
		 *         return it; Otherwise, return a proxy connected to obj
		 */
		public static com.ixtano.gbz.service.INotifyWatch asInterface(
				android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof com.ixtano.gbz.service.INotifyWatch))) {
				return ((com.ixtano.gbz.service.INotifyWatch) iin);
			}
			return new Stub.Proxy(obj);
		}

		/**
		 * The local stub is its own binder.
		 */
		public android.os.IBinder asBinder() {
			return this;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
						throws android.os.RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_onNotify: {
					data.enforceInterface(DESCRIPTOR);
					// A leading 0 marks a null parcelable, 1 a present one.
					final NotifyInfoItemParcel info;
					if (0 != data.readInt()) {
						info = NotifyInfoItemParcel.CREATOR.createFromParcel(data);
					} else {
						info = null;
					}
					onNotify(info);
					// The call is one-way: there is no reply to write.
					return true;
				}
			}
			// Unknown codes fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Client-side implementation of INotifyWatch, used by the system side to call the app.
		 */
		private static class Proxy implements com.ixtano.gbz.service.INotifyWatch {
			private android.os.IBinder remote;
			Proxy(android.os.IBinder remote) {
				this.remote = remote;
			}

			public android.os.IBinder asBinder() {
				return remote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * according to interface INotifyWatch
			 */
			public void onNotify(NotifyInfoItemParcel info) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					if (info != null) {
						data.writeInt(1);
						info.writeToParcel(data, 0);
					} else {
						data.writeInt(0);
					}
					// FLAG_ONEWAY: the system side posts notifications and must not wait on the
					// app, which logs the notification to its database meanwhile.
					remote.transact(Stub.TRANSACTION_onNotify, data, null, android.os.IBinder.FLAG_ONEWAY);
				} finally {
					data.recycle();
				}
			}

		}

	}
}
