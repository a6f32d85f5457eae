/*
 * Builds rows of icon, title and count for first-level SMS template categories. The constructor
 * only adds a fixed black text view. The load path in initData reads getFirstCategory on a pool
 * thread, falls back to the service when that returns null and the network is up, then posts
 * UPDATE_LISTDATA so mHandler swaps the result into mListData and refreshes the adapter. A tap
 * reads the row's TemplateRootInfo from its view tag and opens OnlineTemplateMessage for that
 * title, passing on the action given at construction.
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
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateRootInfo;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.List;

public class OnlineTemplastRootList extends FrameLayout implements
		AdapterView.OnItemClickListener {

	private Activity mContext;
	private LayoutInflater mInflater;
	private RootMsgAdapter mAdapter;
	private List<TemplateRootInfo> mListData,mTempListData;
	private ProgressDialog progressDlg;
	private String action;
	
	final private int UPDATE_LISTDATA = 1;
	/**
	 * Created with no looper argument, so it runs on the thread that builds the view; the worker
	 * thread writes only mTempListData, and mListData changes only here.
	 */
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LISTDATA:
				cancelProgressDlg();
				
				// Clearing first makes each load replace the list instead of appending to it; a
				// null or empty result leaves the list empty.
				if (mListData.size()>0) {
					mListData.clear();
				}
				
				if (null != mTempListData && mTempListData.size()>0) {
					mListData.addAll(mTempListData);
				}

				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	};
	
	public OnlineTemplastRootList(Activity context,String action) {
		super(context);
		this.mContext = context;
		this.action = action;
		
		mInflater = LayoutInflater.from(context);

		initAttr();
	}

	private void initAttr() {
		TextView emptyTxt  = new TextView(mContext);
		emptyTxt.setText("该模板正在开发中...");
		emptyTxt.setTextColor(Color.BLACK);
		emptyTxt.setTextSize(24);
		addView(emptyTxt);
	}

	private void initData() {
		progressDlg = ProgressDialog.show(mContext, "加载数据", "正在加载数据中,请稍候...");

		// The check only warns: loading still goes on because getFirstCategory is tried before any
		// network call.
		if (!Tools.checkCurrentNetwork(mContext)) {
			Tools.showToastMsg(mContext, "当前网络不可用!");
		}

		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				mTempListData = TemplateMsgController.getFirstCategory(mContext);
				// Only a null result triggers the service call; an empty list is kept as it is.
				if (null == mTempListData) {
					if (Tools.checkCurrentNetwork(mContext)) {
						mTempListData = TemplateMsgController.getFirstCategoryFromService(mContext);
					}
				}

				Message msg = mHandler.obtainMessage(UPDATE_LISTDATA);
				msg.sendToTarget();						
			}
			
		});	
		
	}
	
	private void cancelProgressDlg(){
		if(progressDlg!=null && progressDlg.isShowing()){
			progressDlg.cancel();
		}	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tag is the TemplateRootInfo that getView stores on each row; a view without one is
		// ignored.
		TemplateRootInfo selItem = (TemplateRootInfo)view.getTag();
		if(selItem!=null){
			Intent intent = new Intent(mContext,OnlineTemplateMessage.class);
			intent.setAction(action);
			intent.putExtra("categoryName", selItem.title);
			// With a select action, OnlineTemplateMessage hands the chosen text back to the
			// hosting activity under request code 1.
			mContext.startActivityForResult(intent, 1);
		}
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
			// Rows are recycled: a layout is inflated only when no old view is offered, and every
			// field is set again below so no stale values remain.
			if(convertView==null){
				convertView = mInflater.inflate(R.layout.sms_template_root_item, null);
			}
			TemplateRootInfo item = mListData.get(position);
			ImageView icon = (ImageView)convertView.findViewById(R.id.template_image);
			TextView title = (TextView)convertView.findViewById(R.id.template_title);
			TextView msgCount = (TextView)convertView.findViewById(R.id.msgs_count);
			
			icon.setImageResource(getResID(item.resid));
			title.setTextColor(Color.BLACK);
			title.setText(item.title);
			
			msgCount.setTextColor(Color.BLACK);
			msgCount.setText("("+item.count+")");

			convertView.setTag(item);
			
			return convertView;
		}

	}

	/**
	 * The id is ignored, so every category gets the same icon.
	 */
	public int getResID(int id) {
		return R.drawable.ic_template_msg;
	}
}
