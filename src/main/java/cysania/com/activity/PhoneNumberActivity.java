/*
 * An editor for five stored phone-number slots, each a number plus a selected flag. The slots are
 * kept in Setting under "finder" keys or, for any other "kinds" extra, "hotline" keys. makeList
 * loads the slots into the list, and makeListView binds each row's check box, text field and edit
 * button back to its slot. The edit button records the tapped slot in phoneNumberData and opens
 * the contact picker. onActivityResult writes the picked number into that slot. The recorded slot
 * index is saved and restored across recreation, so the result still finds its slot.
 */
package cysania.com.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.EditText;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class PhoneNumberActivity extends CommonListActivity
{
	/**
	 * Any value other than "finder" selects the hotline title and the "hotline_" setting keys.
	 */
	private String					kinds = "finder";
	/**
	 * The slot the user last tapped in a row. onActivityResult reads it to know where a picked
	 * number belongs.
	 */
	private PhoneNumberData			phoneNumberData = null;
	
	protected void makeLayout()
	{
		super.makeLayout();
		Intent intent = getIntent();
		if(intent != null && intent.getStringExtra("kinds") != null)
			kinds = intent.getStringExtra("kinds");
		
		if(kinds.equals("finder"))
			makeTop(R.drawable.title_set, true);
		else
			makeTop(R.drawable.title_hotline, true);
		
		makeBody(false);
		ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.TOP | Gravity.LEFT, false, false, false, true, getImageName("subject_phone"));
		
		// The body height is converted to pixels, the scaled 98-unit header image is taken off,
		// and the result is turned back into layout units for makeList.
		int h = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(98);
		makeList(0, 98, ControlUtil.bWidth, ControlUtil.reverseHeight(h));
	}
	
	private void makeList(int x, int y, int w, int h)
	{
		ArrayList<Object> phoneNumberList = new ArrayList<Object>();
		// There are always five slots, indexed 0 to 4. Each slot's index is also its list
		// position, which onRestoreInstanceState relies on.
		for(int i = 0; i < 5; i++)
			if(kinds.equals("finder"))
				phoneNumberList.add(new PhoneNumberData(i, Setting.getString(this, "finder_phone_number_" + i), Setting.getBoolean(this, "finder_pnone_selected_" + i, false)));
			else
				phoneNumberList.add(new PhoneNumberData(i, Setting.getString(this, "hotline_phone_number_" + i), Setting.getBoolean(this, "hotline_phone_selected_" + i, false)));
		
		listAdapter = new ListAdapter(this, phoneNumberList);		
		// If there is room for more than all rows (5 * 90 = 450 units), the list is cut to 450
		// units. A divider is then drawn just under it at y = 450 + 98 + 1 = 549. Otherwise the
		// list keeps the given height and scrolls.
		if(h > phoneNumberList.size() * 90)
		{
			h = phoneNumberList.size() * 90;
			ImageView.createImageView(null, this, bodyLayout, 0, h + 98 + 1, ControlUtil.bWidth, 10, Gravity.TOP | Gravity.LEFT, false, true, false, true, R.drawable.hr);
		}
		Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
	}
	
	public View makeListView(int position, View convertView, Object data)
	{
		final PhoneNumberData phoneNumberData = (PhoneNumberData)data;
		
		// Children and listeners are made only for a new row. A recycled row keeps them and is
		// only re-bound below.
		if(convertView == null)
		{
			convertView = new RelativeLayout(this);

			AbsListView.LayoutParams param = new AbsListView.LayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertScale(90));
			convertView.setLayoutParams(param);
			
	        ImageView.createImageView(null, this, (ViewGroup)convertView, 0, 0, ControlUtil.bWidth, 90, Gravity.TOP | Gravity.LEFT, false, false, false, true, R.drawable.list_phone);
	        ToggleButton.createToggleButton("check", this, (ViewGroup)convertView, 58, 12, 66, 66, Gravity.TOP | Gravity.LEFT, true, true, true, true, R.drawable.btn_chk, R.drawable.btn_chked, onClickListener);
	        EditText editText = EditText.createEditText("number", this, (ViewGroup)convertView, 147, 0, 365, 90, Gravity.TOP | Gravity.LEFT, false, false, false, true, "", "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 1, 20, 33, true, Color.rgb(230, 230, 230), true);
	        editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
	        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	        
	        Button.createButton("edit", this, (ViewGroup)convertView, 532, 12, 130, 66, Gravity.TOP | Gravity.LEFT, true, true, true, true, getImageName("btn_edit"), getImageName("btn_edit_c"), onClickListener);

	        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
	        {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if(actionId == EditorInfo.IME_ACTION_DONE)
					{
						// The listener gets its slot from the parent row's tag, not from a
						// captured variable. Because the tag is reset on every bind, a recycled
						// row always edits the slot it currently shows.
						PhoneNumberData phoneNumberData = (PhoneNumberData)((View)v.getParent()).getTag();
						if(!phoneNumberData.phoneNumber.equals(v.getText().toString()))
						{
							phoneNumberData.phoneNumber = v.getText().toString();
							
							// A non-empty number marks the slot as selected, and an empty one
							// clears it.
							if(phoneNumberData.phoneNumber.length() > 0)
								phoneNumberData.check = true;
							else
								phoneNumberData.check = false;
							
							if(kinds.equals("finder"))
							{
								Setting.setString(PhoneNumberActivity.this, "finder_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
								Setting.setBoolean(PhoneNumberActivity.this, "finder_pnone_selected_" + phoneNumberData.index, phoneNumberData.check);
							}
							else
							{
								Setting.setString(PhoneNumberActivity.this, "hotline_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
								Setting.setBoolean(PhoneNumberActivity.this, "hotline_phone_selected_" + phoneNumberData.index, phoneNumberData.check);
							}
							
							ToggleButton toggleButton = (ToggleButton)((ViewGroup)v.getParent()).findViewWithTag("check");
							toggleButton.setChecked(phoneNumberData.check);
							toggleButton.postInvalidate();
						}
					}
						
					// Returning false lets the editor's default handling for the action run after
					// the save.
					return false;
				}
			});
	        
	        editText.setOnFocusChangeListener(new View.OnFocusChangeListener()
	        {
				public void onFocusChange(View v, boolean hasFocus)
				{
					PhoneNumberData phoneNumberData = (PhoneNumberData)((View)v.getParent()).getTag();
					if(!phoneNumberData.phoneNumber.equals(((EditText)v).getText().toString()))
					{
						phoneNumberData.phoneNumber = ((EditText)v).getText().toString();
							
						if(phoneNumberData.phoneNumber.length() > 0)
							phoneNumberData.check = true;
						else
							phoneNumberData.check = false;
						
						// The in-memory slot is updated on any change, but it is written to
						// Setting and the check box is refreshed only when the field loses focus.
						if(!hasFocus)
						{
							if(kinds.equals("finder"))
							{
								Setting.setString(PhoneNumberActivity.this, "finder_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
								Setting.setBoolean(PhoneNumberActivity.this, "finder_pnone_selected_" + phoneNumberData.index, phoneNumberData.check);
							}
							else
							{
								Setting.setString(PhoneNumberActivity.this, "hotline_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
								Setting.setBoolean(PhoneNumberActivity.this, "hotline_phone_selected_" + phoneNumberData.index, phoneNumberData.check);
							}
							
							ToggleButton toggleButton = (ToggleButton)((ViewGroup)v.getParent()).findViewWithTag("check");
							toggleButton.setChecked(phoneNumberData.check);
							toggleButton.postInvalidate();
						}
					}
				}
	        });
		}
		
		// The data tag must be set before the listeners can use it. It is refreshed on every bind
		// so that recycled views point at the current slot.
		convertView.setTag(data);
		
		EditText editText = (EditText)(convertView.findViewWithTag("number"));
		editText.setText(phoneNumberData.phoneNumber);
		
		ToggleButton toggleButton = (ToggleButton)(convertView.findViewWithTag("check"));
		toggleButton.setChecked(phoneNumberData.check);

		return convertView;
	}
	
	// The slot being picked for is kept, so a screen recreated meanwhile still knows it.
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(phoneNumberData != null)
			outState.putInt("slot", phoneNumberData.index);
	}
	
	/**
	 * The slot is looked up through listAdapter, so makeList must already have built it. The saved
	 * index works as a list position because slot i sits at position i.
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(savedInstanceState.containsKey("slot"))
			phoneNumberData = (PhoneNumberData)listAdapter.getItem(savedInstanceState.getInt("slot"));
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    // 2000 is the request code used by the edit button's contact picker. Any other request or
	    // result skips this block.
	    if(requestCode == 2000 && resultCode == RESULT_OK)
	    {
	        // Only the first row of the picked contact is read. Column 0 is the name and column 1
	        // is the number, in projection order. The name is only logged, and only the number is
	        // stored.
	        Cursor c = getContentResolver().query(data.getData(), new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
	        c.moveToFirst();

	        String name = c.getString(0);
	        String number = c.getString(1);
	        c.close();
	        
	        CommonUtil.DebugLog("name = " + name + ", number = " + number);
	        
			phoneNumberData.phoneNumber = number;
			
			if(phoneNumberData.phoneNumber.length() > 0)
				phoneNumberData.check = true;
			else
				phoneNumberData.check = false;
			
			if(kinds.equals("finder"))
			{
				Setting.setString(this, "finder_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
				Setting.setBoolean(this, "finder_pnone_selected_" + phoneNumberData.index, phoneNumberData.check);
			}
			else
			{
				Setting.setString(this, "hotline_phone_number_" + phoneNumberData.index, phoneNumberData.phoneNumber);
				Setting.setBoolean(this, "hotline_phone_selected_" + phoneNumberData.index, phoneNumberData.check);
			}
			
			// Refreshes the visible rows so the new number and check state show up.
			listAdapter.notifyDataSetChanged();
	    }
	    
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private OnClickListener onClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			CommonUtil.DebugLog("onClick : " + v.getTag());
			
			// Both buttons set the shared phoneNumberData from the row's tag. For "edit", this is
			// what tells onActivityResult which slot the picked number fills.
			phoneNumberData = (PhoneNumberData)((View)v.getParent()).getTag();
			if(v.getTag().toString().equals("check"))
			{
				// The check box changes only the selected flag. The stored number is left as it
				// is.
				phoneNumberData.check = ((ToggleButton)v).isChecked();
				if(kinds.equals("finder"))
					Setting.setBoolean(PhoneNumberActivity.this, "finder_pnone_selected_" + phoneNumberData.index, phoneNumberData.check);
				else
					Setting.setBoolean(PhoneNumberActivity.this, "hotline_phone_selected_" + phoneNumberData.index, phoneNumberData.check);
				listAdapter.notifyDataSetChanged();
			}
			else if(v.getTag().toString().equals("edit"))
			{
				Intent intent = new Intent(Intent.ACTION_PICK);   
				intent.setData(Phone.CONTENT_URI);
				startActivityForResult(intent, 2000) ;
			}
        }
	};
	
	/**
	 * One slot in memory. index (0 to 4) is the suffix of its Setting keys and also its list
	 * position.
	 */
	class PhoneNumberData
	{
		public int				index;
		public String 			phoneNumber;
		public boolean 			check;
		
		public PhoneNumberData(int index, String phoneNumber, boolean check)
		{
			this.index = index;
			this.phoneNumber = phoneNumber;
			this.check = check;
		}
	}
}
