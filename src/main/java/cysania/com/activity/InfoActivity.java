/*
 * Shows a list of info topics whose titles come from an English or Korean string array, chosen by
 * the stored language, and opens InfoDetailActivity for the tapped row. Rows are built through the
 * base list adapter, which calls makeListView for each position; the row's tag carries the title
 * to the detail screen along with the row index.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.TextView;

public class InfoActivity extends CommonListActivity {	
	private WebView webView = null;
	
	@Override
	protected void makeLayout() {
		super.makeLayout();
		
		makeTop(R.drawable.title_info, false);
		makeBody(false);
		
		// The alpha byte of this color is zero, so the body background draws as fully transparent.
		bodyLayout.setBackgroundColor(0x00333333);
		
		Log.d("BJLee", "w = " + ControlUtil.bWidth + "  h = " + bodyHeight);
		makeList(0, 0, ControlUtil.bWidth, bodyHeight);
	}


	private void makeList(int x, int y, int w, int h) {
		ArrayList<Object> list = new ArrayList<Object>();
		String array[] = null;
		// Any language other than English uses the Korean array, so both arrays need the same
		// topic order for the index passed on click to pick the same content image.
		if( Setting.getLanguage(this) == Setting.Language_English ) {
			array = getResources().getStringArray(R.array.info_list);
		} else {
			array = getResources().getStringArray(R.array.info_list_ko);
		}
		for( int i = 0; i < array.length; i++ ) {
			list.add(array[i]);
		}
		
		listAdapter = new ListAdapter(this, list);
		ListView listView = Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(InfoActivity.this, InfoDetailActivity.class);
				// The title is read from the row's tag, which makeListView sets, rather than from
				// the adapter data; position becomes the image index in the detail screen.
				i.putExtra("title", view.getTag().toString());
				i.putExtra("index", position);
				InfoActivity.this.startActivity(i);
			}
		});		
	}
	
	@Override
	public View makeListView(int position, View convertView, Object obj) {
		String title = ((String) obj);
		
		// A row is built only when there is none to recycle; a reused row keeps its image and
		// title view and only gets new text below.
		if( convertView == null ) {
			convertView = new RelativeLayout(this);
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertScale(100));
			convertView.setLayoutParams(layoutParams);
			
			ImageView.createImageView(null, this, (ViewGroup)convertView, 0, 0, ControlUtil.bWidth, 136, Gravity.LEFT | Gravity.TOP, false, false, false, true, R.drawable.list_info);
			TextView.createTextView("title", this, (ViewGroup)convertView, 20, 0, 680, 100, Gravity.LEFT | Gravity.TOP, false, false, false, true, "", Gravity.LEFT | Gravity.CENTER_VERTICAL, 1, 32, 10, true, Color.rgb(230,230,230), true);
		}
		
		// The tag is refreshed on every bind because a recycled row still holds the title of the
		// position it showed last.
		convertView.setTag(title);
		TextView textView = (TextView)convertView.findViewWithTag("title");
		textView.setText(title);
		return convertView;
	}
}
