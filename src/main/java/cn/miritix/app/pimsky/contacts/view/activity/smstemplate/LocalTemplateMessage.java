/*
 * Shows the SMS templates of one category inside a parent template group, which arrives as a
 * serialized "data" extra. curTypeId indexes the parent's parallel categoryNames and fileNames
 * arrays. initData shows a progress dialog and starts updateData on a worker thread, which posts
 * to mHandler; the handler closes the dialog and copies the results into the adapter's list. When
 * the parent's type is 1, items can also be edited, deleted or cleared by category through
 * MyFavoriteController, and each change is broadcast. Sending either returns the content to the
 * caller or opens MsgActivity, depending on the launch action.
 */
package cn.miritix.app.pimsky.contacts.view.activity.smstemplate;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.LocalTemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.TemplateMsgInfo;
import cn.miritix.app.pimsky.contacts.view.activity.MsgActivity;
import cn.miritix.app.pimsky.contacts.view.controller.MyFavoriteController;
import cn.miritix.app.pimsky.contacts.view.controller.TemplateMsgController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.TemplateMsgAdapter1;
import cn.miritix.app.pimsky.contacts.view.controller.customview.SubCategoryView;
import cn.miritix.component.PopupDialog;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class LocalTemplateMessage extends Activity {

	/**
	 * Result code passed to setResult when the activity was launched with the template-select
	 * action.
	 */
	public static final int SELECT_MSG_TOSEND = 1;
	/**
	 * Launch intent action, compared in sendTemplateMsg to choose between returning a result and
	 * opening MsgActivity.
	 */
	private String action = "";
	private final int MENU_CLEAR_CATEGORYLIST = 10;
	private TemplateMsgAdapter1 mAdapter;
	private TextView txtTitle;
	private TextView mTxtHeader;
	private LocalTemplateMsgInfo mParentItem;
	private ProgressDialog progressDlg;
	private ArrayList<TemplateMsgInfo> mListData;
	/**
	 * Filled by the worker thread in updateData, then moved into mListData by mHandler on the main
	 * thread.
	 */
	private ArrayList<TemplateMsgInfo> mTmpListData;
	/**
	 * Message codes for mHandler: one swaps in the loaded list, the other runs after a category
	 * has been cleared.
	 */
	private final int UPDATE_LISTDATA = 1;
	private final int CLEAR_CUR_LISTATA = 2;
	private PopupDialog categoryDlg;
	private SubCategoryView mCategoryView;
	private TemplateMsgInfo mSelItem;
	/**
	 * Index into mParentItem.categoryNames and fileNames; both arrays must be long enough for it
	 * whenever initData runs.
	 */
	private int curTypeId = -1;
	/**
	 * Built once by alertTemplateMsg and reused; mBtnSelectType and mTxtContent are views inside
	 * it.
	 */
	private Dialog mAlertDlg = null;
	private Button mBtnSelectType;
	private EditText mTxtContent;
	private EditText mInputText;
	/**
	 * Choices for the category picker: index 0 is the custom entry, so index i maps to
	 * categoryNames[i - 1].
	 */
	private String[] mSelectCategorys;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.local_sms_category_msg);
		action = getIntent().getAction();
		// initView must run before handleIntent, which writes into txtTitle and mAdapter. If
		// handleIntent calls finish(), onCreate still continues, and initData then only closes its
		// progress dialog because mParentItem is null.
		initView();
		handleIntent();
		curTypeId = 0;
		initData();
	}

	private void initView() {
		mTxtHeader = new TextView(this);
		mTxtHeader.setPadding(5, 5, 0, 5);
		mTxtHeader.setTextColor(Color.BLACK);
		mTxtHeader.setTextSize(20.0f);
		mListData = new ArrayList<TemplateMsgInfo>();
		mAdapter = new TemplateMsgAdapter1(this, mListData);
		this.txtTitle = (TextView) findViewById(R.id.title);
		Button btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Button btnCategory = (Button) this.findViewById(R.id.btn_category);
		btnCategory.setOnClickListener(categoryClickListener);
		mAdapter.setOnSubItemListener(mItemClickListener);
		ListView listview = (ListView) findViewById(R.id.listview);
		// On older platform releases a header must be added before setAdapter; the header also
		// shows the current category name.
		listview.addHeaderView(mTxtHeader);
		listview.setDividerHeight(0);
		listview.setAdapter(mAdapter);
	}

	private void handleIntent() {
		String data = this.getIntent().getStringExtra("data");
		if (data != null) {
			mParentItem = LocalTemplateMsgInfo.getObject(data);
			this.txtTitle.setText(mParentItem.title);
			// A parent of type 1 hides the adapter's favorite control.
			mAdapter.setHideFavorite(mParentItem.type == 1 ? true : false);
		} else {
			finish();
		}
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private void initData() {
		// This dialog is closed by mHandler once the worker finishes, or directly in the last
		// branch, where no worker is started.
		progressDlg = ProgressDialog.show(this, "加载数据", "正加载短信模板,请稍候...");
		// When fileNames is present, templates load from the system source; when only
		// categoryNames is present, they load from MyFavoriteController under that category name.
		if (mParentItem != null && mParentItem.categoryNames != null
				&& mParentItem.fileNames != null) {
			mTxtHeader.setText(mParentItem.categoryNames[curTypeId]);
			updateData(mParentItem.fileNames[curTypeId],
					mParentItem.categoryNames[curTypeId]);
		} else if (mParentItem != null && mParentItem.categoryNames != null) {
			mTxtHeader.setText(mParentItem.categoryNames[curTypeId]);
			updateData(null, mParentItem.categoryNames[curTypeId]);
		} else {
			cancelProgressDlg();
		}
	}

	/**
	 * Searches categoryNames linearly and falls back to index 0 when the name is absent. For
	 * example, with {"A","B"}, "B" gives 1 and "C" gives 0; an empty array leaves curTypeId
	 * unchanged.
	 */
	private void setCurTypeID(String categoryName) {
		if (mParentItem.categoryNames == null) {
			throw new RuntimeException("运行出错!");
		}
		int len = mParentItem.categoryNames.length;
		if (len > 0) {
			this.curTypeId = 0;
			for (int i = 0; i < len; i++) {
				String name = mParentItem.categoryNames[i];
				if (categoryName.equals(name)) {
					this.curTypeId = i;
					break;
				}
			}
		}
	}

	/**
	 * If neither branch matches, mTmpListData keeps its earlier value (null, or emptied by the
	 * handler), yet the message is still sent so the progress dialog closes.
	 */
	private void updateData(final String filename, final String categoryName) {
		new Thread() {
			@Override
			public void run() {
				if (mParentItem != null && filename != null
						&& categoryName != null) {
					mTmpListData = TemplateMsgController.getSysTemplateMsgList(
							LocalTemplateMessage.this, filename,
							mParentItem.title, categoryName);
				} else if (mParentItem != null && filename == null
						&& categoryName != null) {
					mTmpListData = MyFavoriteController.getTemplateMsgList(
							LocalTemplateMessage.this, categoryName);
				}

				Message msg = mHandler.obtainMessage(UPDATE_LISTDATA);
				msg.sendToTarget();
			}
		}.start();
	}

	private void showOptionDlg(TemplateMsgInfo item) {
		String[] items = null;
		// The order of the option labels must match the cases in dlgClickListener; any other type
		// shows no dialog.
		switch (mParentItem.type) {
		case 0:
			items = new String[] { "分享", "复制" };
			break;
		case 1:
			items = new String[] { "分享", "复制", "修改", "删除" };
			break;
		}
		if (items != null) {
			// Remembered for dlgClickListener, alertTemplateMsg and the edit dialog's confirm
			// button.
			mSelItem = item;
			Tools.createDialogSelecter(this, "操作", dlgClickListener, items)
					.show();
		}
	}

	private void sendUpdateFavoriteBroadcast() {
		Intent intent = new Intent("cn.miritix.app.pimsky.update_myfavorite");
		this.sendBroadcast(intent);
	}

	private void favoriteTemplateMsg(TemplateMsgInfo item) {
		item.rootName = "我的收藏";
		// A return value greater than zero counts as success and triggers the refresh broadcast.
		if (MyFavoriteController.addTemplateMsgInfo(this, item) > 0) {
			sendUpdateFavoriteBroadcast();
			Tools.showToastMsg(this, "收藏成功!");
		} else {
			Tools.showToastMsg(this, "收藏失败!");
		}
	}

	private void cancelAlertDlg() {
		if (mAlertDlg != null && mAlertDlg.isShowing()) {
			mAlertDlg.cancel();
		}
	}

	private void sendTemplateMsg(TemplateMsgInfo item) {
		// In select mode the content goes back to the caller and the activity closes; otherwise it
		// opens MsgActivity. A null item does nothing in either mode.
		if ("cn.miritix.app.pimsky.to_templatemsg_select".equals(action)) {
			if (item != null) {
				Intent intent = new Intent();
				intent.putExtra("msg", item.content);
				setResult(SELECT_MSG_TOSEND, intent);
				finish();
			}
		} else {
			if (item != null) {
				Intent intent = new Intent(this, MsgActivity.class);
				intent.putExtra("msg_content", item.content);
				startActivity(intent);
			}
		}
	}

	private void alertTemplateMsg() {
		// The dialog and its listeners are built only on first use; later calls just refill its
		// fields from mSelItem.
		if (mAlertDlg == null) {
			mAlertDlg = new Dialog(this);
			mAlertDlg.setTitle("修改模板");
			mAlertDlg.setContentView(R.layout.alert_template_msg);
			mBtnSelectType = (Button) mAlertDlg.findViewById(R.id.select_type);
			mTxtContent = (EditText) mAlertDlg.findViewById(R.id.txt_content);
			mBtnSelectType.setOnClickListener(selectTypeListener);
			Button sureBtn = (Button) mAlertDlg.findViewById(R.id.btn_sure);
			sureBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String content = mTxtContent.getText().toString();
					String categoryName = mBtnSelectType.getText().toString();
					String defaultValue = getString(R.string.select_category);
					if (Tools.strIsEmpty(content)) {
						Tools.showToastMsg(LocalTemplateMessage.this,
								"输入的内容不能为空!");
					} else if (defaultValue.equals(categoryName)) {
						Tools.showToastMsg(LocalTemplateMessage.this,
								"请选择短信分类!");
					} else {
						if (mSelItem != null) {
							// mSelItem is changed in place before the update call, so it keeps the
							// new values even when the update fails.
							mSelItem.parentName = categoryName;
							mSelItem.content = content;
							int effect = MyFavoriteController
									.updateTemplateMsgInfo(
											LocalTemplateMessage.this, mSelItem);
							if (effect > 0) {
								sendUpdateFavoriteBroadcast();
								Tools.showToastMsg(LocalTemplateMessage.this,
										"修改成功!");
								// Categories are reloaded because the edit may have introduced a
								// new name; the view then jumps to the edited item's category and
								// reloads it.
								String[] categoryNames = MyFavoriteController
										.getCategoryNames(LocalTemplateMessage.this);
								mParentItem.categoryNames = categoryNames;
								setCurTypeID(categoryName);
								initData();
							} else {
								Tools.showToastMsg(LocalTemplateMessage.this,
										"修改失败!");
							}
						}
						cancelAlertDlg();
					}
				}
			});
			Button cancelBtn = (Button) mAlertDlg.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelAlertDlg();
				}
			});
		}
		if (mSelItem != null) {
			mBtnSelectType.setText(mSelItem.parentName);
			mTxtContent.setText(mSelItem.content);
			mAlertDlg.show();
		}
	}

	private void deleteTemplateMsg(final TemplateMsgInfo item) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("删除提示");
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setMessage("删除该收藏模板?");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					long id = item.localID;
					int effect = MyFavoriteController
							.deleteTemplateMsgInfo(LocalTemplateMessage.this, id);
					// The item leaves the in-memory list whatever the delete returns; finally
					// closes the dialog even when an exception returns early.
					mListData.remove(item);
					sendUpdateFavoriteBroadcast();
					mAdapter.notifyDataSetChanged();
					Tools.showToastMsg(LocalTemplateMessage.this, (effect > 0 ? "删除成功!"
							: "删除失败!"));
				} catch (Exception ex) {
					return;
				} finally {
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	private void cancelCategoryDlg() {
		if (categoryDlg != null) {
			categoryDlg.cancel();
		}
	}

	private void clearCategoryList() {
		// The header always holds the name of the category currently shown, as set by initData.
		String categoryName = mTxtHeader.getText().toString();
		progressDlg = ProgressDialog.show(this, "清空数据", "正在删除"
				+ categoryName + "类别下的模板...");
		new Thread() {
			@Override
			public void run() {
				MyFavoriteController.deleteTemplateMsgByCategoryName(
						LocalTemplateMessage.this,
						mTxtHeader.getText().toString());
				Message msg = mHandler.obtainMessage(CLEAR_CUR_LISTATA);
				msg.sendToTarget();
			}
		}.start();
	}

	private void clearCategoryListDlg() {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("删除提示");
		dialog.setMessage("清空该类别下的短信模板?");
		dialog.setIcon(R.drawable.toolbar_delete_normal);
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCategoryList();
				dialog.cancel();
			}
		});
		dialog.show();
	}

	/**
	 * Writes a typed category name onto the edit dialog's category button; empty input is rejected
	 * with a toast.
	 */
	private DialogInterface.OnClickListener mInputDlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (mInputText != null) {
				String txt = mInputText.getText().toString();
				if (!Tools.strIsEmpty(txt)) {
					mBtnSelectType.setText(txt);
				} else {
					Tools.showToastMsg(LocalTemplateMessage.this, "输入的内容不能为空!");
				}
			}
		}
	};

	private DialogInterface.OnClickListener typeDlgListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:// 自定义
				mInputText = new EditText(LocalTemplateMessage.this);
				Tools.showInputDialog(LocalTemplateMessage.this, "输入类别名",
						mInputDlgListener, mInputText);
				break;
			default:
				// Positions from 1 up map to existing category names; see mSelectCategorys.
				String value = mSelectCategorys[which];
				mBtnSelectType.setText(value);
				break;
			}
		}
	};

	private DialogInterface.OnClickListener dlgClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Sharing only shows a toast.
			case 0:// 分享
				Tools.showToastMsg(LocalTemplateMessage.this, "分享");
				break;
			case 1:// 复制
				if (mSelItem != null) {
					ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboard.setText(mSelItem.content);
					Tools.showToastMsg(LocalTemplateMessage.this, "复制成功!");
				}
				break;
			case 2:// 修改
				if (mSelItem != null) {
					alertTemplateMsg();
				}
				break;
			case 3:// 删除
				if (mSelItem != null) {
					deleteTemplateMsg(mSelItem);
				}
				break;
			}
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_LISTDATA: // 更新数据
				cancelProgressDlg();
				cancelCategoryDlg();
				// An empty or missing result leaves the list empty. mTmpListData
				// is filled on the worker thread and is only read here, after that thread posts
				// this message.
				mListData.clear();
				if (mTmpListData != null && mTmpListData.size() > 0) {
					mListData.addAll(mTmpListData);
					mTmpListData.clear();
				}
				mAdapter.notifyDataSetChanged();
				break;
			case CLEAR_CUR_LISTATA: // 清空数据
				cancelProgressDlg();
				// The cleared category may have disappeared, so names are reloaded and the view
				// resets to the first category; a null result just empties the list.
				sendUpdateFavoriteBroadcast();
				String[] categoryNames = MyFavoriteController
						.getCategoryNames(LocalTemplateMessage.this);
				mParentItem.categoryNames = categoryNames;
				if (categoryNames != null) {
					curTypeId = 0;
					initData();
					Tools.showToastMsg(LocalTemplateMessage.this, "操作成功!");
				} else {
					mListData.clear();
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	/**
	 * Each row view's tag holds its position as text, and the clicked view's id selects the
	 * action. A bad tag or an out-of-range position throws, and the exception is only printed.
	 */
	private View.OnClickListener mItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int id = v.getId();
				TemplateMsgInfo info = null;
				Object tag = v.getTag();
				if (tag != null) {
					int pos = Integer.valueOf(tag.toString());
					info = mListData.get(pos);
				}
				switch (id) {
				case R.id.msg_option:
					showOptionDlg(info);
					break;
				case R.id.msg_favorite:
					favoriteTemplateMsg(info);
					break;
				case R.id.msg_sendmsg:
					sendTemplateMsg(info);
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Rebuilds the picker choices on every click from the current categoryNames; for example,
	 * {"A","B"} becomes three entries with the custom entry first.
	 */
	private View.OnClickListener selectTypeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int count = 0;
			if (mParentItem.categoryNames != null) {
				count = mParentItem.categoryNames.length;
			}
			mSelectCategorys = new String[count + 1];
			int len = mSelectCategorys.length;
			mSelectCategorys[0] = "自定义";
			if (mParentItem.categoryNames != null) {
				for (int i = 1; i < len; i++) {
					mSelectCategorys[i] = mParentItem.categoryNames[i - 1];
				}
			}
			Tools.createDialogSelecter(LocalTemplateMessage.this, "选择类别",
					typeDlgListener, mSelectCategorys).show();
		}
	};

	private AdapterView.OnItemClickListener mCategoryListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Choosing the shown category only closes the popup; any other choice reloads, and
			// mHandler closes the popup once the data arrives.
			if (curTypeId == position) {
				cancelCategoryDlg();
			} else {
				curTypeId = position;
				initData();
			}
		}
	};
	private View.OnClickListener categoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup and its view are created once, and only when category names exist.
			if (mCategoryView == null && mParentItem != null
					&& mParentItem.categoryNames != null) {
				mCategoryView = new SubCategoryView(LocalTemplateMessage.this,
						mParentItem.categoryNames);
				mCategoryView.setOnItemClickListener(mCategoryListener);
				categoryDlg = new PopupDialog(v, false, mCategoryView);
			}
			if (categoryDlg != null && mParentItem.categoryNames != null) {
				// The names are pushed again on each open because edits and clears replace
				// categoryNames.
				mCategoryView.setData(mParentItem.categoryNames);
				categoryDlg.showByAnchor();
			}
		}
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt on every prepare; only type 1 parents get the clear-category item.
		menu.clear();
		if (mParentItem.type == 1) {
			menu.add(0, MENU_CLEAR_CATEGORYLIST, 0, "清空该类别模板").setIcon(
					R.drawable.toolbar_delete_normal);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int selID = item.getItemId();
		switch (selID) {
		case MENU_CLEAR_CATEGORYLIST:
			clearCategoryListDlg();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
