/*
 * Shows a contact list with a search box, a group toggle and a favorite/common toggle. setContacts
 * stores the contacts, and refreshList builds two element lists from them through
 * PimskyController. The adapter is created over mContactElementsCount and given mContactElements
 * as its full list. Typing in the box, the toggles and the mode calls rebuild those lists in the
 * adapter, working from either mContacts or mSearchResult. Which views and sorts appear depends on
 * shared state: mIsGroup, functionValue, curPageType and mMode. setContacts must run before any
 * search, rebuild or count, because those paths read mContacts without a null check.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConstants;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ComparatorFactory;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TreeArrayAdapter;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Inflates its layout into itself and owns the adapter; every public method assumes initView has
 * already run in the constructor.
 */
public class ContactsView extends FrameLayout {

	/**
	 * Values for mMode, switched through toViewMode; SELECT_MODE_LIST rebinds the adapter to the
	 * mSel element lists.
	 */
	public static final int NORMAL_LIST = 1;
	public static final int SELECT_MODE_LIST = 2;
	/**
	 * Values for curPageType; they decide whether changeToFavorite, changeToCommon and
	 * changeToTreeView read mSearchResult or mContacts.
	 */
	private final int TO_SEARCH_DATA = 1;
	private final int TO_ALL_DATA = 2;

	private Activity mContext;
	private ListView mListview;
	private ImageView mBtnDelSearch;
	private EditText mSearchText;
	private ImageButton mFavComBtn;
	private ImageButton mCategoryBtn;
	private TreeArrayAdapter mAdapter;
	private boolean mIsMulitchoice;
	private int curPageType = TO_ALL_DATA;
	private AppData appData;
	private int mMode = NORMAL_LIST;
	private ArrayList<Contacter> mContacts;
	private ArrayList<Contacter> mSearchResult = new ArrayList<Contacter>();
	private ArrayList<TreeElement> mContactElements = new ArrayList<TreeElement>();
	private ArrayList<TreeElement> mContactElementsCount = new ArrayList<TreeElement>();
	private ArrayList<TreeElement> mSelContactElements = new ArrayList<TreeElement>();
	private ArrayList<TreeElement> mSelContactElementsCount = new ArrayList<TreeElement>();
	/**
	 * Each comparator is built with a second argument of 1; changeToCommon later replaces
	 * mTimesComparator with the variant built with 0, and changeToTreeView restores the variant
	 * built with 1.
	 */
	private Comparator<Contacter> mNameComparator = ComparatorFactory
			.getComparator(AppConstants.CONTACT, 1);
	private Comparator<Contacter> mTimesComparator = ComparatorFactory
			.getComparator(AppConstants.TIMESCONTACT, 1); // 排序方式
	private Comparator<Contacter> mLastTimeComparator = ComparatorFactory
			.getComparator(AppConstants.LASTTIMECONTACT,
					1);
	/**
	 * true means the grouped tree view; false means a flat favorite or common list.
	 */
	private boolean mIsGroup = true;
	private AppConfig config;
	/**
	 * Total used as the denominator in the loading hint shown by updateCountactsCount.
	 */
	private int mContactCount;
	/**
	 * 0 selects the favorite list and 1 the common list; fav_com_BtnListener flips it with (value
	 * + 1) % 2.
	 */
	private int functionValue = 0;
	/**
	 * When set to 1, the next click on a contact row starts the edit flow instead of opening the
	 * contact, then resets the value to 0.
	 */
	private int curPageMode = 0;
	private ContactsViewContextMenuImp contextListener;

	public ContactsView(Activity context) {
		super(context);
		mContext = context;
		appData = AppData.getInstance();
		config = AppConfig.getInstance();
		// Must come before the button background call below, because mCategoryBtn and mAdapter are
		// null until initView assigns them.
		initView();
		// 初始为分组
		mCategoryBtn
				.setBackgroundResource(mIsGroup ? R.drawable.btn_category_a
						: R.drawable.btn_category);
		// Binds the adapter to the element lists, which are still empty, and marks the page as
		// showing all data.
		changeAdapterData(TO_ALL_DATA);
	}

	/**
	 * 设置是否按分组显示
	 * 
	 * @param isgroup
	 */
	public void setIsViewGroup(boolean isgroup) {
		mIsGroup = isgroup;
		// Forcing 1 means the non-group branch below always takes case 1 and shows the common
		// list, matching the all_normal background set next.
		functionValue = 1;
		mFavComBtn.setBackgroundResource(R.drawable.btn_all_normal);
		if (mIsGroup) {
			changeToTreeView();
			mCategoryBtn.setBackgroundResource(R.drawable.btn_category_a);
		} else {
			switch (functionValue) {
			case 0:
				changeToFavorite();
				break;
			case 1:
				changeToCommon();
				break;
			}
			mCategoryBtn.setBackgroundResource(R.drawable.btn_category);
		}
	}

	public void setDefaultValue() {
		// mIsGroup is set before the text is cleared because setText("") fires afterTextChanged,
		// whose empty-query branch reads mIsGroup and so rebuilds the tree view; curPageType and
		// functionValue are reset only after that rebuild.
		mIsGroup = true;
		mIsMulitchoice = false;
		mCategoryBtn
				.setBackgroundResource(mIsGroup ? R.drawable.btn_category_a
						: R.drawable.btn_category);
		mSearchText.setText("");
		curPageType = TO_ALL_DATA;
		functionValue = 0;
	}

	public void setPageMode(int flag) {
		curPageMode = flag;
	}

	public int getPageMode() {
		return curPageMode;
	}

	public ListView getListview() {
		return mListview;
	}

	public void setContacts(ArrayList<Contacter> contact) {
		// The stored list is also the source for later searches and favorite or common views.
		this.mContacts = contact;
		// 刷新数据
		refreshList();
	}

	public void setContactCount(int count) {
		mContactCount = count;
		// Shows the loading hint with 0 loaded of the new total.
		updateCountactsCount(0);
	}

	public void setElementsCheck(boolean pFlag) {
		// Sets the flag on every element of the full list, group rows included.
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		for (int i = 0, len = allElements.size(); i < len; i++) {
			TreeElement temp = allElements.get(i);
			temp.isCheck = pFlag;
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setElementsCheck(boolean pFlag, long[] pArrayIds) {
		// Ignored when no ids are given; the controller decides which elements match the ids, then
		// the hint is rebuilt with the new selection count.
		if (pArrayIds != null) {
			ArrayList<TreeElement> allElements = mAdapter.getAllList();
			if (allElements != null) {
				PimskyController.setElementsCheck(pFlag, allElements, pArrayIds);
				updateSelectPeopleCount();
			}
		}
	}

	public ArrayList<Contacter> getSelectContacts() {
		// Collects the contact ids of the checked contact rows, then resolves them through
		// AppData; with no ids the lookup is skipped and an empty list is returned.
		ArrayList<Contacter> result = new ArrayList<Contacter>();
		ArrayList<TreeElement> elements = getSelectItem();
		ArrayList<Long> temps = new ArrayList<Long>();
		for (int i = 0, len = elements.size(); i < len; i++) {
			TreeElement temp = elements.get(i);
			temps.add(temp.mContactid);
		}
		if (temps.size() > 0)
			result = appData.getContacts(temps);
		return result;
	}

	public ArrayList<TreeElement> getSelectItem() {
		// Type 9 marks the rows that carry a contact id and open a contact when clicked. Only the
		// first checked element per id is kept, so checked rows with ids 5, 5 and 7 give two
		// items.
		ArrayList<TreeElement> result = new ArrayList<TreeElement>();
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		for (int i = 0, len = allElements.size(); i < len; i++) {
			TreeElement temp = allElements.get(i);
			if (temp.isCheck && temp.type == 9
					&& !checkElements(result, temp.mContactid)) {
				result.add(temp);
			}
		}
		return result;
	}

	private boolean checkElements(ArrayList<TreeElement> pArrays,
			long pContactId) {
		// Linear scan, so getSelectItem costs quadratic time in the number of checked rows.
		boolean result = false;

		for (int i = 0, len = pArrays.size(); i < len; i++) {
			TreeElement temp = pArrays.get(i);
			if (temp.mContactid == pContactId) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 用以刷新当前列表
	 */
	private void refreshList() {
		// Cleared and refilled in place; these same list objects are the ones handed to the
		// adapter in initView and changeAdapterData.
		mContactElements.clear();
		mContactElementsCount.clear();

		/**
		 * 此处优先列固定为分组，第二项为设置中的排列情况，暂时写死
		 */
		int mSortType = config.getAppConfigInt(mContext,
				"view_sort_mode",
				0);

		// Sort mode 0 or 1 uses the times comparator, 2 last contact time, 3 name; any other value
		// leaves both lists empty. Which times variant is used depends on whether changeToCommon
		// or changeToTreeView ran last.
		if (mSortType == 0 || mSortType == 1) {
			PimskyController.initPhoneContacts(mContacts,
					-1, null, mContactElements,
					mContactElementsCount, null, mTimesComparator, getContext());
		} else if (mSortType == 2) {
			PimskyController.initPhoneContacts(mContacts,
					-1, null, mContactElements,
					mContactElementsCount, null, mLastTimeComparator,
					getContext());
		} else if (mSortType == 3) {
			PimskyController.initPhoneContacts(mContacts,
					-1, null, mContactElements,
					mContactElementsCount, null, mNameComparator, getContext());
		}
		mAdapter.notifyDataSetChanged();
		// mContacts must be non-null here. With 120 contacts and mContactCount 300, the hint is
		// app_loading formatted with 120 and 300.
		int count = mContacts.size();
		updateCountactsCount(count);
	}

	public void updateCountactsCount(int pCurCount) {
		mSearchText.setHint(mContext.getString(R.string.app_loading, pCurCount,
				mContactCount));
	}

	public void setContactsCount() {
		// Does nothing until contacts are set; otherwise the hint shows the count, or no_contact
		// for an empty list.
		if (mContacts == null || mAdapter == null) {
			return;
		}
		int count = mContacts.size();
		if (count > 0) {
			mSearchText.setHint(mContext.getString(R.string.contacts_count,
					count));
		} else {
			mSearchText.setHint(mContext.getString(R.string.no_contact));
		}
	}

	public void updateSelectPeopleCount() {
		// The base hint is rebuilt first and the selection text appended to it; with 3 checked
		// contacts, the contacts_selected text for 3 follows the count text. With none, only the
		// base hint remains.
		int count = getSelectItem().size();
		setContactsCount();
		if (count > 0) {
			String tmp = mSearchText.getHint().toString();
			tmp += mContext.getString(R.string.contacts_selected, count);
			mSearchText.setHint(tmp);
		}
	}

	public void setSelectModePeopleCount() {
		// In select mode the hint shows only the selection count, replacing the contact count.
		int count = getSelectItem().size();
		mSearchText.setHint(mContext.getString(R.string.contacts_selected1,
				count));
	}

	public void toViewMode(int mode, ArrayList<Contacter> pContacts) {
		// A repeat call with the current mode does nothing. For SELECT_MODE_LIST, pContacts is
		// ignored and the selection is read from the current list before initSelectElements
		// rebinds the adapter.
		if (mMode != mode) {
			mMode = mode;
			switch (mode) {
			case NORMAL_LIST: // 正常列表
				resetDefaultElements(pContacts);
				break;
			case SELECT_MODE_LIST: // 选择模式
				ArrayList<Contacter> selContacts = getSelectContacts();
				initSelectElements(selContacts);
				break;
			}
		}
	}

	public boolean isViewSelectedContactsMode() {
		return mMode == SELECT_MODE_LIST ? true : false;
	}

	private void initView() {
		// The layout must be added to this view before findViewById can find the child widgets.
		View root = LayoutInflater.from(mContext).inflate(
				R.layout.all_contacts_layout, null);
		addView(root);
		mCategoryBtn = (ImageButton) findViewById(R.id.btn_group);
		mBtnDelSearch = (ImageView) findViewById(R.id.btn_del_searchtxt);
		// Clears only non-empty text; setText triggers the watcher, so this avoids a needless
		// rebuild.
		mBtnDelSearch.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String value = mSearchText.getText().toString();
				if (TextUtils.isEmpty(value)) {
					return;
				}
				mSearchText.setText("");
			}
		});

		mListview = (ListView) findViewById(R.id.listview);
		mSearchText = (EditText) findViewById(R.id.status_text);
		mSearchText.addTextChangedListener(mTextwatcher);
		mFavComBtn = (ImageButton) findViewById(R.id.btn_favorite_common);
		mFavComBtn.setBackgroundResource(R.drawable.btn_all_normal);
		mFavComBtn.setOnClickListener(fav_com_BtnListener);

		mAdapter = new TreeArrayAdapter(mContext, 0, mContactElementsCount);
		mAdapter.setAllList(mContactElements);

		mListview.setDividerHeight(0);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(mOnClickListener);
		mAdapter.setOnItemClickListener(imageClickListener);
		// 分组界面的点击事件
		mCategoryBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Mirrors setIsViewGroup but keeps the current functionValue, so leaving group
				// mode returns to whichever flat list was last chosen.
				mIsGroup = !mIsGroup;
				if (mIsGroup) {
					changeToTreeView();
					mCategoryBtn
							.setBackgroundResource(R.drawable.btn_category_a);
				} else {
					switch (functionValue) {
					case 0:
						changeToFavorite();
						break;
					case 1:
						changeToCommon();
						break;
					}
					mCategoryBtn.setBackgroundResource(R.drawable.btn_category);
				}
			}
		});

		// Runs after the adapter exists because the width depends on its padding.
		initListViewWidth(mListview, mAdapter.getPading());
	}

	public void registerContextListener() {
		// Created once and reused on later calls.
		if (contextListener == null) {
			contextListener = new ContactsViewContextMenuImp(mContext, mAdapter, this);
		}
		mListview.setOnCreateContextMenuListener(contextListener);
	}

	public boolean onContextItemSelected(MenuItem item) {
		// Returns false when registerContextListener was never called.
		return contextListener != null ? contextListener.onContextItemSelected(item) : false;
	}

	public void setElementItemFavorite(long contactid, boolean value) {
		// Every contact row with this id is updated, then the adapter is notified.
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		for (int i = 0, len = allElements.size(); i < len; i++) {
			TreeElement temp = allElements.get(i);
			if (temp.type == 9
					&& temp.mContactid == contactid) {
				temp.isStar = value;
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	public void setElementItemName(long contactid, String pNewName) {
		// No notify here; the new title appears at the next notifyDataSetChanged, for example
		// through refreshAdapter.
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		for (int i = 0, len = allElements.size(); i < len; i++) {
			TreeElement temp = allElements.get(i);
			if (temp.type == 9
					&& temp.mContactid == contactid) {
				temp.title = pNewName;
			}
		}
	}

	public void refreshAdapter() {
		mAdapter.notifyDataSetChanged();
		setContactsCount();
	}

	public void reSortElements(ArrayList<Contacter> pContacts) {
		// Rebuilds from the new contacts, shows the count hint and forces normal mode without
		// rebinding the adapter.
		setContacts(pContacts);
		setContactsCount();
		mMode = NORMAL_LIST;
	}

	public void updateListViewWidth() {
		initListViewWidth(mListview, mAdapter.getPading());
	}

	/**
	 * 初始化列表的宽度
	 */
	public void initListViewWidth(ListView pListView, int padding) {
		// Starts from the display width. If the tree depth times padding reaches within 200 of it,
		// that width plus 200 is added. Example: screen 720, depth 5, padding 120 gives 600, which
		// is at least 520, so the width becomes 1520.
		Display display = mContext.getWindowManager().getDefaultDisplay();
		// 宽度
		int sreenWidth = display.getWidth();
		config = AppConfig.getInstance();
		int deep = config.mSortArray.length;
		int totalWidth = deep * padding;
		if (totalWidth >= sreenWidth - 200) {
			sreenWidth += totalWidth + 200;
		}

		// 增加viewType的操作
		int tmpType = config.mViewContactMode;
		// View contact modes 5 and above get a further 100 pixels.
		if (tmpType >= 5) {
			sreenWidth += 100;
		}
		LinearLayout.LayoutParams lvLp = new LinearLayout.LayoutParams(
				sreenWidth, LinearLayout.LayoutParams.FILL_PARENT);
		pListView.setLayoutParams(lvLp);
	}

	private TextWatcher mTextwatcher = new TextWatcher() {
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		// Toggles the clear button, then either restores all data or runs a search.
		public void afterTextChanged(Editable s) {
			// 需限制先input中不能为空
			String query = s.toString();

			// 判断是否有删除按钮的显示
			String queryStr = s.toString();
			if (TextUtils.isEmpty(queryStr)) {
				mBtnDelSearch.setVisibility(View.GONE);
			} else {
				mBtnDelSearch.setVisibility(View.VISIBLE);
			}
			// An empty query rebinds all data and restores the group, common or favorite view from
			// mIsGroup and functionValue.
			if (Tools.strIsEmpty(query)) {
				changeAdapterData(TO_ALL_DATA);
				if (mIsGroup) {
					changeToTreeView();
					mCategoryBtn
							.setBackgroundResource(R.drawable.btn_category_a);
				} else if (functionValue == 1) {
					changeToCommon();
					mCategoryBtn.setBackgroundResource(R.drawable.btn_category);
				} else {
					changeToFavorite();
					mCategoryBtn.setBackgroundResource(R.drawable.btn_category);
				}
				return;
			}

			query = query.trim();
			// The previous result list is emptied before being replaced by the new search result.
			if (mSearchResult != null && mSearchResult.size() > 0)
				mSearchResult.clear();
			mSearchResult = PimskyController.getSearchResult(query, mContacts);
			int count = mSearchResult.size();
			// Both page types bind the same lists; switching to TO_SEARCH_DATA makes the view
			// rebuilds below read mSearchResult.
			changeAdapterData(TO_SEARCH_DATA);

			if (count > 0) {
				// 如果是分组 再做分组处理 结果不多于30条时逐项展开
				if (mIsGroup) {
					// In group mode, up to 30 matches are expanded one by one; 31 or more stay as
					// a collapsed tree. With no matches, no view rebuild runs.
					if (count < 31) {
						changeToTreeView();
						ArrayList<TreeElement> allElements = mAdapter
								.getAllList();
						ArrayList<TreeElement> elements = mAdapter.getList();
						// Walks backwards so expanding the element at i only shifts rows after i,
						// leaving the earlier indices still to visit valid.
						for (int i = elements.size() - 1; i >= 0; i--) {
							TreeElement tmpSelElement = elements.get(i);
							PimskyController.flodElements(tmpSelElement, i,
									allElements, elements);
						}
						functionValue = 1;
					} else {
						changeToTreeView();
						mCategoryBtn
								.setBackgroundResource(R.drawable.btn_category_a);
					}
				} else {
					// Outside group mode the flat view follows functionValue, as in the
					// empty-query branch.
					if (functionValue == 1) {
						changeToCommon();
						mCategoryBtn
								.setBackgroundResource(R.drawable.btn_category);
					} else {
						changeToFavorite();
						mCategoryBtn
								.setBackgroundResource(R.drawable.btn_category);
					}
				}
			}

			mAdapter.notifyDataSetChanged();
		}

	};
	/**
	 * Alternates between favorites (0) and the common list (1), updates the count hint and always
	 * leaves group mode off.
	 */
	private OnClickListener fav_com_BtnListener = new OnClickListener() {

		public void onClick(View v) {
			int resID = -1;
			functionValue = (functionValue + 1) % 2;
			switch (functionValue) {
			case 0:
				resID = R.drawable.btn_favorite_s;
				changeToFavorite();
				setContactsCount();
				break;
			case 1:
				resID = R.drawable.btn_all_normal;
				changeToCommon();
				setContactsCount();
				break;
			}
			mFavComBtn.setBackgroundResource(resID);
			mIsGroup = false;
			mCategoryBtn.setBackgroundResource(R.drawable.btn_category);
		}
	};

	/**
	 * Both cases clear the adapter and rebind the main element lists; what later differs is
	 * curPageType.
	 */
	private void changeAdapterData(int type) {
		curPageType = type;
		switch (type) {
		case TO_SEARCH_DATA:
			mAdapter.cleanAllData();
			mAdapter.changeListData(mContactElementsCount, mContactElements);
			break;
		case TO_ALL_DATA:
			mAdapter.cleanAllData();
			mAdapter.changeListData(mContactElementsCount, mContactElements);
			break;
		}
	}

	/**
	 * Shows only starred contacts from the current source as a flat list ordered by
	 * FavoriteComparator.
	 */
	private void changeToFavorite() {
		mAdapter.cleanAllData();
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		ArrayList<TreeElement> elements = mAdapter.getList();
		switch (curPageType) {
		case TO_SEARCH_DATA:
			ArrayList<Contacter> datas = getFavoriteContacts(mSearchResult);
			PimskyController.fillElements(datas, new FavoriteComparator(),
					allElements, elements, false, false);
			mAdapter.notifyDataSetChanged();
			break;
		case TO_ALL_DATA:
			ArrayList<Contacter> datasAll = getFavoriteContacts(mContacts);
			PimskyController.fillElements(datasAll, new FavoriteComparator(),
					allElements, elements, false, false);
			mAdapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * Orders by starred flag descending, then contact times descending. Example: two starred
	 * contacts with 4 and 9 contacts give 9 - 4 = 5, so the one with 9 comes first.
	 */
	class FavoriteComparator implements Comparator<Contacter> {
		@Override
		public int compare(Contacter c1, Contacter c2) {
			int result = (c2.mStarred - c1.mStarred);
			if (result == 0) {
				result = (c2.mContactTimes - c1.mContactTimes);
			}
			return result;
		}
	}

	/**
	 * Keeps only contacts whose mStarred equals 1, so in favorites the starred term of
	 * FavoriteComparator is always 0 and times alone decide the order.
	 */
	public ArrayList<Contacter> getFavoriteContacts(ArrayList<Contacter> datas) {
		ArrayList<Contacter> result = new ArrayList<Contacter>();
		for (int i = 0, count = datas.size(); i < count; i++) {
			Contacter temp = datas.get(i);
			if (temp.mStarred == 1)
				result.add(temp);
		}
		return result;
	}

	private void changeToCommon() {
		// Builds the flat common list with the variant built with 0, then refreshes the hint.
		mTimesComparator = ComparatorFactory.getComparator(
				AppConstants.TIMESCONTACT, 0);
		switch (curPageType) {
		case TO_SEARCH_DATA:
			sortContacts(false, mSearchResult, mTimesComparator);
			break;
		case TO_ALL_DATA:
			sortContacts(false, mContacts, mTimesComparator);
			break;
		}

		updateSelectPeopleCount();
	}

	private void changeToTreeView() {
		mTimesComparator = ComparatorFactory.getComparator(
				AppConstants.TIMESCONTACT, 1);
		// Sort modes 2 and 3 choose last time and name; every other mode falls back to times,
		// whereas refreshList leaves the lists empty for modes outside 0 to 3.
		int sortMode = config.getAppConfigInt(mContext,
				"view_sort_mode",
				0);
		Comparator<Contacter> comparator = mTimesComparator;
		if (sortMode == 2) {
			comparator = mLastTimeComparator;
		} else if (sortMode == 3) {
			comparator = mNameComparator;
		}
		switch (curPageType) {
		case TO_SEARCH_DATA:
			sortContacts(true, mSearchResult, comparator);
			break;
		case TO_ALL_DATA:
			sortContacts(true, mContacts, comparator);
			break;
		}
		updateSelectPeopleCount();
	}

	private void sortContacts(boolean pIsSelf,
			ArrayList<Contacter> pContacters,
			Comparator<Contacter> pComparator) {
		// The adapter is cleared first, so both paths fill fresh lists.
		mAdapter.cleanAllData();
		ArrayList<TreeElement> elements = mAdapter.getList();
		ArrayList<TreeElement> allElements = mAdapter.getAllList();
		// The tree path sets AppData's mIsSorting around the controller call; the flat path uses
		// fillElements with no grouping.
		if (pIsSelf) {
			appData.mIsSorting = true;
			PimskyController.sortTreeElements(pContacters, allElements,
					elements, null, pComparator, getContext());
			appData.mIsSorting = false;
		} else {
			PimskyController.fillElements(pContacters, pComparator,
					allElements, elements, false, false);
		}
		// In select mode the rebuilt rows are all rechecked, so every shown contact stays
		// selected.
		if (mMode == SELECT_MODE_LIST) {
			PimskyController.setElementsCheck(true, allElements);
		}
		mAdapter.notifyDataSetChanged();
	}

	public void initSelectElements(ArrayList<Contacter> pContacts) {
		// mContacts becomes the selected subset, so searches and view changes in select mode work
		// only on the selected contacts.
		mContacts = pContacts;
		mMode = SELECT_MODE_LIST;
		mSelContactElementsCount.clear();
		mSelContactElements.clear();
		PimskyController
				.initPhoneContacts(pContacts, -1, null,
						mSelContactElements, mSelContactElementsCount, null,
						mNameComparator, getContext());
		// Every element is checked, then the adapter switches to the select lists sorted by name.
		PimskyController.setElementsCheck(true, mSelContactElements);
		mAdapter.changeListData(mSelContactElementsCount, mSelContactElements);
		setSelectModePeopleCount();
	}

	public void setIsMultichoice(boolean value) {
		mIsMulitchoice = value;
		mAdapter.setIsMultichoice(value);
		mAdapter.notifyDataSetChanged();
	}

	public boolean getIsMultichoice() {
		// Refreshes the cached flag from the adapter, which holds the real value.
		mIsMulitchoice = mAdapter.getIsMultichoice();
		return mIsMulitchoice;
	}

	public void resetDefaultElements(ArrayList<Contacter> pContacts) {
		// Restores the given contacts and mode, and carries state from the select-mode elements
		// back onto mContactElements before rebinding.
		mContacts = pContacts;
		mMode = NORMAL_LIST;
		ArrayList<TreeElement> selElements = PimskyController.getElements(
				false, mSelContactElements);
		PimskyController.setElementsSelect(mContactElements, selElements, false);
		mAdapter.changeListData(mContactElementsCount, mContactElements);
		updateSelectPeopleCount();
	}

	/**
	 * Contact rows open, edit or toggle selection; other rows that have children fold or unfold.
	 * Any exception during handling is printed and the click is dropped.
	 */
	public AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (mAdapter != null) {
				ArrayList<TreeElement> allElements = mAdapter.getAllList();
				ArrayList<TreeElement> elements = mAdapter.getList();
				if (allElements != null && elements != null) {
					try {
						TreeElement tmpSelElement = elements.get(position);
						if (tmpSelElement.type == 9) {
							// In update mode the toast always shows, but the edit screen opens
							// only if AppData holds a number to add; the mode resets to 0 either
							// way.
							if (curPageMode == 1) {

								Tools.showToastMsg(mContext, mContext
										.getString(R.string.contact_update));

								Intent intent = new Intent(mContext,
										EditContactActivity.class);
								if (!TextUtils.isEmpty(appData.mUpdateNumber)) {
									intent.setAction("update_contact");
									intent.putExtra(
											"phone",
											appData.mUpdateNumber);
									intent.putExtra(
											"contactid",
											tmpSelElement.mContactid);
									mContext.startActivity(intent);
								}
								curPageMode = 0;
								return;
							}
							// Outside multichoice a click opens the contact; inside it toggles the
							// check and updates the hint for the current mode.
							if (!mIsMulitchoice) {
								Intent intent = new Intent();
								intent.setClass(mContext,
										ViewContactActivity.class);
								intent.putExtra("contactid",
										tmpSelElement.mContactid);
								mContext.startActivity(intent);
							} else {
								boolean isCheck = !(tmpSelElement.isCheck);
								tmpSelElement.isCheck = isCheck;
								if (mMode == SELECT_MODE_LIST) {
									setSelectModePeopleCount();
								} else {
									updateSelectPeopleCount();
								}
								mAdapter.notifyDataSetChanged();
							}
						} else if (tmpSelElement.mhasChild) {
							// Folding changes the visible list, so the adapter is notified
							// afterwards.
							PimskyController.flodElements(tmpSelElement,
									position, allElements, elements);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	private OnClickListener imageClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (mAdapter != null) {
				try {
					List<TreeElement> elementCount = mAdapter.getList();
					// The clicked image's tag holds its row position as text, parsed back to an
					// index into the visible list.
					int position = Integer.valueOf(String.valueOf(v.getTag()));
					TreeElement tmpSelElement = elementCount.get(position);
					tmpSelElement.isCheck = !tmpSelElement.isCheck;

					// A plain row only needs the hint refreshed.
					if (!tmpSelElement.mhasChild) {
						if (mMode == SELECT_MODE_LIST) {
							setSelectModePeopleCount();
						} else {
							updateSelectPeopleCount();
						}
						mAdapter.notifyDataSetChanged();
					} else {
						// For a row with children, the controller applies the new check state on
						// the element before the hint is rebuilt.
						PimskyController.setSelectElement(tmpSelElement);
						if (mMode == SELECT_MODE_LIST) {
							setSelectModePeopleCount();
						} else {
							updateSelectPeopleCount();
						}
						mAdapter.notifyDataSetChanged();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	};

}
