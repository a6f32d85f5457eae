/*
 * Shows search results as TreeElement rows. Each row has a star when starred, a user or group
 * icon, and a title sized by AppConfig. Contacts (type 9) show their plain title, and every other
 * type shows the group icon and its member count. The left area of a row widens with the element's
 * tree level, in steps of the group icon's width.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter
{
	Context mContext;
	ArrayList<TreeElement> mList;

	LayoutInflater mInflater;

	/**
	 * Decoded once; mIconWidth comes from the group icon and is the unit of indentation.
	 */
	Bitmap mIconGroup;
	Bitmap mIconUser;
	
	int mIconWidth;
	
	private AppConfig config = AppConfig.getInstance();
	
	public SearchAdapter(Context context, ArrayList<TreeElement> alist)
	{
		mContext = context;
		mList = alist;
		mInflater = LayoutInflater.from(context);
		mIconGroup = BitmapFactory.decodeResource(context.getResources(), R.drawable.group);
		mIconUser = BitmapFactory.decodeResource(context.getResources(), R.drawable.user);
	    mIconWidth = mIconGroup.getWidth();
	}

	public int getCount()
	{
		return mList == null ? 0 : mList.size();
	}
	
	/**
	 * Hands callers that same indentation unit.
	 */
	public int getPading(){
		return mIconWidth;
	}

	public Object getItem(int position)
	{
		return mList.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
	
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.search_list_item, null);
			// Vertical padding is set only on fresh inflation; recycled rows already carry it.
			convertView.setPadding(convertView.getPaddingLeft(), 8, convertView.getPaddingRight(), 8);
		}
		TreeElement item = (TreeElement) mList.get(position); 
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
		ImageView start = (ImageView) convertView.findViewById(R.id.start);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.clickable_area);
		
		start.setVisibility(item.isStar?View.VISIBLE:View.GONE);
		title.setTextSize(config.contentFontSize);
		int level = item.level;
		// Level 0 gets one icon width and each further level adds another, e.g. a 32 px icon at
		// level 2 gives 96 px.
		int leftpadding = mIconWidth * (level + 1);
		TableRow.LayoutParams tableLp = new TableRow.LayoutParams(leftpadding, TableRow.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(tableLp);
		if (item.type == 9)
		{
			icon.setImageBitmap(mIconUser);
			title.setText(item.title);
		}
		else
		{
			icon.setImageBitmap(mIconGroup);
			// Non-contact rows append the count, e.g. a title "Friends" with count 5 shows
			// "Friends (5)".
			title.setText(item.title + " (" + item.count + ")");
		}
		convertView.setTag(item);
		return convertView;
	}
}
