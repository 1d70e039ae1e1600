package standin;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Host glue for the stand-in Bluetooth devices under Robolectric: the devices a run puts in
 * reach (by address, with a name and a signal strength), a socket per connection that reaches
 * the device at its address, and discovery that announces the devices in reach. Tests and runs
 * use it through @Config(shadows = {StandInBluetooth.Adapter.class, StandInBluetooth.Device.class,
 * StandInBluetooth.Socket.class, StandInBluetooth.Sleep.class}).
 */
public class StandInBluetooth {
	private static final Map<String, Entry> DEVICES = new LinkedHashMap<>();

	private static final class Entry {
		final String name;
		final short rssi;
		final StandInDevice device;

		Entry(String name, short rssi, StandInDevice device) {
			this.name = name;
			this.rssi = rssi;
			this.device = device;
		}
	}

	public static synchronized void put(String address, String name, int rssi, StandInDevice device) {
		DEVICES.put(address, new Entry(name, (short) rssi, device));
		BluetoothDevice remote = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		((ShadowBluetoothDevice) Shadow.extract(remote)).setName(name);
	}

	/** Takes the device out of reach: new connections to it fail. */
	public static synchronized void remove(String address) {
		DEVICES.remove(address);
	}

	public static synchronized void clear() {
		DEVICES.clear();
	}

	private static synchronized Entry find(String address) {
		return DEVICES.get(address);
	}

	@Implements(BluetoothAdapter.class)
	public static class Adapter extends ShadowBluetoothAdapter {
		@RealObject BluetoothAdapter realAdapter;

		/**
		 * Announces each device in reach (ACTION_FOUND), then the end of discovery, one after
		 * the other on the main thread, each only while discovery still runs.
		 */
		@Implementation
		protected boolean startDiscovery() {
			if (!super.startDiscovery()) return false;
			synchronized (StandInBluetooth.class) {
				announce(new java.util.ArrayList<>(DEVICES.entrySet()), 0);
			}
			return true;
		}

		private void announce(java.util.List<Map.Entry<String, Entry>> found, int next) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (!realAdapter.isDiscovering()) return;
				if (next == found.size()) {
					realAdapter.cancelDiscovery();
					RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
					return;
				}
				Map.Entry<String, Entry> e = found.get(next);
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
						.putExtra(BluetoothDevice.EXTRA_DEVICE, realAdapter.getRemoteDevice(e.getKey()))
						.putExtra(BluetoothDevice.EXTRA_NAME, e.getValue().name)
						.putExtra(BluetoothDevice.EXTRA_RSSI, e.getValue().rssi));
				announce(found, next + 1);
			});
		}
	}

	@Implements(BluetoothDevice.class)
	public static class Device extends ShadowBluetoothDevice {
		@RealObject BluetoothDevice realDevice;

		@Implementation
		protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
			return ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
					ReflectionHelpers.ClassParameter.from(BluetoothDevice.class, realDevice));
		}

		@Implementation
		protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
			// Gives the same socket as the secure call, unlike Android, where the insecure socket
			// skips authentication and encryption.
			return createRfcommSocketToServiceRecord(uuid);
		}
	}

	@Implements(BluetoothSocket.class)
	public static class Socket extends ShadowBluetoothSocket {
		@RealObject BluetoothSocket realSocket;

		/** Reaches the device at the socket's address, if it is in reach. */
		@Implementation
		protected void connect() throws IOException {
			Entry entry = find(realSocket.getRemoteDevice().getAddress());
			if (entry == null) {
				throw new IOException("read failed, socket might closed or timeout");
			}
			super.connect();
			final InputStream fromApp = getOutputStreamSink();
			final OutputStream toApp = getInputStreamFeeder();
			Thread t = new Thread(() -> {
				try {
					entry.device.serve(fromApp, toApp);
				} catch (IOException e) {
					// the app closed the connection
				}
			}, "stand-in " + entry.name);
			t.setDaemon(true);
			t.start();
		}
	}

	/**
	 * SystemClock.sleep waits for real as well, so that a reader's reply, which takes real time,
	 * can arrive within the app's timeouts (Robolectric's clock would otherwise let them pass at
	 * once).
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class Sleep extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long millis) {
			try {
				// An interrupt cuts the real wait short here. Android's SystemClock.sleep instead
				// keeps waiting the full time and only sets the interrupt flag again afterwards.
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			ShadowPausedSystemClock.sleep(millis);
		}
	}
}
