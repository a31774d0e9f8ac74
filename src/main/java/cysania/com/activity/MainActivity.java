/*
 * The main camera screen, built on CameraActivity. makeLayout adds a top bar with an info button
 * and a bottom bar with four buttons: gallery, camera mode, camera switch and settings. SetTimer
 * runs Update every two seconds. Update's work is posted through handler so that it runs on the
 * thread that built the activity, not on the timer thread. onPrepared picks a flash mode, and the
 * settings popup writes choices to Setting and to BlueToothUtil. The back key is held to show an
 * exit prompt.
 */
package cysania.com.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import kr.co.garrolia.common.ApplicationData;
import kr.co.garrolia.common.util.BlueToothUtil;
import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class MainActivity extends CameraActivity
{
	Context							mContext;
	/**
	 * The Handler is built when the activity is constructed, so it is bound to that thread's
	 * looper, and every runnable Update posts runs there.
	 */
	final Handler 					handler = new Handler();
	/**
	 * Read and incremented only inside runnables posted through handler, so every change to it
	 * happens on one thread.
	 */
	int count = 0;
	
	protected void makeLayout()
	{
		// The parent layout must be built first, and mContext must be set before makeButton.
		// makeButton puts the bottom bar inside bodyLayout and builds a Button from mContext.
		super.makeLayout();
		mContext = this;
		makeButton();
	}
	
	@Override
	public void SetTimer()
	{
		// Cancel the previous task first, so repeated calls leave only one task posting updates.
		// Every task runs on the screen's one timer, which CommonActivity cancels at onDestroy.
		if(vibrateTask!=null)
		{
			vibrateTask.cancel();
			vibrateTask = null;
		}
		
		vibrateTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Update();
			}
		};
		
		if(timer == null)
			timer = new Timer();
		// With an initial delay of 0, the first Update runs at once and then again every 2000 ms.
		timer.schedule(vibrateTask, 0,2000);  // every 2 seconds
	};

	/**
	 * Called from the Timer's background thread. The base Update runs there, while the count
	 * logging is handed to handler and runs later on the activity's thread.
	 */
	protected void Update()
	{
		super.Update();
		Runnable updater = new Runnable()
		{
			public void run()
			{
				try{
						Log.d("Update", "count: " + count++);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
			}
			
		};
		
		handler.post(updater);
	}
	
	protected void makeTop()
	{
		topLayout = Layout.createLayout(null, this, rootLayout, 0, 0, ControlUtil.bWidth, 109, Gravity.TOP | Gravity.LEFT, false, true, false, true);
		ImageView.createImageView(null, this, topLayout, 0, 0, ControlUtil.bWidth, 109, Gravity.TOP | Gravity.LEFT, false, false, false, true, R.drawable.title_main);
		Button.createButton(null, this, topLayout, 18, 6, 87, 87, Gravity.TOP | Gravity.RIGHT, true, true, true, true, R.drawable.btn_info, R.drawable.btn_info_c, new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, InfoActivity.class);
				startActivity(intent);
			}
		});
	}
	
	@Override protected void onResume()
	{
		super.onResume();

		Log.d("onResume", "onResume");
		
		// Set to 1 elsewhere to ask for a jump to the gallery on the next resume. It is reset to 0
		// before starting GallaryActivity, so coming back here does not start the gallery again.
		if(whereAreUfrom == 1)
		{
			whereAreUfrom = 0;
			Intent intent = new Intent(this, GallaryActivity.class);
			startActivity(intent);	
			// Passing 0 for both animations makes the jump to the gallery appear instant.
			overridePendingTransition(0, 0);
		}
		
		// Runs on every resume, including the one that forwards to the gallery.
		checkBluetooth();
	}

	@Override
	public void onDestroy()
	{
		CommonUtil.DebugInfo("MainActivity.onDestroy()");
		
		// The Bluetooth service is unbound from this activity before the shared instance is
		// released, and both happen before the parent's teardown.
		BlueToothUtil.getInstance().unbindService(this);
		BlueToothUtil.releaseInstance();
		
		super.onDestroy();
	}
	
	public void onPrepared()
	{
		// bottomLayout is only set by makeButton. A null value means the screen's layout has not
		// been built yet, so flash setup is skipped.
		if(bottomLayout != null)
		{
			initFlashMode();
		}
	}
	
	/**
	 * The saved flashMode is used if the camera supports it, otherwise the first non-empty
	 * supported mode. For example, with modes {"off","auto","on"} and a saved "torch", the first
	 * loop finds nothing and the second picks "off". If every entry is empty, mode stays "" and
	 * setFlashMode leaves the camera unchanged.
	 */
	private	void initFlashMode()
	{
		String[] modes = getSupportedFlashModes();
		// A null list means no flash modes were reported, and then nothing is changed, not even
		// flashMode.
		if(modes != null)
		{
			String mode = "";
			if(flashMode.length() > 0)
				for(int i = 0; i < modes.length; i++)
				{
					if(modes[i].equals(flashMode))
					{
						mode = modes[i];
						break;
					}
				}
			
			if(mode.length() == 0)
				for(int i = 0; i < modes.length; i++)
				{
					if(modes[i].length() > 0)
					{
						mode = modes[i];
						break;
					}
				}	
			
			setFlashMode(mode);
		}
	}
	
	/**
	 * flashMode is overwritten only when the parent call accepts the mode. An empty string never
	 * reaches the parent and returns false. setFlashButton is called either way.
	 */
	protected boolean setFlashMode(String mode)
	{
		boolean result = false;
		if(mode.length() > 0)
			if(super.setFlashMode(mode) == true)
			{
				flashMode = mode;
				result = true;
			}
		
		setFlashButton();
		return result;
	}
	
	private void	setFlashButton()
	{
		
	}
	
	public void	capturePhoto()
	{
		// Wraps takePicture in a runnable for the UI thread, so callers on other threads can ask
		// for a photo.
		runOnUiThread(new Runnable()
		{
			public void run()
			{	
				takePicture();
			};
		});
	}

	public void zoomIn()
	{
		zoom(true);
	}
	
	public void zoomOut()
	{
		zoom(false);
	}
	
	/**
	 * The bottom bar is 156 units tall and holds four 156 by 156 buttons at x = 13, 193, 373 and
	 * 551. The gradient behind them is 144 tall and anchored to the bottom.
	 */
	private void makeButton()
	{
		new Button(mContext);
		
		bottomLayout = Layout.createLayout(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 156, Gravity.BOTTOM | Gravity.LEFT, false, false, false, true);
		ImageView.createImageView(null, this, bottomLayout, 0, 0, ControlUtil.bWidth, 144, Gravity.BOTTOM | Gravity.LEFT, false, false, false, true, R.drawable.bg_grad);
		
		Button.createButton(null, this, bottomLayout, 13, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_gal, R.drawable.nav_gal_c, new OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(MainActivity.this, GallaryActivity.class);
				startActivity(intent);	
			}
		});
		
		// The "mode" tag is how toggleCameraMode finds this button again to remove it and put a
		// new one in its place.
		Button.createButton("mode", this, bottomLayout, 193, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_camera, R.drawable.nav_camera_c, new OnClickListener()
		{
			public void onClick(View v)
			{
				toggleCameraMode();
			}
		});
		
		Button.createButton(null, this, bottomLayout, 373, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_cam, R.drawable.nav_cam_c, new OnClickListener()
		{
			public void onClick(View v)
			{
				switchCamera();
			}
		});
		
		Button.createButton(null, this, bottomLayout, 551, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_set, R.drawable.nav_set_c, new OnClickListener()
		{
			public void onClick(View v)
			{
				makeSettingPopup();
			}
		});
	}
	
	/**
	 * Flips ApplicationData.cameramode between 0 and 1 and replaces the button at x = 193 with one
	 * with the images for the new mode. Any other value leaves both unchanged.
	 */
	private void toggleCameraMode()
	{
		if(ApplicationData.cameramode == 1)
		{
			ApplicationData.cameramode = 0;
			bottomLayout.removeView(bottomLayout.findViewWithTag("mode"));

			Button.createButton("mode", this, bottomLayout, 193, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_camera, R.drawable.nav_camera_c, new OnClickListener()
			{
				public void onClick(View v)
				{
					toggleCameraMode();
				}
			});
		}
		else if(ApplicationData.cameramode == 0)
		{
			ApplicationData.cameramode = 1;
			bottomLayout.removeView(bottomLayout.findViewWithTag("mode"));
			
			Button.createButton("mode", this, bottomLayout, 193, 0, 156, 156, Gravity.TOP | Gravity.LEFT, false, false, true, true, R.drawable.nav_movie, R.drawable.nav_movie_c, new OnClickListener()
			{
				public void onClick(View v)
				{
					toggleCameraMode();
				}
			});
		}
	}
	
	private void makeFlashPopup()
	{
		// The selected mode is marked by one "btnOn" image. It is drawn over the check box of the
		// current mode and moved on each successful choice.
		final String[] modes = getSupportedFlashModes();
		String mode = getCurrentFlashMode();
			
		final RelativeLayout bg = Layout.createLayout(null, this, null, 0, 0, 272, 381, Gravity.TOP | Gravity.LEFT, false, true, true, true);
		bg.setClickable(true);

		ImageView.createImageView(null, this, bg, 0, 0, 272, 381, Gravity.TOP | Gravity.LEFT, false, false, true, true, getImageName("popup_flash"));
		OnClickListener onClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// Tags have the form "btnOff_<row>". For example, "btnOff_2" splits into
				// {"btnOff","2"}, which selects modes[2], the box drawn at y = (2+1)*90 = 270.
				String[]	name = v.getTag().toString().split("_");
				if(name[0].equals("btnOff"))
				{
					int		index = Integer.parseInt(name[1]);
					Button	button = (Button)bg.findViewWithTag("btnOn");
					// The marker is moved only if the camera accepted the mode. It takes the
					// clicked box's layout params and is raised above it.
					if(setFlashMode(modes[index]) == true)
						if(button != null)
						{
							button.setLayoutParams(v.getLayoutParams());
							button.bringToFront();
						}
				}
	        }
		}; 
	
		// A row is drawn only for a non-empty mode string. Rows sit 90 units apart, starting at y
		// = 90.
		for(int i = 0; i < 3; i++)
			if(modes[i].length() != 0)
			{	
				Button.createButton("btnOff_" + i, this, bg, 39, (i + 1) * 90, 67, 66, R.drawable.btn_chk, R.drawable.btn_chk, onClickListener);
				if(modes[i].equals(mode))
					Button.createButton("btnOn", this, bg, 39, (i + 1) * 90, 67, 66, R.drawable.btn_chked, R.drawable.btn_chked, null);
			}
		
		showPopup(bg, Gravity.BOTTOM | Gravity.LEFT, 134, 136, 272, 381, true, 0);
	}
	
	private void makeSettingPopup()
	{
		final RelativeLayout bg = Layout.createLayout(null, this, null, 0, 0, 545, 471, Gravity.TOP | Gravity.LEFT, false, true, true, true);
		bg.setClickable(true);

		ImageView.createImageView(null, this, bg, 0, 0, 545, 471, Gravity.TOP | Gravity.LEFT, false, false, true, true, getImageName("popup_set"));
		OnClickListener onClickListener = new OnClickListener()
		{
			public void onClick(View v)
			{
				// One listener handles every control in the popup and tells them apart by view
				// tag.
				if(v.getTag().toString().equals("btnSetFinder"))
				{					
					// The finder switch sets both "finder" and "finder_sms" to the toggle's state.
					// setGPS then gets the stored value back.
					Setting.setBoolean(MainActivity.this, "finder", ((ToggleButton)v).isChecked());					
					Setting.setBoolean(MainActivity.this, "finder_sms", ((ToggleButton)v).isChecked());
					
					setGPS(Setting.getBoolean(MainActivity.this, "finder", false));	
					Log.d("Setting_Finder", "Setting_Finder: " + Setting.getBoolean(MainActivity.this, "finder", false));		
					
					// Turning the finder off stores distance 0, and turning it on stores distance
					// 2. The same value goes to the Bluetooth helper, so the saved setting and the
					// device agree.
					if(!Setting.getBoolean(MainActivity.this, "finder", false))
					{
						Setting.setInt(MainActivity.this, "finder_distance", 0);
						BlueToothUtil.getInstance().setDistance(0);
					}
					else
					{
						Setting.setInt(MainActivity.this, "finder_distance", 2);
						BlueToothUtil.getInstance().setDistance(2);
					}
					Log.d("btnSetFinder", "btnSetFinder: " + Setting.getBoolean(MainActivity.this, "finder", false));
				}
				else if(v.getTag().toString().equals("btnSetHotLine"))
				{
					// The hotline switch sets three keys to the same state. GPS is turned on
					// whether the switch was turned on or off.
					Setting.setBoolean(MainActivity.this, "hotline", ((ToggleButton)v).isChecked());
					Setting.setBoolean(MainActivity.this, "hotline_emergency", ((ToggleButton)v).isChecked());
					Setting.setBoolean(MainActivity.this, "hotline_alert", ((ToggleButton)v).isChecked());
					
					setGPS(true);		
				}
				else if(v.getTag().toString().equals("btnFinder"))
				{
					// Each navigation button closes the popup held in popup_device and clears the
					// reference before opening its screen.
					popup_device.dismiss();
					popup_device = null;
					Intent intent = new Intent(MainActivity.this, FinderActivity.class);
					startActivity(intent);
				}
				else if(v.getTag().toString().equals("btnHotline"))
				{
					popup_device.dismiss();
					popup_device = null;
					Intent intent = new Intent(MainActivity.this, HotlineActivity.class);
					startActivity(intent);
				}
				else if(v.getTag().toString().equals("btnDevice"))
				{
					popup_device.dismiss();
					popup_device = null;
					Intent intent = new Intent(MainActivity.this, DeviceActivity.class);
					startActivity(intent);
				}
				else if(v.getTag().toString().equals("btnLanguage"))
				{
					popup_device.dismiss();
					popup_device = null;
					Intent intent = new Intent(MainActivity.this, LanguageSelectActivity.class);
					startActivity(intent);
				}
	        }
		};
	
		// The finder switch's starting state comes from "finder_distance" (0 means off), not from
		// the "finder" flag. The two are kept in step by the listener above.
		if(Setting.getInt(this, "finder_distance") == 0)
			ToggleButton.createToggleButton("btnSetFinder", this, bg, 45, 90, 132, 66, R.drawable.btn_toggle_off, R.drawable.btn_toggle_on, onClickListener).setChecked(false);
		else
			ToggleButton.createToggleButton("btnSetFinder", this, bg, 45, 90, 132, 66, R.drawable.btn_toggle_off, R.drawable.btn_toggle_on, onClickListener).setChecked(true);
			
		Log.d("btnSetFinder", "btnSetFinder0: " + Setting.getBoolean(MainActivity.this, "finder", false));
		
		Button.createButton("btnFinder", this, bg, 192, 90, 330, 66, Setting.getImageName(this, "btn_pop_set_fd"), Setting.getImageName(this, "btn_pop_set_fd_c"), onClickListener);
		Button.createButton("btnDevice", this, bg, 192, 180, 330, 66, Setting.getImageName(this, "btn_pop_set_bt"), Setting.getImageName(this, "btn_pop_set_bt_c"), onClickListener);
		Button.createButton("btnLanguage", this, bg, 192, 270, 330, 66, Setting.getImageName(this, "btn_pop_set_lang"), Setting.getImageName(this, "btn_pop_set_lang_c"), onClickListener);
		// The hotline switch starts on when the "hotline" key has never been stored.
		ToggleButton.createToggleButton("btnSetHotLine", this, bg, 45, 360, 132, 66, R.drawable.btn_toggle_off, R.drawable.btn_toggle_on, onClickListener).setChecked(Setting.getBoolean(this, "hotline", true));
		Button.createButton("btnHotline", this, bg, 192, 360, 330, 66, Setting.getImageName(this, "btn_pop_set_hot"), Setting.getImageName(this, "btn_pop_set_hot_c"), onClickListener);
		
		showPopup(bg, Gravity.BOTTOM | Gravity.LEFT, 164, 136, 545, 471, true, 0);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean ret = true;
        
        switch(keyCode)
        {
        // Back is always consumed here (ret stays true) and shows the exit prompt. The English
        // string set is used when the language is Setting.Language_English, and the _kor set for
        // any other value. Every other key goes to the parent.
        case KeyEvent.KEYCODE_BACK:
        	if(Setting.getLanguage(MainActivity.this) == Setting.Language_English)
        		showAlert(getString(R.string.app_name), getString(R.string.msg_exit_eng),  getString(R.string.btn_cancel_eng), getString(R.string.btn_confirm_eng), null, true);
			else
        		showAlert(getString(R.string.app_name), getString(R.string.msg_exit_kor), getString(R.string.btn_cancel_kor), getString(R.string.btn_confirm_kor), null, true);
        	break;
        default:
        	ret = super.onKeyDown(keyCode, event);
            break;
        }
        
        return ret;
    }
	
}
