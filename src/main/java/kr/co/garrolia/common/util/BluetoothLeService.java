/*
 * Keeps one Bluetooth LE link to a finder tag: it sets up the adapter, scans, connects over GATT,
 * bonds if needed, configures the tag and passes events to the BlueToothUtil singleton. A
 * connection runs as a callback chain: connectDevice opens GATT, and a connected event either
 * starts service discovery (bonded) or starts bonding, with bluetoothBondingReceiver resuming once
 * the bond completes. Discovery caches three characteristics and writes the link loss level. That
 * write's callback enables notifications on the vendor characteristic, and that descriptor's
 * callback reads RSSI and reports pairing. The shared state is bluetoothGatt, selectDeviceAddress
 * and the cached characteristics, and most client callbacks ignore a gatt that is no longer the
 * stored one. initBluetooth must come before scanning or connecting, and closeBluetooth undoes it.
 */
package kr.co.garrolia.common.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import cysania.com.activity.DeviceActivity;
import cysania.com.activity.MainActivity;
import cysania.com.activity.R;

public class BluetoothLeService extends Service {

	/**
	 * Used both for notify and startForeground, so the foreground notification replaces the posted
	 * one and stopForeground(true) removes it.
	 */
	private static final int NOTIFICATION_ID = 100;
	/**
	 * Request codes for the two PendingIntents; with FLAG_UPDATE_CURRENT, a later request with the
	 * same code and an equal intent updates the earlier one instead of adding another.
	 */
	private static final int OPEN_ACTIVITY_REQ = 0;
	private static final int DISCONNECT_REQ = 1;

	/**
	 * Vendor service; only its READ characteristic is cached and subscribed to during discovery.
	 */
	private static final UUID SMART_FINDER_SERVICE_UUID = UUID
			.fromString("00001523-1212-EFDE-1523-785FEABCD123");
	private static final UUID SMART_FINDER_CHARACTERISTIC_UUID_READ = UUID
			.fromString("00001524-1212-EFDE-1523-785FEABCD123");
	private static final UUID SMART_FINDER_CHARACTERISTIC_UUID_WRITE = UUID
			.fromString("00001525-1212-EFDE-1523-785FEABCD123");

	/**
	 * Standard 16-bit Bluetooth SIG UUIDs on the base UUID. The immediate alert characteristic and
	 * ALERT_LEVEL_CHARACTERISTIC_UUID differ only in letter case, and UUID.fromString parses hex
	 * case-insensitively, so both constants are equal.
	 */
	private static final UUID IMMEDIATE_ALERT_SERVICE_UUID = UUID
			.fromString("00001802-0000-1000-8000-00805f9b34fb");
	private static final UUID IMMEDIATE_ALERT_CHARACTERISTIC_UUID = UUID
			.fromString("00002a06-0000-1000-8000-00805f9b34fb");
	private static final UUID LINKLOSS_SERVICE_UUID = UUID
			.fromString("00001803-0000-1000-8000-00805f9b34fb");
	private static final UUID ALERT_LEVEL_CHARACTERISTIC_UUID = UUID
			.fromString("00002A06-0000-1000-8000-00805f9b34fb");

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Current client connection; callbacks compare their gatt to this field to drop events from a
	 * connection that has been replaced or closed.
	 */
	private BluetoothGatt bluetoothGatt;
	/**
	 * GATT server handle; released in close() and when the server reports a disconnected peer.
	 */
	private BluetoothGattServer bluetoothGattServer;

	/**
	 * Address of the tag being connected; set by connectDevice(Context, String), checked when a
	 * connection comes up, and reused by reconnectDevice and onServiceAdded.
	 */
	private String selectDeviceAddress;

	/**
	 * Filled in by onServicesDiscovered; the alert and beep methods write to it.
	 */
	private BluetoothGattCharacteristic mAlertCharacteristic;
	private BluetoothGattCharacteristic mLinklossCharacteristic;

	/**
	 * The vendor READ characteristic whose notifications are forwarded through
	 * onCharacteristicChanged.
	 */
	private BluetoothGattCharacteristic mCameraCharacteristic;

	private final IBinder mBinder = new LocalBinder();

	/**
	 * Stored by connectDevice(Context, String); the service itself is the Context passed to
	 * connectGatt.
	 */
	private Context context;

	/**
	 * True from the start of a connect attempt until the vendor notification descriptor is written
	 * successfully.
	 */
	public boolean tryConnect = false;
	
	/**
	 * Returns the running service instance to clients bound in the same process.
	 */
	public class LocalBinder extends Binder {
		BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Releases the GATT client and server when clients unbind; the base Service returns false, so
	 * onRebind is not called for later binds.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// After using a given device, you should make sure that
		// BluetoothGatt.close() is called
		// such that resources are cleaned up properly. In this particular
		// example, close() is
		// invoked when the UI is disconnected from the Service.
		close();
		return super.onUnbind(intent);
	}

	@Override
	public void onCreate() {
		Log.d("slog", "test onCreate()");
	}

	@Override
	public void onDestroy() {
		Log.d("slog", "test onDestroy()");
		super.onDestroy();
	}

	/**
	 * Returns false without registering anything if the manager or adapter cannot be obtained. The
	 * manager is cached across calls, but the adapter is fetched again each time. Pair each
	 * successful call with closeBluetooth.
	 */
	public boolean initBluetooth() {
		CommonUtil.DebugInfo("BluetoothLe.initBluetooth()");
		// For API level 18 and above, get a reference to BluetoothAdapter
		// through
		// BluetoothManager.
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager == null) {
				CommonUtil
						.DebugError("BluetoothLe.initBluetooth() : Unable to initialize BluetoothManager.");
				return false;
			}
		}

		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			CommonUtil
					.DebugError("BluetoothLe.initBluetooth() : Unable to obtain a BluetoothAdapter.");
			return false;
		}

		// The bond receiver resumes the connection chain after a newly created bond completes.
		registerReceiver(bluetoothBondingReceiver, new IntentFilter(
				BluetoothDevice.ACTION_BOND_STATE_CHANGED));
		
		Log.d("slog", "test 0");
		
		
		return true;
	}

	/**
	 * Call only after a successful initBluetooth, since unregisterReceiver throws
	 * IllegalArgumentException for a receiver that is not registered.
	 */
	public void closeBluetooth() {
		Log.d("slog", "test 1");
		close();
		unregisterReceiver(bluetoothBondingReceiver);
	}

	/**
	 * After using a given BLE device, the app must call this method to ensure
	 * resources are released properly.
	 */
	public void close() {
		Log.d("slog", "test 2");
		CommonUtil.DebugLog("BluetoothLe.close()");
		// Each handle is closed in its own try, so a failure on the client still lets the server
		// close; nulling the fields makes repeat calls do nothing.
		try {
			if (bluetoothGatt != null) {
				bluetoothGatt.close();
				bluetoothGatt = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (bluetoothGattServer != null) {
				bluetoothGattServer.close();
				bluetoothGattServer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the manager and adapter lazily, so this works before initBluetooth has run.
	 */
	public boolean checkBluetoothEnable() {
		Log.d("slog", "test 3");
		if (bluetoothManager == null) {
			bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		if (bluetoothAdapter == null) {
			bluetoothAdapter = bluetoothManager.getAdapter();
		}

		return bluetoothAdapter.isEnabled();
	}

	/**
	 * Does nothing until initBluetooth has set the adapter; pass the same callback instance to
	 * stopScan to end this scan.
	 */
	public void startScan(LeScanCallback mLeScanCallback) {
		Log.d("slog", "test 4");
		if (bluetoothAdapter != null) {
			CommonUtil.DebugLog("BluetoothLe.startScan() : "
					+ bluetoothAdapter.getScanMode() + ", "
					+ bluetoothAdapter.getState());
			bluetoothAdapter.startLeScan(mLeScanCallback);
		}
	}

	public void stopScan(LeScanCallback leScanCallback) {
		Log.d("slog", "test 5");
		if (bluetoothAdapter != null) {
			bluetoothAdapter.stopLeScan(leScanCallback);
		}
	}

	/**
	 * For each bonded device named "Q-Finder", stops discovery and tries an insecure RFCOMM socket
	 * to the vendor service UUID. A connect that returns is logged as alive, and any exception is
	 * logged as dead.
	 */
	private void checkPairedFinders() throws IOException {
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		for (BluetoothDevice device : pairedDevices) {
			if (device.getName().equals("Q-Finder")) {
				int bondState = device.getBondState();
				boolean discovering = bluetoothAdapter.isDiscovering();
				Log.e("TEST", "ch ==== " + discovering);
				try {
					bluetoothAdapter.cancelDiscovery();
					Log.d("TEST", "state == " + String.valueOf(bondState));
					// The looked-up Method is discarded; this line's only effect is to throw
					// NoSuchMethodException into the catch below when the method does not exist.
					device.getClass().getMethod("createRfcommSocket", int.class);
					BluetoothSocket socket = device
							.createInsecureRfcommSocketToServiceRecord(SMART_FINDER_SERVICE_UUID);
					if (!socket.isConnected()) {
						socket.connect();
					}
					Log.d("TEST", device.getName()
							+ " Device Is alive");
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("TEST", device.getName()
							+ " Device Is dead");
				}
			}
		}
	}

	/**
	 * Shows a toast for each adapter power state; a missing EXTRA_STATE reads as ERROR and falls
	 * to the default branch.
	 */
	private final BroadcastReceiver bluetoothAdapterReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			Log.d("slog", "test 6: "+action);
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				final int state = intent.getIntExtra(
						BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				CommonUtil
						.DebugLog("Bluetooth BroadcastReceiver state : " + state);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					BlueToothUtil.getInstance().showToast(
							"Bluetooth BroadcastReceiver state : STATE_OFF");
					break;
				case BluetoothAdapter.STATE_TURNING_OFF:
					BlueToothUtil
							.getInstance()
							.showToast(
									"Bluetooth BroadcastReceiver state : STATE_TURNING_OFF");
					break;
				case BluetoothAdapter.STATE_ON:
					BlueToothUtil.getInstance().showToast(
							"Bluetooth BroadcastReceiver state : STATE_ON");
					break;
				case BluetoothAdapter.STATE_TURNING_ON:
					BlueToothUtil
							.getInstance()
							.showToast(
									"Bluetooth BroadcastReceiver state : STATE_TURNING_ON");
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Moves the connection chain forward once the tag currently held in bluetoothGatt finishes
	 * bonding.
	 */
	private final BroadcastReceiver bluetoothBondingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			Log.d("slog", "test 7: "+action);
			CommonUtil.DebugLog("************************ mPairReceiver "
					+ action);

			if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				// With no GATT connection there is no tag whose bond matters, so the broadcast is
				// dropped.
				if (bluetoothGatt == null) {
					return;
				}

				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int bondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
				final int previousBondState = intent.getIntExtra(
						BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE,
						BluetoothDevice.ERROR);

				// Bond changes for other devices are ignored; only the address of the current
				// connection counts.
				if (device.getAddress().equals(
						bluetoothGatt.getDevice().getAddress())) {
					CommonUtil.DebugLog("************************ mPairReceiver "
							+ device.getAddress() + ", " + previousBondState
							+ "=>" + bondState);
					// Only the BONDING to BONDED step starts discovery and the foreground
					// notification, matching what gattCallback does right away for a tag that is
					// already bonded. Other transitions, such as NONE to BONDING, are only logged.
					if (bondState == BluetoothDevice.BOND_BONDED
							&& previousBondState == BluetoothDevice.BOND_BONDING) {

						BlueToothUtil.getInstance().showToast(
								"Bluetooth is Bondding");
						CommonUtil
								.DebugLog("************************ paired");

						if (bluetoothGatt != null) {
							bluetoothGatt.discoverServices();
							createNotifcation(
									R.string.proximity_notification_connected_message,
									0);
						}
					} else if (bondState == BluetoothDevice.BOND_NONE
							&& previousBondState == BluetoothDevice.BOND_BONDED) {
						CommonUtil
								.DebugLog("************************ unpaired");
					}
				}
			}
		}
	};

	// Implements callback methods for GATT events that the app cares about. For
	// example,connection change and services discovered.
	private BluetoothGattServerCallback mGattServerCallbacks = new BluetoothGattServerCallback() {

		@Override
		public void onConnectionStateChange(BluetoothDevice device,
				final int status, int newState) {
			Log.d("slog", "test 10");
			CommonUtil.DebugLog("[Proximity Server] onConnectionStateChange "
					+ device.getName() + " status: " + status + " new state: "
					+ newState);
			// The close is posted to handler so it runs on the handler's thread rather than the
			// binder thread that delivers this callback. The manager and adapter are then fetched
			// again.
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				CommonUtil
						.DebugLog("[Proximity Server] onConnectionStateChange : disconnected");

				handler.post(new Runnable() {
					@Override
					public void run() {
						CommonUtil
								.DebugLog("[Proximity Server] server close");
						if (bluetoothGattServer != null) {
							bluetoothGattServer.close();
							bluetoothGattServer = null;
						}

						bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
						bluetoothAdapter = bluetoothManager.getAdapter();
					}
				});
			}
		}

		@Override
		public void onServiceAdded(int status, BluetoothGattService service) {
			Log.d("slog", "test 14");
			CommonUtil.DebugLog("[Proximity Server] onServiceAdded 1 "
					+ service.getUuid() + ", " + status);
			CommonUtil.DebugLog("[Proximity Server] onServiceAdded 2 "
					+ IMMEDIATE_ALERT_SERVICE_UUID);
			// Chains server setup: after the immediate alert service is added, the link loss
			// service is added. After any other service is added, the client connects to
			// selectDeviceAddress, so that address must already be set.
			handler.post(new Runnable() {
				@Override
				public void run() {
					CommonUtil.DebugLog("[Proximity Server] onServiceAdded 3 "
							+ IMMEDIATE_ALERT_SERVICE_UUID);
					if (IMMEDIATE_ALERT_SERVICE_UUID.equals(service.getUuid())) {
						addLinklossService();
					} else {
						BluetoothDevice device = bluetoothAdapter
								.getRemoteDevice(selectDeviceAddress);
						connectDevice(device);
					}
				}
			});
		}

		// Read, write, descriptor and execute-write requests from peers are only logged here.
		@Override
		public void onCharacteristicReadRequest(BluetoothDevice device,
				int requestId, int offset,
				BluetoothGattCharacteristic characteristic) {
			Log.d("slog", "test 8");
			CommonUtil.DebugLog("[Proximity Server] onCharacteristicReadRequest "
					+ device.getName());
		}

		@Override
		public void onCharacteristicWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattCharacteristic characteristic,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] value) {
			Log.d("slog", "test 9");
			CommonUtil.DebugLog("[Proximity Server] onCharacteristicWriteRequest "
					+ device.getName());
			byte alertValue = value[0];
		}

		@Override
		public void onDescriptorReadRequest(BluetoothDevice device,
				int requestId, int offset,
				BluetoothGattDescriptor descriptor) {
			Log.d("slog", "test 11");
			CommonUtil.DebugLog("[Proximity Server] onDescriptorReadRequest "
					+ device.getName());
		}

		@Override
		public void onDescriptorWriteRequest(BluetoothDevice device,
				int requestId, BluetoothGattDescriptor descriptor,
				boolean preparedWrite, boolean responseNeeded, int offset,
				byte[] value) {
			Log.d("slog", "test 12");
			CommonUtil.DebugLog("[Proximity Server] onDescriptorWriteRequest "
					+ device.getName());
		}

		@Override
		public void onExecuteWrite(BluetoothDevice device, int requestId,
				boolean execute) {
			Log.d("slog", "test 13");
			CommonUtil.DebugLog("[Proximity Server] onExecuteWrite "
					+ device.getName());
		}
	};

	/**
	 * Builds a primary immediate alert service with one write-without-response alert level
	 * characteristic whose initial value is 2 as a uint8 at offset 0. onServiceAdded then follows
	 * by adding the link loss service.
	 */
	private void addImmediateAlertService() {
		Log.d("slog", "test 15");
		if (bluetoothGattServer != null) {
			CommonUtil.DebugLog("BluetoothLe.addImmediateAlertService()");
			BluetoothGattCharacteristic alertLevelCharacteristic = new BluetoothGattCharacteristic(
					ALERT_LEVEL_CHARACTERISTIC_UUID,
					BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			alertLevelCharacteristic.setValue(2,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			BluetoothGattService immediateAlertService = new BluetoothGattService(
					IMMEDIATE_ALERT_SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			immediateAlertService.addCharacteristic(alertLevelCharacteristic);
			bluetoothGattServer.addService(immediateAlertService);
		}
	}

	/**
	 * Same characteristic UUID as the immediate alert one, but with read and write properties; it
	 * is added under the link loss service UUID.
	 */
	private void addLinklossService() {
		Log.d("slog", "test 16");
		if (bluetoothGattServer != null) {
			CommonUtil.DebugLog("BluetoothLe.addLinklossService()");
			BluetoothGattCharacteristic alertLevelCharacteristic = new BluetoothGattCharacteristic(
					ALERT_LEVEL_CHARACTERISTIC_UUID,
					BluetoothGattCharacteristic.PROPERTY_READ
							| BluetoothGattCharacteristic.PROPERTY_WRITE,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			alertLevelCharacteristic.setValue(2,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			BluetoothGattService linkLossService = new BluetoothGattService(
					LINKLOSS_SERVICE_UUID,
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			linkLossService.addCharacteristic(alertLevelCharacteristic);
			bluetoothGattServer.addService(linkLossService);
		}
	}

	/**
	 * Writes 2 to the tag's link loss alert level. The result arrives in onCharacteristicWrite,
	 * which goes on to writeSmartFinderService on success.
	 */
	private void writeLinklossService() {
		Log.d("slog", "test 17");
		CommonUtil.DebugLog("BluetoothLe.writeLinklossService()");
		if (mLinklossCharacteristic != null) {
			mLinklossCharacteristic.setValue(2,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			bluetoothGatt.writeCharacteristic(mLinklossCharacteristic);
		} else {
			CommonUtil
					.DebugLog("BluetoothLe.writeLinklossService() : writeLinklossService is null");
		}
	}

	/**
	 * Notifications need both the local switch and a write of ENABLE_NOTIFICATION_VALUE to the
	 * remote 0x2902 client characteristic configuration descriptor. If the local switch fails,
	 * nothing is written. The descriptor result arrives in onDescriptorWrite.
	 */
	private void writeSmartFinderService() {
		Log.d("slog", "test 18");
		if (mCameraCharacteristic != null) {
			if (bluetoothGatt.setCharacteristicNotification(
					mCameraCharacteristic, true)) {
				BluetoothGattDescriptor descriptor = mCameraCharacteristic
						.getDescriptor(UUID
								.fromString("00002902-0000-1000-8000-00805f9b34fb"));
				descriptor
						.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				if (bluetoothGatt.writeDescriptor(descriptor)) {
					CommonUtil.DebugLog("카메라 속성 이벤트 등록");
				}
			}
		}
	}

	/**
	 * Reuses the existing GATT object only for the same address. For example, with
	 * selectDeviceAddress "A" and a live bluetoothGatt, "A" returns the result of connect(), while
	 * "B" or no GATT returns false without starting anything.
	 */
	public boolean reconnectDevice(String deviceAddress) {
		Log.d("slog", "test 19");
		if (bluetoothAdapter == null || deviceAddress == null) {
			CommonUtil
					.DebugError("BluetoothLe.initBluetooth() : BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		// Previously connected device.  Try to reconnect.
		if (selectDeviceAddress != null && deviceAddress.equals(selectDeviceAddress)
				&& bluetoothGatt != null) {
			if (bluetoothGatt.connect()) {
				CommonUtil.DebugError("BluetoothLe.connectDevice() : reconnect.");
				return true;
			} else {
				return false;
			}
		}
		
		return false;
	}

	/**
	 * Connects to the GATT server hosted on the Bluetooth LE device.
	 * 
	 * @param address
	 *            The device address of the destination device.
	 * 
	 * @return Always false. The connection result is reported asynchronously
	 *         through the
	 *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
	 *         callback.
	 */
	public boolean connectDevice(Context context, String address) {
		Log.d("slog", "test 20");
		
		
		CommonUtil.DebugLog("BluetoothLe.connectDevice() : " + address);

		CommonUtil.DebugLog("BluetoothLe.connectDevice() bluetoothGattServer = : "
				+ bluetoothGattServer);
		CommonUtil.DebugLog("BluetoothLe.connectDevice() bluetoothGatt = : "
				+ bluetoothGatt);

		// The previous connection is closed before the new one, so the connectDevice(device) call
		// below reaches connectGatt with a fresh object.
		if (bluetoothGatt != null) {
			CommonUtil
					.DebugLog("BluetoothLe.connectDevice() bluetoothDevice = : "
							+ bluetoothGatt.getDevice());
			if (bluetoothGatt.getDevice() != null) {
				CommonUtil
						.DebugLog("BluetoothLe.connectDevice() bluetoothDevice bondState = : "
								+ bluetoothGatt.getDevice().getBondState());
			}
			
			bluetoothGatt.close();
			bluetoothGatt = null;
		}

		// The check comes after the teardown, so a null address still closes the old connection.
		if (bluetoothAdapter == null || address == null) {
			CommonUtil
					.DebugError("BluetoothLe.connectDevice() : BluetoothAdapter not initialized or unspecified address.");
			return false;
		}

		this.context = context;

		final BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(address);
		if (device == null) {
			CommonUtil
					.DebugError("BluetoothLe.connectDevice() : Device not found.  Unable to connect.");
			return false;
		}

		// Set before connecting because gattCallback accepts a connected event only from this
		// address.
		selectDeviceAddress = address;
		connectDevice(device);

		return false;
	}
	
	/**
	 * Starts a direct connection (autoConnect false) when no GATT object exists, or reconnects the
	 * existing one. It is also called from onServiceAdded.
	 */
	public boolean connectDevice(BluetoothDevice device) {
		Log.d("slog", "test 21");
		if (device != null) {

			tryConnect = true;
			
			CommonUtil
					.DebugLog("****************** BluetoothLe.connectDevice() : bluetoothGatt = "
							+ bluetoothGatt);
			if (bluetoothGatt == null) {
				bluetoothGatt = device.connectGatt(this, false, gattCallback);
			} else {
				bluetoothGatt.connect();
			}
		}

		return false;
	}
	
	/**
	 * Set by disconnectDevice and cleared by the next disconnected callback, which uses it to tell
	 * a user disconnect from a link loss.
	 */
	public boolean userDisconnectedFlag = false;

	public void disconnectDevice() {
		Log.d("slog", "test 22");
		CommonUtil.DebugInfo("BluetoothLe.disconnectDevice()");

		// Set before disconnect() so the disconnected callback already sees it when it arrives.
		userDisconnectedFlag = true;
		try {
			if (bluetoothGatt != null) {
				bluetoothGatt.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Various callback methods defined by the BLE API.
	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt,
				int status, int newState) {
			Log.d("slog", "test 24");
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : Connected to GATT server."
								+ status + ", " + String.valueOf(BluetoothLeService.this.bluetoothGatt));
				
				CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : Connected to GATT server."
								+ gatt.getDevice().getAddress() + ", " + selectDeviceAddress);

				final BluetoothDevice device = gatt.getDevice();
				// A connected event from another address is ignored and is not stored in
				// bluetoothGatt.
				if (device.getAddress().equals(selectDeviceAddress)) {
					BluetoothLeService.this.bluetoothGatt = gatt;
					// A non-success status on a connected event disconnects at once, which leads
					// back into the disconnected branch below.
					if (status == BluetoothGatt.GATT_SUCCESS) {
						BlueToothUtil.getInstance().onConnectedDevice(device);

						CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : Connected success."
										+ gatt.getDevice().getAddress() + ", "
                                            + BluetoothLeService.this.bluetoothGatt.getDevice().getBondState()
                                            );

						// A bonded device goes straight to discovery and the foreground
						// notification. An unbonded device starts bonding first, and
						// bluetoothBondingReceiver starts both once bonding finishes.
						if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
							gatt.discoverServices();
							createNotifcation(
									R.string.proximity_notification_connected_message,
									0);
						} else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
							try {
								Method m = device.getClass().getMethod("createBond", (Class[]) null);
								m.invoke(device, (Object[]) null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						BlueToothUtil
								.getInstance()
								.showToast( "Bluetooth onServicesDiscovered error : "
												+ status);
						BluetoothLeService.this.bluetoothGatt.disconnect();
					}
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				
				// A link loss, unlike the user's Disconnect, retries the connection.
				final boolean linkLoss = !userDisconnectedFlag;
				if (userDisconnectedFlag) {
					userDisconnectedFlag = false;
				} else {
					bluetoothAdapter.getState();
				}

				// Both branches close the gatt and report the disconnect; only the log text
				// differs.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					Log.e("bjlee", "disconnect111");
					gatt.close();
					CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : Disconnected from GATT server. "
									+ status
									+ ", "
									+ String.valueOf(BluetoothLeService.this.bluetoothGatt)
									+ ", " + gatt);

					BlueToothUtil.getInstance().onDisconnectedDevice(
							gatt.getDevice());
				} else {
					Log.e("bjlee", "disconnect222");
					gatt.close();
					CommonUtil
							.DebugLog("BluetoothLeService.BluetoothGattCallback : Disconnected error. "
									+ status
									+ ", "
									+ String.valueOf(BluetoothLeService.this.bluetoothGatt)
									+ ", " + gatt);
					BlueToothUtil.getInstance().onDisconnectedDevice(
							gatt.getDevice());
				}
				// Clearing the field makes late callbacks from the closed gatt fail the identity
				// checks. stopForeground(true) also removes the notification posted by
				// createNotifcation.
				BluetoothLeService.this.bluetoothGatt = null;
				stopForeground(true);
				// linkLoss was captured before the flag was reset, so a user disconnect never
				// starts the reconnection timer.
				if (linkLoss) {
					BlueToothUtil.getInstance().startReconnectionTimer(gatt.getDevice());
				}
			}
		}

		// New services discovered
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			Log.d("slog", "test 25");
			CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered : " + status + ", " + String.valueOf(BluetoothLeService.this.bluetoothGatt) + ", " + gatt);
			// Discovery results from a replaced or closed connection are dropped.
			if (BluetoothLeService.this.bluetoothGatt != gatt) {
				return;
			}
			
			if (status == BluetoothGatt.GATT_SUCCESS) {
				CommonUtil
						.DebugLog("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered success : "
								+ status);
				
				try {
					List<BluetoothGattService> gattServices = gatt
							.getServices();
					// Caches one characteristic per known service. A service that lacks the
					// expected characteristic leaves null, which the checks below catch.
					for (BluetoothGattService service : gattServices) {
						if (service.getUuid()
								.equals(IMMEDIATE_ALERT_SERVICE_UUID)) {
							CommonUtil
									.DebugLog("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered Immediate Alert service is found");
							mAlertCharacteristic = service
									.getCharacteristic(IMMEDIATE_ALERT_CHARACTERISTIC_UUID);
						} else if (service.getUuid().equals(
								LINKLOSS_SERVICE_UUID)) {
							CommonUtil
									.DebugLog("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered Linkloss service is found");
							mLinklossCharacteristic = service
									.getCharacteristic(ALERT_LEVEL_CHARACTERISTIC_UUID);
						} else if (service.getUuid().equals(
								SMART_FINDER_SERVICE_UUID)) {
							CommonUtil
									.DebugLog("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered SmartFinder service is found");
							mCameraCharacteristic = service
									.getCharacteristic(SMART_FINDER_CHARACTERISTIC_UUID_READ);
						}
					}
					
					// The checks run in order. A missing link loss or vendor characteristic
					// disconnects. A missing alert characteristic only shows a toast and returns,
					// so the link stays up. Only when all three are present does
					// writeLinklossService start the configuration chain.
					if (mLinklossCharacteristic == null) {
						BlueToothUtil.getInstance().showToast(
								"LinklossCharacteristic not found");
						gatt.disconnect();
						return;
					} else if (mAlertCharacteristic == null) {
						BlueToothUtil.getInstance().showToast(
								"AlertLevelCharacteristic not found");
						return;
					} else if (mCameraCharacteristic == null) {
						BlueToothUtil.getInstance().showToast(
								"CysaNia Service not found");
						gatt.disconnect();
						return;
					}
					
					writeLinklossService();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				CommonUtil
						.DebugError("BluetoothLeService.BluetoothGattCallback : onServicesDiscovered failed : "
								+ status);

				BlueToothUtil.getInstance().showToast(
						"Bluetooth onServicesDiscovered error : " + status);
				// On failed discovery the connection is dropped, which runs the disconnected path
				// in onConnectionStateChange.
				BluetoothLeService.this.bluetoothGatt.disconnect();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d("slog", "test 26");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				CommonUtil
						.DebugLog("BluetoothLeService.BluetoothGattCallback : onCharacteristicRead success : "
								+ characteristic.getUuid() + ", " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			Log.d("slog", "test 27");
			if (BluetoothLeService.this.bluetoothGatt != gatt) {
				return;
			}

			CommonUtil
            .DebugLog("BluetoothLeService.BluetoothGattCallback : onCharacteristicWrite received : "
                            + characteristic.getUuid() + ", " + status + ", " + gatt.getDevice().getBondState());
			
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// A successful link loss write is the trigger for the next step, subscribing to
				// vendor notifications.
				if (characteristic.getService().getUuid()
						.equals(LINKLOSS_SERVICE_UUID)) {
					writeSmartFinderService();
				}
			} else {

				// GATT_INSUFFICIENT_AUTHENTICATION produces no toast; any other failure on the
				// link loss write shows its status and bond state.
				if ( status != BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION ){
					if (characteristic.getService().getUuid()
							.equals(LINKLOSS_SERVICE_UUID)) {
						BlueToothUtil
								.getInstance()
								.showToast(
										"Bluetooth onCharacteristicWrite error : "
												+ status + ", " + gatt.getDevice().getBondState());
					}
				}
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			Log.d("slog", "test 28");
			if (BluetoothLeService.this.bluetoothGatt != gatt) {
				return;
			}

			CommonUtil
					.DebugLog("BluetoothLeService.BluetoothGattCallback : onCharacteristicChanged received: "
							+ characteristic.getUuid());
			// Only the first byte of the notified value is forwarded; an empty value would throw
			// here.
			byte proximityValue = characteristic.getValue()[0];

			BlueToothUtil.getInstance()
					.onCharacteristicChanged(proximityValue);
		}
		
		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d("slog", "test 29");
			if (BluetoothLeService.this.bluetoothGatt != gatt) {
				return;
			}

			CommonUtil.DebugLog("BluetoothLeService.BluetoothGattCallback : onDescriptorWrite received: "
							+ descriptor.getUuid() + ", " + status);
			
			if (status == BluetoothGatt.GATT_SUCCESS) {

				// The vendor descriptor write is the last step of the chain: it reads RSSI, clears
				// tryConnect and reports the device as paired.
				if (descriptor.getCharacteristic().getService().getUuid()
						.equals(SMART_FINDER_SERVICE_UUID)) {
					checkRSSI();
					tryConnect = false;
					BlueToothUtil.getInstance().onPairingDevice(gatt.getDevice());
				}
			} else {
				CommonUtil
                			.DebugError("BluetoothLeService.BluetoothGattCallback : onDescriptorWrite error: "
                					+ descriptor.getUuid() + ", " + status);
			}
		}
		
		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			// Receives the result of checkRSSI's asynchronous readRemoteRssi call.
			BlueToothUtil.getInstance().onReadRemoteRssi(gatt, rssi, status);
		}
		
	};

	/**
	 * Created at field initialization on the thread that constructs the service, which is the main
	 * thread, so posted server callbacks run there.
	 */
	Handler handler = new Handler();

	/**
	 * Asynchronous; the value arrives in onReadRemoteRssi, and nothing is read when there is no
	 * connection.
	 */
	public void checkRSSI() {
		if (bluetoothGatt != null) {
			bluetoothGatt.readRemoteRssi();
		}
	}

	/**
	 * Builds an ongoing notification whose tap opens MainActivity with DeviceActivity on top,
	 * since getActivities starts the last intent in front. The message resource is formatted with
	 * "Q-Finder" as its argument.
	 */
	private void createNotifcation(int messageResId, int defaults) {

		Intent parentIntent = new Intent(this, MainActivity.class);
		parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Intent resultIntent = new Intent(this, DeviceActivity.class);
		Log.d("slog", "test 31");

		Intent disconnectIntent = new Intent("disconnect intent");

		PendingIntent disconnectPendingIntent = PendingIntent.getBroadcast(
				this, DISCONNECT_REQ, disconnectIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		PendingIntent resultPendingIntent = PendingIntent.getActivities(this,
				OPEN_ACTIVITY_REQ, new Intent[] { parentIntent, resultIntent },
				PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(this)
				.setContentIntent(resultPendingIntent);

		builder.setContentTitle(getString(R.string.app_name)).setContentText(
				getString(messageResId, "Q-Finder"));

		builder.setSmallIcon(R.drawable.icon);

		// The time is shown only for non-zero defaults; the callers in this class pass 0, so no
		// time is shown.
		builder.setShowWhen((defaults != 0) ? true : false)
				.setDefaults(defaults).setAutoCancel(true).setOngoing(true);
		
		Notification notification = builder.build();
        
        NotificationManager manager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
         
        manager.notify(NOTIFICATION_ID, notification);
        
        
        // Promotes the service to the foreground under the same id as the notification just
        // posted.
        startForeground(NOTIFICATION_ID, notification);
		
	}

	/**************************************************************************** 
	 * ImAlter
	 ***************************************************************************/
	public void startAlert() {
		Log.d("slog", "test 32");
		// Writes 2 as a uint8 without waiting for a response. mAlertCharacteristic must already be
		// set by discovery, because only bluetoothGatt is checked.
		if (bluetoothGatt != null) {
			mAlertCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mAlertCharacteristic.setValue(2,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			bluetoothGatt.writeCharacteristic(mAlertCharacteristic);
		}
	}

	public void stopAlert() {
		Log.d("slog", "test 33");
		// Same write path as startAlert, with value 0.
		if (bluetoothGatt != null) {
			mAlertCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mAlertCharacteristic.setValue(0,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			bluetoothGatt.writeCharacteristic(mAlertCharacteristic);
		}
	}

	public void startBeep() {
		Log.d("slog", "test 34");
		CommonUtil.DebugLog("********BluetoothLeService.startBeep : "
				+ bluetoothGatt);
		// Same write path as startAlert, with value 1.
		if (bluetoothGatt != null) {
			mAlertCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mAlertCharacteristic.setValue(1,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			bluetoothGatt.writeCharacteristic(mAlertCharacteristic);
		}
	}

	public void stoptBeep() {
		Log.d("slog", "test 35");
		CommonUtil.DebugLog("********BluetoothLeService.startBeep : "
				+ bluetoothGatt);
		// Same write path as startAlert, with value 4.
		if (bluetoothGatt != null) {
			mAlertCharacteristic
					.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			mAlertCharacteristic.setValue(4,
					BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			bluetoothGatt.writeCharacteristic(mAlertCharacteristic);
		}
	}
}
