/*
 * Lists three sound clips for the finder or hotline mode, picked by the "kinds" intent extra. Each
 * row has a check toggle and a play button. makeLayout sizes the list, and makeList creates the
 * SoundPool, the SoundData rows and the initial selection from the stored index. Checking a row
 * saves its index and refreshes the list, so only that row stays checked. Play loads a clip into
 * the shared pool on first use and plays it. onDestroy releases the pool.
 */
package cysania.com.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.widget.Button;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;
import kr.co.garrolia.common.util.widget.TextView;
import kr.co.garrolia.common.util.widget.ToggleButton;

public class SoundSelectActivity extends CommonListActivity {

	private SoundData selectSoundData;
	private SoundPool soundPool = null;
	private String kinds = "finder";
	
	protected void makeLayout() {
		super.makeLayout();
		
		Intent getIntent = getIntent();
		if (getIntent != null){
			kinds = getIntent.getStringExtra("kinds");
		}
		
		{
			
			if (kinds.equals("finder"))
				makeTop(R.drawable.title_set, true);
			else
				makeTop(R.drawable.title_hotline, true);
			
			makeBody(false);
			
			ImageView.createImageView(null, this, bodyLayout, 0, 0, ControlUtil.bWidth, 98, Gravity.TOP | Gravity.LEFT, false, false, false, true, Setting.getImageName(this, "subject_snd"));
				
			int height = ControlUtil.convertHeight(bodyHeight) - ControlUtil.convertScale(98);
			makeList(0, 98, ControlUtil.bWidth, ControlUtil.reverseHeight(height));
		}
	}
	
	@Override
	public void onDestroy() {
		// Frees the pool and the clips it loaded when the screen goes away.
		soundPool.release();
		super.onDestroy();
	}
	
	private void makeList(int x, int y, int w, int h) {
		{
			
			// A limit of one stream means starting a new clip stops the one still playing, since
			// all clips share priority 0.
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			
			ArrayList<Object> list = new ArrayList<Object>();
			int[] soundIdArray;
			if (kinds.equals("finder")) {
				soundIdArray = new int[] {R.raw.find001, R.raw.find002, R.raw.find003};
			} else {
				soundIdArray = new int[] {R.raw.emergency001, R.raw.emergency002, R.raw.emergency003};
			}
			
			for (int i = 0; i < soundIdArray.length; i++) {
				// The list index doubles as the value saved in settings; labels run "SOUND 1" to
				// "SOUND 3".
				list.add(new SoundData(i, "SOUND " + (i + 1), soundIdArray[i]));
			}

			if (kinds.equals("finder")) {
				// The stored index picks the same object the adapter holds, which is what lets
				// makeListView compare by reference.
				selectSoundData = (SoundData)list.get(Setting.getInt(this, "finder_sound"));
			}
			else {
				selectSoundData = (SoundData)list.get(Setting.getInt(this, "hotline_sound"));
			}
			
			listAdapter = new ListAdapter(this, list);
			// With 3 rows of 90 the list is clipped to 270, and the divider lands at y = 98 + 270
			// + 1 = 369.
			if (h > list.size() * 90) {
				h = list.size() * 90;
				
				ImageView.createImageView(null, this, bodyLayout, 0, 98 + h + 1, ControlUtil.bWidth, 10, Gravity.TOP | Gravity.LEFT, false, true, false, true, R.drawable.hr);
			}
			
			Layout.createList(null, this, bodyLayout, x, y, w, h, listAdapter);
		}
	}
	
	public View makeListView(int position, View view, Object object) {
		SoundData soundData = (SoundData)object;
		if (view == null) {
			view = new RelativeLayout(this);
			
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ControlUtil.convertWidth(ControlUtil.bWidth), ControlUtil.convertScale(90));
			view.setLayoutParams(layoutParams);
			
			ImageView.createImageView(null, this, (ViewGroup) view, 0, 0, ControlUtil.bWidth, 90, Gravity.TOP | Gravity.LEFT, false, false, false, true, R.drawable.list_phone);
			ToggleButton.createToggleButton("check", this, (ViewGroup) view, 58, 12, 66, 66, Gravity.TOP | Gravity.LEFT, true, true, true, true, R.drawable.btn_chk, R.drawable.btn_chked, onClickListener);
			TextView.createTextView("sound", this, (ViewGroup) view, 147, 0, 365, 90, Gravity.TOP | Gravity.LEFT, false, false, false, true, "", Gravity.CENTER, 1, 33, Color.TRANSPARENT, true, Color.rgb(230, 230, 230), true);
			Button.createButton("play", this, (ViewGroup) view, 532, 12, 130, 66, Gravity.TOP | Gravity.LEFT, true, true, true, true, R.drawable.btn_play, R.drawable.btn_play_c, onClickListener);
		}
		
		// The row carries its SoundData, so the shared click listener can recover it from the
		// button's parent.
		view.setTag(object);
		
		TextView textView = (TextView)view.findViewWithTag("sound");
		textView.setText(soundData.name);
		
		ToggleButton button = (ToggleButton)view.findViewWithTag("check");
		// Reference equality is enough because rows and selection both use the objects created in
		// makeList.
		button.setChecked(selectSoundData == soundData);
		
		return view;
	}
	
	/**
	 * Pairs a clip's list index and label with its raw resource and, once loaded, its SoundPool
	 * id.
	 */
	class SoundData {
		public String name;
		public int resourceId;
		public int soundId;
		public int index;
		
		public SoundData(int index, String name, int resourceId) {
			this.index = index;
			this.name = name;
			this.resourceId = resourceId;
			
			// Not loaded into the sound pool yet
			this.soundId = -1;
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CommonUtil.DebugLog("onClick : " + v.getTag());
			
			final SoundData soundData = (SoundData)((View)v.getParent()).getTag();
			// The two buttons share one listener and are told apart by their own view tags.
			if (v.getTag().toString().equals("check")) {
				selectSoundData = soundData;
				if (kinds.equals("finder")) {
					Setting.setInt(SoundSelectActivity.this, "finder_sound", selectSoundData.index);
				}
				else {
					Setting.setInt(SoundSelectActivity.this, "hotline_sound", selectSoundData.index);
				}
				
				// Rebinds every visible row so the old check clears and the new one shows.
				listAdapter.notifyDataSetChanged();
			}
			else if (v.getTag().toString().equals("play")) {
				// A non-negative soundId means this clip was already loaded (or is loading), so it
				// plays at once.
				if (soundData.soundId >= 0) {
					soundPool.play(soundData.soundId, 1, 1, 0, 0, 1);
				}
				else {
					// Loading is asynchronous, so playback waits for the completion callback, which
					// plays the clip it was called for. The id is stored so later taps skip the load.
					soundData.soundId = soundPool.load(SoundSelectActivity.this, soundData.resourceId, 1);
					soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
						
						@Override
						public void onLoadComplete(SoundPool soundPool, int soundId, int status) {
							// Plays at full left and right volume, priority 0, no looping and
							// normal rate.
							soundPool.play(soundId, 1, 1, 0, 0, 1);
						}
					});
				}
			}
		}
	};
}
