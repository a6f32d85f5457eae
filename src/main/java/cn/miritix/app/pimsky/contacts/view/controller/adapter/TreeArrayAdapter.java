/*
 * Feeds a tree of contact groups and contacts, held as a flat list of TreeElement entries, into a
 * list view and indents each row by its level. Rows of type 9 show a contact photo or a default
 * user icon, and other rows show a group icon with a count. In multi-choice mode each row shows a
 * checkbox image and hands its clickable area, tagged with the row position, to an outside
 * listener. A star on a row toggles the favorite flag through PimskyController and, if that call
 * reports a non-zero row count, updates the item and AppData and sends a broadcast.
 */
package cn.miritix.app.pimsky.contacts.view.controller.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.ContactsAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;

import java.util.ArrayList;

public class TreeArrayAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	private View.OnClickListener mItemClickListener = null;
	private ArrayList<TreeElement> mTreeList = null;
	private ArrayList<TreeElement> mAllTreeList = null;
	private AppConfig config = AppConfig.getInstance();
	private Bitmap mIconGroup;// group.png
	private Bitmap mIconUser;// user.png
	private Bitmap mIconNoSelect;// ckimg_0.png
	private Bitmap mIconChecked;// ckimg.png
	private Bitmap mIconUserSelect;// checked.png
	public int mCheckBoxWidth;// ckimg.png 宽度
	public int mIconWidth;// 树XX图标宽度（采用一半）
	protected AppData appData = AppData.getInstance();
	private boolean isMultichoice;
	Activity mContext;

	public TreeArrayAdapter(Activity context, int textViewResourceId,
			ArrayList<TreeElement> objects) {
		this.mContext = context;
		this.mTreeList = objects;
		mInflater = LayoutInflater.from(context);
		mIconGroup = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.group);// group.png
		mIconUser = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user);// user.png
		mIconNoSelect = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ckimg_0);// ckimg_0.png
		mIconChecked = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ckimg);// ckimg.png
		mIconUserSelect = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.checked);// checked.png

		// The indent unit is half the group icon's width: for a 48 px icon, mIconWidth is 24, and
		// a row at level 2 gets a 48 px left margin.
		this.mCheckBoxWidth = mIconChecked.getWidth();// ckimg.png 宽度
		this.mIconWidth = mIconGroup.getWidth() / 2;// 树XX图标宽度（采用一半）
	}

	/**
	 * Both lists are cleared in place, so any caller that holds the same ArrayList instances sees
	 * them emptied too.
	 */
	public void cleanAllData() {
		if (null != this.mTreeList && this.mTreeList.size() > 0) {
			this.mTreeList.clear();
		}
		if (null != this.mAllTreeList && this.mAllTreeList.size() > 0) {
			this.mAllTreeList.clear();
		}
	}

	/**
	 * 获取当前数据集合
	 * 
	 * @return
	 */
	public ArrayList<TreeElement> getList() {
		return this.mTreeList;
	}

	/**
	 * 获取所有数据集合
	 * 
	 * @return
	 */
	public ArrayList<TreeElement> getAllList() {
		return this.mAllTreeList;
	}

	/**
	 * Unlike changeListData, these setters do not notify the view, so callers must refresh it
	 * themselves.
	 */
	public void setListData(ArrayList<TreeElement> list) {
		this.mTreeList = list;
	}

	public void setAllList(ArrayList<TreeElement> alllist) {
		this.mAllTreeList = alllist;
	}

	public void setIsMultichoice(boolean value) {
		this.isMultichoice = value;
	}

	public boolean getIsMultichoice() {
		return this.isMultichoice;
	}

	public void changeListData(ArrayList<TreeElement> data,
			ArrayList<TreeElement> allData) {
		this.mTreeList = data;
		this.mAllTreeList = allData;
		this.notifyDataSetChanged();
	}

	public void changeListData(ArrayList<TreeElement> list) {
		this.mTreeList = list;
		this.notifyDataSetChanged();
	}

	public void setOnItemClickListener(View.OnClickListener listener) {
		this.mItemClickListener = listener;
	}

	@Override
	public int getCount() {
		// mTreeList must be non-null before the list view asks for the count.
		return mTreeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the TreeElement; callers get the element from getList() or
		// from the row tag set in getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getPading() {
		// Returns the indent unit, widened by the checkbox width in multi-choice mode, e.g. 24 +
		// 32 = 56 with a 32 px checkbox.
		return this.isMultichoice ? (mIconWidth + mCheckBoxWidth) : mIconWidth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TreeElement item = mTreeList.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list, null);
			// The vertical padding of 8 is applied only when a row is first inflated, and recycled
			// rows keep it.
			convertView.setPadding(convertView.getPaddingLeft(), 8,
					convertView.getPaddingRight(), 8);
		}
		if (item != null) {
			// A new holder is built on every call, so the view lookups are repeated for each bind
			// rather than cached in the tag.
			ItemView itemView = new ItemView();
			itemView.mIcon = (ImageView) convertView.findViewById(R.id.icon);
			itemView.mElementName = (TextView) convertView
					.findViewById(R.id.element_name);
			itemView.mCheck = (ImageView) convertView.findViewById(R.id.ck_img);

			final ImageView start = (ImageView) convertView
					.findViewById(R.id.start);
			convertView.setTag(item);

			itemView.mElementName.setTextSize(config.contentFontSize);
			// The star is hidden on any row whose count is above zero, and rows with a count of 0
			// show it.
			start.setVisibility(item.count > 0 ? View.GONE : View.VISIBLE);
			start.setImageResource(item.isStar ? R.drawable.ic_starred
					: R.drawable.ic_stargray);
			
			if (item.count>0) {
				start.setVisibility(View.GONE);
			}
			start.setClickable(true);
			start.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the stored value: a starred contact sends 0 and an unstarred one
					// sends 1.
					int isfavorite = item.isStar ? 0 : 1; 
					int effectRow = PimskyController.updateContactFavorite(mContext,isfavorite, item.mContactid);
					// Local state changes only when the update reports a non-zero row count, so a
					// write that affects nothing leaves the icon and the item as they were.
					if (effectRow != 0) {
						start.setImageResource((isfavorite==1) ? R.drawable.ic_starred : R.drawable.ic_stargray);
						item.isStar = (isfavorite == 1);
						appData.isChangeFavorite = true;
						appData.setContactsFavorite(item.mContactid,isfavorite);
						
					    // The broadcast carries the contact id and the new favorite state as a
					    // boolean, so other screens can update that one contact.
					    Intent intentUpdateFavorite = new Intent("cn.miritix.app.pimsky.contacts.update_favorite");
					    intentUpdateFavorite.putExtra("contactid", item.mContactid);
					    intentUpdateFavorite.putExtra("favorite_value",isfavorite == 1? true:false);
					    mContext.sendBroadcast(intentUpdateFavorite);
					}
				}
			});

			RelativeLayout layout = (RelativeLayout) convertView
					.findViewById(R.id.clickable_area);

			int currentLeft = item.level;

			boolean isCheck = item.isCheck;
			int leftPading = 0;
			// Both branches indent by mIconWidth per level; only the checkbox visibility and the
			// click handling differ.
			if (isMultichoice) {
				itemView.mCheck
						.setImageBitmap(isCheck ? mIconChecked : mIconNoSelect);
				itemView.mCheck.setVisibility(View.VISIBLE);
				if (mItemClickListener != null) {
					layout.setOnClickListener(mItemClickListener);
					layout.setTag(position);
				}
				leftPading = mIconWidth * currentLeft;
			} else {
				itemView.mCheck.setVisibility(View.GONE);
				leftPading = mIconWidth * currentLeft;
				if (mItemClickListener != null) {
					// In single-choice mode the area's listener is cleared, but only when an item
					// listener has been set.
					layout.setOnClickListener(null);
				}
			}

			LinearLayout contentlayout = (LinearLayout) convertView
					.findViewById(R.id.tree_content);

			// New layout params are built on each bind so the left margin follows this row's
			// level, even on recycled views.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

			lp.setMargins(leftPading, 0, 0, 0);

			contentlayout.setLayoutParams(lp);
			// Type 9 rows are contacts. The contact's photo replaces mIconUser for this bind, and
			// any exception leaves the default icon. mIconUser is then decoded again, so the next
			// row starts from the default user image. A checked contact shows the selection image
			// instead of any photo.
			if (item.type == 9) {
				Bitmap bp = null;
				try{
					bp = ContactsAction.getPhotoByPhotoID(mContext,appData.getContact(item.mContactid));
					if(bp != null){
						mIconUser = bp;
					}
				}catch(Exception e){}
				itemView.mIcon
						.setImageBitmap(isCheck ? mIconUserSelect : mIconUser);
				itemView.mElementName.setText(item.title);
				mIconUser = BitmapFactory.decodeResource(mContext.getResources(),
						R.drawable.user);// user.png
			} else {
				// Other rows are groups, titled with their count, for example Family (5).
				itemView.mElementName.setText(item.title + " (" + item.count
						+ ")");
				itemView.mIcon.setImageBitmap(mIconGroup);
			}
		}
		return convertView;
	}

	/**
	 * Holds the three child views looked up for one row.
	 */
	class ItemView {

		ImageView mIcon;// 联系人XX的图标（分组或者联系人头像）
		TextView mElementName;// 组名或者联系人名称
		ImageView mCheck;// 是否被选中
	}

}
