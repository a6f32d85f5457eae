/*
 * FrameLayout that inflates a grid template and shows one white TextView of size 16 per string in
 * a category array. setData swaps the array and tells the adapter to refresh. Grid item clicks go
 * straight to a listener the caller supplies.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;

public class SubCategoryView extends FrameLayout {

	private Context mContext;

	private String[] mCategoryNames;

	GridView gridview;
	
	CategoryAdapter mAdaper;
	
	/**
	 * Replaces the array that the adapter reads directly, then notifies it so the grid calls
	 * getCount and getView again.
	 */
	public void setData(String[] categorys)
	{
		mCategoryNames = categorys;
		mAdaper.notifyDataSetChanged();
	}

	public SubCategoryView(Context context, String[] categorys) {
		super(context);

		// Rejected because getCount reads the array's length.
		if (categorys == null)
			throw new RuntimeException("类别数组不能为null");

		mContext = context;
		mCategoryNames = categorys;

		initAttr();
	}

	private void initAttr() {

		// Inflated with no parent, then added as this frame's only child.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.template_sub_category_select_bg, null);
		addView(view);

		// findViewById searches this frame's children, which include the inflated template.
		gridview = (GridView) findViewById(R.id.gridview);
		mAdaper = new CategoryAdapter();
		gridview.setAdapter(mAdaper);

	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		gridview.setOnItemClickListener(l);
	}

	
	private class CategoryAdapter extends BaseAdapter
	{

		public CategoryAdapter() {
		}

		@Override
		public int getCount() {
			return mCategoryNames.length;
		}

		@Override
		public Object getItem(int position) {
			return mCategoryNames[position];
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call, and convertView is not reused.
			TextView textview = new TextView(mContext);
			textview.setTextColor(Color.WHITE);
			textview.setTextSize(16);
			textview.setText(this.getItem(position).toString());
			 
			return textview;
		}
		
	}
}
