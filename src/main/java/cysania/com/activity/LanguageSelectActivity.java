/*
 * Lets the user choose the app language from a list built from the language_list array, under a
 * subject image whose name follows the current language. Each row holds a language image and a
 * check toggle. Tapping a toggle stores that row's index as the language, then refreshes the
 * subject image and rebinds the list so the checks follow the new value.
 */
package cysania.com.activity;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class LanguageSelectActivity extends CommonListActivity {
	@Override
	protected void makeLayout() {
		super.makeLayout();
		
		makeTop(R.drawable.title_lang, false);
		makeBody(false);
		ImageView.createImageView("subject", this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.LEFT | Gravity.TOP, false, false, false, true,
				Setting.getImageName(this, "subject_lang"));
		
		// The remaining height is computed in screen pixels by subtracting the 98-unit subject
		// bar, then converted back to design units for makeList.
		int height = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(98);
		makeList(0, 98, ControlUtil.bWidth, ControlUtil.reverseHeight(height));
	}
	
	private void makeList(int x, int y, int w, int h) {
		ArrayList<Object> list = new ArrayList<Object>();
		String array[] = getResources().getStringArray(R.array.language_list);
		
		for( int i = 0; i < array.length; i++ ) {
			list.add(array[i]);
		}
		
		listAdapter = new ListAdapter(this, list);
		// When all rows fit, the list is shrunk to exactly its rows and a 10-unit rule is drawn
		// just under it; with two languages, h becomes 180 and the rule sits at y 279.
		if( h > list.size() * 90 ) {
			h = list.size() * 90;
			ImageView.createImageView(null, this, bodyLayout, 0, 98+h+1, ControlUtil.bWidth, 10, Gravity.LEFT | Gravity.TOP, false, true, false, true, R.drawable.hr);
		}
		Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
	}
	
	@Override
	public View makeListView(int position, View convertView, Object obj) {
		if( convertView == null ) {
			RelativeLayout itemView = new RelativeLayout(this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertScale(90));
			itemView.setLayoutParams(layoutParams);
			convertView = itemView;
			
			ImageView.createImageView("language", this, (ViewGroup)convertView, 0, 0, 640, 90, Gravity.LEFT | Gravity.TOP, false, false, false, true, R.drawable.list_phone);
			ToggleButton.createToggleButton("check", this, (ViewGroup)convertView, 58, 12, 66, 66, Gravity.LEFT | Gravity.TOP, true, true, true, true, R.drawable.btn_chk, R.drawable.btn_chked, onClickListener);
		}
		
		// The row's tag holds its position as text, and the toggle handler reads it back from its
		// parent to learn which language was tapped.
		convertView.setTag(String.valueOf(position));
		ImageView imageView = (ImageView)convertView.findViewWithTag("language");
		// Only two images are used: position 0 shows English and any other position shows Korean.
		if( position == 0 )
			imageView.setImageResource(R.drawable.list_en);
		else
			imageView.setImageResource(R.drawable.list_kr);
		
		ToggleButton btn = (ToggleButton)convertView.findViewWithTag("check");
		// A row is checked when the stored language equals its index, so the array order has to
		// match the numbering Setting uses for languages.
		btn.setChecked( Setting.getLanguage(this) == position );
		
		return convertView;
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			View parent = (View)v.getParent();
			int position = Integer.parseInt(parent.getTag().toString());
			
			// Tapping the toggle of the already checked row flips it off on screen, but the rebind
			// below checks it again because the stored language is unchanged.
			if( v.getTag().toString().equals("check")) {
				Setting.setLanguage(LanguageSelectActivity.this, position);
				
				ImageView imageView_subject = (ImageView)(bodyLayout.findViewWithTag("subject"));
				imageView_subject.setImageResource(Setting.getImageName(LanguageSelectActivity.this, "subject_lang"));
				
				listAdapter.notifyDataSetChanged();
			}
		}
	};
}
