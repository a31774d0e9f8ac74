package kr.co.garrolia.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cysania.com.activity.CommonActivity;
import cysania.com.activity.MainActivity;
import cysania.com.activity.OnPhone;

import org.junit.Test;

public class ReconnectTest extends OnPhone {
	@Test
	public void retriesEvery1500msThenReportsDisconnected() throws Exception {
		MainActivity main = connected(tag);
		tag.dropLink();
		idle();
		BlueToothUtil util = BlueToothUtil.getInstance();
		util.startReconnectionTimer(tag.device());
		Thread.sleep(1700);
		idle();
		assertEquals(2, MainActivity.reconnectCount);
		for (int i = 2; i < 40; i++) util.Update(tag.device());
		idle();
		assertEquals(0, MainActivity.reconnectCount);
		assertNull(main.mp_findCall);
		assertTrue(CommonActivity.popup_device.isShowing());
		tag.advertise();
		idle();
		assertTrue(tag.connected());
		assertNull(CommonActivity.popup_device);
	}
}
