/*
 * Shows a flat list of TreeElement rows and picks a normal or a disabled row by type. Rows of type
 * -1 use a separate layout and report as not enabled. Other rows show a name, an optional star and
 * an icon, plus a checkbox image while AppConfig's isMark is on. The four bitmaps are decoded once
 * in the constructor, and their widths size the clickable area at the left of each row.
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

public class CommonAdapter extends BaseAdapter
{
	private Context mContext;
	private ArrayList<TreeElement> mList;

	private LayoutInflater mInflater;

	private Bitmap mBmpSelected;
	private Bitmap mBmpNoSelect;
	private Bitmap mBmpUser;
	private Bitmap mBmpUserSelect;
	
	private int mIconWidth;
	private int mCheckBoxWidth;
	
	/**
	 * Attached to each row's clickable area only in mark mode; the row's position is stored as
	 * that area's tag.
	 */
	private View.OnClickListener mItemClickListener = null;
	
	private AppConfig config = AppConfig.getInstance();
	
	public CommonAdapter(Context context, ArrayList<TreeElement> list)
	{
		mContext = context;
		mList = list;
		mInflater = LayoutInflater.from(mContext);
		mBmpSelected = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ckimg);
		mBmpNoSelect = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.ckimg_0);
	    mBmpUser = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.user);
	    mBmpUserSelect = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.checked);
	    
	    // These widths set the width of the clickable area in getView.
	    mIconWidth = mBmpUser.getWidth();
	    mCheckBoxWidth = mBmpSelected.getWidth();
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	public void setOnItemClickListener(View.OnClickListener listener){
		mItemClickListener = listener;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Some rows are disabled, so the list has to ask isEnabled for each row.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		TreeElement element = mList.get(position);
		return element.type != -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TreeElement item = mList.get(position);
	    
		View v;
		// convertView is never reused here; each call inflates the layout that matches the row's
		// kind.
		if(item.type != -1){
		    v = mInflater.inflate(R.layout.item_list, null);
		   	v.setPadding(v.getPaddingLeft(), 8, v.getPaddingRight(), 8);
		    TextView txtName = (TextView) v.findViewById(R.id.element_name);
		    ImageView iconUser = (ImageView) v.findViewById(R.id.icon);
		    ImageView ckSelect = (ImageView) v.findViewById(R.id.ck_img);
		    RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.clickable_area);
		    
		    ImageView start = (ImageView) v.findViewById(R.id.start);
		    start.setVisibility(item.isStar?View.VISIBLE:View.GONE);
		    
		    // The font size is read from AppConfig on every bind, so a changed setting shows on
		    // the next refresh.
		    txtName.setTextSize(config.contentFontSize);
		    txtName.setText(item.title);
		    v.setTag(item);
		    int leftPading;
		    if (config.isMark)
		    {
	    	   	ckSelect.setVisibility(View.VISIBLE);
		    	ckSelect.setImageBitmap(item.isCheck ? mBmpSelected : mBmpNoSelect);
		    	if(mItemClickListener!=null){
		    		layout.setOnClickListener(mItemClickListener);
		    		// The listener reads the row position from this Integer tag.
		    		layout.setTag(Integer.valueOf(position));
		    	}		    	
		    	// In mark mode the area spans the icon plus the checkbox, e.g. a 40 px icon and a
		    	// 30 px checkbox give 70 px.
		    	leftPading = mIconWidth + mCheckBoxWidth;
		    }
		    else
		    {
			    ckSelect.setVisibility(View.GONE);
			    leftPading = mIconWidth;
			    if(mItemClickListener!=null){
		    		// Cleared so that a click on the area does nothing outside mark mode.
		    		layout.setOnClickListener(null);
		    	}	
		    }
		    // Only type 9 rows get the user icon, swapped for the checked image when isCheck is
		    // set; other types keep the layout's own icon.
		    if(item.type == 9){
		    	iconUser.setImageBitmap(item.isCheck?mBmpUserSelect:mBmpUser);
		    }
		    TableRow.LayoutParams tableLp = new TableRow.LayoutParams(leftPading, TableRow.LayoutParams.MATCH_PARENT);
		    layout.setLayoutParams(tableLp);
		}else {
		    // Disabled rows show only their title, in their own layout.
		    v = mInflater.inflate(R.layout.calllog_disable_item, null);
		    TextView txtView = (TextView)v.findViewById(R.id.name);
		    txtView.setText(item.title);
		    v.setTag(item);
		}
		return v;
	}
}
