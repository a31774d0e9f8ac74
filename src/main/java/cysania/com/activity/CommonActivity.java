/*
 * A base screen that builds a scaled root layout, with an optional top bar and body, and serves as
 * the listener for both the Bluetooth helper and the location manager. It asks for Bluetooth to be
 * enabled and opens the helper's service. While no device is connected, it shows a device-notice
 * popup. Find and emergency events toggle looping alarm sounds and pulsed vibration, with one
 * shared "stop alarming" dialog. Emergency events can also text up to five stored numbers, adding
 * the last GPS fix kept by setGPS and onLocationChanged. The popup and the last location are
 * static, so every screen built on this class shares them.
 */
package cysania.com.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.telephony.SmsManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.garrolia.common.util.BlueToothUtil;
import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.view.SlideMenu;

/**
 * The activity itself is passed as the callback target, so Bluetooth and location events arrive as
 * calls on this instance; most callbacks post their UI work through runOnUiThread.
 */
public class CommonActivity extends FragmentActivity implements BlueToothUtil.BlueToothListener, LocationListener  {

	public static int whereAreUfrom = 0;
	public static int TOP_HEIGHT = 0;

	private String kinds = "finder";
	private SoundPool soundPool = null;

	public static int reconnectCount = 0;
	public Application application = null;
	protected Dialog progressDialog = null;
	protected boolean isFinished = false;
	protected SlideMenu slideMenu = null;
	protected int orientation = 1; 
	/**
	 * Design-unit height that makeBody reserves above the body, but only when topLayout exists.
	 */
	protected int topHeight = 104;
	protected ToggleButton btnMenu;
	
	protected int bodyWidth = 0;
	protected int bodyHeight = 0;
	
	protected boolean isInit = false;
	/**
	 * Set once the user refuses the enable request, so checkBluetooth stops asking again on this
	 * instance.
	 */
	private boolean bluetoothDeclined = false;

	/**
	 * Created while the activity is constructed, so it posts to the main thread; Update relies on
	 * it to move vibration off the Timer thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Non-null only while vibration pulses are scheduled; emergencyCall reads it to decide whether
	 * any alarm is still active.
	 */
	TimerTask vibrateTask;
	Timer timer;
	
	/**
	 * Static and shared by every screen built on this class, so a popup shown by one screen can be
	 * dismissed or replaced by another.
	 */
	static public PopupWindow popup_device = null;	
	public static ProgressDialog dialog;
	public MediaPlayer mp_findCall;
	public MediaPlayer mp_emergency;
	public Vibrator vibe;

	protected ScrollView bodyScrollView;
	protected RelativeLayout rootLayout;
	protected RelativeLayout topLayout;
	protected RelativeLayout bottomLayout;
	protected RelativeLayout bodyLayout;
	
	private BlueToothUtil.DeviceData selectDeviceData;
	
	private SoundData selectSoundData;
	private SoundData lossSound;
	
	/**
	 * A non-null builder marks the stop-alarm dialog as showing; show_dialog uses it to avoid
	 * stacking dialogs, and dismiss_dialog uses it to know there is one to close.
	 */
	public AlertDialog.Builder alt_bld = null;
	public AlertDialog alert = null;
	
	@Override 
	protected void onCreate(Bundle savedInstanceState) { 
	    super.onCreate(savedInstanceState); 
	    // For API levels above Gingerbread, this installs a thread policy that permits every
	    // operation on the main thread.
	    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
    	    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    	}
	    Log.d("onCreate", "test onCreate");
	    application = (Application) getApplicationContext();
	    
	    // Runs before makeLayout, so ControlUtil already has this display's metrics when the
	    // layout code uses it.
	    setScreenInfo(1);
	    makeLayout();
        // Keeps the top bar drawn above sibling views added to the root after it.
        if(topLayout != null)
            topLayout.bringToFront();
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		CommonUtil.DebugLog("CommonActivity.onActivityResult : " + requestCode);
		// 1000 is the request code checkBluetooth uses for the system Bluetooth-enable prompt.
		if(requestCode == 1000) {
			// A declined request is not asked again by this screen.
			if(resultCode == RESULT_OK)
				checkBluetooth();
			else
				bluetoothDeclined = true;
		} else if(requestCode == 1001) {
			// Any result for request 1001 restarts location updates, whatever resultCode is.
			setGPS(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override 
	public void onDestroy() { 
		Log.d("onDestroy", "test onDestroy");
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// Unregisters this activity as a location listener so no fixes arrive after it is gone.
		lm.removeUpdates(this);
		// The alarms, the vibration timer and this screen's dialog and device popup end with it.
		if(mp_findCall != null)
			mp_findCall.release();
		if(mp_emergency != null)
			mp_emergency.release();
		if(timer != null)
			timer.cancel();
		if(vibe != null)
			vibe.cancel();
		if(alert != null)
			alert.dismiss();
		// Because the field is static, it is dismissed only when the popup's view was built with
		// this activity as its context; another screen's popup is left alone.
		if(popup_device != null && popup_device.getContentView().getContext() == this) {
			popup_device.dismiss();
			popup_device = null;
		}
	    super.onDestroy(); 
		// Set after super.onDestroy, so the flag is true only once teardown has run.
		isFinished = true;
	} 

	public void SetTimer() {
	    // Runs Update every 2000 ms starting at once. Each run vibrates for 1000 ms, which gives 1
	    // s on and 1 s off. Cancelling `vibrateTask` stops the pulses. The screen's one timer thread
	    // ends at onDestroy.
	    vibrateTask = new TimerTask() {
	       @Override
	       public void run() {
	          Update();
	       }
	     };
	     // One Timer is reused per screen; each SetTimer call adds another task to it, and
	     // vibrateTask keeps only the newest.
	     if(timer == null)
	    	 timer = new Timer();
	     timer.schedule(vibrateTask, 0, 2000);
	}
	
	/**
	 * Called on the Timer thread; posting to the handler makes the vibrate call run on the main
	 * thread.
	 */
	protected void Update(){
        Runnable updater = new Runnable(){
            public void run(){
            	try{
            		// vibe can be nulled by a stop path between posting and running; the catch
            		// below absorbs the resulting exception.
            		vibe.vibrate(1000);
            		
	            }catch (Exception e) {
            		e.printStackTrace();
				}
            }
        };
        handler.post(updater);
    }
	
	protected int getImageName(String imageName) {
		return Setting.getImageName(this, imageName);
	}
	
	protected void setScreenInfo(int orientation) {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		ControlUtil.setScreenInfo(this, displayMetrics, orientation);
	}
	
	
	
	protected void makeLayout() {
		makeRootView();
	}
	
	protected void makeRootView() { 
		// The root has no parent, fills the window and uses dark grey; it becomes the content
		// view, and the top bar and body are added to it later.
		rootLayout = Layout.createLayout(null, this, null, ControlUtil.getFullLayoutParams(), Color.rgb(0x33, 0x33, 0x33)); 
		setContentView(rootLayout); 
		// With clipping off, children such as the top bar may draw outside their parent's bounds.
		rootLayout.setClipChildren(false);
		rootLayout.setClipToPadding(false);
	} 

	protected void makeTop() {
		
	}

	
	/**
	 * Sizes and offsets are design units converted with ControlUtil.convertScale. Only type 0
	 * builds a popup; any other type just clears the old one and leaves popup_device null.
	 */
	protected void showPopup(View view, int gravity, int x, int y, int w, int h, boolean cancelable, int type){
		Log.d("showPopup", "showPopup");
		// Any existing popup, even one from another screen, is dismissed first, so at most one is
		// held.
		if(popup_device != null){
			if(popup_device.isShowing()) {
				popup_device.dismiss();
				Log.d("showPopup", "showPopup isShowing");
			}
			popup_device = null;
		}
		if(type == 0){
			popup_device = new PopupWindow(view, ControlUtil.convertScale(w), ControlUtil.convertScale(h));
			popup_device.setFocusable(true);
	        popup_device.setOutsideTouchable(cancelable);
			// A background drawable is set because PopupWindow needs one to react to outside
			// touches and the back key.
			popup_device.setBackgroundDrawable(new ColorDrawable());
			popup_device.setAnimationStyle(android.R.style.Animation_Dialog);
			popup_device.showAtLocation(view, gravity, ControlUtil.convertScale(x), ControlUtil.convertScale(y));
	    }
	}

	// Both GPS and network location must be enabled; otherwise offer to open the location settings.
	public boolean chkGpsService() {
		// The value is the comma-separated list of allowed providers; the ".*" patterns make each
		// check a substring test, so both "gps" and "network" must appear.
		String providers = Settings.Secure.getString(getContentResolver(), "location_providers_allowed");
		if(providers.matches(".*gps.*") && providers.matches(".*network.*")) {
			return true;
		}
		AlertDialog.Builder gsDialog = new AlertDialog.Builder(this);
		gsDialog.setTitle("위치 서비스 설정");
		gsDialog.setMessage("무선 네트워크 사용, GPS 위성 사용을 모두 체크하셔야 정확한 위치 서비스가 가능합니다.\n위치 서비스 기능을 설정하시겠습니까?");
		gsDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
				intent.addCategory("android.intent.category.DEFAULT");
				startActivity(intent);
			}
		}).setNegativeButton("NO", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create().show();
		// Returns false even when the user picks OK, because the settings screen only opens after
		// this method has returned.
		return false;
	}
	
	protected void makeTop(int titleId, boolean back) {
		// The bar is 109 design units tall and spans ControlUtil.bWidth; both the title image and
		// the buttons are placed inside it.
		topLayout = Layout.createLayout(null, this, rootLayout, 0, 0, ControlUtil.bWidth , 109 , Gravity.LEFT | Gravity.TOP, false, true, false, true);
		
		ImageView.createImageView(null, this, topLayout, 0, 0, ControlUtil.bWidth , 109 , Gravity.LEFT | Gravity.TOP, false, false, false, true, titleId);
		if(back) {
			// The back button only finishes this screen.
			Button.createButton(null, this, topLayout, 9, 6, 87, 87, Gravity.LEFT | Gravity.TOP, true, true, true, true, R.drawable.btn_back, R.drawable.btn_back_c, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		Button.createButton(null, this, topLayout, 18, 6, 87, 87, Gravity.RIGHT | Gravity.TOP, true, true, true, true, R.drawable.btn_close, R.drawable.btn_close_c, new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				Intent intent = new Intent(CommonActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP returns to an existing MainActivity and removes the
				// screens above it rather than stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}

	protected void makeBody(boolean useScroll) {
		int y = 0;
		// The top offset and the remaining height are worked out in screen units from
		// getConvertHeight, then turned back with reverseScale and reverseHeight. Those results go
		// into getConvertLayoutParams together with bWidth.
		int h = ControlUtil.getConvertHeight();
		
		// Without a top bar, the body starts at 0 and takes the full height.
		if(topLayout != null) {
			y = ControlUtil.convertScale(topHeight);
			h = h - y;
		}
		
		y = ControlUtil.reverseScale(y);
		bodyHeight = ControlUtil.reverseHeight(h);
		
		// In scroll mode, the scroll view gets bodyHeight, while its inner layout is sized to
		// bHeight minus topHeight so its content can extend past the visible area.
		if(useScroll) {
			bodyScrollView = Layout.createScrollView(null, this, rootLayout, ControlUtil.getConvertLayoutParams(0, y, ControlUtil.bWidth, bodyHeight, rootLayout, Gravity.LEFT | Gravity.TOP, false, true, false, false));
			bodyLayout = Layout.createLayout(null, this, bodyScrollView, ControlUtil.getConvertLayoutParams(0, y, ControlUtil.bWidth, ControlUtil.bHeight - topHeight, rootLayout, Gravity.LEFT | Gravity.TOP, false, true, false, true), Color.rgb(0x4d, 0x4d, 0x4d));			
		} else {
			bodyLayout = Layout.createLayout(null, this, rootLayout, ControlUtil.getConvertLayoutParams(0, y, ControlUtil.bWidth, bodyHeight, rootLayout, Gravity.LEFT | Gravity.TOP, false, true, false, false), Color.rgb(0x4d, 0x4d, 0x4d));
		}
		// Repeated because the body is added to the root after the top bar and would otherwise
		// cover it.
		if(topLayout != null)
			topLayout.bringToFront();
	}

	public Dialog showAlert(String title, String msg, String btnPositive, String btnNegative, DialogInterface.OnClickListener onClickListener) {
		// Uses finish false, so neither button closes the screen.
		return showAlert(title, msg, btnPositive, btnNegative, onClickListener, false);
	}

	/**
	 * Only the negative button calls onClickListener. When finish is true the negative button
	 * closes the activity, and so does the positive one when it is the only button (btnNegative
	 * empty).
	 */
	protected Dialog showAlert(String title, String msg, String btnPositive, String btnNegative, final DialogInterface.OnClickListener onClickListener, final boolean finish) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title)
																		.setMessage(msg)
																		.setPositiveButton(btnPositive, new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				dialog.dismiss();
																				// btnNegative must not be null, since isEmpty is
																				// called on it; passing "" gives a dialog with only
																				// a positive button.
																				if(finish && btnNegative.isEmpty())
																					finish();
																			}
																		})
																		.setNegativeButton(btnNegative, new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				dialog.dismiss();
																				if(onClickListener != null)
																					onClickListener.onClick(dialog, which);
																				if(finish)
																					finish();
																			}
																		})
																		.create();
		// Outside touches do not close the dialog; the back key still can, because cancelable is
		// left at its default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}
	
	
	protected void showDevicePopup(int type) {
		Log.d("showDevicePopup", "test showDevicePopup");
		// A screen that is already finishing gets no popup.
		if(isFinishing())
			return;
		
		Log.d("SmartFinder", "CommonActivity.showDevicePopup");
		
		// The full-screen backdrop is clickable, so touches on it are consumed instead of reaching
		// the screen underneath.
		RelativeLayout bg = Layout.createLayout(null, this, null, 0, 0, ControlUtil.bWidth, ControlUtil.bHeight, Gravity.LEFT | Gravity.TOP, false, false, false, false);
		bg.setClickable(true);

		// A 544 × 449 panel is centred on the backdrop; the Bluetooth button sits at (98, 279)
		// inside it and opens DeviceActivity after removing the popup.
		RelativeLayout bg2 = Layout.createLayout(null, this, bg, 0, 0, 544, 449, Gravity.CENTER, false, false, true, true);
		ImageView.createImageView(null, this, bg2, 0, 0, 544, 449, Gravity.LEFT | Gravity.TOP, false, false, true, true, Setting.getImageName(this, "popup_notice"));		
		Button.createButton("", this, bg2, 98, 279, 348, 122, Setting.getImageName(this, "btn_bluetooth"), Setting.getImageName(this, "btn_bluetooth_c"), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(popup_device != null){
					popup_device.dismiss();
					popup_device = null;
					Log.d("onDestroy", "test btn_bluetooth");
				}
				Intent intent = new Intent(CommonActivity.this, DeviceActivity.class);
				startActivity(intent);
			}
		});
		
		// With cancelable false, outside touches do not dismiss this popup, and onKeyDown keeps
		// the back key from closing it.
		showPopup(bg, Gravity.CENTER, 0, 0, ControlUtil.bWidth, ControlUtil.bHeight, false, type);
	}
	
	protected void checkBluetooth() {
		CommonUtil.DebugLog("CommonActivity.checkBluetooth()");
		try {
			// Without Bluetooth LE support, a single-button alert with finish true closes the
			// screen once confirmed.
			if (! this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				if(Setting.getLanguage(this) == Setting.Language_English)
					showAlert(getString(R.string.notice_title_eng), getString(R.string.msg_not_enable_bluetooth_eng), getString(R.string.btn_confirm_eng), "", null, true);
				else
					showAlert(getString(R.string.notice_title_kor), getString(R.string.msg_not_enable_bluetooth_kor), getString(R.string.btn_confirm_kor), "", null, true);
			} else {
				if(BlueToothUtil.checkBluetoothEnable(this)) {
					initBluetooth();
				} else if(!bluetoothDeclined) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				    // The answer comes back through onActivityResult with code 1000, which either
				    // retries this method or sets bluetoothDeclined.
				    startActivityForResult(enableBtIntent, 1000);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void initBluetooth() {
		CommonUtil.DebugLog("CommonActivity.initBluetooth()");
		// If initService returns false, the cancelable loading bar is shown and this method waits;
		// serviceConnection calls it again, and it then takes the other branch if initService
		// succeeds.
		if(!BlueToothUtil.getInstance().initService(this, this)) {
			showLoadingBar(true);
		} else {
			hideLoadingBar();
			
			// If startConnect returns false, the device-notice popup is shown instead.
			if(!BlueToothUtil.getInstance().startConnect(this)) {
				showDevicePopup(0);
			}
		}
	}
	
	@Override
	public void serviceConnection() {
		// The helper's service-ready callback re-enters initBluetooth to finish the start that was
		// put off.
		initBluetooth();
	}

	@Override
	public void completeScan() {
	}

	@Override
	public void checkDevice(BlueToothUtil.DeviceData deviceData) {
		CommonUtil.DebugLog("CommonActivity.checkDevice()");
		if(deviceData == null) {
			// The Handler binds to the calling thread's Looper, so this callback must arrive on a
			// thread that has one; the popup then appears 500 ms later.
			final Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showDevicePopup(0);
				}
			}, 500);
			return;
		}
	}

	@Override
	public void didRSSIUpdated(double power) {
	}

	@Override
	public void updateDevice(ArrayList<Object> deviceList) {
	}

	@Override
	public void connectedDevice(BlueToothUtil.DeviceData deviceData) {
		Log.d("connectedDevice", "connectedDevice");
		Log.d("connectedDevice", "connectedDevice noticePopup: " + popup_device);
		// The popup is touched on the main thread, whichever thread delivers the callback.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(popup_device != null){
					if(popup_device.isShowing()) {
						popup_device.dismiss();
						Log.d("showPopup", "showPopup isShowing");
					}
					popup_device = null;
				}
			}
		});
	}

	@Override
	public void disconnectedDevice(BlueToothUtil.DeviceData deviceData) {
		Log.d("disconnectedDevice", "test disconnectedDevice");
		CommonUtil.DebugInfo("CommonActivity.disconnectedDevice");
		// A disconnect stops every alarm sound and the vibration pulses, setting each field to
		// null so the next find or emergency event starts fresh.
		if(mp_findCall != null){
			mp_findCall.stop();
			mp_findCall.release();
			mp_findCall = null;
		}
		if(mp_emergency != null){
			mp_emergency.stop();
			mp_emergency.release();
			mp_emergency = null;
		}
		if(vibrateTask != null) {
			vibrateTask.cancel();
			vibrateTask = null;
		}
		if(vibe != null) {
			vibe.cancel();
			vibe = null;
		}
		
		// The device-notice popup is shown only when the helper's checkDevice returns false.
		if(!BlueToothUtil.getInstance().checkDevice()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDevicePopup(0);
				}
			});
		}
	}

	@Override
	public void error(String msg) {
		// Any helper error is shown with one confirm button, and finish true means confirming
		// closes the screen.
		if(Setting.getLanguage(this) == Setting.Language_English)
			showAlert(getString(R.string.notice_title_eng), msg, getString(R.string.btn_confirm_eng), "", null, true);
		else
			showAlert(getString(R.string.notice_title_kor), msg, getString(R.string.btn_confirm_kor), "", null, true);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Log.d("onDestroy", "test onKeyDown");
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK) )
        {
        	Log.d("onDestroy", "test onKeyDown");
        	// While any popup is held, the back key never reaches super. A popup that allows
        	// outside touches is dismissed, while one made with cancelable false stays up.
        	if(popup_device != null){
        		if(popup_device.isOutsideTouchable()){
        			popup_device.dismiss();
        			popup_device = null;
        			Log.d("onDestroy", "test onKeyDown");
        		}
        		return false;
        	}
           	
        }
        return super.onKeyDown(keyCode, event);
    }

	public void showLoadingBar(boolean cancelable) {
		CommonUtil.DebugLog("showLoadingBar ");
		
		// Only one loading dialog exists at a time, and cancelable takes effect only when it is
		// created. A dialog cancelled by the user keeps this field set, so hideLoadingBar must run
		// before another one can show.
		if(progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Progress_Dialog);
			progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			progressDialog.setTitle("");
			progressDialog.setCancelable(cancelable);
			progressDialog.setOnCancelListener(null);
			progressDialog.addContentView(new ProgressBar(this), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			progressDialog.show();
		}
	}

	public void hideLoadingBar() {
		CommonUtil.DebugLog("hideLoadingBar ");
		
		if(progressDialog != null) {
			progressDialog.dismiss(); 
			progressDialog = null;
		}
	}
	@Override
	public void findCall() {
		
		Log.d("findCall", "findCall 1");
		Log.d("Setting_Finder", "Setting_Finder: " + Setting.getBoolean(this, "finder", false));
		// Each call toggles alarms. With finder_soundMode 0 only the sound toggles, with 1 both
		// vibration and sound toggle, and with 2 only vibration toggles.
		if(Setting.getBoolean(this, "finder", true)) {
		Log.d("findCall", "findCall 2");
			if(Setting.getInt(this, "finder_soundMode") != 0) {
				Log.d("vibe","vibe is null1: "+ vibe);
				// With vibe null, vibration is started. Otherwise it is stopped, and the stop
				// dialog is closed if no emergency sound is playing.
				if(vibe == null){
					vibe = ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE));
					SetTimer();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show_dialog();
						}});
					
				}else{
					if(vibrateTask != null) {
						vibrateTask.cancel();
						vibrateTask = null;
					}
					vibe.cancel();
					vibe=null;
					
					if(mp_emergency == null || !mp_emergency.isPlaying()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss_dialog();
							}});
						
					}
				}
				Log.d("vibe","vibe is null2: "+ vibe);
			}
			
			Log.d("findCall", "findCall 3");
			if(Setting.getInt(this, "finder_soundMode") != 2) {
				// finder_sound 1 picks find002, 2 picks find003, and any other value keeps
				// find001.
				int soundResourceId = R.raw.find001;
				if(Setting.getInt(this, "finder_sound") == 1)
					soundResourceId = R.raw.find002;
				else if(Setting.getInt(this, "finder_sound") == 2)
					soundResourceId = R.raw.find003;
				
				Log.d("mp", "media player: "+ mp_findCall);
				// With no player, the chosen sound starts looping and the stop dialog is shown.
				// With an existing player, it is released, and the dialog closes unless the
				// emergency sound is playing.
				if(mp_findCall == null){
					mp_findCall = MediaPlayer.create(this, soundResourceId);
					mp_findCall.setLooping(true);
					mp_findCall.start();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show_dialog();
						}});
				}else{
					
					mp_findCall.stop();
					mp_findCall.release();
					mp_findCall=null;
					if(mp_emergency == null || !mp_emergency.isPlaying()){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss_dialog();
							}});
						
					}
				}
			}
			
		}
	}
	public void show_dialog(){
		// Must run on the main thread; each caller posts it through runOnUiThread.
		if (alt_bld == null) {
			String title;
			String message;
			
			if(Setting.getLanguage(this) == Setting.Language_English){
				title = "Notice";
				message = "Do you want to stop alarming?";
			}else{
				title = "알림";
				message = "알람을 중지 하시겠습니까?";
			}
			
			 alt_bld = new AlertDialog.Builder(this);
             alt_bld.setMessage(message)
             .setCancelable(false)
             .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                     @Override
					public void onClick(DialogInterface dialog, int id) {
                         // Stop every running alarm sound and vibration
                    	 if(mp_findCall != null){
                    		 mp_findCall.stop();
                    		 mp_findCall.release();
                    		 mp_findCall = null;
                    	 }
                    	 if(mp_emergency != null){
                    		 mp_emergency.stop();
                    		 mp_emergency.release();
                    		 mp_emergency = null;
                    	 }
                    	 if(vibrateTask != null) {
                    		 vibrateTask.cancel();
                    		 vibrateTask = null;
                    	 }
                    	 if(vibe != null) {
                    		 vibe.cancel();
                    		 vibe = null;
                    	 }
                    	 dialog.cancel();
                    	 alert = null;
                        alt_bld = null;
                     }
             });
             alert = alt_bld.create();
             alert.setTitle(title);
             alert.setIcon(R.drawable.icon);
             alert.show();
		}
	}
	public void dismiss_dialog(){
		if(alt_bld != null){
			// Relies on alert being non-null whenever alt_bld is, which show_dialog guarantees by
			// setting both together.
			alert.dismiss();
			alert.cancel();
			alert = null;
			alt_bld = null;
		}
		
	}
	@Override
	public void emergencyCall() {
		Log.d("emergencyCall()", "emergencyCall 1");
		if(Setting.getBoolean(this, "hotline", true)) {
			if(Setting.getBoolean(this, "hotline_emergency", true)) {
				// Messages are sent only when no emergency sound is playing, so a second call that
				// stops the alarm sends nothing. With hotline_alert off, the player stays null and
				// every call sends again.
				if(mp_emergency == null ){
				int index = Setting.getInt(this, "hotline_message");
				String[][] data = Setting.getEmergencyMessage(this);
				// The hotline_message row gives the base text in column 0 and, in column 1, a
				// format string that takes latitude and longitude as strings; the second part is
				// added only when a fix is known.
				String message = data[index][0];
				try{
					if(lastKnowLocation != null) {
						double latitude = lastKnowLocation.getLatitude();
						double longitude = lastKnowLocation.getLongitude();
						message += String.format(data[index][1], String.valueOf(latitude), String.valueOf(longitude));
					}
				}catch (Exception e) {
					e.printStackTrace();
				}
				SmsManager sms = SmsManager.getDefault();
				
				// Five numbered slots (0 to 4) are checked, and a text goes to each slot that is
				// selected and holds a non-empty number.
				for(int i=0;i<5;i++) {
					if(Setting.getBoolean(this, "hotline_phone_selected_" + i, false)) {
						String phonenumber = Setting.getString(this, "hotline_phone_number_" + i);
						if(phonenumber.length() > 0) {
							CommonUtil.DebugLog("sendMessage : " + phonenumber + ",  " + message);
							sms.sendTextMessage(phonenumber, null, message, null, null);
						}
					}
				}
			}
			}
			
			if(Setting.getBoolean(this, "hotline_alert", true)) {
				// hotline_sound 1 picks emergency002, 2 picks emergency003, and any other value
				// keeps emergency001.
				int soundResourceId = R.raw.emergency001;
				if(Setting.getInt(this, "hotline_sound") == 1)
					soundResourceId = R.raw.emergency002;
				else if(Setting.getInt(this, "hotline_sound") == 2)
					soundResourceId = R.raw.emergency003;
				
				Log.d("mp_emergency", "media player: "+ mp_emergency);
				if(mp_emergency == null){
					mp_emergency = MediaPlayer.create(this, soundResourceId);
					mp_emergency.setLooping(true);
					mp_emergency.start();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							show_dialog();
						}});
					
				}else{
					
					mp_emergency.stop();
					mp_emergency.release();
					mp_emergency = null;
					// The stop dialog closes only when the find sound is not playing and no
					// vibration task is scheduled.
					if((mp_findCall == null || !mp_findCall.isPlaying()) && vibrateTask == null){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismiss_dialog();
							}});
						
					}
				}
			}
		}
		
	}
	
	class SoundData {
		public int index;
		public String name;
		public int resourceId;
		public int soundId;
		public SoundData(int index, String name, int resourceId) {
			this.index = index;
			this.name = name;
			this.resourceId = resourceId;
			this.soundId = -1;
		}
	}
	
	/**
	 * Static, so a fix taken on one screen is still available to emergencyCall on another; it is
	 * written by setGPS and onLocationChanged.
	 */
	private static Location lastKnowLocation = null;
	/**
	 * Once GPS has been found, this stays set, so a later setGPS call with GPS off shows the toast
	 * and still requests updates from that provider.
	 */
	private String locationProvider = null;
	
	@Override
	public void capturePhoto() {
	}
	
	@Override
	public void zoomIn() {
	}
	
	@Override
	public void zoomOut() {
	}

	@Override
	public void lossCall() {
		// Unlike findCall this never toggles: it starts the looping sound, or restarts an existing
		// player, and opens no dialog.
		int soundResourceId = R.raw.find001;
		if(Setting.getInt(this, "finder_sound") == 1)
			soundResourceId = R.raw.find002;
		else if(Setting.getInt(this, "finder_sound") == 2)
			soundResourceId = R.raw.find003;
		
		if(mp_findCall == null){
			mp_findCall = MediaPlayer.create(this, soundResourceId);
			mp_findCall.setLooping(true);
			mp_findCall.start();
		}else{
			mp_findCall.setLooping(true);
			mp_findCall.start();
		}
	}

	@Override
	public void losscallStop() {
		if(mp_findCall != null){
			mp_findCall.stop();
			mp_findCall.release();
			mp_findCall = null;
		}
	}
	
	@Override
	public void showToast(final String msg) {
		// Posting to the main thread lets Bluetooth and location callbacks call this from any
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public void setGPS(boolean active) {
		try {
			LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			// Earlier registrations are removed first, so repeated calls never stack listeners;
			// setGPS(false) only stops updates.
			lm.removeUpdates(this);
			
			if(active) {
				if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					locationProvider = LocationManager.GPS_PROVIDER;
				} else {
					if(Setting.getLanguage(this) == Setting.Language_English)
						showToast(getString(R.string.msg_not_enable_gps_eng));
					else
						showToast(getString(R.string.msg_not_enable_gps_kor));
				}
				if (locationProvider != null) {
					CommonUtil.DebugLog("lacationProvider : " + locationProvider);
					// Updates are requested every 10000 ms with a minimum distance of 0, and the
					// last known fix is taken at once so a location is ready before the first
					// update; that fix can be null.
					lm.requestLocationUpdates(locationProvider, 10000, 0, this);
					lastKnowLocation = lm.getLastKnownLocation(locationProvider); 
					if(lastKnowLocation != null) {
						double latitude = lastKnowLocation.getLatitude();
						double longitude = lastKnowLocation.getLongitude();
						CommonUtil.DebugLog("LocationManager : " + latitude + ", " + longitude);
					}
				}
			}
		} catch(Exception e) {
			// Failures such as a missing location permission are only printed, leaving
			// lastKnowLocation as it was.
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLocationChanged(Location location) {
		lastKnowLocation = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Only the GPS provider being switched off produces the language-specific toast; other
		// providers are ignored.
		if(provider.equals(LocationManager.GPS_PROVIDER)) {
			if(Setting.getLanguage(this) == Setting.Language_English)
				showToast(getString(R.string.msg_not_enable_gps_eng));
			else
				showToast(getString(R.string.msg_not_enable_gps_kor));
		}
	}
	
}
