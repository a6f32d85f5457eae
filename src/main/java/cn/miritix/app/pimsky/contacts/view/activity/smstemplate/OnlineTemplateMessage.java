/*
 * Lists SMS templates of the first-level category named by the categoryName extra, split into
 * newest and hottest tabs that each keep their own ListDatas cache. A tab change shows the cached
 * rows or runs initData, which on a new thread loads the second-level category names once plus the
 * first page, then posts UPDATE_LISTDATA. The footer's getMode fetches the next page for the tab
 * it started on and posts UPDATE_MORE_DATA. Both threads hand results to mHandler through
 * mTmpListData, and the list changes on the main thread. Row buttons open an option menu, save a
 * favourite or send the template, either back to the caller or into MsgActivity.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.view.activity.MsgActivity;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TemplateMsgAdapter1;
import cn.miritix.app.pimsky.contacts.view.controller.customview.SubCategoryView;
import cn.miritix.component.PopupDialog;
import cn.miritix.component.Toolbar;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.List;

public class OnlineTemplateMessage extends Activity implements
		Toolbar.IOnToolsItemChangeListener {
	private ListView mListview;
	private List<TemplateMsgInfo> mListData, mTmpListData;
	private TemplateMsgAdapter1 mAdapter;
	private ProgressDialog progressDlg;
	private TemplateMsgInfo mSelItem;

	private String firstCategory;
	private Toolbar mToolbar;
	private Dialog gradeDlg;
	private RatingBar ratingBar;
	private TextView gradeText;

	private final int TOOLBAR_NEW = 10;
	private final int TOOLBAR_HOT = 11;

	/**
	 * One paging state per tab; curData points at the tab being shown.
	 */
	private ListDatas mNewData, mHotData, curData;
	private String action = "";
	
	private TextView mTxtHeader;
	
	private TextView txtTitle,mFooterText;
	private String[] secondCategorys;

	/**
	 * Paging state for one tab: curCategoryId indexes secondCategorys, curPage is 1-based with
	 * pageSize rows per request, and isGetttingMore blocks a second more-load while one is
	 * running.
	 */
	private class ListDatas {
		public int curCategoryId = 0;
		public boolean isOver = false;// 是否已无更多数据（返回数据为空时视为结束）
		public int curPage = 1;
		public int pageSize = 10;
		public boolean isGetttingMore = false;
		public List<TemplateMsgInfo> mData = new ArrayList<TemplateMsgInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_sms_category_msg);

		action = getIntent().getAction();
		// initView must come first: it creates txtTitle, which handleIntent uses, and the list,
		// adapter and header that tab changes rely on.
		initView();
		handleIntent();
		initToolbar();
	}
	
	private void initView(){
		mTxtHeader = new TextView(this);
		mTxtHeader.setPadding(5, 5, 0, 5);
		mTxtHeader.setTextColor(Color.BLACK);
		mTxtHeader.setTextSize(20);
		
		mNewData = new ListDatas();
		mHotData = new ListDatas();
		curData = mNewData;
		
		// mListData is an alias of the current tab's list, so adding to it fills that tab's cache.
		mListData = curData.mData;
		
		mAdapter = new TemplateMsgAdapter1(this, mListData);
		mAdapter.setOnSubItemListener(mItemClickListener);
		
		txtTitle = (TextView) findViewById(R.id.title);

		mToolbar = (Toolbar) findViewById(R.id.toolbar);

		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnCategory = (Button) findViewById(R.id.btn_category);
		btnCategory.setOnClickListener(categoryClickListener);

		mFooterText = new TextView(this);
		mFooterText.setTextSize(19);
		mFooterText.setTextColor(Color.BLACK);
		mFooterText.setText(getString(R.string.app_more));
		mFooterText.setPadding(10, 20, mFooterText.getPaddingRight(), 20);
		mFooterText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) v).setText("Loading....");
				getMode();
			}
		});

		mListview = (ListView) findViewById(R.id.listview);
		// Header and footer are added before setAdapter, which older Android versions require.
		mListview.addHeaderView(mTxtHeader);
		mListview.addFooterView(mFooterText);
		
		mListview.setDividerHeight(0);
		// The footer stays hidden until a load yields rows.
		mFooterText.setVisibility(View.GONE);

		mListview.setAdapter(mAdapter);
	}

	private void initToolbar() {
		mToolbar.addViewH(TOOLBAR_NEW, R.drawable.tab_personal_pressed, "最新模板",
				16);
		mToolbar.addViewH(TOOLBAR_HOT, R.drawable.tab_filter_words, "最热模板", 16);

		mToolbar.setSelectMode(true);
		mToolbar.setOnItemChangeListener(this);
		mToolbar.setChildSelected(TOOLBAR_NEW);
	}
	
	private void changeCurData(ListDatas data){
		curData = data;
		mListData = curData.mData;
		// A tab that already holds rows is shown from its cache; only an empty one is fetched.
		if (mListData.size() > 0) {
			mAdapter.setList(mListData);
			mListview.setSelectionFromTop(0, 0);
		}else{
			initData();
		}
		
		if(secondCategorys!=null && mTxtHeader!=null){	
			mTxtHeader.setText(secondCategorys[curData.curCategoryId]);
		}
	}

	private void handleIntent() {
		Intent intent = getIntent();
		firstCategory = intent.getStringExtra("categoryName");
		if (firstCategory != null) {
			txtTitle.setText(firstCategory);
		}else{
			finish();
		}
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private void initData() {
		progressDlg = ProgressDialog.show(this, "加载数据", "正从网络获取短信模板,请稍候...");
		new Thread() {

			@Override
			public void run() {
				int sortype;
				// The second-level names are fetched once and reused; if that fetch yields null,
				// no templates are requested and the handler shows whatever the list holds.
				if(secondCategorys==null){
					secondCategorys = TemplateMsgController.getSecondCategoryFromService(OnlineTemplateMessage.this, firstCategory);
				}

				if (secondCategorys != null) {
					// Sort type 1 asks for the newest templates and 2 for the hottest, chosen from
					// the selected tab.
					sortype = (mToolbar.getSelcetId() == TOOLBAR_NEW) ? 1 : 2;
					mTmpListData = TemplateMsgController
							.getTemplateMsgsFromService(
									OnlineTemplateMessage.this, firstCategory,
									secondCategorys[curData.curCategoryId],sortype,
									curData.pageSize,curData.curPage);
				}

				Message msg = mHandler.obtainMessage(UPDATE_LISTDATA);
				msg.sendToTarget();
			}

		}.start();
	}
	
	private void setPrepareMoreData(){
		// Once a tab is over its page stays put, so another tap asks for that last page again.
		// Example: after pages 1 and 2, a tap moves to 3; if page 3 comes back empty isOver is set
		// and later taps request page 3 again.
		if(curData.isOver!=true){
			curData.curPage += 1;
		}
	}
	
	private void getMode(){
		if (curData.isGetttingMore) {
			Tools.showToastMsg(OnlineTemplateMessage.this, "正在获取数据中...");
			return;
		}

		curData.isGetttingMore = true;
		setPrepareMoreData();
		// The tab is captured so the result lands in the tab that asked, even if the user switches
		// tabs before it arrives; the sort type follows from that tab, not from the toolbar.
		final ListDatas data = curData;

		new Thread(){

			@Override
			public void run() {
				int sortype;
				
				if (secondCategorys != null) {
					sortype = (data == mNewData) ? 1 : 2;
					mTmpListData = TemplateMsgController
							.getTemplateMsgsFromService(
									OnlineTemplateMessage.this, firstCategory,
									secondCategorys[data.curCategoryId],sortype,
									data.pageSize,data.curPage);
				}

				// The captured tab travels in msg.obj.
				Message msg = mHandler.obtainMessage(UPDATE_MORE_DATA, data);
				msg.sendToTarget();
				
			}
			
		}.start();
	}

	final private int UPDATE_LISTDATA = 1;
	final private int UPDATE_MORE_DATA = 2;
	/**
	 * mTmpListData is the hand-off between the worker threads and this handler, which runs on the
	 * main thread and clears it after copying.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LISTDATA:
				cancelProgressDlg();
				
				if(mFooterText!=null){
					mFooterText.setText(R.string.app_more);
				}
				
				// Rows are appended, so a new category must clear the list first; a tab that was
				// never loaded starts empty.
				if (null != mTmpListData && mTmpListData.size() > 0) {
					mListData.addAll(mTmpListData);
					mTmpListData.clear();
				}
				
				// The more footer is shown only while the list has rows.
				if (mListData.size() > 0) {
					int visiable = mFooterText.getVisibility();
					if (visiable == View.GONE) {
						mFooterText.setVisibility(View.VISIBLE);
					}
				} else {
					mFooterText.setVisibility(View.GONE);
				}
				
				if(mTxtHeader!=null && secondCategorys!=null){
					mTxtHeader.setText(secondCategorys[curData.curCategoryId]);
				}
				
				mAdapter.setList(mListData);		
				mListview.setSelectionFromTop(0, 0);
				break;
			case UPDATE_MORE_DATA:
				ListDatas data = (ListDatas) msg.obj;
				if(mFooterText!=null){
					mFooterText.setText(R.string.app_more);
				}
				
				// An empty page marks the tab as finished and frees it for another request.
				if(mTmpListData==null || mTmpListData.size()==0){
					Tools.showToastMsg(OnlineTemplateMessage.this, "没有更多数据!");
					data.isOver = true;
					data.isGetttingMore = false;
					
					break;
				}
				
				if (null != mTmpListData && mTmpListData.size() > 0) {
					data.mData.addAll(mTmpListData);
					mTmpListData.clear();
				}
				
				// The adapter is refreshed only if the tab is still on screen; otherwise the rows
				// wait in that tab's cache.
				if (data == curData) {
					mAdapter.setList(mListData);
				}
				data.isGetttingMore = false;
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void OnToolsItemChange(View view) {
		int id = view.getId();
		switch (id) {
		case TOOLBAR_NEW:		//最新
			changeCurData(mNewData);
			break;
		case TOOLBAR_HOT:		//最热
			changeCurData(mHotData);
			break;
		}
	}

	private View.OnClickListener mItemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				int position;

				TemplateMsgInfo selItem = null;
				// Each row button's tag holds its row position as text, which indexes the current
				// tab's mListData. Any exception here is printed and dropped.
				Object tag = v.getTag();
				if (tag != null) {
					position = Integer.valueOf(tag.toString());
					selItem = mListData.get(position);
				}

				switch (id) {

				case R.id.msg_option: {
					showOptionDlg(selItem);
					break;
				}
				case R.id.msg_favorite: {
					favoriteTemplateMsg(selItem);
					break;
				}
				case R.id.msg_sendmsg:{
					sendTemplateMsg(selItem);
					break;
				}
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	};
	
	private DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index into the items array of showOptionDlg, so 2 is copy and 3 is
			// report.
			switch (which) {
			case 0:	//查看
				Tools.showToastMsg(OnlineTemplateMessage.this, "查看内容详细信息");
				break;
			case 2:	//复制
				if(mSelItem!=null){
					ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(mSelItem.content);
					Tools.showToastMsg(OnlineTemplateMessage.this, "复制成功!");
				}
			break;
			case 3:	//举报
				Tools.showToastMsg(OnlineTemplateMessage.this, "举报");
			break;
			}
			
		}
	};

	private void showOptionDlg(TemplateMsgInfo item) {
		String[] items = { "查看", "评分", "复制", "举报" };
		Tools.createDialogSelecter(this, "操作", dlgClickListener, items).show();

		// mSelItem is set right after the dialog opens, before any choice can arrive; a null item
		// keeps the previous selection.
		if (item != null) {
			mSelItem = item;
		}
	}

	private void showGradeDlg() {
		// Built on the first call only and reused afterwards.
		if (gradeDlg == null) {
			gradeDlg = new Dialog(this);
			gradeDlg.setTitle(R.string.grade_str);
			gradeDlg.setContentView(R.layout.grade_dlg_layout);
			
			gradeText = (TextView)gradeDlg.findViewById(R.id.rating_text);
		}
	}
	
	private void sendUpdateFavoriteBroadcast(){
		Intent intent = new Intent("cn.miritix.app.pimsky.update_myfavorite");
		this.sendBroadcast(intent);
	}
	
	private void favoriteTemplateMsg(TemplateMsgInfo item){
		// The item is tagged with the favourites root before saving; a positive return counts as
		// success, and the broadcast lets favourite lists refresh.
		item.rootName = "我的收藏";
		if(MyFavoriteController.addTemplateMsgInfo(this, item)>0){
			sendUpdateFavoriteBroadcast();
			Tools.showToastMsg(this, "收藏成功!");
		}else{
			Tools.showToastMsg(this, "收藏失败!");
		}
	}
	
	private void sendTemplateMsg(TemplateMsgInfo item){
		// With the select action the content goes back to the caller as result code 1 with extra
		// msg and this screen closes; otherwise the content opens a new message in MsgActivity.
		if("cn.miritix.app.pimsky.to_templatemsg_select".equals(action)){
			if(item!=null){
				Intent intent = new Intent();
				intent.putExtra("msg", item.content);
				this.setResult(1, intent);
				finish();
			}
		}else{
			if(item!=null){
				Intent intent = new Intent(this,MsgActivity.class);
				intent.putExtra("msg_content", item.content);
				this.startActivity(intent);
			}
		}
	}
	
	private PopupDialog categoryDlg;
	private SubCategoryView mCategoryView = null;
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The popup is built once, and only after the second-level names have loaded; before
			// then a tap does nothing.
			if(mCategoryView==null && secondCategorys!=null){
				mCategoryView = new SubCategoryView(OnlineTemplateMessage.this, secondCategorys);
				mCategoryView.setOnItemClickListener(mCategoryListener);
				categoryDlg = new PopupDialog(v, false, mCategoryView);
			}

			if (categoryDlg != null && secondCategorys!=null) {
				mCategoryView.setData(secondCategorys);
				categoryDlg.showByAnchor();
			}
			
		}
	};
	
	private AdapterView.OnItemClickListener mCategoryListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking the category already shown just closes the popup. Otherwise the current tab
			// restarts at page 1 of the new category, while the other tab keeps its own category
			// and rows.
			if(curData.curCategoryId == position){
				cancelCategoryDlg();
			}else{
				curData.curCategoryId = position;
				curData.curPage = 1;
				curData.isOver = false;
				
				curData.mData.clear();
				// Both calls clear the same list, since mListData aliases curData.mData.
				mListData.clear();
				
				initData();
				cancelCategoryDlg();
			}
		}
		
	};
	
	private void cancelCategoryDlg(){
		if(categoryDlg!=null){
			categoryDlg.cancel();
		}
	}
}
