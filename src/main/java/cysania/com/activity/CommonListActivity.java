/*
 * Supplies list screens with an adapter whose rows come from the subclass. ListAdapter holds the
 * current list, and getView hands each row's item and recycled view to makeListView; setData swaps
 * the list and tells the ListView to redraw.
 */
package cysania.com.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base for the list screens. Each row is built by the subclass in makeListView.
 */
public abstract class CommonListActivity extends CommonActivity {

	protected ListAdapter listAdapter;
	protected ListView listView;

	public abstract View makeListView(int position, View convertView, Object data);

	public class ListAdapter extends BaseAdapter {
		private ArrayList<Object> data;

		/**
		 * A null list shows no rows until setData.
		 */
		public ListAdapter(Context context, ArrayList<Object> data) {
			this.data = data;
		}

		public void setData(ArrayList<Object> data) {
			this.data = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data != null ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id, so an id follows the row's place and not its
			// item once setData changes the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return makeListView(position, convertView, data.get(position));
		}
	}
}
