/*
 * Shows a list of SMS templates loaded from the file named in the intent's filename extra and
 * returns the one the user confirms. onCreate reads the templates in handleIntent and then builds
 * the list in init, which closes the screen when nothing was loaded. Tapping a row opens a send
 * dialog whose button sets the result and finishes. For the custom template file only, a
 * long-press context menu removes a row and then rewrites or deletes that file.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.component.ExitApplication;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

/**
 * 短信模版界面
 */
public class MsgTemplateActivity extends Activity {

	/** 返回代码 */
	public static final int SELECT_TEMPLATE_MSG = 1;
	/**
	 * Created only when templates were loaded, so it stays null when init closes the screen.
	 */
	private MsgListAdapter mListAdapter;
	
	/** 消息内容 */
	private ArrayList<String> mMessages;
	/** Selected template message */
	private String mSelTemplateMsg;
	/** 是否为自定义模版 */
	private boolean mIsCustom = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.template_msg_view);
		
		Intent intent = getIntent();
		handleIntent(intent);
		init();
		ExitApplication.getInstance().addActivity(this);
	}

	/**
	 * 处理Intent
	 */
	private void handleIntent(Intent intent) {
		if (intent != null) {
			String filename = intent.getStringExtra("filename"); //$NON-NLS-1$
			
			// A missing name shows a toast and leaves mMessages null, which init then treats as
			// having no templates.
			if(TextUtils.isEmpty(filename)){
				Tools.showToastMsg(this, getString(R.string.no_find_template));
			}else{
				// Only this name marks the list as custom, which later enables deletion through
				// the context menu.
				if("CustomTemplate".equals(filename)){
					mIsCustom = true;
					//读取自定义模版文件数据
					mMessages = TemplateMsgController.getCustomTemplate();
				}else{
					//读取系统模板文件数据
					mMessages = TemplateMsgController.getSysTemplate(this, filename);
				}
			}
		}
	}
	
	/**
	 * 初始化ListView相关控件
	 */
	private void init() {
		// A null or empty list closes the screen with a toast; the adapter and listeners are set
		// up only otherwise.
		if(mMessages != null && mMessages.size() != 0){
			ListView mListView = (ListView)findViewById(R.id.listview);
			mListView.setDivider(getResources().getDrawable(R.drawable.divider_1));
			
			mListAdapter = new MsgListAdapter(this, R.layout.template_list_item);
			mListView.setAdapter(mListAdapter);
			mListView.setOnItemClickListener(mItemClickListener);
			
			// The context menu is registered only for the custom template, since only that file is
			// rewritten on delete.
			if(mIsCustom){
				registerForContextMenu(mListView);
			}
		}else{
			Tools.showToastMsg(this, getString(R.string.no_template_file));
			this.finish();
		}
	}
	
	/** MsgListAdapter */
	class MsgListAdapter extends BaseAdapter {
	    private LayoutInflater inflater;
		private int viewResId;
		private Bitmap mIcon;

		public MsgListAdapter(Context context, int textViewResourceId) {
	    	this.viewResId = textViewResourceId;
	        inflater = LayoutInflater.from(context);
	        // The icon is decoded once here and shared by every row.
	        mIcon = BitmapFactory.decodeResource(getResources(), R.drawable.msg_img);
	    }

	    @Override
		public int getCount() {
	    	return mMessages == null ? 0 : mMessages.size();
	    }

	    @Override
		public Object getItem(int position) {
	        // Returns the position, not the message text; callers read mMessages directly.
	        return position;
	    }

	    @Override
		public long getItemId(int position) {
	        return position;
	    }

	    @Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // Recycled rows are reused as they are; every field below is set again on each call,
	        // so no value carries over from an earlier row.
	        if(convertView == null){
	        	convertView = inflater.inflate(viewResId, null);
	        }
	        TextView title = (TextView)convertView.findViewById(R.id.element_name);
	        ImageView icon = (ImageView)convertView.findViewById(R.id.icon);

	        title.setTextSize(18.0F);
			title.setTextColor(Color.GRAY);
			title.setMaxLines(6);
			title.setLines(6);
	        title.setText(mMessages.get(position));
	        icon.setImageBitmap(mIcon);
	        convertView.setPadding(convertView.getPaddingLeft(), 5, convertView.getPaddingRight(), 5);
			// The position stored as the tag is what onContextItemSelected reads back to find
			// which message to delete.
			convertView.setTag(position);

	        return convertView;
	    }
	    
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			mSelTemplateMsg = mMessages.get(position);
			
			showDialog(mSelTemplateMsg);
		}
		
	};
	
	/**
	 * 弹出发送短信对话框
	 * @param content
	 */
	private void showDialog(String content){
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setIcon(R.drawable.msg_img);
		dialog.setTitle(getString(R.string.msg_template));
		dialog.setMessage(content);
		dialog.setButtonText(getString(R.string.send));
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("msg", mSelTemplateMsg); //$NON-NLS-1$
				// SELECT_TEMPLATE_MSG is passed as the result code, with the chosen text under the
				// msg extra.
				setResult(SELECT_TEMPLATE_MSG, data);
				dialog.cancel();
				finish();
			}
		});
		dialog.show();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		menu.setHeaderTitle(getString(R.string.option_template));
		menu.add(0, 0, 0, getString(R.string.app_delete));

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	/**
	 * 删除模板
	 */
	private void deleteTemplate(){
		try {
			// Runs after the row is removed: an empty list deletes the custom file, otherwise the
			// whole remaining list is written back. Errors are only logged, so the shown list and
			// the file can then differ.
			if(mMessages.size() == 0){
				TemplateMsgController.deleteCustomTemplate();
			}else{
				TemplateMsgController.writeTemplate(mMessages);
			}
		} catch (Exception e) {
			Log.e("MsgTemplateActivity", "deleteTemplate ==> " + e.toString());
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Takes the row's index from the tag set in getView rather than from menuInfo.position.
		final int position = Integer.valueOf((menuInfo.targetView.getTag()).toString());

		int id = item.getItemId();
		switch(id){
		// Item id 0 is the single delete entry added in onCreateContextMenu.
		case 0:
			showPromptDialog(position);
			break;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * 弹出对话框，是否删除
	 * @param position
	 */
	private void showPromptDialog(final int position){
		final PromptDialog dialog = new PromptDialog(MsgTemplateActivity.this);
		dialog.setTitle(getString(R.string.delete_template));
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setMessage(getString(R.string.is_delete_template));

		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the entry from memory and refreshes the list before writing the file, so
				// deleteTemplate sees the list without this entry.
				mMessages.remove(position);
				mListAdapter.notifyDataSetChanged();
				deleteTemplate();
				dialog.cancel();
			}
		});
		dialog.show();
	}
	
}
