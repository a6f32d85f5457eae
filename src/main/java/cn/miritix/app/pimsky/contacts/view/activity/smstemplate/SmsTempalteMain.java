/*
 * Hosts the SMS template picker. onCreate builds a title-less window, caches its views, adds one
 * favorites tab to the Toolbar and registers a receiver for favorite updates. Picking that tab
 * builds a LocalTemplastRootList once, using the launch intent's action, and shows it in the
 * container. When a screen started with REQUEST_TO_SELECT_MSG returns RESULT_SELECT_MSG, the "msg"
 * extra is passed to this activity's caller under RESULT_SUCCESS_SELECT_MSG and the activity
 * closes.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.component.Toolbar;

public class SmsTempalteMain extends Activity implements
		Toolbar.IOnToolsItemChangeListener {
	public final static int REQUEST_TO_SELECT_MSG = 1;
	public final static int RESULT_SELECT_MSG = 1;
	public final static int RESULT_SUCCESS_SELECT_MSG = 2;

	private Toolbar mToolbar;
	private MyShareView mMyShare;
	private LocalTemplastRootList mLocalList;
	private OnlineTemplastRootList mOnlineList;
	private String action = "";
	/**
	 * Used both as the toolbar item id and as the value OnToolsItemChange compares with
	 * view.getId().
	 */
	private final int TOOLBAR_FAVORITE = 2;
	private TextView mTxtTitle = null;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView; a later call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms_template_main);
		action = getIntent().getAction();
		initView();
		initToolbar();
		registerBroadcast();
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcast in onCreate, so the receiver is released with the activity.
		unregisterReceiver(updateMyFavorite);
		super.onDestroy();
	}

	/**
	 * 初始化静态视图变量
	 */
	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mTxtTitle = (TextView) findViewById(R.id.title);
		container = (FrameLayout) findViewById(R.id.container);
	}

	/**
	 * 修改动态界面
	 * 
	 * @param view
	 */
	private void changeContainerView(View view) {
		// Clears the container first so only one page is shown at a time; a null view just empties
		// it.
		if (container != null) {
			container.removeAllViews();
			if (view != null) {
				container.addView(view);
			}
		}
	}

	/**
	 * 初始化头一按钮项
	 */
	private void initToolbar() {
		mToolbar.addViewV(TOOLBAR_FAVORITE, R.drawable.tab_favorite_pressed,
				"我的收藏", 15);
		mToolbar.setSelectMode(true);
		// The listener is set before the initial selection, so any callback that selection fires
		// reaches OnToolsItemChange.
		mToolbar.setOnItemChangeListener(this);
		mToolbar.setChildSelected(TOOLBAR_FAVORITE);
	}

	/**
	 * 自定义事件处理
	 */
	@Override
	public void OnToolsItemChange(View view) {
		int id = view.getId();
		switch (id) {
		case TOOLBAR_FAVORITE:
			// Built once and reused, so switching back to the tab keeps the same list instance.
			if (mLocalList == null) {
				mLocalList = new LocalTemplastRootList(this, action);
			}
			changeContainerView(mLocalList);
			mTxtTitle.setText("收藏模板");
			break;
		}
	}

	/**
	 * 注册广播
	 */
	private void registerBroadcast() {
		IntentFilter intentFilter = new IntentFilter(
				"cn.miritix.app.pimsky.update_myfavorite");
		registerReceiver(updateMyFavorite, intentFilter);
	}

	/**
	 * 接收在列表收藏添加
	 */
	private BroadcastReceiver updateMyFavorite = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("cn.miritix.app.pimsky.update_myfavorite".equals(intent.getAction())) {
				// If the tab was never opened the list does not exist yet and there is nothing to
				// refresh.
				if (mLocalList != null) {
					mLocalList.updateMyFavorite();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a pick returned by the template screen is forwarded; any other result leaves this
		// activity open.
		if (requestCode == REQUEST_TO_SELECT_MSG
				&& resultCode == RESULT_SELECT_MSG) {
			String msg = data.getStringExtra("msg");
			Intent intent = new Intent();
			intent.putExtra("msg", msg);
			setResult(RESULT_SUCCESS_SELECT_MSG, intent);
			finish();
		}
	}

}
