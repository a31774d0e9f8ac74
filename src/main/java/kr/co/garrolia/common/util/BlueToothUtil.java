/*
 * Process-wide singleton that connects the app to a bound BluetoothLeService and reports Bluetooth
 * LE events to one BlueToothListener. initService binds the service, and serviceConnection() on
 * the listener signals it is ready; the scan, connect and alert methods all call into that service
 * and fail while it is unbound. A shared deviceList of DeviceData entries, filled by scans and
 * connection callbacks, must be created by startScan or startConnect before the service callbacks
 * arrive. Lost connections are retried on a timer, and signal strength is polled in a loop and
 * turned into a distance value that starts or stops the loss alert.
 */
package kr.co.garrolia.common.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import cysania.com.activity.MainActivity;
import cysania.com.activity.Setting;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlueToothUtil implements BluetoothAdapter.LeScanCallback
{
	/**
	 * Created lazily by getInstance; releaseInstance drops it so the next call builds a new one.
	 */
	private static BlueToothUtil       instance  	  = null;
	
	private Context					   context        = null;
	private BluetoothLeService         bluetoothLeService   = null;
	private ArrayList<Object>		   deviceList;
	private BluetoothDevice            mSelectedDevice;
	/**
	 * Buffer of raw RSSI samples, emptied after each batch of sixteen.
	 */
	private ArrayList<Double> 		   rssiArray;
	/**
	 * Created with the instance, so its posts run on the thread that first called getInstance.
	 */
	private Handler 				   mHandler = new Handler();
	/**
	 * MIN_DISTANCE and MAX_DISTANCE are both 5.5, so the alert threshold is 550 on the distance
	 * scale whatever finder_distance selects.
	 */
	private final static float         MIN_DISTANCE = 5.5f;
	private final static float         MAX_DISTANCE = 5.5f;
	private boolean                    isFind  = false;
	private boolean                    isFindAlert = false;
	
	private BlueToothListener          bluetoothListener;
	
	/**
	 * Lazy creation without locking, so the first call should come from one thread.
	 */
	public static BlueToothUtil getInstance()
	{
		if(instance == null)
		{
			instance = new BlueToothUtil();
		}
		return instance;
	}
	
	public static void releaseInstance()
	{
		instance = null;
	}
	
	/**
	 * True only if the system has a Bluetooth adapter and it is switched on.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static boolean checkBluetoothEnable(Context context)
	{
		Log.d("slog","test 43");
	   	final BluetoothManager bluetoothManager =(BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
	   	BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
	   	if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) 
	   	{
	   		
	   		return false;
	   	}
	   	return true;
	}
	
	//블루투스 서비스를 바인딩하여 this.bluetoothLeService 객체를 초기화.
	public boolean initService(Context context, BlueToothListener bluetoothListener)
	{	Log.d("slog","test 44");
	
		CommonUtil.DebugInfo("BluetoothUtil.initService()");
		this.context = context;
		this.bluetoothListener = bluetoothListener;
		// Returns false when binding has only just been requested; the service becomes usable once
		// onServiceConnected runs. Returns true if the service is already bound.
		if(bluetoothLeService == null)
		{
			Intent gattServiceIntent = new Intent(context, BluetoothLeService.class);
			context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
			return false;
		}
		return true;
	}
	
	public void unbindService(Context context)
	{	Log.d("slog","test 45");
		CommonUtil.DebugInfo("BluetoothUtil.unbindService()");

		// Removes any pending RSSI poll so the measurement loop stops with the service.
		if(mHandler != null) mHandler.removeCallbacks(rssiRunnable);
		
		if(bluetoothLeService != null)
		{
			bluetoothLeService.closeBluetooth();
			
			context.unbindService(mServiceConnection);
			bluetoothLeService = null;
		}
	}
	
	/**
	 * Stores the service on connect and tells the listener whether its Bluetooth setup worked; on
	 * disconnect clears it so later calls see no service.
	 */
	private final ServiceConnection mServiceConnection = new ServiceConnection() 
	{ 
		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service)
		{  	Log.d("slog","test 41");
			CommonUtil.DebugInfo("BlueToothUtil.ServiceConnection.onServiceConnected()");
			bluetoothLeService = ((BluetoothLeService.LocalBinder)service).getService();
			if (!bluetoothLeService.initBluetooth()) 
			{
				CommonUtil.DebugError("Unable to initialize Bluetooth");
				if(bluetoothListener != null) bluetoothListener.error("Unable to initialize Bluetooth.");
			}
			else
			{
				if(bluetoothListener != null) bluetoothListener.serviceConnection();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) 
		{
			Log.d("slog","test 42");
			CommonUtil.DebugInfo("BlueToothUtil.ServiceConnection.onServiceDisconnected()");
			bluetoothLeService = null;
		}
	};
	
	//블루투스 기능을 시작하고 기기를 검색
	public boolean startScan(BlueToothListener listener)
	{	Log.d("slog","test 46");
	  	// Fails with NullPointerException if the service is not bound yet.
	  	CommonUtil.DebugLog("BluetoothUtil.startScan()");

		if(!bluetoothLeService.checkBluetoothEnable())
			return false;
	   	
	   	this.bluetoothListener = listener;
		
		// The new list keeps only the previously selected device, if it was in the old list, so it
		// stays visible across scans.
		ArrayList<Object> list = new ArrayList<Object>();
		if(mSelectedDevice != null)
		{
			DeviceData data = getDeviceData(mSelectedDevice.getAddress());
			if(data != null) list.add(data);
		}
		deviceList = list;
		bluetoothLeService.startScan(this);

		if(listener != null)
			listener.updateDevice(deviceList);


		// Any earlier timeout is cancelled, so each scan ends 3000 ms after the most recent
		// startScan.
		mHandler.removeCallbacks(mStopScanRunnable);
		mHandler.postDelayed(mStopScanRunnable, 3000);		 
		return true;
	}
	
	/**
	 * Keeps only devices whose name starts with "Q-Finder"; repeated reports of an address already
	 * in the list are ignored.
	 */
	@Override
	public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		Log.d("slog","test 47");
		if(device.getName() != null && device.getName().startsWith("Q-Finder"))
		{
			DeviceData data = getDeviceData(device.getAddress());
			
			if(data == null)
			{
				CommonUtil.DebugLog("BlutoothUtil.onLeScan() : "+device.getAddress());
				
				// A device's index is its position when added, so the first new device after
				// startScan with no saved selection gets 0.
				data = new DeviceData(deviceList.size(), device);
				deviceList.add(data);
				
				if(bluetoothListener != null) bluetoothListener.updateDevice(deviceList);
			}
		}
	}
	
	//기기스캔 종료
	public void stopScan()
	{
		// Also cancels the pending timeout, so completeScan is not reported for a scan stopped
		// here.
		try
		{	
			mHandler.removeCallbacks(mStopScanRunnable);
			bluetoothLeService.stopScan(this);
		}catch(Exception e) { e.printStackTrace(); }
	}
	
	private Runnable mStopScanRunnable = new Runnable()
	{
		@Override
		public void run()
		{	
			completeScan();
		}
	};

	/**
	 * Runs 3000 ms after startScan; stops the scan and tells the listener. The size log runs even
	 * if stopping throws.
	 */
	private void completeScan()
	{
		try{
			Log.d("slog","test 48");
			bluetoothLeService.stopScan(this);
			if(bluetoothListener != null) bluetoothListener.completeScan();
		}catch(Exception e) { e.printStackTrace(); }
		CommonUtil.DebugLog("BlueToothUtil.completeScan() : "+deviceList.size());
	}
	
	/**
	 * Resets the list to just the selected device, marked connected and paired, and returns true;
	 * with no selection the list is empty and it returns false.
	 */
	public boolean startConnect(BlueToothListener listener)
	{	Log.d("slog","test 49");
		CommonUtil.DebugLog("BluetoothUtil.startConnect() "+ mSelectedDevice);
		this.bluetoothListener = listener;

		deviceList = new ArrayList<Object>();
			if(mSelectedDevice != null)
			{
				DeviceData data = new DeviceData(deviceList.size(), mSelectedDevice);
				data.connected = true;
				data.pairing = true;
				deviceList.add(data);
				return true;
			}
			else
			{
				mSelectedDevice = null;
			}
	
		return false;
	}
	
	//위에서 스캔된 기기들에 대해서 페어링과 연결을 수행
	public boolean connectDevice(final BluetoothDevice device)
	{	Log.d("slog","test 50");
		
		CommonUtil.DebugLog("BlueToothUtil.connectDevice() : "+device.getAddress());
		Log.d("test","test1");
		// Returns false only when Bluetooth is off; a failed connect request still returns true.
		if(!bluetoothLeService.checkBluetoothEnable()){
			Log.d("test","test2");
			return false;
		}
	
		if(bluetoothLeService.connectDevice(context, device.getAddress()))
		{
			Log.d("test","test3");
			// The device is recorded as selected only if it is already in deviceList.
			DeviceData data = getDeviceData(device.getAddress());
				
				if(data != null)
				{

					mSelectedDevice = device;
					
					data.connected = true;
					data.pairing = false;
					Log.d("test","test4");
					if(bluetoothListener != null){
						bluetoothListener.connectedDevice(data);
					Log.d("test","test5");
					}
				}
			}
		else
		{
			CommonUtil.DebugError("BlueToothUtil.connectDevice() : failed");
				Log.d("test","test6");
		}
		return true;
		
	}
	
	//장치 연결을 끊을때 수행되는 함수.
	public void disconnectDevice(BluetoothDevice device)
	{	Log.d("slog","test 51");
	  	CommonUtil.DebugLog("BlueToothUtil.disconnectDevice()");

		bluetoothLeService.disconnectDevice();

		// Clears the saved address so the device is not treated as the selected one later.
		Setting.setString(context, "selected_device", "");
	}
	
	/**
	 * Marks a listed device connected and paired and saves its address under "selected_device";
	 * addresses not in deviceList are ignored.
	 */
	public void onPairingDevice(BluetoothDevice device)
	{	Log.d("slog","test 52");
	  	CommonUtil.DebugLog("BlueToothUtil.pairingDevice() : "+device.getAddress());

		DeviceData data = getDeviceData(device.getAddress());
		
		if(data != null) 
		{
			mSelectedDevice = device;
			
			data.connected = true;
			data.pairing = true;
			
			Setting.setString(context, "selected_device", mSelectedDevice.getAddress());
			if(bluetoothListener != null) 
			{

				bluetoothListener.connectedDevice(data);
			}
		}
	}
	
	private final Handler handler = new Handler();	
	/**
	 * A new address is appended and the whole list reported through updateDevice; a known one is
	 * marked connected and reported through connectedDevice.
	 */
	public void onConnectedDevice(BluetoothDevice device)
	{	Log.d("slog","test 53");
		CommonUtil.DebugLog("BlueToothUtil.connectedDevice() : "+device.getAddress());
		
		try{
			DeviceData data = getDeviceData(device.getAddress());
			if(data == null)
			{
				data = new DeviceData(deviceList.size(), device);
				mSelectedDevice = device;
				data.connected = true;
				data.pairing = false;
				deviceList.add(data);
				if(bluetoothListener != null) 
				{
					bluetoothListener.updateDevice(deviceList);
				}
				Log.d("test","test connected1");
			}
			else
			{
				
				mSelectedDevice = device;
				data.connected = true;
				data.pairing = false;
				Log.d("test","test connected2");
				
				if(bluetoothListener != null) 
				{
					Log.d("test","test connected3");
					// A reconnection that succeeds cancels the retry task and resets the shared
					// attempt counter.
					if(second != null) { second.cancel(); second = null; MainActivity.reconnectCount = 0;}
					bluetoothListener.connectedDevice(data);
				}
			}
		}catch(Exception e) { e.printStackTrace(); }
	
	}
	
	//장치 연결이 끊어진 이후 장치 상태를 해제하고 findCall 을 알린다.
	public void onDisconnectedDevice(final BluetoothDevice device)
	{
		// Marks the device as neither connected nor paired, asks the listener to raise findCall
		// and cancels any retry task.
		Log.d("qdev", "test1 disconnectedDevice");
		Log.d("slog","test 54");
		CommonUtil.DebugLog("BlueToothUtil.onDisconnectedDevice() : "+device.getAddress());
			Log.d("onClickListener", "test device: " + device);
			
			DeviceData data = getDeviceData(device.getAddress());
			if(data != null) 
			{
				data.connected = false;
				data.pairing = false;
			}
			
			if(bluetoothListener != null) 
			{

				bluetoothListener.findCall();
			}
		if(second != null){
			
			second.cancel();
			second=null;
		}
	}
	
	/**
	 * Retry task of the reconnection timer; null when no retry is running.
	 */
	private TimerTask second;
	
	//연결이 끊어진 기기에 대해 1.5초마다 재연결을 시도하는 타이머.
	public void startReconnectionTimer(final BluetoothDevice device)
	{	Log.d("slog","test 55");
		// Runs Update at once and then every 1500 ms on the Timer thread.
		second = new TimerTask() 
		{	
			@Override
			public void run() 
			{
				Update(device);
			}
		};
		
			Timer timer = new Timer();
			timer.schedule(second, 0, 1500);
	}
	
	//재연결을 시도하고, 40회 시도 후에도 연결되지 않으면 연결 해제를 알린다.
	protected void Update(final BluetoothDevice device) 
	{
		// The work is posted to handler, so counting, reconnecting and listener calls run on the
		// handler's thread rather than the Timer thread.
		final Runnable updater = new Runnable()
		{
	        public void run() 
	        {
	        	try 
	        	{
	        		// MainActivity.reconnectCount is shared and counts attempts; from zero, the
	        		// 40th tick, about 58.5 seconds after the first, ends the retries.
	        		MainActivity.reconnectCount++;
	        		Log.d("test", "test count: " + MainActivity.reconnectCount);
	        		// On the limit the counter resets, the task is cancelled and the listener gets
	        		// disconnectedDevice, but only if the device is in deviceList.
	        		if (MainActivity.reconnectCount >= 40)
	        		{
	        			MainActivity.reconnectCount = 0;
	            		second.cancel();
	            		second = null;
	        			
	        			Log.d("test","test onDisconnectedDevice");
	        			Log.d("onDisconnectedDevice","onDisconnectedDevice");
	        			DeviceData data = getDeviceData(device.getAddress());
	        			if(data != null) 
	        			{
	        				data.connected = false;
	        				data.pairing = false;
	        				
	        				if(bluetoothListener != null) 
	        				{
	        					Log.d("onDisconnectedDevice" , "disconnectedDevice");
	        					bluetoothListener.disconnectedDevice(data);
	        				}
	        			}
	        		}
	        		else
	        		{
	        			Log.d("test", "test reconnection" + String.valueOf(device));
	            		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
	            		// Bluetooth is switched on again if it is off and not already turning on,
	            		// before the next connect attempt.
	            		if(btAdapter.getState() != BluetoothAdapter.STATE_ON && btAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON)
	            		{
	            			btAdapter.enable();
	            			Log.d("", "BluetoothAdapter ON");
	            		}
	        			connectDevice(device);
	        		}
	        	} 
	        	catch (Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
	    };
	    handler.post(updater);
	}
	
	//연결된 장치에 대해 정상적으로 연결이 되었는지 확인.
	public boolean checkDevice()
	{	Log.d("slog","test 56");
		// True only when the selected device is in deviceList and marked both connected and
		// paired.
		if(mSelectedDevice != null)
		{
			DeviceData data = getDeviceData(mSelectedDevice.getAddress());
			if(data != null && data.connected && data.pairing == true)
				return true;
		}
		
		return false;
	}

	public void showToast(String message)
	{
		if(bluetoothListener != null) bluetoothListener.showToast(message);
	}
	
	/**
	 * Callbacks through which all scan, connection, distance, alert and button events reach the
	 * app.
	 */
	public interface BlueToothListener
	{
		public void serviceConnection();
		public void error(String message);
		public void updateDevice(ArrayList<Object> devices);
		public void connectedDevice(BlueToothUtil.DeviceData device);
		public void disconnectedDevice(BlueToothUtil.DeviceData device);
		public void checkDevice(DeviceData data);
		public void completeScan();

		public void showToast(String message);

		public void didRSSIUpdated(double distance);
		public void findCall();
		public void lossCall();
		public void losscallStop();


		public void emergencyCall();
		public void capturePhoto();
		public void zoomIn();
		public void zoomOut();
	}
	
	/**
	 * Entry in deviceList; identifier holds the device address, which getDeviceData matches on.
	 */
	public class DeviceData
	{
		public int      index;
		public String   name;
		public String   identifier;
		public BluetoothDevice device;
		public boolean  connected = false;
		public boolean  pairing = false;
		
		public DeviceData(int index, BluetoothDevice device)
		{
			this.index = index;
			this.device = device;
			this.name = device.getName();
			this.identifier = device.getAddress();
			this.connected = false;
		}
	}

	/**
	 * Each reading is buffered, and once a batch is evaluated the buffer is reset; the method
	 * always schedules another poll 50 ms later.
	 */
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)   //int 형태의 rssi 값을 latest RSSI Value 를 확인.
	{	

		if(rssiArray == null)
			rssiArray = new ArrayList<Double>();
		rssiArray.add(new Double(rssi));
		
		// Evaluated on the sixteenth sample: sorted ascending, the five lowest values are dropped
		// and the remaining eleven averaged.
		if(rssiArray.size() > 15)
		{	
			Collections.sort(rssiArray);
			Log.d("onReadRemoteRssi", "Rssi values: " + rssiArray);
			
			//가장 작은 값 5개를 버리고 나머지 RSSI 값 평균 냄
			rssiArray.remove(0);  //가장 작은 값 5개 삭제
			rssiArray.remove(0);
			rssiArray.remove(0);
			rssiArray.remove(0);
			rssiArray.remove(0);
			double sum  = 0.0;
			for(Double d: rssiArray)
				sum = sum + d;
			double avg = sum / rssiArray.size();				
			// The average is turned into a distance: avg = -50 - meanRSSI, clamped at 0, then
			// cubed and divided by 250; a mean of -85 gives 35, so 42875 / 250 = 171.5, and
			// anything at -50 or stronger gives 0.
			avg = -50 - avg;
			if(avg < 0) avg = 0;
			double dist = avg * avg * avg / 250.0;
			if(bluetoothListener != null) bluetoothListener.didRSSIUpdated(dist);
			
			if(isFind) return;
			// A finder_distance of 0 or less disables the alert; any positive setting uses the
			// same 550 threshold.
			int distance = Setting.getInt(context, "finder_distance");
			float alertDistance = MAX_DISTANCE;
			if(distance == 1)
			{
				alertDistance = MAX_DISTANCE;
			}
			else
			{
				alertDistance = MIN_DISTANCE;
			}	
			// The alert starts once, when the distance truncated to int exceeds 550, for example a
			// mean RSSI of -105 giving 665.5; isFindAlert prevents repeats.
			if(distance > 0 && (int)(alertDistance * 100) < (int)dist && !isFindAlert)  //1. 알람이 설정되어 있고 2.distance가 기준 거리보다 멀어지면 3.이상태가 한번도 아닐때
			{
				Log.d("alert", "alert startAlert");
				isFindAlert = true;
				bluetoothLeService.startAlert();
				if(bluetoothListener != null)
				{
					Log.d("alert", "alert losscall");
					bluetoothListener.lossCall();
				}
			}
			else if((int)(alertDistance * 100) >= (int)dist && isFindAlert)
			{
				// Returning to 550 or less while alerting stops the alert and dismisses the loss
				// call.
				isFindAlert = false;
				bluetoothLeService.stopAlert();
				Log.d("alert", "alert 3");
				if(bluetoothListener != null)
				{
					Log.d("alert", "alert 4");
					bluetoothListener.losscallStop(); //dismiss
				}
			}
			
			rssiArray = null;
			
		}
		// Scheduling the next poll here, after the batch check, keeps the measurement loop going
		// until unbindService removes it.
		mHandler.postDelayed(rssiRunnable, 50);					
	}
	
	
	/**
	 * Asks the bound service for a new RSSI reading; does nothing once the service is gone.
	 */
	private Runnable rssiRunnable = new Runnable()
	{
		@Override
		public void run()
		{	
			Log.d("rssiRunnable", "test rssiRunnable");
			if(bluetoothLeService != null) bluetoothLeService.checkRSSI();
		}
	};

	/**
	 * 1 zooms in, 2 zooms out, 3 captures, 4 makes the emergency call, 5 starts findCall. Other
	 * values are ignored.
	 */
	public void onCharacteristicChanged(int value)
	{
		CommonUtil.DebugLog("BlueToothUtil.onCharacteristicChanged()");
		Log.d("onCharacteristicChanged", "onCharacteristicChanged: " + value);
		
		if(value == 3) { if(bluetoothListener != null) bluetoothListener.capturePhoto();}
		else if(value == 1) { if(bluetoothListener != null) bluetoothListener.zoomIn(); }
		else if(value == 2) { if(bluetoothListener != null) bluetoothListener.zoomOut(); }
		else if(value == 4) { if(bluetoothListener != null) bluetoothListener.emergencyCall(); }
		else if(value == 5) { if(bluetoothListener != null) bluetoothListener.findCall(); }
	}
	
	/**
	 * Linear search by address; returns null when no entry matches. deviceList must already exist,
	 * or this throws NullPointerException.
	 */
	public DeviceData getDeviceData(String identifier)
	{
		DeviceData data = null;
		for(int i = 0; i < deviceList.size(); i++)
		{
			data = (DeviceData)deviceList.get(i);
			if(data.identifier.equals(identifier))
			{
				break;
			}
			data = null;
		}
		return data;
	}

	//즉시 알람을 시작/정지하는 함수.
	public void ImmediateAlertStart()
	{		
		// Both alert methods call the service directly and need it bound.
		bluetoothLeService.startAlert();
	}
	public void ImmediateAlertStop()
	{		
		bluetoothLeService.stopAlert();
	}
	
	//거리를 설정.
	public void setDistance(int distance)
	{
		if(isFind)
		{
			isFindAlert = true; 
			bluetoothLeService.startBeep();
			if(bluetoothListener != null)
			{
				bluetoothListener.losscallStop(); //dismiss
			}
		}
		// A distance of 0 turns alerting off: the flag is cleared, the beep stops and the
		// loss-call screen is dismissed.
		if(distance == 0)
		{	
			isFindAlert = false;
			bluetoothLeService.stoptBeep();
			if(bluetoothListener != null)
			{
				bluetoothListener.losscallStop(); //dismiss
			}
		}
	}
}
