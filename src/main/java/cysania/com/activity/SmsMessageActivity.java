/*
 * Shows a list of SMS message texts for either the finder or the hotline mode, picked by the
 * "kinds" intent extra. makeLayout builds the header and hands the leftover body height to
 * makeList, which fills the adapter with the first column of each message row. makeListView builds
 * or reuses each row and tags it with its position; both listeners read that tag back through the
 * clicked view's parent. The first two rows are editable and save on the IME Done action. A toggle
 * tap stores the chosen index and closes the screen.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.EditText;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class SmsMessageActivity extends CommonListActivity {

	EditText			editText_real;
	EditText			editText_fake;
	/**
	 * "finder" selects the finder title, messages and settings keys; any other value selects the
	 * hotline title, emergency messages and hotline keys.
	 */
	private String kinds = "finder";
	/**
	 * Receives the edited texts of the first two rows under the keys Setting_0/Setting_1 or
	 * Hotline_0/Hotline_1.
	 */
	Preferences    	      _preferences = new Preferences(this, "cysania");
	
	protected void makeLayout() {
		super.makeLayout();
		Log.d("makeLayout", "makeLayout");
		
		Intent getIntent = getIntent();
		if (getIntent != null){
			// Overwrites the default, so the mode comes from whichever screen started this one.
			kinds = getIntent.getStringExtra("kinds");
		}
		
		{
			if (kinds.equals("finder"))
				makeTop(R.drawable.title_set, true);
			else
				makeTop(R.drawable.title_hotline, true);

			makeBody(false);
			
			ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.TOP | Gravity.LEFT, false, false, false, true, Setting.getImageName(this, "subject_msg"));
				
			// Space left for the list is the body height minus the 98-unit subject image,
			// converted and then converted back to layout units.
			int height = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(98);
			makeList(0, 98, ControlUtil.bWidth, ControlUtil.reverseHeight(height));
		}
	}
	
	private void makeList(int x, int y, int w, int h) {
		{
			ArrayList<Object> listDataArray = new ArrayList<Object>();
			
			String[][] smsMsgString;
			
			if (kinds.equals("finder"))
				smsMsgString = Setting.getFinderMessage(this);
			else
				smsMsgString = Setting.getEmergencyMessage(this);
			
			for (int i = 0; i < smsMsgString.length; i++) {
				listDataArray.add(smsMsgString[i][0]);				
			}
			
			listAdapter = new ListAdapter(this, listDataArray);
			
			// Shrinks the list to exactly fit short content and draws a divider just below it; for
			// 3 messages h becomes 435 and the divider sits at y = 98 + 435 + 1 = 534.
			if (h > listDataArray.size() * 145) {
				h = listDataArray.size() * 145;
				
				ImageView.createImageView(null, this, bodyLayout, 0, 98 + h + 1, ControlUtil.bWidth, 10, Gravity.TOP | Gravity.LEFT, false, true, false, true, R.drawable.hr);
			}
			
			Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
		}
	}
	
	public View makeListView(int position, View view, Object object) {
		String stringData = (String)object;
		if (view == null) {
			view = new RelativeLayout(this);
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertScale(145));
			view.setLayoutParams(layoutParams);

			ImageView.createImageView(null, this, (ViewGroup) view, 0, 0, ControlUtil.bWidth, 145, Gravity.TOP | Gravity.LEFT, false, false, false, true, R.drawable.list_msg);
			// All rows share one click listener, which finds the row through the toggle's parent.
			ToggleButton.createToggleButton("button", this, (ViewGroup) view, 58, 35, 66, 66, Gravity.TOP | Gravity.LEFT, true, true, true, true, R.drawable.btn_chk, R.drawable.btn_chked, onClickListener);
			// Only the first two messages can be edited
			if (position > 1) {
			editText_real = EditText.createEditText_fake("number", this, (ViewGroup) view, 144, 0, 530, 145, Gravity.TOP | Gravity.LEFT, false, false, false, true, "", "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 4, 90, 27, true, Color.rgb(230, 230, 230), true);
				editText_real.setFocusable(false);
			}
			else{
				editText_real = EditText.createEditText_fake("number", this, (ViewGroup) view, 144, 0, 530, 145, Gravity.TOP | Gravity.LEFT, false, false, false, true, "", "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 2, 80, 27, true, Color.rgb(241, 215, 0), true);
			    editText_real.setInputType(InputType.TYPE_CLASS_TEXT);
				editText_real.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			
			// Attached only when a row is first built, so recycled rows keep their listener and
			// rely on the row tag for the current position.
			editText_real.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					if( actionId==EditorInfo.IME_ACTION_DONE){
						String message = v.getText().toString();
						
						if (kinds.equals("finder")) {
							// The parent row's tag is its position as a string, set on every bind,
							// so positions 0 and 1 map to the two save keys and other rows save
							// nothing.
							if (Integer.parseInt(((View)v.getParent()).getTag().toString()) == 0) {
								Log.d("addTextChangedListener", "Setting 0: "+message);
								_preferences.savePreferences("Setting_0", message);
							}
							else if (Integer.parseInt(((View)v.getParent()).getTag().toString()) == 1) {
								Log.d("addTextChangedListener", "Setting 1: "+message);
								_preferences.savePreferences("Setting_1", message);
							}
						}
						else {
							if (Integer.parseInt(((View)v.getParent()).getTag().toString()) == 0) {
								Log.d("addTextChangedListener", "Hotline 0: "+message);
								_preferences.savePreferences("Hotline_0", message);
							}
							else if (Integer.parseInt(((View)v.getParent()).getTag().toString()) == 1) {
								Log.d("addTextChangedListener", "Hotline 1: "+message);
								_preferences.savePreferences("Hotline_1", message);
							}
						}
					}
					// Returning false leaves the action unconsumed, so the default Done handling
					// still runs.
					return false;
				}
			});
		}
		
		// Set on every bind, not just on creation, so a recycled row reports its current position
		// to the listeners.
		view.setTag(String.valueOf(position));
		
		Log.d("editText_real", "editText_real: "+stringData);
		// Looked up again because a recycled row skips the creation block, and the field would
		// otherwise still point at the last row created.
		editText_real = (EditText)view.findViewWithTag("number");
		editText_real.setText(stringData);
		
		ToggleButton button = (ToggleButton)view.findViewWithTag("button");
		if (button != null) {
			if (kinds.equals("finder")) {
				// Only the row whose position equals the stored index shows as checked.
				button.setChecked(Setting.getInt(this, "finder_message") == position);
			}
			else {
				button.setChecked(Setting.getInt(this, "hotline_message") == position);
			}
		}
		
		return view;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Reads the tapped row's position from the tag on the toggle's parent.
			int select = Integer.parseInt(((View)v.getParent()).getTag().toString());
			
			Log.d("select", "select: "+select);
			if (kinds.equals("finder")) {
				Setting.setInt(SmsMessageActivity.this, "finder_message", select);
			}
			else {
				Setting.setInt(SmsMessageActivity.this, "hotline_message", select);
			}
			ArrayList<Object> listDataArray = new ArrayList<Object>();
			String[][] smsMsgString;
			
			if (kinds.equals("finder"))
				smsMsgString = Setting.getFinderMessage(SmsMessageActivity.this);
			else
				smsMsgString = Setting.getEmergencyMessage(SmsMessageActivity.this);
				
			for (int i = 0; i < smsMsgString.length; i++) {
				listDataArray.add(smsMsgString[i][0]);				
			}
			
			whereAreUfrom = 3;
			
			// The saved index is the result; overridePendingTransition(0, 0) suppresses the
			// closing animation.
			finish();
			overridePendingTransition(0, 0);
		}
	};
}
