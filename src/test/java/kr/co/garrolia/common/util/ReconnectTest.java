/*
 * Follows the app when the tag's link drops: the find call sounds and MainActivity retries the
 * connection, counting in its static reconnectCount. A successful reconnect resets the count to 0,
 * and running out of tries stops the alarm and opens the device popup. await polls for state that
 * changes off the main looper.
 */
package kr.co.garrolia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cysania.com.activity.CommonActivity;
import cysania.com.activity.MainActivity;
import cysania.com.activity.OnPhone;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class ReconnectTest extends OnPhone {
	@Test
	public void linkLossSoundsFindCallAndRetriesUntilTheTagIsBack() throws Exception {
		MainActivity main = connected(tag);
		tag.dropLink();
		idle();
		assertTrue(main.mp_findCall.isPlaying());
		// At least two retries run while the tag is silent, and the link stays down.
		await(() -> MainActivity.reconnectCount >= 2);
		assertFalse(tag.connected());
		// Once the tag advertises again, the next retry connects it and the count returns to 0.
		tag.advertise();
		idle();
		assertTrue(tag.connected());
		assertEquals(0, MainActivity.reconnectCount);
		assertTrue(BlueToothUtil.getInstance().checkDevice());
	}

	@Test
	public void whenTheTriesRunOutAlarmsStopAndTheDevicePopupShows() throws Exception {
		MainActivity main = connected(tag);
		// Calling disconnectedDevice(null) on its own, with the tag still paired, opens no popup.
		main.disconnectedDevice(null);
		assertNull(CommonActivity.popup_device); // still paired
		// Starting the count at 38 lets the remaining tries run out quickly, and the count is back
		// to 0 afterwards.
		MainActivity.reconnectCount = 38; // near the end of the 40 tries
		tag.dropLink();
		await(() -> CommonActivity.popup_device != null);
		assertTrue(CommonActivity.popup_device.isShowing());
		assertNull(main.mp_findCall);
		assertEquals(0, MainActivity.reconnectCount);
	}

	@Test
	public void aConnectAfterADisconnectMakesANewLink() {
		connected(tag);
		// After an explicit disconnect, connectDevice on the service taken from BlueToothUtil's
		// private field opens a new link.
		BlueToothUtil.getInstance().disconnectDevice(tag.device());
		assertFalse(tag.connected());
		BluetoothLeService service = ReflectionHelpers.getField(BlueToothUtil.getInstance(), "bluetoothLeService");
		service.connectDevice(tag.device());
		idle();
		assertTrue(tag.connected());
	}
}
