/*
 * Presents message templates as a collapsible tree and returns the text the user finally picks.
 * init loads the tree from XML into mElements and shows only its first element plus an optional
 * custom-template entry in mElementsCount, the list the adapter draws. Taps on nodes with children
 * go to PimskyController.flodElements to change the visible list; taps on type 9 nodes open
 * MsgTemplateActivity, whose chosen "msg" is passed back to this activity's caller.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TemplateMsgAdapter;
import cn.miritix.component.ExitApplication;

import java.util.ArrayList;

public class TemplateActivity extends Activity{
	
	private static final String TAG = "MsgTemplateActivity";

	public static final int SELECT_MESSAGE = 1;
	
	public static final int SELECTED_TEMPLATE_MSG = 2;

	private ListView mListView;
	
	private TemplateMsgAdapter mTreeAdapter;
		
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes the visible list mElementsCount, not the full tree; the two checks
			// are independent, so a type 9 node with children both opens the picker and toggles.
			TreeElement tmpSelElement = mElementsCount.get(position);
			
			if (tmpSelElement.type == 9) {
				// 点击的模板为最后一级的模版类型，进入模版内容选择页面
				
				Intent intent = new Intent(TemplateActivity.this, MsgTemplateActivity.class);
				intent.putExtra("filename", tmpSelElement.number);
				startActivityForResult(intent, SELECT_MESSAGE);
			}
			
			if (tmpSelElement.mhasChild) {
				// 节点点击事件
				PimskyController.flodElements(tmpSelElement, position, mElements, mElementsCount);
				mTreeAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private ArrayList<TreeElement> mElements;
	
	private ArrayList<TreeElement> mElementsCount;

	
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_msg_view);
		
		init();
		ExitApplication.getInstance().addActivity(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with data is forwarded; the text goes back with code
		// SELECTED_TEMPLATE_MSG (2) and the page closes, while any other result leaves it open.
		if (requestCode == SELECT_MESSAGE && resultCode == 1 && data != null) {
			String msg = data.getStringExtra("msg");
			
			Intent result = new Intent();
			result.putExtra("msg", msg);
			
			setResult(SELECTED_TEMPLATE_MSG, result);
			finish();
		}
	}
	
	private void init() {
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setDividerHeight(0);		
		mElementsCount = new ArrayList<TreeElement>();
		// The adapter shares mElementsCount, so changes to that list appear after
		// notifyDataSetChanged.
		mTreeAdapter = new TemplateMsgAdapter(this, R.layout.template_list_item, mElementsCount);
		mListView.setAdapter(mTreeAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		try {
			
			mElements = TemplateMsgController.readMsgTemplateXMl(this);
			
			// Only the root element is shown at first; the rest of the tree stays only in
			// mElements.
			if (mElements != null && mElements.size() != 0) {
				mElementsCount.add(mElements.get(0));
			}
			
			if (TemplateMsgController.checkCustomFile()) {
				// 自定义的内容
				if (mElements == null)
					mElements = new ArrayList<TreeElement>();
				TreeElement customTemplate = new TreeElement(getString(R.string.my_msg_template), false, false, -1L, 0);
				customTemplate.type = 9;
				customTemplate.number = "CustomTemplate";
				mElements.add(customTemplate);
				mElementsCount.add(customTemplate);
			}
		} catch (Exception ex) {
			// A failure is only logged; whatever was added before it stays in the lists.
			Log.e(TAG, "error ====> " + ex.toString());
		}
		
	}
}
