/*
 * An Activity version of the category list that shows only each row's title and message count,
 * with no icon. onCreate removes the window title and builds a Handler. On UPDATE_LISTDATA, that
 * Handler dismisses the progress dialog, replaces mListData with mTempListData and notifies the
 * adapter. The adapter reads mListData directly, so the list changes only when that message is
 * handled.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;

import java.util.ArrayList;

public class LocalTemplastRootList1 extends Activity {

	private ArrayList<LocalTemplateMsgInfo> mListData;
	private LayoutInflater mInflater;
	private ProgressDialog progressDlg;
	private RootMsgAdapter mAdapter;
	private ArrayList<LocalTemplateMsgInfo> mTempListData;
	private Handler mHandler;
	private final int UPDATE_LISTDATA = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before any content view is set, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Clears the current rows and copies in the loaded snapshot; a null or empty
				// snapshot leaves the list empty.
				case UPDATE_LISTDATA:
					cancelProgressDlg();
					if (mListData.size() > 0) {
						mListData.clear();
					}
					if (mTempListData != null && mTempListData.size() > 0) {
						mListData.addAll(mTempListData);
					}
					mAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
		};
	}

	private void cancelProgressDlg() {
		// The dialog is cancelled only while it is showing, so a repeated call does nothing.
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}
	public class RootMsgAdapter extends BaseAdapter {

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
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.sms_template_root_item, null);
			}

			LocalTemplateMsgInfo item = mListData.get(position);
			TextView title = (TextView) convertView
					.findViewById(R.id.template_title);
			TextView msgCount = (TextView) convertView
					.findViewById(R.id.msgs_count);
			title.setTextColor(Color.BLACK);
			title.setText(item.title);
			msgCount.setTextColor(Color.BLACK);
			msgCount.setText("(" + item.count + ")");
			// The tag stores the item on its row view so a click handler can get it back.
			convertView.setTag(item);
			return convertView;
		}

	}
}
