/*
 * Lists the Bluetooth devices found by a scan and lets the user connect to or disconnect from one
 * of them. Scan and connection results come back through the callbacks at the bottom. Each
 * callback updates the shared selection field and then refreshes the adapter on the UI thread.
 * makeListView redraws every row from that field, so the selection decides which row shows its
 * toggle as checked and which rows hide their toggles. A successful connection closes the
 * activity.
 */
package cysania.com.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.garrolia.common.util.BlueToothUtil;
import kr.co.garrolia.common.util.BlueToothUtil.DeviceData;
import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.TextView;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class DeviceActivity extends CommonListActivity {
	/**
	 * The row the user picked or the scan reported as connected; null means nothing is picked.
	 * makeListView compares it by reference, and disconnectedDevice compares it by identifier.
	 */
	private DeviceData selectDeviceData;

	@Override
	protected void onResume() {
		super.onResume();
		checkBluetooth();
	}

	@Override
	public void onPause() {
		// Stops the scan before the base class pauses, so no scan keeps running while this screen
		// is hidden.
		BlueToothUtil.getInstance().stopScan();
		super.onPause();
	}

	@Override
	protected void makeLayout() {
		super.makeLayout();
		makeTop(R.drawable.title_device, false);
		makeBody(false);
		ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("subject_device"));
		Button.createButton("refresh", this, bodyLayout, 513, 20, 196, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, Setting.getImageName(this, "btn_refresh"), Setting.getImageName(this, "btn_refresh_c"), -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the selection first makes every row's toggle visible and unchecked once
				// new results arrive. If startScan returns false, the user is asked to enable
				// Bluetooth, with request code 1000.
				selectDeviceData = null;
				if (!BlueToothUtil.getInstance().startScan(DeviceActivity.this)) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1000);
				}
			}
		});
		// The list takes the body height minus the 98-unit header image. The height is worked out
		// in converted pixels and then turned back into design units, because makeList expects
		// design units.
		int h = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(98);
		makeList(0, 98, ControlUtil.bWidth, ControlUtil.reverseHeight(h));
	}

	private void makeList(int x, int y, int w, int h) {
		selectDeviceData = null;
		ArrayList<Object> list = null;
		// The adapter starts with no data; rows appear only after updateDevice hands it a list
		// through setData.
		listAdapter = new ListAdapter(this, list);
		listView = Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
	}

	@Override
	public View makeListView(int position, View convertView, Object data) {
		DeviceData deviceData = (DeviceData) data;
		// A row's child views are built only when the list has no view to recycle. They are found
		// later by their string tags, so those tags must stay in step with the findViewWithTag
		// calls below.
		if (convertView == null) {
			convertView = new RelativeLayout(this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
			// w
					ControlUtil.convertWidth(ControlUtil.bWidth),
					// h
							ControlUtil.convertScale(90));
			convertView.setLayoutParams(layoutParams);
			ImageView.createImageView(null, this, (ViewGroup) convertView, 0, 0, ControlUtil.bWidth, 90, Gravity.LEFT | Gravity.TOP, false, false, false, true, R.drawable.list_device);
			ImageView.createImageView("selectBg", this, (ViewGroup) convertView, 22, 13, 66, 66, Gravity.LEFT | Gravity.TOP, false, false, true, true, R.drawable.btn_chk);
			ImageView.createImageView("selected", this, (ViewGroup) convertView, 22, 13, 66, 66, Gravity.LEFT | Gravity.TOP, false, false, true, true,  R.drawable.btn_chk);
			TextView.createTextView("name", this, (ViewGroup) convertView, 128, 0, 472, 50, Gravity.LEFT | Gravity.TOP, false, false, false, true, "", Gravity.LEFT | Gravity.BOTTOM, 1, 33, Color.TRANSPARENT, true, Color.rgb(230, 230, 230), true);
			TextView.createTextView("adress", this, (ViewGroup) convertView, 128, 50, 472, 40, Gravity.LEFT | Gravity.TOP, false, true, false, true, "", Gravity.LEFT | Gravity.TOP, 1, 24, Color.TRANSPARENT, true, Color.rgb(230, 230, 230), true);
			ToggleButton.createToggleButton("connected", this, (ViewGroup) convertView, 513, 12, 196, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, Setting.getImageName(this, "btn_connect"), Setting.getImageName(this, "btn_disconnect"), Setting.getImageName(this, "btn_connect_c"), Setting.getImageName(this, "btn_disconnect_c"), -1, onClickListener);
		}
		// The row carries its DeviceData as its tag, which is how the toggle's click listener
		// finds the device through getParent.
		convertView.setTag(data);
		TextView textView = (TextView) convertView.findViewWithTag("name");
		textView.setText(deviceData.name);
		TextView textView1 = (TextView) convertView.findViewWithTag("adress");
		textView1.setText(deviceData.identifier);

		ToggleButton button = (ToggleButton) convertView.findViewWithTag("connected");
		ImageView imageView = (ImageView) convertView.findViewWithTag("selected");
		// There are three display states. With no selection, every row offers an unchecked toggle.
		// The selected row's toggle follows its connected flag. Every other row hides its toggle,
		// so only one device can be handled at a time.
		if(selectDeviceData == null){
			button.setVisibility(View.VISIBLE);
			button.setChecked(false);
			imageView.setImageResource(R.drawable.btn_chk);
		} else if(selectDeviceData == deviceData){
			button.setVisibility(View.VISIBLE);
			button.setChecked(deviceData.connected);
			// pairing is checked before connected, so a row that has both flags set shows the
			// pairing image (btn_chked), not btn_pairing.
			if(deviceData.pairing)
				imageView.setImageResource(R.drawable.btn_chked);
			else if(deviceData.connected)
				imageView.setImageResource(R.drawable.btn_pairing);
			else 
				imageView.setImageResource(R.drawable.btn_chk);
		} else {
			button.setVisibility(View.INVISIBLE);
			imageView.setImageResource(R.drawable.btn_chk);
		}
		
		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			ToggleButton button = (ToggleButton) v;
			if(button.isChecked()){
				// Both flags are reset before connecting, so the selected row shows the plain
				// check image until a callback reports the new state.
				selectDeviceData = (DeviceData) ((View)v.getParent()).getTag();
				selectDeviceData.connected=false;
				selectDeviceData.pairing=false;
				
				Log.d("onClickListener", "click1");
				Log.d("onClickListener", "click1: " + selectDeviceData.device);

				// If connectDevice returns false, the selection is dropped, the rows are redrawn,
				// and the user is asked to enable Bluetooth.
				if(!BlueToothUtil.getInstance().connectDevice(selectDeviceData.device)){
					Log.d("onClickListener", "click2");
					selectDeviceData = null;
					listAdapter.notifyDataSetChanged();
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1000);
				} else {
					Log.d("onClickListener", "click3");
					listAdapter.notifyDataSetChanged();
				}
			} else {
				// Unchecking a toggle disconnects only when a device is actually selected; the
				// selection is cleared in both cases.
				if(selectDeviceData != null){
					Log.d("onClickListener", "click4");
					BlueToothUtil.getInstance().disconnectDevice(selectDeviceData.device);
				}
				selectDeviceData = null;
			}
			// Redraws the visible rows so that the toggles of the other rows hide or show again to
			// match the new selection.
			listAdapter.notifyDataSetChanged();
		}
	};
	
	@Override
	protected void initBluetooth() {
		showLoadingBar(true);
		BlueToothUtil.getInstance().startScan(this);
	}

	@Override
	public void completeScan() {
		// Scan callbacks may arrive off the main thread, and views can be touched only on the UI
		// thread, so the refresh is posted there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideLoadingBar();
				listAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void updateDevice(final ArrayList<Object> deviceList) {
		CommonUtil.DebugLog("updateDevice " + deviceList.size());
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < deviceList.size(); i++) {
					DeviceData device = (DeviceData) deviceList.get(i);
					CommonUtil.DebugLog("updateDevice " + device.name);
					// Any device reported as connected becomes the selection; if several are, the
					// last one in the list wins.
					if(device.connected)
						selectDeviceData = device;
				}
				
				listAdapter.setData(deviceList);
				listAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void connectedDevice(DeviceData deviceData){
		selectDeviceData = deviceData;
		CommonUtil.DebugLog("connectedDevice : connected = " + deviceData.connected + ", pairing = " + deviceData.pairing);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
				// The static flag is set to 2 just before the activity finishes, so a successful
				// connection always leaves this screen.
				MainActivity.whereAreUfrom = 2;
				finish();
			}
		});
	}
	
	@Override
	public void disconnectedDevice(DeviceData deviceData){
		// Matching by identifier clears the selection even when the callback passes a different
		// DeviceData object for the same device. A null argument leaves the selection as it is.
		if(selectDeviceData != null && deviceData!= null && selectDeviceData.identifier.equals(deviceData.identifier)){
			selectDeviceData=null;
		}
		CommonUtil.DebugLog("disconnectedDevice : " + (deviceData != null ? deviceData.identifier : null));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				listAdapter.notifyDataSetChanged();
			}
		});
	}
}
