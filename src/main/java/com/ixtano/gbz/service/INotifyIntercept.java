/*
 * Binder IPC contract for controlling notification interception from another process: a UID list,
 * an on/off switch, a watcher callback and per-package cancellation. Stub is the service side: a
 * subclass implements the seven methods, and onTransact unpacks each incoming transaction code and
 * calls them. Proxy is the client side: each method writes the interface token and arguments into
 * a Parcel, transacts, then reads the exception status and any result. asInterface picks the local
 * object inside one process and a Proxy across processes. Both sides must use the same codes and
 * write and read arguments in the same order.
 */
package com.ixtano.gbz.service;

import android.os.IBinder;
import android.os.RemoteException;

/**
 * @text 定义一个通知拦截的接口（AIDL文件）
 */
public interface INotifyIntercept extends android.os.IInterface{
	// 设置拦截或者非拦截的应用程序UID
	public void setInterceptUids(int[] uids) throws RemoteException;
	
	// 获取所有拦截或者非拦截的UID
	public int[] getInterceptUids() throws RemoteException;
	
	public void enableIntercept(boolean enable) throws RemoteException;
	
	public boolean getInterceptState() throws RemoteException;
	
	public void setINotifyWatch(INotifyWatch watch)throws RemoteException;
	
	public void cancelNotification(String pkg, int id) throws RemoteException;
	
	public void cancelAllNotifications(String pkg) throws RemoteException;
	
	/**
	 * Abstract base for the service object; a subclass supplies the seven methods and is returned
	 * from the bound service as its IBinder.
	 */
	public static abstract class Stub extends android.os.Binder implements com.ixtano.gbz.service.INotifyIntercept{
		@SuppressWarnings("hiding")
		private static final java.lang.String DESCRIPTOR = "com.ixtano.gbz.service.INotifyIntercept";
		/**
		 * Codes count up from FIRST_CALL_TRANSACTION; a peer built with different numbers would
		 * run the wrong method.
		 */
		static final int TRANSACTION_setInterceptUids = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_getInterceptUids = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_enableIntercept = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_getInterceptState = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_setINotifyWatch = (IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_cancelNotification = (IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_cancelAllNotifications = (IBinder.FIRST_CALL_TRANSACTION + 6);
		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
			// can return it directly.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * This method will try to query an implementation of the
		 * INotifyIntercept interface.
		 *
		 * @param obj
		 *            the binder service, which is exported by server
		 * @return If obj can offer an implementation of INotifyIntercept,
		 *         return it; Otherwise, return a proxy connected to obj
		 */
		public static com.ixtano.gbz.service.INotifyIntercept asInterface(
				android.os.IBinder obj) {
			// A null binder gives null, so callers must check the result.
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			// Inside the same process the real object is returned and calls skip parceling.
			if (((iin != null) && (iin instanceof com.ixtano.gbz.service.INotifyIntercept))) {
				return ((com.ixtano.gbz.service.INotifyIntercept) iin);
			}
			// Any other binder is wrapped so that each call becomes a transaction.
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
				// The descriptor query is answered without enforceInterface, since the caller is
				// asking which interface this is.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setInterceptUids: {
					// enforceInterface throws SecurityException when the token is not DESCRIPTOR,
					// so parcels meant for another interface are refused.
					data.enforceInterface(DESCRIPTOR);
					// A null array sent by the Proxy arrives as null, so the implementation must
					// handle that case.
					final int[] uids = data.createIntArray();
					setInterceptUids(uids);
					// The no-exception marker has to come before any result, because the Proxy's
					// readException consumes it first.
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getInterceptUids: {
					data.enforceInterface(DESCRIPTOR);
					final int[] _result = getInterceptUids();
					reply.writeNoException();
					reply.writeIntArray(_result);
					return true;
				}
				case TRANSACTION_enableIntercept: {
					data.enforceInterface(DESCRIPTOR);
					// Booleans travel as ints: 0 is false and any other value true, matching the 1
					// or 0 the Proxy writes.
					final boolean flag = (0 != data.readInt());
					enableIntercept(flag);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getInterceptState: {
					data.enforceInterface(DESCRIPTOR);
					final boolean isIntercept = getInterceptState();
					reply.writeNoException();
					reply.writeInt((isIntercept ? 1 : 0));
					return true;
				}
				case TRANSACTION_setINotifyWatch: {
					data.enforceInterface(DESCRIPTOR);
					// The binder is turned back into an INotifyWatch through that interface's
					// Stub, so a callback from the client can be called from here.
					final INotifyWatch watch = com.ixtano.gbz.service.INotifyWatch.Stub.asInterface(data.readStrongBinder());
					setINotifyWatch(watch);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_cancelNotification: {
					data.enforceInterface(DESCRIPTOR);
					// The package is read before the id, the same order the Proxy writes them.
					final String pkg = data.readString();
					final int id = data.readInt();
					cancelNotification(pkg, id);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_cancelAllNotifications: {
					data.enforceInterface(DESCRIPTOR);
					final String pkg = data.readString();
					cancelAllNotifications(pkg);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not listed here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * Client-side implementation of INotifyIntercept that forwards calls to the remote binder.
		 */
		private static class Proxy implements com.ixtano.gbz.service.INotifyIntercept {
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
			 * according to interface INotifyIntercept 
			 */
			public void setInterceptUids(int[] uids) throws android.os.RemoteException {
				// Both parcels come from the shared pool, and the finally block returns them even
				// when transact throws.
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeIntArray(uids);
					// Flags of 0 make this a two-way call that waits for the reply.
					remote.transact(Stub.TRANSACTION_setInterceptUids, data, reply, 0);
					// Throws again on this side any exception the Stub wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * according to interface INotifyIntercept 
			 */
			public int[] getInterceptUids() throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				int[] _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getInterceptUids, data, reply, 0);
					reply.readException();
					// The array is read only after the exception check; if that check throws, no
					// result is returned.
					_result = reply.createIntArray();
				} finally {
					reply.recycle();
					data.recycle();
				}
				return _result;
			}
			
			/**
			 * according to interface INotifyIntercept 
			 */
			public void enableIntercept(boolean enable) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt((enable ? 1 : 0));
					remote.transact(Stub.TRANSACTION_enableIntercept, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * according to interface INotifyIntercept 
			 */
			public boolean getInterceptState() throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				boolean isIntercept;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(Stub.TRANSACTION_getInterceptState, data, reply, 0);
					reply.readException();
					// A reply of 0 means false and any other value means true.
					isIntercept = (0 != reply.readInt());
				} finally {
					reply.recycle();
					data.recycle();
				}
				return isIntercept;
			}

			/**
			 * according to interface INotifyIntercept 
			 */
			public void setINotifyWatch(INotifyWatch watch) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// A null watch is sent as a null binder.
					data.writeStrongBinder((watch != null ? watch.asBinder() : null));
					remote.transact(Stub.TRANSACTION_setINotifyWatch, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
			/**
			 * according to interface INotifyIntercept 
			 */
			public void cancelNotification(String pkg, int id) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// The order here, package then id, must match how the Stub reads them.
					data.writeString(pkg);
					data.writeInt(id);
					remote.transact(Stub.TRANSACTION_cancelNotification, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * according to interface INotifyIntercept 
			 */
			public void cancelAllNotifications(String pkg) throws android.os.RemoteException {
				android.os.Parcel data = android.os.Parcel.obtain();
				android.os.Parcel reply = android.os.Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(pkg);
					remote.transact(Stub.TRANSACTION_cancelAllNotifications, data, reply, 0);
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
			
		}
		
	}
}
