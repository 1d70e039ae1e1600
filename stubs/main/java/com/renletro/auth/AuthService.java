package com.renletro.auth;

import android.os.RemoteException;

import java.util.Map;

/** Stand-in for the SR auth app's service interface (vendor code, not to be had here). */
public interface AuthService {
	Map getAuthInfo() throws RemoteException;
}
