/*
 * Shows a list of SMS template categories inside a FrameLayout, followed by one extra "我的收藏" entry
 * for saved favorites. Loading runs on a pool thread, which fills mTempListData and posts
 * UPDATE_LISTDATA. The Handler then copies that data into mListData on its own thread and
 * refreshes the adapter. Tapping a row with a positive count starts LocalTemplateMessage with the
 * row's string form as the "data" extra. updateMyFavorite re-reads the favorite count and category
 * names in the background, patches the favorites entry in place and posts UPDATE_MYFAVORITE.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;

public class LocalTemplastRootList extends FrameLayout implements AdapterView.OnItemClickListener {
	private Activity mContext;
	private ArrayList<LocalTemplateMsgInfo> mListData;
	private LayoutInflater mInflater;
	private ProgressDialog progressDlg;
	private RootMsgAdapter mAdapter;
	private LocalTemplateMsgInfo mMyFavoriteItem;
	private ArrayList<LocalTemplateMsgInfo> mTempListData;
	private String action = "";
	private Handler mHandler;
	private final int UPDATE_LISTDATA = 1;
	private final int UPDATE_MYFAVORITE = 2;
	private boolean isUpdateFavorite = false;

	public LocalTemplastRootList(Activity context, String action) {
		super(context);
		this.action = action;
		mContext = context;
		// The Handler is bound to the thread that builds this view, so background workers post
		// messages here instead of touching mListData or the adapter themselves.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case UPDATE_LISTDATA:
					cancelProgressDlg();
					// Replaces the displayed rows with the loaded snapshot; if loading produced
					// nothing, the list is left empty.
					if (mListData.size() > 0) {
						mListData.clear();
					}
					if (mTempListData != null && mTempListData.size() > 0) {
						mListData.addAll(mTempListData);
					}
					mAdapter.notifyDataSetChanged();
					break;
				case UPDATE_MYFAVORITE:
					mAdapter.notifyDataSetChanged();
					// Clearing the flag here lets the next updateMyFavorite call start another
					// refresh.
					isUpdateFavorite = false;
					break;
				default:
					break;
				}
			}
		};

		mInflater = LayoutInflater.from(context);
		// initAttr must run before initData because it creates mListData and mAdapter, which the
		// Handler uses when loading finishes.
		initAttr();
		initData();

	}

	private void initAttr() {
		mListData = new ArrayList<LocalTemplateMsgInfo>();
		View view = mInflater.inflate(R.layout.sms_template_rootmsglist, null);
		addView(view);
		ListView listview = (ListView) view.findViewById(R.id.listview);
		mAdapter = new RootMsgAdapter();
		listview.setAdapter(mAdapter);
		listview.setOnItemClickListener(this);
	}

	private void initData() {
		progressDlg = ProgressDialog.show(mContext, "加载数据", "正在加载数据中,请稍候...");
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// This runs off the UI thread, and the result stays in mTempListData until the
				// Handler copies it.
				mTempListData = TemplateMsgController
						.getSysTemplateMsgs(mContext);
				int count = MyFavoriteController.getFavoriteMsgCount(mContext);
				String[] categoryNames = MyFavoriteController
						.getCategoryNames(mContext);
				// Appended after the system categories, so the favorites entry is always the last
				// row; its count is the number of saved favorite messages.
				mMyFavoriteItem = new LocalTemplateMsgInfo(0, 1, count,"朋友通讯录","我的收藏",categoryNames,null);
				mTempListData.add(mMyFavoriteItem);
				Message msg = mHandler.obtainMessage(UPDATE_LISTDATA);
				msg.sendToTarget();
			}
		});
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row item comes from the tag that getView sets, not from position.
		LocalTemplateMsgInfo item = (LocalTemplateMsgInfo) view.getTag();
		if (item != null) {
			int count = item.count;
			// A category with a count of 0 shows a toast instead of opening.
			if(count>0){
				Intent i = new Intent(mContext, LocalTemplateMessage.class);
				i.setAction(action);
				String data = item.toString();
				i.putExtra("data", data);
				// Request code 1 sends the result back to the hosting Activity.
				mContext.startActivityForResult(i, 1);
			}else{
				Tools.showToastMsg(mContext, "该类别下没有短信模板");
			}
		}
	}

	public void updateMyFavorite() {
		// The worker sets the flag and the UPDATE_MYFAVORITE handler clears it, so calls made in
		// between start no extra thread.
		if (!isUpdateFavorite) {
			new Thread() {
				public void run() {
					isUpdateFavorite = true;
					int count = MyFavoriteController
							.getFavoriteMsgCount(mContext);
					String[] categoryNames = MyFavoriteController
							.getCategoryNames(mContext);
					// This stays null until initData's loader has run; until then the refresh only
					// posts a notify.
					if (mMyFavoriteItem != null) {
						mMyFavoriteItem.count = count;
						mMyFavoriteItem.categoryNames = categoryNames;
					}
					Message msg = mHandler.obtainMessage(UPDATE_MYFAVORITE);
					msg.sendToTarget();
				}
			}.start();
		}
	}

	/**
	 * infoID is ignored, so every row gets the same icon.
	 */
	public int getResID(int infoID) {
		return R.drawable.ic_template_msg;
	}

	private class RootMsgAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; every field is rewritten below, so no stale content
			// remains.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sms_template_root_item, null);
			}

			LocalTemplateMsgInfo item = mListData.get(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.template_image);
			TextView title = (TextView) convertView
					.findViewById(R.id.template_title);
			TextView msgCount = (TextView) convertView
					.findViewById(R.id.msgs_count);
			icon.setImageResource(getResID(item.resID));
			title.setTextColor(Color.BLACK);
			title.setText(item.title);
			msgCount.setTextColor(Color.BLACK);
			msgCount.setText("(" + item.count + ")");
			// onItemClick reads this tag to find the tapped item.
			convertView.setTag(item);
			return convertView;
		}

	}
}
