/*
 * Drives a two-list editor for choosing which contact categories to sort by and in what order. The
 * left list shows all eight category indices and the right one shows sortCategory. A tapped row in
 * either list is remembered in mSelectView and highlighted, and the arrow buttons then copy,
 * remove or reorder entries in sortCategory. Both lists read straight from the shared ArrayLists
 * through ListArrayAdapter, so each edit is followed by notifyDataSetChanged. getSortCategory
 * loads the stored order from AppConfig, and getSortString serialises the edited one.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.List;

public class ContactCategory {
	private Context mContext;
	private LayoutInflater mInflater;
	private ListArrayAdapter allAdapter = null;
	private String[] categorys = null;
	private ListView mAllListview = null;
	private Button mBtnDown = null;
	private Button mBtnLeft = null;
	private Button mBtnRight = null;
	private Button mBtnUp = null;
	private ListView mSelListview = null;
	private ListArrayAdapter selAdapter = null;

	private View mView;
	private ArrayList<Integer> sortCategory = new ArrayList<Integer>();

	/**
	 * Both lists share one selection, so tapping a row un-highlights the previous one wherever it
	 * was. Which buttons are enabled depends on the list: the full list allows only copying right,
	 * while the chosen list allows removing and moving.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> listview, View view,
				int position, long id) {
			if (mSelectView != null) {
				if (!mSelectView.equals(view)) {
					mSelectView.setBackgroundColor(Color.WHITE);
					mSelectView = view;
					mSelectView.setBackgroundColor(Color.rgb(255, 182, 0));
				}
			} else {
				mSelectView = view;
				mSelectView.setBackgroundColor(Color.rgb(255, 182, 0));
			}
			
			if(listview.getId() == R.id.all_category_list){
				mBtnLeft.setEnabled(false);
				mBtnUp.setEnabled(false);
				mBtnDown.setEnabled(false);
				mBtnRight.setEnabled(true);
			} else if(listview.getId() == R.id.sel_category_list){
				mBtnRight.setEnabled(false);
				mBtnLeft.setEnabled(true);
				mBtnUp.setEnabled(true);
				mBtnDown.setEnabled(true);
			}
		}

	};

	/**
	 * Each button acts on the selected row and then clears the selection, so every move needs a
	 * fresh tap; with nothing selected a click does nothing. The plain tag gives the category
	 * index, and the tag keyed by test_testview gives the row's position in sortCategory.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View btn) {
			if (mSelectView != null) {
				int id = btn.getId();
				int sortid = Integer.valueOf(String.valueOf(mSelectView
						.getTag()));
				switch (id) {
				case R.id.move_right:
					boolean value = addToSortCategory(sortid);
					if (value) {
						selAdapter.notifyDataSetChanged();
					} else {
						Tools.showToastMsg(mContext, "添加失败,该选项已存在排序列表中.");
					}
					break;
				case R.id.move_left:
					int position = (Integer) mSelectView
							.getTag(R.id.test_testview);
					// Removes by position rather than by value, because position is an unboxed int
					// and so picks the remove(int) overload.
					sortCategory.remove(position);
					selAdapter.notifyDataSetChanged();
					break;
				case R.id.move_up:
					int selindex = (Integer) mSelectView
							.getTag(R.id.test_testview);
					// Swaps with the previous entry; for example, [2,0,3] with index 2 selected
					// becomes [2,3,0]. The top row stays put.
					if (selindex > 0) {
						int selvalue = sortCategory.get(selindex);
						int upvalue = sortCategory.get(selindex - 1);
						sortCategory.set(selindex, upvalue);
						sortCategory.set(selindex - 1, selvalue);
						selAdapter.notifyDataSetChanged();
					}
					break;

				case R.id.move_down:
					int downIndex = (Integer) mSelectView
							.getTag(R.id.test_testview);
					// The last row cannot move further down.
					if (downIndex < sortCategory.size() - 1) {
						int selvalue = sortCategory.get(downIndex);
						int downvalue = sortCategory.get(downIndex + 1);
						sortCategory.set(downIndex, downvalue);
						sortCategory.set(downIndex + 1, selvalue);
						selAdapter.notifyDataSetChanged();
					}
					break;

				default:
					break;
				}
				mSelectView.setBackgroundColor(Color.WHITE);
				mSelectView = null;
			}
		}

	};

	private View mSelectView;
	private ArrayList<Integer> allCategory = new ArrayList<Integer>();

	private String oldSort;

	public ContactCategory(View view, Context context) {

		mContext = context;
		categorys = new String[] { 
			context.getString(R.string.sort_category),
			context.getString(R.string.contact_company),
			context.getString(R.string.sort_city),
			context.getString(R.string.contact_level),
			context.getString(R.string.sort_school),
			context.getString(R.string.sort_native),
			context.getString(R.string.contact_company_depart),
			context.getString(R.string.sort_category_2)};
		// The category index doubles as the position in categorys, so the full list is 0 through
		// 7.
		for (int i = 0; i < categorys.length; i++) {
			allCategory.add(new Integer(i));
		}
		mView = view;
		initView();
	}

	/**
	 * A linear scan keeps sortCategory free of duplicates; it returns false and adds nothing when
	 * the index is already present.
	 */
	private boolean addToSortCategory(int value) {
		int size = sortCategory.size();

		for (int i = 0; i < size; i++) {
			int item = sortCategory.get(i);
			if (item == value) {
				return false;
			}
		}
		sortCategory.add(value);
		return true;
	}

	/**
	 * Reloads the stored order and redraws the chosen list; selAdapter exists once the constructor
	 * has run initView.
	 */
	public void setDefaultValue() {
		getSortCategory();
		selAdapter.notifyDataSetChanged();
	}

	// 预留保存事件
	public void setOnSaveClickListener(View.OnClickListener listener) {
		Button saveBtn = (Button) mView.findViewById(R.id.btn_sure);
		saveBtn.setOnClickListener(listener);
	}

	// 预留取消事件
	public void setOnCancelClickListener(View.OnClickListener listener) {
		Button cancelBtn = (Button) mView.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(listener);
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		mBtnUp = (Button) mView.findViewById(R.id.move_up);
		mBtnDown = (Button) mView.findViewById(R.id.move_down);
		mBtnLeft = (Button) mView.findViewById(R.id.move_left);
		mBtnRight = (Button) mView.findViewById(R.id.move_right);

		int width = AppConfig.getInstance().Sys_Width;
		// Splits the screen width evenly between the two lists after subtracting 70; a 480-wide
		// screen gives each list 205.
		int lv_width = (width - 70) / 2;
		TableRow.LayoutParams lp = new TableRow.LayoutParams(lv_width, TableRow.LayoutParams.FILL_PARENT);

		allAdapter = new ListArrayAdapter(mContext, R.layout.sys_list_item,
				allCategory);

		selAdapter = new ListArrayAdapter(mContext, R.layout.sys_list_item,
				sortCategory);
		mAllListview = (ListView) mView.findViewById(R.id.all_category_list);
		mAllListview.setAdapter(allAdapter);
		mAllListview.setLayoutParams(lp);
		mAllListview.setOnItemClickListener(itemClickListener);

		mSelListview = (ListView) mView.findViewById(R.id.sel_category_list);
		mSelListview.setLayoutParams(lp);
		mSelListview.setOnItemClickListener(itemClickListener);
		mSelListview.setAdapter(selAdapter);

		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
		mBtnUp.setOnClickListener(clickListener);
		mBtnDown.setOnClickListener(clickListener);
	}

	/**
	 * Reads AppConfig's array up to the first 9 or its end. oldSort records every value read,
	 * duplicates included, while sortCategory keeps only the first of each; for example, 2, 0, 2,
	 * 9 gives oldSort "2,0,2," and sortCategory [2, 0].
	 */
	public void getSortCategory() {
		sortCategory.clear();
		oldSort = "";
		int length = AppConfig.getInstance().mSortArray.length;
		for (int i = 0; i < length; i++) {
			// 9 marks the end of the configured sort order
			if (AppConfig.getInstance().mSortArray[i] == 9) {
				break;
			}
			addToSortCategory(AppConfig.getInstance().mSortArray[i]);
			oldSort += AppConfig.getInstance().mSortArray[i] + ",";
		}
	}

	public String getOldSort() {
		return oldSort;
	}

	/**
	 * Writes each chosen index followed by a comma, so [2, 0] gives "2,0,"; an empty list gives an
	 * empty string, in the same format oldSort uses.
	 */
	public String getSortString() {
		StringBuilder sb = new StringBuilder();
		for (Integer inter : sortCategory) {
			sb.append(inter+",");
		}
		return sb.toString()!=null?sb.toString():null;
	}

	/**
	 * Holds the list it is given rather than a copy, so edits to allCategory or sortCategory show
	 * up after notifyDataSetChanged.
	 */
	class ListArrayAdapter extends BaseAdapter {

		private List<Integer> categoryid;
		private int item_id;

		public ListArrayAdapter(Context context, int textViewResourceId,
				List<Integer> objects) {
			super();
			this.categoryid = objects;
			this.item_id = textViewResourceId;
		}

		@Override
		public int getCount() {
			return categoryid.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call without reusing convertView, so the tags always
			// match the current position.
			View view = mInflater.inflate(item_id, null);
			// Indices outside categorys get a blank row with neither tag set.
			if (categoryid.get(position) < categorys.length) {
				TextView textView = (TextView) view
						.findViewById(R.id.test_testview);
				textView.setText(categorys[categoryid.get(position)]);
				view.setTag(categoryid.get(position));
				view.setTag(R.id.test_testview, position);
			}
			return view;
		}
	}

}
