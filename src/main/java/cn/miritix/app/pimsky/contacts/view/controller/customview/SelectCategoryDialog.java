/*
 * Dialog for choosing a contact group, or creating one, for a single value. initCategoryData loads
 * the groups through PimskyController into two parallel arrays. They start with two fixed entries,
 * id -2 at index 0 and id -1 at index 1, followed by the stored groups. The select button holds
 * the current choice: its tag is the group id and its text is the name. Tapping it opens a list,
 * and picking the -1 entry opens an input dialog that adds a group, reloads the arrays and selects
 * the new one. getValue returns null for the -2 entry and otherwise the button text.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

/**
 * 分类选择框view
 */
public class SelectCategoryDialog extends Dialog {

	// 新建框中 editText 提示
	private EditText mAddDialogText;

	// 选择的分类类别信息
	private Button mGroupSelBtn;
	
	/**
	 * Parallel to mGroupsName, with the same length and the same index for each entry.
	 */
	private long[] mContactGroupId;
	
	private String[] mGroupsName;
	private Context mContext;

	public SelectCategoryDialog(Context context) {
		super(context);
		mContext = context;
		
		// Must run before init, which reads index 0 of both arrays.
		initCategoryData();
		
		init();
	}

	// 增加 确定按钮监听
	public void setOnSureClickListener(View.OnClickListener l) {
		Button btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(l);
	}

	private void init() {
		setContentView(R.layout.select_category_dialog_layout);

		LinearLayout root = (LinearLayout) findViewById(R.id.root);
		// The root is set to the AppConfig screen width minus 40 pixels.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				AppConfig.getInstance().Sys_Width - 40,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(lp);
		
		Button btn = (Button) root.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectCategoryDialog.this.cancel();
			}
		});

		mGroupSelBtn = (Button) root.findViewById(R.id.select_category);
		mGroupSelBtn.setOnClickListener(mGroupListener);
		// Starts on the index-0 entry (id -2), so getValue returns null until another entry is
		// picked.
		mGroupSelBtn.setTag(mContactGroupId[0]);
		mGroupSelBtn.setText(mGroupsName[0]);
	}
	
	private View.OnClickListener mGroupListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Built on each tap, so it indexes the arrays as they are at that moment, including
			// any group added since.
			OnClickListener mClickListener = new OnClickListener() {
				public void onClick(DialogInterface dialog, final int item) {
					// item is a position in mGroupsName as passed to the selector, so it indexes
					// the id array the same way.
					final long groupId = mContactGroupId[item];
					if (groupId == -1) {// 表示新建
						OnClickListener clickListener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String txt = mAddDialogText.getText().toString();
								// Empty input only shows a toast; no group is added and the button
								// keeps its choice.
								if (!Tools.strIsEmpty(txt)) {
									ContactGroup group = new ContactGroup();
									group.mName = txt;
									Uri uri = PimskyController.addGroup(mContext, group);
									// ContentUris.parseId takes the new row's id from the last
									// path segment of the returned Uri.
									long newid = ContentUris.parseId(uri);
									// Rebuilds both arrays so the next list includes the new
									// group.
									initCategoryData();

									mGroupSelBtn.setTag(newid);
									mGroupSelBtn.setText(txt);
								} else {
									Tools.showToastMsg(mContext, mContext.getString(R.string.send_msg_must_value));
								}
							}
						};
						// The current button text is passed on as the candidate pre-fill for the
						// input.
						showDialog(mContext.getString(R.string.app_new),clickListener, mGroupSelBtn.getText().toString());
					}else{// 选择的分类类别
						mGroupSelBtn.setTag(groupId);
						mGroupSelBtn.setText(mGroupsName[item]);
					}
		        }
		    };
			
	    	Dialog dialog = Tools.createDialogSelecter(mContext, mContext.getString(R.string.select_organization), mClickListener, mGroupsName);
			dialog.show();
		}
	};
	
	public void showDialog(String title, DialogInterface.OnClickListener clickListener, String values) {
		mAddDialogText = new EditText(mContext);
		// Pre-fills only when the text is not one of the two fixed entries, so after picking index
		// 0 the field starts empty. Both branches of initCategoryData create at least two entries,
		// so indexes 0 and 1 exist.
		if (!mGroupsName[0].equals(values) && !mGroupsName[1].equals(values)) {
			mAddDialogText.setText(values);
		}
		Tools.showInputDialog(mContext, title, clickListener, mAddDialogText);
	}
	
	// 初始化组织机构数据
	private void initCategoryData() {
		ArrayList<ContactGroup> contactGroups = PimskyController.getGroups(mContext);
		// A null result is handled the same way as an empty list.
		int size = contactGroups == null ? 0 : contactGroups.size();
		if (size > 0) {
			// Example: with 3 groups the arrays have length 5, and the groups sit at indexes 2 to
			// 4.
			mGroupsName = new String[size + 2];
			mContactGroupId = new long[size + 2];

			mGroupsName[0] = mContext.getString(R.string.nothing);
			mContactGroupId[0] = -2L;
			mGroupsName[1] = mContext.getString(R.string.undefine);
			mContactGroupId[1] = -1L;

			// i-2 maps array slot 2 back to list index 0.
			for (int i = 2; i < size+2; i++) {
				mGroupsName[i] = contactGroups.get(i - 2).mName;
				mContactGroupId[i] = contactGroups.get(i - 2).mId;
			}
		} else {
			mGroupsName = new String[2];
			mContactGroupId = new long[2];

			mGroupsName[0] = mContext.getString(R.string.nothing);
			mContactGroupId[0] = -2L;
			mGroupsName[1] = mContext.getString(R.string.undefine);
			mContactGroupId[1] = -1L;
		}
	}
	
	// 得到更改的组织机构 返回分类值
	public String getValue(){
		// The tag holds a long id, read back through its string form.
		long groupId = Integer.valueOf(mGroupSelBtn.getTag().toString()).intValue();
		// -2 is the id of the fixed index-0 entry.
		if(groupId == -2){
			return null;
		}else{
			return mGroupSelBtn.getText().toString();
		}
	}
}
