// Stand-in for the Bluetooth LE tag: plays the device's side on Robolectric's Bluetooth shadows, so
// that the app's BluetoothLeService and BlueToothUtil run their real chain against it.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class TagStandIn {

	/** The name prefix BlueToothUtil.onLeScan looks for; the tag advertises exactly this name. */
	private static final String NAME = "Q-Finder";
	public static final String ADDRESS = "C4:7F:51:15:23:01";
	private static final String OTHER_NAME = "LE-Band";
	private static final String OTHER_ADDRESS = "5C:F3:70:00:00:02";

	private final Context context;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final BluetoothDevice other;
	private final List<BluetoothGattService> services = new ArrayList<>();
	private final BluetoothGattCharacteristic immediateAlert;
	private final BluetoothGattCharacteristic linkLoss;
	private final BluetoothGattCharacteristic button;
	private final BluetoothGattDescriptor buttonConfig;
	private final List<Integer> alertLevels = new ArrayList<>();
	private final List<Integer> linkLossLevels = new ArrayList<>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/** The app's newest connection to the tag, and the app's own callback on it. */
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private boolean inRange = true;
	private int rssi = -60;

	/** Puts the tag (not yet paired, in range) and one other LE device near the phone. */
	public static TagStandIn install(Context context) {
		return new TagStandIn(context);
	}

	private TagStandIn(Context context) {
		this.context = context;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		// the phone pairs the tag when the app asks to bond (createBond)
		shadowOf(device).setCreatedBond(true);
		other = adapter.getRemoteDevice(OTHER_ADDRESS);
		shadowOf(other).setName(OTHER_NAME);
		shadowOf(other).setType(BluetoothDevice.DEVICE_TYPE_LE);

		immediateAlert = characteristic("00001802-0000-1000-8000-00805f9b34fb", "00002a06-0000-1000-8000-00805f9b34fb",
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE);
		linkLoss = characteristic("00001803-0000-1000-8000-00805f9b34fb", "00002A06-0000-1000-8000-00805f9b34fb",
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		button = characteristic("00001523-1212-EFDE-1523-785FEABCD123", "00001524-1212-EFDE-1523-785FEABCD123",
				BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		buttonConfig = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
		buttonConfig.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		button.addDescriptor(buttonConfig);

		shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);
	}

	private BluetoothGattCharacteristic characteristic(String service, String uuid, int properties, int permissions) {
		BluetoothGattService s = new BluetoothGattService(UUID.fromString(service),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, permissions);
		s.addCharacteristic(c);
		services.add(s);
		return c;
	}

	/**
	 * The app called connectGatt on the tag: its services become discoverable on that link, and
	 * the tag, if in range, answers "connected" from the main looper (idle it to deliver).
	 */
	private void onConnectGatt(BluetoothGatt newGatt) {
		gatt = newGatt;
		app = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(new Relay(app));
		for (BluetoothGattService service : services) {
			shadowOf(newGatt).addDiscoverableService(service);
		}
		shadowOf(newGatt).allowCharacteristicNotification(button);
		shadowOf(newGatt).setRssi(rssi);
		answer();
	}

	private void answer() {
		final BluetoothGatt pending = gatt;
		main.post(() -> {
			if (inRange && pending == gatt && !shadowOf(pending).isClosed() && !shadowOf(pending).isConnected()) {
				int bondState = device.getBondState();
				shadowOf(pending).notifyConnection(ADDRESS);
				if (bondState != device.getBondState()) {
					bonded();
				}
			}
		});
	}

	/** The app paired the tag while it connected: the phone broadcasts the bond states, NONE to BONDING to BONDED. */
	private void bonded() {
		for (int state = BluetoothDevice.BOND_BONDING; state <= BluetoothDevice.BOND_BONDED; state++) {
			context.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
					.putExtra(BluetoothDevice.EXTRA_DEVICE, device)
					.putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, state - 1)
					.putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
		}
	}

	/** Comes (back) in range: shows up, with the other device, to every running LE scan, and answers a pending connectGatt. */
	public void advertise() {
		inRange = true;
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(other, rssi - 10, new byte[0]);
			callback.onLeScan(device, rssi, new byte[0]);
		}
		if (gatt != null) {
			answer();
		}
	}

	/** Goes out of range: the live link drops (disconnected) and connections are not answered until advertise(). */
	public void dropLink() {
		inRange = false;
		if (connected()) {
			shadowOf(gatt).notifyDisconnection(ADDRESS);
		}
	}

	/** Presses the tag's button: notifies value (1 to 5) from 00001524 if the app enabled notifications on a live link; returns whether it was sent. */
	public boolean press(int value) {
		if (!connected() || !Arrays.equals(buttonConfig.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
			return false;
		}
		byte[] bytes = { (byte) value };
		button.setValue(bytes);
		app.onCharacteristicChanged(gatt, button, bytes);
		return true;
	}

	/** Sets the signal strength the tag is seen with: it answers each readRemoteRssi (and scan) with it. */
	public void rssi(int value) {
		rssi = value;
		if (gatt != null) {
			shadowOf(gatt).setRssi(value);
		}
	}

	/** Immediate Alert levels (0x2A06 of 0x1802) the app wrote to the tag, in order. */
	public List<Integer> alertLevels() {
		return Collections.unmodifiableList(new ArrayList<>(alertLevels));
	}

	/** Link Loss alert levels (0x2A06 of 0x1803) the app wrote to the tag, in order. */
	public List<Integer> linkLossLevels() {
		return Collections.unmodifiableList(new ArrayList<>(linkLossLevels));
	}

	/** Whether the app holds a live link to the tag. */
	public boolean connected() {
		return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
	}

	/** The tag as the phone sees it. */
	public BluetoothDevice device() {
		return device;
	}

	/**
	 * Sits in front of the app's callback on the tag's link, so the tag sees what the app wrote to
	 * it. Robolectric itself answers each write, discovery and readRemoteRssi through it; it
	 * forwards the callbacks the app's BluetoothLeService listens to.
	 */
	private class Relay extends BluetoothGattCallback {
		private final BluetoothGattCallback app;

		Relay(BluetoothGattCallback app) {
			this.app = app;
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS && (c == immediateAlert || c == linkLoss)) {
				(c == immediateAlert ? alertLevels : linkLossLevels)
						.add(c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0));
			}
			app.onCharacteristicWrite(g, c, status);
		}

		@Override public void onConnectionStateChange(BluetoothGatt g, int status, int state) { app.onConnectionStateChange(g, status, state); }
		@Override public void onServicesDiscovered(BluetoothGatt g, int status) { app.onServicesDiscovered(g, status); }
		@Override public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) { app.onDescriptorWrite(g, d, status); }
		@Override public void onReadRemoteRssi(BluetoothGatt g, int value, int status) { app.onReadRemoteRssi(g, value, status); }
	}
}
