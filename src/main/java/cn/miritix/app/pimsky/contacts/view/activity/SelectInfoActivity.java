/*
 * Shows a checkable list of text messages, call records or phone contacts, chosen by the launching
 * intent's action, and hands the checked entries back to the caller. onCreate builds the views,
 * reads the action and title, then loads rows on a worker thread into mTmpListData. The worker
 * posts UPDATELIST to mHandler, which copies the rows into mListData on the UI thread and
 * refreshes SelectAdapter. Row clicks flip each entry's isCheck and keep mSelectDatas in step; the
 * confirm button joins the selection into one string extra and finishes with SELECT_RESULT.
 * initView must run before handleIntent and the load, since both use views and lists it creates.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.SelectItemInfo;
import cn.miritix.app.pimsky.contacts.view.controller.CallLogController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class SelectInfoActivity extends Activity {
	/**
	 * action 字段, 表示操作一个联系人
	 */
	public static final	String			ACTION_PICK_CONTACTS	= "cn.miritix.app.pimsky.pick.contacts";
	
	/**
	 * action 字段, 表示操作短信
	 */
	public static final	String			ACTION_PICK_MMS			= "cn.miritix.app.pimsky.pick.mms";
	
	/**
	 * action 字段, 表示操作一个通话记录
	 */
	public static final	String			ACTION_PICK_CALLLOGS	= "cn.miritix.app.pimsky.pick.calllogs";
	
	/**
	 * 结束activity 时，返回的 result
	 */
	public static final	int				SELECT_RESULT = 10;
	
	/**
	 * 更新列表
	 */
	private final int 							UPDATELIST = 	1;
	
	/**
	 * 删除联系人后的回显
	 */
	private final int							DELETE_CONTACT_RESULT = 2;


	private String								action = "";				// 操作类型
	
	private TextView							txtTitle;
	
	private Button								btnYes;
	
	/**
	 * Label format for the confirm button; %d takes mSelectDatas.size(), so three checked rows
	 * show "确认(3)".
	 */
	private String								btnStr = "确认(%d)";
	
	private SelectAdapter						mAdapter;				// 列表适配器

	private LayoutInflater 						mInflater;				// xml 布局生成器
	
	private ArrayList<SelectItemInfo>			mListData;				// 列表数据
	
	private ArrayList<SelectItemInfo>			mSelectDatas;			// 选中数据

	/**
	 * The worker thread fills this separate list, so mListData, which the adapter reads, is only
	 * changed inside mHandler on the UI thread.
	 */
	private ArrayList<SelectItemInfo>			mTmpListData;	// 临时缓存的数据,如果当前列表有的话, 则先清空一下当前列表,并将此数据添加进列表
	
	private ProgressDialog						mProgerssDlg;			// 进度指示器
	
	/**
	 * Created during field initialisation with no Looper argument, so it is bound to the thread
	 * that builds the activity and its handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
					case UPDATELIST:	// 加载列表完成
						cancelProgressDlg();
						// Replaces the list rather than appending: old rows go first, then the
						// loaded rows are copied in and the buffer is emptied; a null or empty
						// load leaves an empty list.
						if (mListData.size() > 0) {
							mListData.clear();
						}
						if (mTmpListData != null && mTmpListData.size() > 0) {
							mListData.addAll(mTmpListData);
							mTmpListData.clear();
						}
						mAdapter.notifyDataSetChanged();
						break;
					case DELETE_CONTACT_RESULT:
						cancelProgressDlg();
						// mMgr is a static field on MainActivity; setFinishResult afterwards only
						// closes the screen if something is selected.
						if (MainActivity.mMgr != null) {	// 重新排序元素
							MainActivity.mMgr.reSortElements();
						}
						setFinishResult();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	
	/**
	 * 确定选择 按钮事件
	 */
	private View.OnClickListener				yesListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// With nothing selected the screen closes without calling setResult, so the caller
			// gets the default result and no extra.
			if (mSelectDatas == null || mSelectDatas.size() == 0) {
				finish();
			} else {
				// For any other action, or a null one, the click does nothing and the screen stays
				// open.
				if (ACTION_PICK_CONTACTS.equals(action)
						|| ACTION_PICK_MMS.equals(action)
						|| ACTION_PICK_CALLLOGS.equals(action) ) {
					if (mSelectDatas.size() > 0 ) {
						setFinishResult();
					}
				}
			}
		}
	};
	
	/**
	 * listView item 单击事件
	 */
	private AdapterView.OnItemClickListener		listClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try {
				// getView stores the row's SelectItemInfo as the tag, so this toggles the same
				// object held in mListData, and the icon is updated in place without rebinding the
				// list.
				SelectItemInfo info = (SelectItemInfo) view.getTag();
				info.isCheck = !info.isCheck;
				ImageView ckbox = (ImageView) view.findViewById(R.id.ischeck);
				if (ckbox != null) {
					ckbox.setImageResource(info.isCheck ? R.drawable.ic_check_normal : R.drawable.ic_uncheck_normal);
				}
				// indexOf compares with equals; checking it first keeps mSelectDatas free of
				// duplicates and skips removing an entry that is not there.
				int t_idx = mSelectDatas.indexOf(info);
				if (info.isCheck) {
					if (t_idx == -1) {
						mSelectDatas.add(info);
					}
				} else {
					if (t_idx != -1) {
						mSelectDatas.remove(t_idx);
					}
				}
				updateSelectDatasCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_info_layout);
		initView();
		handleIntent();
		asyncGetListData();
	}
	
	@Override
	protected void onDestroy() {
		cancelProgressDlg();
		// Drops any UPDATELIST already queued so the handler does not touch the list or dialog
		// after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * 初始化界面元素
	 */
	private void initView() {
		txtTitle = (TextView) findViewById(R.id.title);
		btnYes = (Button)findViewById(R.id.btn_yes);
		btnYes.setOnClickListener(yesListener);
		btnYes.setText(String.format(btnStr, 0));
		mSelectDatas = new ArrayList<SelectItemInfo>();
		mListData = new ArrayList<SelectItemInfo>();
		mAdapter = new SelectAdapter();
		ListView listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(listClickListener);
		listview.setAdapter(mAdapter);
		mInflater = getLayoutInflater();
	}
	
	/**
	 * 处理启动activity 的intent 参数
	 */
	private void handleIntent() {
		Intent intent = getIntent();
		// getAction may return null; every comparison puts the constant first, so a null action
		// simply loads nothing.
		action = intent.getAction();
		String title = intent.getStringExtra("title");
		if (title != null && !"".equals(title)) {
			txtTitle.setText(title);
		}
	}
	
	/**
	 * 更新底部栏 已选中 的数量
	 */
	private void updateSelectDatasCount() {
		btnYes.setText(String.format(btnStr, mSelectDatas.size()));
	}
	
	/**
	 * 异步读取数据列表
	 */
	private void asyncGetListData() {
		// Indeterminate dialog; the UPDATELIST handler cancels it when loading ends.
		mProgerssDlg = ProgressDialog.show(this, "加载数据", "加载数据中,请稍候...", true);
		new Thread() {
			@Override
			public void run() {
				if (ACTION_PICK_MMS.equals(action)) {					// 拉取短信列表
					mTmpListData = CallLogController.getSimpleSMS(SelectInfoActivity.this, 50);
				} else if(ACTION_PICK_CALLLOGS.equals(action)){		// 拉取通话记录列表
					mTmpListData = CallLogController.getSimpleCall(SelectInfoActivity.this, 50);
				} else if(ACTION_PICK_CONTACTS.equals(action)){		// 拉取联系人列表
					mTmpListData = PimskyController.getPhoneContacts(SelectInfoActivity.this);
				}
				// Posted whatever branch ran; with an unknown action mTmpListData stays null and
				// the handler shows an empty list.
				Message msg = mHandler.obtainMessage(UPDATELIST);
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 取消进度指示器
	 */
	private void cancelProgressDlg(){
		if (mProgerssDlg != null && mProgerssDlg.isShowing())
			mProgerssDlg.cancel();
	}
	
	/**
	 * 设置finish 后返回的 数据
	 */
	private void setFinishResult() {
		// Items are joined with ">" using each item's toString, so selected A, B, C give "A>B>C"
		// under the key "sel_items".
		if (mSelectDatas.size() > 0) {
			Intent intent = new Intent();
			StringBuffer buffer = null;
			for (SelectItemInfo item : mSelectDatas) {
				if (buffer == null) {
					buffer = new StringBuffer();
					buffer.append(item.toString());
					continue;
				}
				buffer.append(">").append(item.toString());
			}
			intent.putExtra("sel_items", buffer.toString());
			setResult(SELECT_RESULT, intent);
			finish();
		}
	}
	

	/**
	 * Binds each row of mListData, reusing recycled views when the ListView supplies one.
	 */
	class SelectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			
			return mListData.size();
		}

		@Override
		public Object getItem(int position) {
			
			return mListData.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup arg2) {
			if (view == null) {
				// mInflater is set at the end of initView, after setAdapter, so it must be ready
				// before the first getView call.
				view = mInflater.inflate(R.layout.select_info_list_item, null);
			}
			SelectItemInfo item = mListData.get(position);
			TextView txtTitle = (TextView) view.findViewById(R.id.title);
			TextView txtDate = (TextView) view.findViewById(R.id.date);
			TextView txtInfo = (TextView) view.findViewById(R.id.info);
			ImageView isCheck = (ImageView) view.findViewById(R.id.ischeck);
			txtTitle.setText(item.name);
			// A date of -1 means no time is known and leaves the date field blank.
			if (item.date != -1) {
				String date = Tools.getTimeStr(item.date);
				txtDate.setText(date);
			} else {
				txtDate.setText("");
			}
			isCheck.setImageResource(item.isCheck ? R.drawable.ic_check_normal : R.drawable.ic_uncheck_normal);
			// When info is null the row shows the number instead.
			if (item.info == null) {
				txtInfo.setText(item.number);
			} else {
				txtInfo.setText(item.info);
			}
			// The click listener reads this tag to find which item a tapped row holds.
			view.setTag(item);
			return view;
		}
		
	}

}
