/*
 * Draws a tree of TreeElement rows as a flat list, using a row layout supplied by the caller. Each
 * row indents its icon by its tree level. A row with children shows an arrow when collapsed and
 * the same arrow turned 90 degrees when expanded; a row without children shows the message icon.
 * Which rows are in mArray, and their expanded flags, are set elsewhere; this adapter only draws
 * them.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;

import java.util.List;

public class TemplateMsgAdapter extends BaseAdapter
{
	private Bitmap mIconOther;
	private Bitmap mIconCollapse;
	private Bitmap mIconExpand;

	private List<TreeElement> mArray;

	/**
	 * Layout id used for every row; it must contain views with the ids element_name and icon.
	 */
	private int itemResId;

	private LayoutInflater inflater;
	
	private AppConfig config = AppConfig.getInstance();

	public TemplateMsgAdapter(Context context, int textViewResourceId, List<TreeElement> objects)
	{
		mArray = objects;
		itemResId = textViewResourceId;
		inflater = LayoutInflater.from(context);
		mIconOther = BitmapFactory.decodeResource(context.getResources(), R.drawable.msg_img);
		mIconCollapse = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_arrow);

		// Expanded icon is the collapse arrow rotated by 90 degrees
		mIconExpand = Bitmap.createBitmap(mIconCollapse.getWidth(), mIconCollapse.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(mIconExpand);
		Matrix matrix = new Matrix();
		// Rotating about the origin swings the image into negative x, and the shift right by the
		// width moves it back onto the canvas.
		matrix.postRotate(90);
		matrix.postTranslate(mIconCollapse.getWidth(), 0);
		Paint paint = new Paint();
		canvas.drawBitmap(mIconCollapse, matrix, paint);
	}

	public int getCount()
	{
		return mArray.size();
	}

	public Object getItem(int position)
	{
		// Returns the position itself, not the element.
		return position;
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (convertView == null)
		{
			convertView = inflater.inflate(itemResId, null);
		}

		// set value into textview
		TreeElement id = mArray.get(position);
		TextView textView = (TextView) convertView.findViewById(R.id.element_name);
		ImageView iconView = (ImageView) convertView.findViewById(R.id.icon);
		textView.setTextSize(config.contentFontSize);
		textView.setText(id.title);
		// The icon's left padding is 25 px for each level plus one, e.g. level 0 gives 25 and
		// level 2 gives 75; its right padding is set to 0.
		iconView.setPadding((id.level + 1) * 25, iconView.getPaddingTop(), 0, iconView.getPaddingBottom());
		// Vertical padding is set again on every bind, whether the view is recycled or new.
		convertView.setPadding(convertView.getPaddingLeft(), 5, convertView.getPaddingRight(), 5);
		
		// A row with children picks the arrow by its expanded flag; rows without children get the
		// message icon.
		if (mArray.get(position).mhasChild && (!mArray.get(position).expanded))
		{
			iconView.setImageBitmap(mIconCollapse);
		}
		else if (mArray.get(position).mhasChild && mArray.get(position).expanded)
		{
			iconView.setImageBitmap(mIconExpand);
		}
		else if (!mArray.get(position).mhasChild)
		{
			iconView.setImageBitmap(mIconOther);
		}

		return convertView;
	}
}
