/*
 * Builds the finder settings screen. It has a large toggle that starts and stops an immediate
 * alert on the connected device, and a five-bar signal meter driven by didRSSIUpdated. It also has
 * panels whose toggles store choices through Setting. settingDistance is loaded in makeLayout and
 * kept current by the distance toggles, and it gates the meter: a value of 0 keeps every bar
 * hidden. The panels for distance, SMS and sound each share one click listener that tells its
 * buttons apart by their string tags.
 */
package cysania.com.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.util.BlueToothUtil;
import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class FinderActivity extends CommonActivity {

	Context mContext;

	ImageView signal_1;
	ImageView signal_2;
	ImageView signal_3;
	ImageView signal_4;
	ImageView signal_5;

	/**
	 * Cached copy of the stored finder distance. didRSSIUpdated reads it on every update, so it
	 * must change together with the stored setting.
	 */
	int settingDistance = 0;
	

	@Override
	protected void makeLayout() {
		super.makeLayout();
		// Read before the views are built, so the first RSSI update already uses the stored value.
		settingDistance = Setting.getInt(this, Setting.Setting_Finder_Distance);
		Log.d("settingDistance", "settingDistance: " + settingDistance);
		mContext = this;
		makeTop(R.drawable.title_set, false);
		makeBody(false);
		makeSetting();
		makeSound();
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkBluetooth();
		// A flag value of 3 opens the SMS message screen once. Resetting it to 0 first stops the
		// screen from opening again on the next resume.
		if (whereAreUfrom == 3) {
			whereAreUfrom = 0;
			Intent intent = new Intent(this, SmsMessageActivity.class);
			intent.putExtra("kinds", "finder");
			startActivity(intent);
			overridePendingTransition(0, 0);
		}
	}

	/************************************************************
	 * 검색좌표
	 ************************************************************/
	private void makeSetting() {
		// The panel fills the body except for the bottom 667 design units, which are left for the
		// lower panels.
		int h = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(667);
		RelativeLayout layout = Layout.createLayout(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, ControlUtil.reverseHeight(h), Gravity.LEFT | Gravity.TOP, false, false, false, false, Color.rgb(51, 51, 51));
		ToggleButton.createToggleButton(null, this, layout, 0, 0, 204, 204, Gravity.CENTER, true, true, true, true, R.drawable.btn_find, R.drawable.btn_findpair_stop, R.drawable.btn_findpair_c, R.drawable.btn_findpair_stop_c, -1, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToggleButton button = (ToggleButton) v;
				// A checked toggle starts the device alert and an unchecked one stops it, so the
				// button's state tracks whether an alert is running.
				if (button.isChecked()) {
					BlueToothUtil.getInstance().ImmediateAlertStart();
				} else {
					BlueToothUtil.getInstance().ImmediateAlertStop();
				}
			}
		});
		Log.d("makeSetting", "makeSetting");
		ImageView.createImageView("signal", this, layout, 10, 10, 200, 47, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("bluetooth"));
		signal_1 = ImageView.createImageView("signal_1", this, layout, 159, 28, 9, 13, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("signal_1"));
		signal_2 = ImageView.createImageView("signal_2", this, layout, 168, 25, 11, 19, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("signal_2"));
		signal_3 = ImageView.createImageView("signal_3", this, layout, 176, 21, 13, 27, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("signal_3"));
		signal_4 = ImageView.createImageView("signal_4", this, layout, 186, 16, 13, 34, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("signal_4"));
		signal_5 = ImageView.createImageView("signal_5", this, layout, 197, 10, 13, 47, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("signal_5"));
		
		// The bars stay hidden until the first RSSI update decides how many to show.
		signal_1.setVisibility(View.INVISIBLE);
		signal_2.setVisibility(View.INVISIBLE);
		signal_3.setVisibility(View.INVISIBLE);
		signal_4.setVisibility(View.INVISIBLE);
		signal_5.setVisibility(View.INVISIBLE);
	}

	private void makeDistance() {
		RelativeLayout layout = Layout.createLayout(null, this, bodyLayout, 0, 475, ControlUtil.bWidth, 192, Gravity.LEFT | Gravity.BOTTOM, false, true, false, true);
		ImageView.createImageView(null, this, layout, 0, 0, ControlUtil.bWidth, 192, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("list_dist"));
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag holds the distance value, so each button's tag must be a numeric string
				// or parseInt throws. The value is stored and both toggles are re-checked, so only
				// the matching one stays on, like a radio group.
				int distance = Integer.parseInt(v.getTag().toString());
				Setting.setInt(FinderActivity.this, Setting.Setting_Finder_Distance, distance);
				((ToggleButton) layout.findViewWithTag("0")).setChecked(distance == 0);
				((ToggleButton) layout.findViewWithTag("2")).setChecked(distance == 2);
				// Updating the cache here makes the signal meter react to the new distance without
				// reloading the setting.
				settingDistance = distance;
				Log.d("distance", "distance: " + distance);
				BlueToothUtil.getInstance().setDistance(distance);
			}
		};
		// Each toggle starts checked only if the stored distance equals its tag value.
		ToggleButton.createToggleButton("0", this, layout, 87, 74, 66, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, R.drawable.btn_chked, R.drawable.btn_chked, onClickListener).setChecked(Setting.getInt(this, Setting.Setting_Finder_Distance) == 0);
		ToggleButton.createToggleButton("2", this, layout, 568, 74, 66, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, R.drawable.btn_chked, R.drawable.btn_chked, onClickListener).setChecked(Setting.getInt(this, Setting.Setting_Finder_Distance) == 2);
	}

	/************************************************************
	 * 위치전송
	 ************************************************************/
	private void makeSms() {
		RelativeLayout layout = Layout.createLayout(null, this, bodyLayout, 0, 209, ControlUtil.bWidth, 266, Gravity.LEFT | Gravity.BOTTOM, false, true, false, true);
		ImageView.createImageView(null, this, layout, 0, 0, ControlUtil.bWidth, 266, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("list_sms"));
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.DebugLog("onClick : " + v.getTag());
				// Buttons are told apart by tag prefix, so the tags given at creation below must
				// start with these exact strings.
				if (v.getTag().toString().startsWith("btnSms")) {
					// The stored value follows the toggle's state after the click, and then
					// setGPS(true) is called.
					Setting.setBoolean(FinderActivity.this, Setting.Setting_Finder_Sms, ((ToggleButton) v).isChecked());
					setGPS(true);
				} else if (v.getTag().toString().startsWith("btnSelect")) {
					Intent intent = new Intent(FinderActivity.this, SmsMessageActivity.class);
					intent.putExtra("kinds", "finder");
					startActivity(intent);
				} else if (v.getTag().toString().startsWith("btnEdit")) {
					Intent intent = new Intent(FinderActivity.this, PhoneNumberActivity.class);
					intent.putExtra("kinds", "finder");
					startActivity(intent);
				}
			}
		};
		// The initial state comes from the stored SMS setting, with true passed to
		// Setting.getBoolean as its third argument.
		ToggleButton.createToggleButton("btnSms", this, layout, 193, 24, 132, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_toggle_off"), getImageName("btn_toggle_on"), onClickListener).setChecked(Setting.getBoolean(this, Setting.Setting_Finder_Sms, true));
		Button.createButton("btnSelect", this, layout, 562, 100, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_sel"), getImageName("btn_sel_c"), onClickListener);
		Button.createButton("btnEdit", this, layout, 562, 177, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_edit"), getImageName("btn_edit_c"), onClickListener);
	}

	/************************************************************
	 * 알림종류
	 ************************************************************/
	private void makeSound() {
		RelativeLayout layout = Layout.createLayout(null, this, bodyLayout, 0, 400, ControlUtil.bWidth, 266, Gravity.LEFT | Gravity.BOTTOM, false, true, false, true);
		ImageView.createImageView(null, this, layout, 0, 0, ControlUtil.bWidth, 266, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("list_snd"));
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// btnSelect opens sound selection. Any other tag is parsed as a sound mode from 0
				// to 2, stored, and used to re-check the three toggles so only one stays on.
				if (v.getTag().toString().startsWith("btnSelect")) {
					Intent intent = new Intent(FinderActivity.this, SoundSelectActivity.class);
					intent.putExtra("kinds", "finder");
					startActivity(intent);
				} else {
					int soundMode = Integer.parseInt(v.getTag().toString());
					Setting.setInt(FinderActivity.this, Setting.Setting_Finder_SoundMode, soundMode);
					((ToggleButton) layout.findViewWithTag("0")).setChecked(soundMode == 0);
					((ToggleButton) layout.findViewWithTag("1")).setChecked(soundMode == 1);
					((ToggleButton) layout.findViewWithTag("2")).setChecked(soundMode == 2);
				}
			}
		};
		// Read once so that the three toggles start from the same stored mode.
		int soundMode = Setting.getInt(this, Setting.Setting_Finder_SoundMode);
		ToggleButton.createToggleButton("0", this, layout, 193, 23, 144, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, getImageName("btn_snd"), onClickListener).setChecked(soundMode == 0);
		ToggleButton.createToggleButton("1", this, layout, 370, 23, 144, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, getImageName("btn_both"), onClickListener).setChecked(soundMode == 1);
		ToggleButton.createToggleButton("2", this, layout, 547, 23, 144, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, -1, getImageName("btn_vib"), onClickListener).setChecked(soundMode == 2);
		Button.createButton("btnSelect", this, layout, 562, 100, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_sel"), getImageName("btn_sel_c"), onClickListener);
	}
	
	@Override
	public void didRSSIUpdated(final double rssi){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// With a distance of 0 the meter is blanked whatever the RSSI is.
				if(settingDistance != 0){
					// band is the RSSI divided by 100, and fewer bars show as band rises. For
					// example, rssi 50 gives 0.5 and five bars, rssi 250 gives 2.5 and three bars,
					// and rssi 450 gives 4.5 and one bar. Any value below 100, including
					// negatives, shows all five bars.
					float band = (float) rssi/100;
					if(band < 1){
						signal_1.setVisibility(View.VISIBLE);
						signal_2.setVisibility(View.VISIBLE);
						signal_3.setVisibility(View.VISIBLE);
						signal_4.setVisibility(View.VISIBLE);
						signal_5.setVisibility(View.VISIBLE);
					} else if(band >= 1 && band < 2){
						signal_1.setVisibility(View.VISIBLE);
						signal_2.setVisibility(View.VISIBLE);
						signal_3.setVisibility(View.VISIBLE);
						signal_4.setVisibility(View.VISIBLE);
						signal_5.setVisibility(View.INVISIBLE);
					} else if(band >= 2 && band < 3){
						signal_1.setVisibility(View.VISIBLE);
						signal_2.setVisibility(View.VISIBLE);
						signal_3.setVisibility(View.VISIBLE);
						signal_4.setVisibility(View.INVISIBLE);
						signal_5.setVisibility(View.INVISIBLE);
					} else if(band >= 3 && band < 4){
						signal_1.setVisibility(View.VISIBLE);
						signal_2.setVisibility(View.VISIBLE);
						signal_3.setVisibility(View.INVISIBLE);
						signal_4.setVisibility(View.INVISIBLE);
						signal_5.setVisibility(View.INVISIBLE);
					}else if(band >= 4 && band <= 5.5){
						signal_1.setVisibility(View.VISIBLE);
						signal_2.setVisibility(View.INVISIBLE);
						signal_3.setVisibility(View.INVISIBLE);
						signal_4.setVisibility(View.INVISIBLE);
						signal_5.setVisibility(View.INVISIBLE);
					}else{
						signal_1.setVisibility(View.INVISIBLE);
						signal_2.setVisibility(View.INVISIBLE);
						signal_3.setVisibility(View.INVISIBLE);
						signal_4.setVisibility(View.INVISIBLE);
						signal_5.setVisibility(View.INVISIBLE);
					}
					
				}else{
					signal_1.setVisibility(View.INVISIBLE);
					signal_2.setVisibility(View.INVISIBLE);
					signal_3.setVisibility(View.INVISIBLE);
					signal_4.setVisibility(View.INVISIBLE);
					signal_5.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
