/*
 * Builds the hotline settings screen as two stacked panels in bodyLayout: a 265-unit SMS panel at
 * the top and a 209-unit alert panel at y 265 below it. Each panel has its own click listener,
 * which checks the tapped view's tag prefix and either saves a toggle into Setting or opens a
 * selection screen with kinds set to "hotline". onResume can also open the SMS message screen
 * directly, based on the shared whereAreUfrom value.
 */
package cysania.com.activity;

import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class HotlineActivity extends CommonActivity {
	@Override
	protected void makeLayout() {
		super.makeLayout();
		
		makeTop(R.drawable.title_hotline, false);
		makeBody(false);

		// The SMS panel is built first, and makeSound places its panel at y 265, which is exactly
		// the SMS panel's height.
		makeSms();
		makeSound();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("onResume", "hot line onResume");
		// When the shared whereAreUfrom value is 3, it is reset to 0 before launching, so coming
		// back to this screen does not reopen the message screen again.
		if( whereAreUfrom == 3 ) {
			whereAreUfrom = 0;
			
			Intent i = new Intent(this, SmsMessageActivity.class);
			i.putExtra("kinds", "hotline");
			startActivity(i);
			// Passing 0 for both animations switches to the message screen with no transition.
			overridePendingTransition(0,0);
		}
	}
	
	private void makeSms() {
		RelativeLayout layout = null;

		layout = Layout.createLayout(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 265, Gravity.LEFT | Gravity.TOP, false, true, false, true);
		ImageView.createImageView(null, this, layout, 0, 0, ControlUtil.bWidth, 265, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("list_sos"));
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.DebugLog("onClick : " + v.getTag());
				
				// Tags are matched by prefix, and the listener is shared by all three buttons of
				// this panel, so each branch tests a different tag.
				if( v.getTag().toString().startsWith("btnSms") ) {
					// The toggle's new checked state is saved first, so the reads below see the
					// updated value.
					Setting.setBoolean(HotlineActivity.this, "hotline_emergency", ((ToggleButton)v).isChecked());
					
					boolean chkEmergency = Setting.getBoolean(HotlineActivity.this, "hotline_emergency", true);
					boolean chkAlert = Setting.getBoolean(HotlineActivity.this, "hotline_alert", true);
					// The master "hotline" flag is the OR of both switches, each read with a
					// default of true; for example, emergency off and alert on still stores true,
					// and only both off stores false.
					Setting.setBoolean(HotlineActivity.this, "hotline", chkEmergency || chkAlert );
					
					// Only the emergency toggle calls setGPS(true); the alert toggle in makeSound
					// does not.
					setGPS(true);
				} else if( v.getTag().toString().startsWith("btnSelect") ) {
					Intent i = new Intent(HotlineActivity.this, SmsMessageActivity.class);
					i.putExtra("kinds", "hotline");
					startActivity(i);
				}
				// This is a separate if rather than an else-if, but the tags are distinct, so at
				// most one branch runs per click.
				if( v.getTag().toString().startsWith("btnEdit") ) {
					Intent i = new Intent(HotlineActivity.this, PhoneNumberActivity.class);
					i.putExtra("kinds", "hotline");
					startActivity(i);
				}
			}
		};
		ToggleButton btn = ToggleButton.createToggleButton("btnSms", this, layout, 560, 23, 132, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_toggle_off"), getImageName("btn_toggle_on"), listener);
		// The initial state uses the same default of true as the listener, so an unset preference
		// shows as on.
		btn.setChecked(Setting.getBoolean(this, "hotline_emergency", true) );
		
		// Both panels create a button tagged btnSelect, but each is bound to its own panel's
		// listener, so the same tag opens SmsMessageActivity here and SoundSelectActivity in the
		// alert panel.
		Button.createButton("btnSelect", this, layout, 562, 99, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_sel"), getImageName("btn_sel_c"), listener);
		Button.createButton("btnEdit", this, layout, 562, 175, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_edit"), getImageName("btn_edit_c"), listener);
	}
	
	private void makeSound() {		
		RelativeLayout layout = null;

		layout = Layout.createLayout(null, this, bodyLayout, 0, 265, ControlUtil.bWidth, 209, Gravity.LEFT | Gravity.TOP, false, true, false, true);
		ImageView.createImageView(null, this, layout, 0, 0, ControlUtil.bWidth, 209, Gravity.LEFT | Gravity.TOP, false, false, false, true, getImageName("list_alert"));
		
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.DebugLog("onClick : " + v.getTag());
				
				if( v.getTag().toString().startsWith("btnAlert") ) {
					// Mirrors the emergency handler: it stores this switch, then recomputes the
					// master flag from both switches.
					Setting.setBoolean(HotlineActivity.this, "hotline_alert", ((ToggleButton)v).isChecked());
					
					boolean chkEmergency = Setting.getBoolean(HotlineActivity.this, "hotline_emergency", true);
					boolean chkAlert = Setting.getBoolean(HotlineActivity.this, "hotline_alert", true);
					Setting.setBoolean(HotlineActivity.this, "hotline", chkEmergency || chkAlert );
				} else if( v.getTag().toString().startsWith("btnSelect") ) {
					Intent i = new Intent(HotlineActivity.this, SoundSelectActivity.class);
					i.putExtra("kinds", "hotline");
					startActivity(i);
				}
			}
		};
		ToggleButton btn = ToggleButton.createToggleButton("btnAlert", this, layout, 560, 23, 132, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_toggle_off"), getImageName("btn_toggle_on"), listener);
		btn.setChecked(Setting.getBoolean(this, "hotline_alert", true));
		
		Button.createButton("btnSelect", this, layout, 562, 99, 130, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, getImageName("btn_sel"), getImageName("btn_sel_c"), listener);
	}
}
