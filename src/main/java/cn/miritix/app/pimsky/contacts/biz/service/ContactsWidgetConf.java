/*
 * Widget configuration screen that finishes at once. It returns RESULT_OK with the widget id when
 * the launching intent supplies a valid EXTRA_APPWIDGET_ID, and RESULT_CANCELED otherwise.
 */
package cn.miritix.app.pimsky.contacts.biz.service;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class ContactsWidgetConf extends Activity {

	/**
	 * Keeps its default of 0 when the intent has no extras; 0 equals
	 * AppWidgetManager.INVALID_APPWIDGET_ID, so that case ends as cancelled.
	 */
	private int mAppWidgetId;
	private static final String TAG = "Widget";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// 设置Widget结果默认为取消
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		/**
		 * 该部分应加入widget的配置代码--------------
		 * */
		if (AppWidgetManager.INVALID_APPWIDGET_ID == mAppWidgetId) {
			Log.e(TAG, "error");
			finish();
			return;
		}

		// The host reads the widget id back from this result intent, so it must carry the same id
		// it received.
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				mAppWidgetId);
		setResult(RESULT_OK, resultValue);
		finish();

	}

}
