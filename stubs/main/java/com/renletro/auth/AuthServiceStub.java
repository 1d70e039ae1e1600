package com.renletro.auth;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Stand-in for the SR auth app's service binding (vendor code, not to be had here): a proxy that
 * asks the bound service for its auth info (the first call) and reads the map it answers.
 */
public class AuthServiceStub {
	private static final String DESCRIPTOR = "com.renletro.auth.AuthService";

	public static AuthService asInterface(final IBinder binder) {
		if (binder == null) return null;
		return new AuthService() {
			@Override
			public Map getAuthInfo() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					binder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
					reply.readException();
					return reply.readHashMap(AuthServiceStub.class.getClassLoader());
				} finally {
					data.recycle();
					reply.recycle();
				}
			}
		};
	}
}
