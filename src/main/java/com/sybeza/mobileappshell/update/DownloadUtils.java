/*
 * Starts and binds DownloadService for a caller and keeps the bound service in a static field that
 * every caller shares. addTask sends work straight to the service when it is bound and otherwise
 * queues it, and the connection callback drains that queue on connect. Callers keep the returned
 * token and hand it to unbindFromService when done.
 */
package com.sybeza.mobileappshell.update;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

/**
 * The link to DownloadService: a screen binds while it shows and hands tasks over; tasks given
 * before the service is connected wait for it.
 */
public class DownloadUtils {
	private static DownloadService sService;
	private static final List<DownloadTask> pending = new ArrayList<>();

	/** What a screen keeps to unbind. */
	public static class ServiceToken {
		final Context context;
		final ServiceConnection connection;

		ServiceToken(Context context, ServiceConnection connection) {
			this.context = context;
			this.connection = connection;
		}
	}

	public static ServiceToken bindToService(Context context) {
		ServiceConnection connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				sService = ((DownloadService.DownloadServiceBinder) binder).getService();
				// Tasks queued before the connection are handed over in the order they were added.
				for (DownloadTask t : pending) sService.addTask(t);
				pending.clear();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// After a disconnect new tasks queue again until a later bind connects.
				sService = null;
			}
		};
		Intent intent = new Intent(context, DownloadService.class);
		// Starting the service before binding keeps it running after the last screen unbinds.
		context.startService(intent);
		// Returns null when binding fails; unbindFromService accepts that null and does nothing.
		return context.bindService(intent, connection, Context.BIND_AUTO_CREATE) ? new ServiceToken(context, connection) : null;
	}

	public static void unbindFromService(ServiceToken token) {
		if (token == null) return;
		token.context.unbindService(token.connection);
	}

	public static boolean addTask(DownloadTask task) {
		// Queued tasks wait until a screen binds and the service connects.
		if (sService == null) return pending.add(task);
		return sService.addTask(task);
	}
}
