/*
 * Shows the pictures and videos from one fixed MediaStore bucket in a two-column grid. Tapping an
 * item opens it, and a long press offers to delete it. On first resume a background task queries
 * MediaStore for images, then for videos, into thumbnailList. Video thumbnails are fetched during
 * that scan, while image bitmaps are decoded later, one task per grid cell. Those tasks pass
 * through a ready list and an executing list: at most ten run at once, and each one that finishes
 * starts the next. onDestroy recycles the cached bitmaps and the views that received them.
 */
package cysania.com.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kr.co.garrolia.common.util.CommonUtil;
import kr.co.garrolia.common.util.ControlUtil;
import kr.co.garrolia.common.util.RecycleUtils;
import kr.co.garrolia.common.util.widget.ImageView;
import kr.co.garrolia.common.util.widget.Layout;

public class GallaryActivity extends CommonActivity
{
	// 릴리즈 될 애들...
	private List<WeakReference<View>> mRecycleList = new ArrayList<WeakReference<View>>();
	private Context mContext;
	
	/**
	 * 레이아웃을 만든다.
	 */
	@Override
	protected void makeLayout()
	{
		super.makeLayout();
		
		// Kept for getVideoThumbnail, which runs on the background loading thread and needs a
		// content resolver.
		mContext = this;
		makeTop(R.drawable.title_gal,false);
		makeBody(false);
		
		// Runs last because it adds the grid to bodyLayout. It also creates the task lists that
		// excuteBitmapLoading needs.
		makeGrid();
	}
	
	private ListAdapter listAdapter = null;
	private ArrayList<Thumbnail> thumbnailList = null;
	// Set on the UI thread once the background task has filled thumbnailList; the grid sees no
	// rows before.
	private boolean thumbnailLoaded = false;
	@Override
	public void onResume()
	{
		super.onResume();
		
		// The list is built only once; later resumes reuse it. It becomes null again only in
		// onDestroy, after its bitmaps are recycled.
		if(thumbnailList == null)
		{
			excuteThumbnailDataLoading();
		}
			
	}
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if(thumbnailList != null)
		{
			// Image bitmaps decoded by the loading tasks and video thumbnails fetched during the
			// scan are both held here. So this loop is the one place they are released.
			for(Thumbnail thumb : thumbnailList)
			{
				if(thumb.bitmap != null)
				{
					// 개별적으로 
					thumb.bitmap.recycle();
					thumb.bitmap = null;
				}
			}
			thumbnailList.clear();
			thumbnailList = null;
		}
		
		this.recycle();
		// Runs after recycle() so that views still referenced from mRecycleList are released
		// before the whole view tree is walked.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		
		super.onDestroy();
	}
	
	
	
	
	@SuppressWarnings("deprecation")
	private void makeGrid()
	{
		ControlUtil.convertWidth(16);
		
		GridView gridView = new GridView(this);
		gridView.setLayoutParams(ControlUtil.getFullLayoutParams());
		// Two columns with no spacing. The cell size comes from getView, not from the grid.
		gridView.setNumColumns(2);		
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setFadingEdgeLength(0);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setGravity(Gravity.CENTER);
		gridView.setBackgroundColor(Color.TRANSPARENT);
		
		gridView.setRecyclerListener(new AbsListView.RecyclerListener()
		{
			@Override
			public void onMovedToScrapHeap(View view)
			{
				
				CommonUtil.DebugLog("RecyclerListener::onMovedToScrapHeap");
				
				
			}
		});
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CommonUtil.DebugLog("onItemClick : " + parent.getTag() + ", " + view.getTag() + ", " + position + ", " + id);
				
				// The tag is the Thumbnail that getView stored on the cell layout. getItem only
				// returns the position, so the tag is the sole way back to the data.
				if(view.getTag() != null)
				{
					//파일과 사진 구분 Intent
					Thumbnail thumbnail = (Thumbnail)view.getTag();
					
					// The type is taken from the text after the last dot, compared
					// case-sensitively. For example, "a.b.jpg" opens the detail screen with its
					// path and orientation. "clip.mp4", "photo.JPG" and a path without a dot all
					// go to the video player under the "srcurl" key.
					String[] pathParts = thumbnail.path.split("\\.");
					if(pathParts[pathParts.length-1].equals("jpg"))
					{
						Intent i = new Intent(GallaryActivity.this, GallaryDetailActivity.class);
						i.putExtra("path", thumbnail.path);
						i.putExtra("orientation", thumbnail.orientation);
						startActivity(i);
					}
					else
					{
						Intent i = new Intent(GallaryActivity.this, PlayVideo.class);
						i.putExtra("srcurl", thumbnail.path);
						startActivity(i);
					}
				}
				
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				//파일과 사진 공통 Thumnail
				Thumbnail thumbnail = (Thumbnail)view.getTag();
				final String path = thumbnail.path;
				// Language 0 selects the English prompt, and any other value selects the Korean
				// one. The delete button is passed as btnNegative in both cases, because showAlert
				// attaches the action to the negative button only.
				int language  = Setting.getLanguage(getApplicationContext());
				if(language == 0)
					showAlert("Notice", "Do you want to delete?", "No", "Yes", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog,int which)
						{
							// Runs only after the user presses the second button. The file and its
							// MediaStore row are removed, a flag is set on MainActivity, and this
							// screen closes with no transition animation.
							removeFileAndResolver(path);
							MainActivity.whereAreUfrom = 1;
							finish();
							overridePendingTransition(0,0);
						}
					},false);
				else
					showAlert("삭제", "이미지를 삭제 하시겠습니까?", "취소", "삭제", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						removeFileAndResolver(path);
						MainActivity.whereAreUfrom = 1;
						finish();
						overridePendingTransition(0,0);						
					}
				},false);				
				return true;
			}
		});
				
		bodyLayout.addView(gridView);
		
		listAdapter = new ListAdapter(this);
		gridView.setAdapter(listAdapter);
		
		excuteList = new ArrayList<AsyncBitmapLoadingTask>();
		readyList = new ArrayList<AsyncBitmapLoadingTask>();
	}
	
	/**
	 * The file is deleted, then the matching MediaStore row is removed by its DATA column. The
	 * images table is used when the extension is exactly "jpg", and the video table otherwise.
	 * Nothing happens if the file is absent. Any exception is printed and swallowed, so the caller
	 * still finishes the activity.
	 */
	protected void removeFileAndResolver(String path)
	{
		try
		{
			File file = new File(path);
			if(file.exists())
			{
				file.delete();
				ContentResolver resolver = getContentResolver(); 
				String[] pathParts = path.split("\\.");
				if(pathParts[pathParts.length-1].equals("jpg"))
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + " = ?", new String[]{path});
				else
					resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.VideoColumns.DATA + " = ?", new String[]{path});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	@Override
	protected Dialog showAlert(String title, String msg,String btnPositive,String btnNegative,final DialogInterface.OnClickListener onclickListener,final boolean finish)
	{
		// Touches outside the dialog do not close it. The positive button only dismisses. The
		// negative button dismisses, runs the supplied listener, and then finishes the activity
		// when finish is true.
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(btnPositive, new DialogInterface.OnClickListener()
		{
		    
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.dismiss();
		    }
		})
		.setNegativeButton(btnNegative, new DialogInterface.OnClickListener()
		{
		    
		    @Override
		    public void onClick(DialogInterface dialog, int which)
		    {
		        dialog.dismiss();
		        
		    	if(onclickListener != null)
					onclickListener.onClick(dialog, which);

		    	if(finish)
		    		finish();
		    }
		})
		.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
				
		return dialog;
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void excuteThumbnailDataLoading()
	{
		// The background part only fills thumbnailList. The adapter is told about it on the UI
		// thread in onPostExecute, after thumbnailLoaded is set.
		AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				if(!isCancelled())
					super.onPreExecute();
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				
				super.onPostExecute(result);
				thumbnailLoaded = true;
				listAdapter.notifyDataSetChanged();
				
				CommonUtil.DebugLog("delete success");
			};
			
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			protected Void doInBackground(Object... params)
			{
				// 리스트 구성
				thumbnailList = new ArrayList<Thumbnail>();
				
				getThumbInfo();
				getVideoThumbInfo();
				
				return null;
			};
		};
		
		// On newer platforms the pool executor is chosen explicitly, so this load does not wait
		// behind other AsyncTasks that use the default executor.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else { 
        	task.execute();
        }
	}
	
	public class ListAdapter extends BaseAdapter
	{
        private Context context;
         
        public ListAdapter(Context c) 
        {
        	super();
        	
        	context = c;
		}
         
        @Override
        public int getCount() 
        {
        	// Returns zero until the scan has finished, so getView is never asked for rows while
        	// the background thread is still appending to the list.
        	return thumbnailLoaded && thumbnailList != null ? thumbnailList.size() : 0;
        }

        @Override
        public Object getItem(int position) 
        {
        	// Returns the position rather than the Thumbnail. Click handlers read the Thumbnail
        	// from the view tag instead.
        	return position;
        }

        @Override
        public long getItemId(int position)
        {
        	return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
        	int w = ControlUtil.convertWidth(350);
        	int h = ControlUtil.convertWidth(350);
        	int bgSize = ControlUtil.reverseScale(ControlUtil.convertWidth(336));
        	int thumbSize = ControlUtil.reverseScale(ControlUtil.convertWidth(328));
        	
        	RelativeLayout layout;
        	
        	ImageView bgImageView;
        	ImageView thumbImageView;
        	ImageView playImageView;
        	
         	// New cells are built with three image views under fixed ids: 11 for the background,
         	// 10 for the thumbnail and 12 for the play mark. Reused cells find their views again
         	// by those ids.
         	if(convertView == null)
         	{
         		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(w, h);
         		
         		layout = Layout.createLayout(null, context, null, 0, 0, w, h);
         		layout.setLayoutParams(layoutParams);
         		
         		if(position%2 == 0)
         		{
         			bgImageView = ImageView.createImageView("bg", context, layout, 8, 0, bgSize, bgSize, Gravity.CENTER, true,true,true,true,R.drawable.bg_thumb);
             		bgImageView.setId(11);
             		
             		thumbImageView = ImageView.createImageView(null, context, layout, 12, 0, thumbSize, thumbSize,Gravity.CENTER, true,true,true,true, -1);
                    thumbImageView.setId(10);
                    
                	playImageView = ImageView.createImageView("icon", context, layout, 12, 0, 10, 10, Gravity.CENTER, true,true,true,true,-1);
                	playImageView.setId(12);
         		}
         		else
         		{
         			bgImageView = ImageView.createImageView("bg", context, layout, 8, 0, bgSize,bgSize, Gravity.CENTER, true,true,true,true,R.drawable.bg_thumb);
             		bgImageView.setId(11);
             		
             		thumbImageView = ImageView.createImageView(null, context, layout, 12, 0, thumbSize, thumbSize,Gravity.CENTER, true,true,true,true, -1);
                    thumbImageView.setId(10);
                    
                    playImageView = ImageView.createImageView("icon", context, layout, 12, 0, thumbSize, thumbSize,Gravity.CENTER, true,true,true,true,-1);
                    playImageView.setId(12);
         		}
         		
        		thumbImageView.setAdjustViewBounds(false);
            	thumbImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
            	
            	playImageView.setAdjustViewBounds(false);
            	playImageView.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);

        	}
        	else
        	{
        		layout = (RelativeLayout)convertView;
        		bgImageView = (ImageView)layout.findViewById(11);
        		thumbImageView = (ImageView)layout.findViewById(10);
        		playImageView = (ImageView)layout.findViewById(12);
        	}
        	
        	
         	
         	// Layout params are reapplied on every call. A reused cell therefore ends up with the
         	// same sizes no matter which branch created it.
         	if(position%2 == 0)
         	{
         		bgImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0, 0, bgSize, bgSize, layout, Gravity.CENTER, true, true, true, true));
        		
        		thumbImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0, 0, thumbSize, thumbSize, layout, Gravity.CENTER, true, true, true, true));
        		
        		playImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0,0,thumbSize,thumbSize,layout,Gravity.CENTER, true,true,true,true));
         	}
         	else
         	{
         		bgImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0, 0, bgSize, bgSize,layout,Gravity.CENTER, true, true, true, true));
        		
        		thumbImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0, 0, thumbSize, thumbSize, layout, Gravity.CENTER, true, true, true, true));
        		
        		playImageView.setLayoutParams(ControlUtil.getConvertLayoutParams(0,0,thumbSize,thumbSize,layout,Gravity.CENTER, true,true,true,true));
         	}
         	
        	// A position outside the list gets back the cell unchanged.
        	if(position < thumbnailList.size())
         	{
        		Thumbnail thumbnail = thumbnailList.get(position);
        		// The layout tag feeds the click handlers. The thumbnail view's own tag records
        		// which item its drawable belongs to, and the loading task checks it before it
        		// shows a bitmap.
        		layout.setTag(thumbnail);
        		
        		// A reused cell still shows another thumbnail. Its drawable and play mark are
        		// detached and the tag cleared so the bind below runs for the new item.
        		if(thumbImageView.getTag() != null && thumbImageView.getTag() != thumbnail)
        		{
        			if(thumbImageView.getDrawable() != null)
        				thumbImageView.getDrawable().setCallback(null);
        			thumbImageView.setImageDrawable(null);
        			playImageView.setImageDrawable(null);
        			thumbImageView.setTag(null);
        		}
        		
        		if(thumbImageView.getTag() == null)
             	{
        			thumbImageView.setTag(thumbnail);
             		
        			// Videos arrive with a bitmap from the scan, and images that were already
        			// decoded keep theirs. Only images still missing a bitmap are queued for
        			// decoding.
        			if(thumbnail.bitmap != null)
        			{
        				thumbImageView.setImageBitmap(thumbnail.bitmap);
        				Resources res = getResources();
        				
        				String[] pathParts = thumbnail.path.split("\\.");
        				Log.d("BJLee", "path = " + thumbnail.path);
        				// Only an exact "mp4" extension gets the translucent play mark, drawn at
        				// alpha 70 of 255. Any other cached bitmap has the mark cleared, so a
        				// reused cell does not keep it.
        				if(pathParts[pathParts.length-1].equals("mp4"))
        				{
        					Log.d("BJLee", "video mark");
        					Drawable draw = res.getDrawable(R.drawable.playable);
        					playImageView.setImageDrawable(draw);
        					playImageView.setAlpha(70);
        				}
        				else
        					playImageView.setImageDrawable(null);
        			}
        			else
        				excuteBitmapLoading(thumbnail, thumbImageView);
             	}
         	}
         	
        	return layout;
        }
	}
	
	
	
	/**
	 * 리사이클.
	 */
	public void recycleHalf()
	{
		// 개별 리스트 접근 릴리즈
		
		// 1/2 지우면서 
		
		// 하나하나 지우면서 삭제
		int half = mRecycleList.size() / 2;
		// subList is a view backed by mRecycleList, so the removals wait until recursiveRecycle
		// has finished with it. Changing the backing list first would invalidate the view. For
		// example, with 7 entries half is 3: entries 0 to 2 are recycled and removed, and 4
		// remain. With 1 entry half is 0 and nothing happens.
		List<WeakReference<View>> recycleHalfList = mRecycleList.subList(0, half);
		
		RecycleUtils.recursiveRecycle(recycleHalfList);
		
		for(int i = 0; i < half; i++)
			mRecycleList.remove(0);
	}
	
	
	/**
	 * 리사이클.
	 */
	public void recycle()
	{
		// 개별 리스트 접근 릴리즈
		RecycleUtils.recursiveRecycle(mRecycleList);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized void excuteBitmapLoading(Thumbnail thumbnail,ImageView imageView)
	{
		// Identity check: a thumbnail already queued or loading for the same view is not queued
		// twice. A different view gets a task of its own, which shows the bitmap once loaded.
		for(AsyncBitmapLoadingTask temp : readyList)
		{
			if(temp.thumbnail == thumbnail && temp.imageView == imageView)
				return;
		}
		
		for(AsyncBitmapLoadingTask temp : excuteList)
		{
			if(temp.thumbnail == thumbnail && temp.imageView == imageView)
				return;
		}
		
		
		AsyncBitmapLoadingTask task = new AsyncBitmapLoadingTask(thumbnail,imageView);
		// New requests go to the front, and excuteTask takes from the front. So the cells bound
		// most recently, usually the ones on screen, start decoding first.
		readyList.add(0,task);
		
		excuteTask();
	}
	
	/**
	 * Tasks that have been started and not yet completed. A task leaves this list in its
	 * onPostExecute or through cancelConnection.
	 */
	private ArrayList<AsyncBitmapLoadingTask> excuteList;
	/**
	 * Tasks waiting for a free slot, newest at index 0.
	 */
	private ArrayList<AsyncBitmapLoadingTask> readyList;
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private synchronized void excuteTask()
	{
		int count = excuteList.size();
		
		if(count <= 10)
		{
			// Fills the free slots up to ten running tasks. For example, with 7 running and 5
			// waiting, the 3 newest waiting tasks start and 2 remain queued. The inner size check
			// stops the loop once ten are running.
			for(int i = count; i < 10 && readyList.size() != 0; i++)
			{
				if(excuteList.size() < 10)
				{
					AsyncBitmapLoadingTask task = readyList.get(0);
					readyList.remove(task);
					excuteList.add(task);
					
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			        }
			        else {
			        	task.execute();
			        }
				}
			}
		}
	}
	
	private void getThumbInfo()
    {
    	Log.d("getThumbInfo", "getThumbInfo");
        Cursor imageCursor = null;
        try
        {
        	CommonUtil.DebugLog("getThumbInfo : " + MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        	CommonUtil.DebugLog("getThumbInfo : " + MediaStore.Images.Media.getContentUri("external"));
        	
        	final String[] proj =
        		{
        			MediaStore.Images.ImageColumns._ID,
                	MediaStore.Images.Media.DATA,
                	MediaStore.Images.ImageColumns.DISPLAY_NAME,
                	MediaStore.Images.ImageColumns.SIZE,
                	MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        			MediaStore.Images.ImageColumns.ORIENTATION,
        		};
        	// Only rows whose bucket display name equals the fixed value are returned, newest _id
        	// first.
        	imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "bucket_display_name =?", new String[]{"SmartFinder"},  "_id desc ");
        	Log.d("getThumbInfo", "imageCursor: "+ imageCursor.getCount());
            // Column indexes are looked up once, and each row is then read by index.
            if (imageCursor != null && imageCursor.moveToFirst())
            {
            	Log.d("getThumbInfo", "getThumbInfo2");
                int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
                int thumbsDataCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int displayNameCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME);
                int orientationCol = imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                int thumbsSizeCol = imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                int bucketCol = imageCursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                do
                {
                    // Stops the scan as soon as the activity is finishing, keeping the rows added
                    // so far.
                    if (isFinishing())
                    {
                        return;    
                    } 
                    
                    String thumbsID = imageCursor.getString(thumbsIDCol);
                    String thumbsData = imageCursor.getString(thumbsDataCol); 
                    String displayName = imageCursor.getString(displayNameCol);
                    // imgSize and bucket are read only for the log line.
                    String imgSize = imageCursor.getString(thumbsSizeCol);
                    int orientation = imageCursor.getInt(orientationCol);
                    String bucket = imageCursor.getString(bucketCol);
                    
                    CommonUtil.DebugLog("getThumbInfo : buket[%s], thumbsID[%s], thumbsData[%s], thumbsImageID[%s], imgSize[%s], orientation[%d]", bucket, thumbsID, thumbsData, displayName, imgSize, orientation);
                    Log.d("getThumbInfo","getThumbInfo: "+thumbsID);
                    // Rows without a display name are skipped. The image bitmap stays null here
                    // and is decoded later by a loading task.
                    if(displayName != null) 
                    {	
                    	Thumbnail thumbnail = new Thumbnail();
                    	thumbnail.path = thumbsData;
                    	thumbnail.id = thumbsID; 
                    	thumbnail.orientation = orientation;
                    	
                    	thumbnailList.add(thumbnail);
                    	
                    } 
                } while (imageCursor.moveToNext());    
              
            }    
            
        }
        catch (Exception e)
        {
        	// Any failure during the scan ends it. Rows already added stay in the list.
        	e.printStackTrace();
        }
        finally
        {
            if (imageCursor != null)
            	imageCursor.close();
        }    
    }
	
	private void getVideoThumbInfo()
    {
    	Log.d("getThumbInfo", "getThumbInfo");
        Cursor videoCursor = null;
        try
        {
        	CommonUtil.DebugLog("getThumbInfo : " + MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        	CommonUtil.DebugLog("getThumbInfo : " + MediaStore.Video.Media.getContentUri("external"));
        	
        	final String[] proj =
        		{
        			MediaStore.Video.VideoColumns._ID,
                	MediaStore.Video.Media.DATA,
                	MediaStore.Video.VideoColumns.DISPLAY_NAME,
                	MediaStore.Video.VideoColumns.SIZE,
                	MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
        		};
        	// The same fixed bucket filter and ordering as the image query, against the video
        	// table.
        	videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, "bucket_display_name =?", new String[]{"SmartFinder"},  "_id desc ");
        	Log.d("getThumbInfo", "imageCursor: "+ videoCursor.getCount());
        	Log.d("getThumbInfo", "BUCKET_DISPLAY_NAME: "+ videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
            if (videoCursor != null && videoCursor.moveToFirst())
            {
            	Log.d("getThumbInfo", "getThumbInfo2");
                int thumbsIDCol = videoCursor.getColumnIndex(MediaStore.Video.Media._ID);
                int thumbsDataCol = videoCursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int displayNameCol = videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
                int thumbsSizeCol = videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE);
                int bucketCol = videoCursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                do
                {
                    if (isFinishing())
                    {
                        return;    
                    } 
                    
                    String thumbsID = videoCursor.getString(thumbsIDCol);
                    String thumbsData = videoCursor.getString(thumbsDataCol); 
                    String displayName = videoCursor.getString(displayNameCol);
                    String imgSize = videoCursor.getString(thumbsSizeCol);
                    String bucket = videoCursor.getString(bucketCol);
                    CommonUtil.DebugLog("getThumbInfo : buket[%s], thumbsID[%s], thumbsData[%s], thumbsImageID[%s], imgSize[%s]", bucket, thumbsID, thumbsData, displayName, imgSize);
                    Log.d("getThumbInfo","getThumbInfo: "+thumbsID);
                    if(displayName != null) 
                    {	
                    	Thumbnail thumbnail = new Thumbnail();
                    	thumbnail.path = thumbsData;
                    	thumbnail.id = thumbsID;
                    	
                    	// The thumbnail is fetched right here on the background thread, one row at
                    	// a time. A non-numeric id throws inside Long.valueOf, and the catch below
                    	// then ends the scan. Orientation is never set for videos, so it stays 0.
                    	thumbnail.bitmap = getVideoThumbnail(Long.valueOf(thumbsID));
                    	
                    	thumbnailList.add(thumbnail);
                    } 
                } while (videoCursor.moveToNext());    
              
            }    
            
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        finally
        {
            if (videoCursor != null)
            	videoCursor.close();
        }    
    }

	public Bitmap getVideoThumbnail(long id)
	{
		
		ContentResolver resolver = mContext.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 asks for the thumbnail at full resolution.
		options.inSampleSize = 1;
		
		return MediaStore.Video.Thumbnails.getThumbnail(resolver, id , MediaStore.Video.Thumbnails.MINI_KIND, options);
	}


	/**
	 * One grid entry. path is the file path from MediaStore and decides the type by its extension.
	 * bitmap is null until loaded, and orientation is in degrees.
	 */
	class Thumbnail
	{
		String path;
		String id;
		Bitmap bitmap;
		int orientation;
	}
	
    /**
     * Decodes one image thumbnail for one cell. It writes the bitmap into the shared Thumbnail and
     * then shows it only if the cell still displays that item.
     */
    class AsyncBitmapLoadingTask extends AsyncTask<Object, Void, Object>
	{
    	private Thumbnail thumbnail;
		private ImageView imageView;
				
		public AsyncBitmapLoadingTask(Thumbnail thumbnail,ImageView img)
    	{
			this.thumbnail = thumbnail;
			this.imageView = img;
    	}
    	
		@Override
		protected void onPreExecute()
		{
			if(!isCancelled())
				super.onPreExecute();
		}
		
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			
			// Returns early when the task was cancelled or the activity is finishing or finished.
			if(isCancelled() || isFinished || isFinishing())
				return;
			
			// The tag check matters because the view may have been rebound to another item while
			// decoding ran. A late bitmap must not replace the newer one.
			if(this.thumbnail.bitmap != null && this.imageView != null && this.imageView.getTag() == this.thumbnail)
			{
				this.imageView.setImageBitmap(this.thumbnail.bitmap);	
				mRecycleList.add(new WeakReference<View>(this.imageView));
			}
			
			// Freeing this slot and calling excuteTask lets the next waiting request start.
			excuteList.remove(this);
						
			excuteTask();
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected Object doInBackground(Object... params)
		{
			if(!isCancelled())
			{
				// The result is stored in thumbnail.bitmap, so the return value is not used.
				loadBitmap(this.thumbnail);				
			}
			
			return null;
		}
		
        // 데이터만 로드함
		private Bitmap loadBitmap(Thumbnail thumbnail)
		{
			Bitmap bitmap = null;
			if(thumbnail == null)
				return null;	
			
			// 원본 비트맵이 없을 경우에만 로드한다. 로드가 되었어도 표시 되지 않은 상태면 그냥 표시만 해준다. 
			if(thumbnail.bitmap == null)
			{
				try
				{
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inJustDecodeBounds = true;
					
					// The first decode reads only the dimensions and allocates no pixels.
					BitmapFactory.decodeFile(thumbnail.path, option);
					
					int width = option.outWidth;
					
					// rotation 체크.. 90도 회전일 경우에는 바꿔줘야 함.
					if(thumbnail.orientation == 90 || thumbnail.orientation == 270)
						width = option.outHeight;
					
					int size = ControlUtil.convertWidth(336);
					
					// Any width at or above size gives a factor of at least 2. For example, if
					// size came out as 336, a width of 4000 gives (4000 + 336) / 336 = 12, a width
					// of 336 gives 2, and a width of 100 gives 1.
					int sample = Math.max(1, (width + size) / size);
					
					option.inJustDecodeBounds = false;
					option.inSampleSize = sample;
					
					if(this.isCancelled())
						return null;
					
					bitmap = BitmapFactory.decodeFile(thumbnail.path, option);
					
					if(this.isCancelled())
						return null;
					
					// A rotated copy is made and the unrotated decode is recycled, so only one
					// bitmap stays cached per thumbnail.
					if(thumbnail.orientation != 0)
					{
						Matrix matrix = new Matrix();
						matrix.postRotate(thumbnail.orientation);
						
						thumbnail.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
						bitmap.recycle();
					}
					else
					{
						thumbnail.bitmap = bitmap;
					}
					
					CommonUtil.DebugLog("loadBitmap : path[%s], width[%d], sample[%d]", thumbnail.path, width, sample);
					return thumbnail.bitmap;
				}
				catch (OutOfMemoryError e)
				{
					e.printStackTrace();
					// The views and mRecycleList belong to the UI thread.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							recycleHalf();
						}
					});
					
					// Garbage Collection 요청
					System.gc();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			return null;
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		
		public boolean cancelConnection()
		{
			// Removes the task from both lists before cancelling, so the duplicate check in
			// excuteBitmapLoading no longer blocks a new request for the same cell.
			excuteList.remove(this);
			readyList.remove(this);
			
			return cancel(true);
		}
	}




}
