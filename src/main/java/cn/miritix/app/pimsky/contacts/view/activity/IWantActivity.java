package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.app.pimsky.contacts.common.EditIwantTitleDlg;
import cn.miritix.app.pimsky.contacts.view.controller.TaskController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.IWantAdapter;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class IWantActivity extends Activity {

	/**
	 * Used only as a handler message code, so sharing the value 100 with CONTEXT_EDIT, a menu item
	 * id, does not clash.
	 */
	private final int LOAD_DATA_RESULT = 100;

	private final int CONTEXT_EDIT = 100;
	private final int CONTEXT_DELETE = 101;
	private final int CONTEXT_SEND = 102;
	private final int CONTEXT_RENAME = 103;

	/**
	 * Request codes passed to EditIwantTitleDlg, so the dialog's camera and picker launches report
	 * back to onActivityResult here.
	 */
	private final int PICK_CAMERA_DATA = 2013;
	private final int PICK_PHOTO_DATA = 2014;

	private List<TaskInfo> mData;

	private ProgressDialog progressDlg;

	private IWantAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.iwant_list);

		initView();
		getTaskDatas();
		registerReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// A camera shot is saved to the dialog's file and then sent to doCropPhoto, whose result
		// returns under PICK_PHOTO_DATA.
		case PICK_CAMERA_DATA:
			if (resultCode == RESULT_OK && editIwantTitleDlg != null
					&& editIwantTitleDlg.mCurrentPhotoFile != null) {
				doCropPhoto(editIwantTitleDlg.mCurrentPhotoFile);
			}
			break;
		case PICK_PHOTO_DATA:
			if (data != null && editIwantTitleDlg != null) {
				// The cropped image arrives as a bitmap in the "data" extra, because doCropPhoto
				// asks for return-data.
				Bitmap photo = data.getParcelableExtra("data");
				editIwantTitleDlg.updateIcon(photo);
			}
			break;

		default:
			break;
		}
		
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			try {
				if (mData != null) {
					TaskInfo item = (TaskInfo) mData.get(position);
					// The placeholder, and any tap while mData is still null during loading, opens
					// the add screen.
					if (item.id == -1) {
						Intent intent = new Intent(IWantActivity.this,
								AddIwantActivity.class);
						intent.setAction("cn.miritix.app.pimsky.contacts.add_iwanttask");

						startActivity(intent);
					} else {
						toEditView(item);
					}
				} else {

					Intent intent = new Intent(IWantActivity.this,
							AddIwantActivity.class);
					intent.setAction("cn.miritix.app.pimsky.contacts.add_iwanttask");

					startActivity(intent);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case LOAD_DATA_RESULT:
				cancelProgressDlg();
				// mData is assigned on the worker thread and handed to the adapter only here, on
				// the main thread.
				mAdapter.changeData(mData);
				break;
			}
		}
	};

	private BroadcastReceiver updateList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("cn.miritix.app.pimsky.contacts.update_iwantlist".equals(action)) {
				long id = intent.getLongExtra("taskid", -1);
				if (id != -1 && mData != null) {
					TaskInfo item = TaskController.getTaskInfo(
							IWantActivity.this, id);

					int size = mData.size();
					// Inserts before the last slot so the placeholder stays at the end, for
					// example size 4 inserts at index 3, and an empty list inserts at 0.
					int position = size <= 0 ? 0 : size - 1;
					mData.add(position, item);

					mAdapter.changeData(mData);
				}
			} else if ("cn.miritix.app.pimsky.contacts.refresh_iwantlist"
					.equals(action)) {
				Log.i("Test", action);
				long id = intent.getLongExtra("taskid", -1);
				if (id != -1) {
					int len = mData.size();

					int index = -1;
					// Finds the changed task by id, replaces it with a fresh copy from
					// TaskController, and re-sorts the list by seq_number.
					for (int i = 0; i < len; i++) {
						TaskInfo item = (TaskInfo) mData.get(i);
						if (id == item.id) {
							index = i;
							break;
						}
					}
					if (index != -1) {
						mData.remove(index);
						TaskInfo item = TaskController.getTaskInfo(IWantActivity.this, id);
						mData.add(item);
						Collections.sort(mData, new TaskComparator());
						mAdapter.changeData(mData);
					}
				}

			}

		}
	};

	private class TaskComparator implements Comparator<TaskInfo> {

		@Override
		public int compare(TaskInfo object1, TaskInfo object2) {
			// Ascending order by seq_number.
			return object1.seq_number.compareTo(object2.seq_number);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The selected task is read from the tag of the pressed row view.
			TaskInfo selItem = (TaskInfo) info.targetView.getTag();

			// Items whose typeid is -1 get no menu entries, so a long press on them shows nothing.
			if (selItem.typeid != -1) {
				menu.setHeaderTitle(selItem.title);
				menu.add(0, CONTEXT_SEND, 0, "发送");
				menu.add(0, CONTEXT_EDIT, 0, "编辑");
				menu.add(0, CONTEXT_RENAME, 0, "重命名");
				menu.add(0, CONTEXT_DELETE, 0, "删除");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		TaskInfo selItem = (TaskInfo) info.targetView.getTag();

		switch (item.getItemId()) {
		case CONTEXT_EDIT:
			toEditView(selItem);
			break;
		case CONTEXT_DELETE:
			showDeleteDlg(selItem);
			break;
		case CONTEXT_SEND:
			toSendView(selItem);
			break;
		case CONTEXT_RENAME:
			showTitleLayoutDlg(selItem);
			break;
		}

		return super.onContextItemSelected(item);
	}

	EditIwantTitleDlg editIwantTitleDlg;

	private void showTitleLayoutDlg(TaskInfo taskInfo) {
		// One dialog is built and reused, and each call just loads the chosen task with
		// setDefault.
		if (editIwantTitleDlg == null) {
			editIwantTitleDlg = new EditIwantTitleDlg(this, PICK_CAMERA_DATA,
					PICK_PHOTO_DATA, null);
			editIwantTitleDlg.setSureListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TaskInfo taskinfo = editIwantTitleDlg.mTaskInfo;
					Log.i("Test", taskinfo.id + "");
					String title = editIwantTitleDlg.getTaskTitle();
					int typeIndex = editIwantTitleDlg.getSelTypeIndex();
					// An empty title falls back to a fixed default title.
					if (Tools.strIsEmpty(title)) {
						title = "我想";
					}
					taskinfo.title = title;
					taskinfo.typeid = typeIndex;
					String typeName = TaskInfo.getTaskTypeName(
							IWantActivity.this, typeIndex,
							"未知");
					taskinfo.typeName = typeName;
					byte[] photoData = Tools
							.bitmap2Bytes(editIwantTitleDlg.mIconBmp);
					taskinfo.icon = photoData;
					// With no icon bytes the cached icon is removed from AppData.mTaskIcons;
					// otherwise the bitmap is cached by task id.
					if (photoData == null) {
						AppData.getInstance().mTaskIcons.remove(taskinfo.id);
					} else {
						AppData.getInstance().mTaskIcons.put(taskinfo.id,
								editIwantTitleDlg.mIconBmp);
					}
					// The edited object stays in mData, so saving it and notifying the adapter is
					// enough to redraw.
					int result = TaskController.updateTaskInfo(
							IWantActivity.this, taskinfo);
					Log.i("Test", "Result : " + result);
					mAdapter.notifyDataSetChanged();

					editIwantTitleDlg.cancel();
				}
			});
		}

		editIwantTitleDlg.setDefault(taskInfo);
		editIwantTitleDlg.show();
	}

	protected void doCropPhoto(File f) {
		try {
			// Requests a square crop of 80 by 80 pixels, with the bitmap returned in the result
			// extras.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, PICK_PHOTO_DATA);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toEditView(TaskInfo item) {
		Intent intent = new Intent(IWantActivity.this, AddIwantActivity.class);
		intent.setAction("cn.miritix.app.pimsky.contacts.edit_iwanttask");
		// Only the id is passed, so the edit screen reloads the task itself.
		intent.putExtra("taskid", item.id);

		startActivity(intent);
	}

	private void toSendView(TaskInfo item) {

		AppData appData = AppData.getInstance();

		Intent sendintent = new Intent(IWantActivity.this, MsgActivity.class);
		sendintent.setAction("cn.miritix.app.pimsky.contacts.send_iwant_msg");

		// 接收人
		if (item.addresses != null && item.addresses.length > 0) {

			// 接受人Ids
			long[] ids = new long[item.addresses.length];
			int index = 0;
			for (int i = 0; i < item.addresses.length; i++) {
				String address = item.addresses[i];
				Contacter contact = appData.getContactByNumber(address);
				if (contact != null) {
					ids[index] = contact.mContactid;
					index++;
				}
			}

			sendintent.putExtra("sel_contact_id", ids);
		}
		// 发送内容
		sendintent.putExtra("msg_content", item.content);

		startActivity(sendintent);
	}

	private void initView() {

		// The adapter starts with no data until the load message arrives.
		mAdapter = new IWantAdapter(this, null);

		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(itemClickListener);

		registerForContextMenu(grid);
	}

	private void cancelProgressDlg() {
		if (progressDlg != null && progressDlg.isShowing()) {
			progressDlg.cancel();
		}
	}

	private void getTaskDatas() {
		progressDlg = ProgressDialog.show(this, "加载",
				"正在加载数据中,请稍候...");
		// Cancelling the dialog only hides it; the loading thread still runs and delivers its
		// result.
		progressDlg.setCancelable(true);

		ThreadPoolMgr.getInstance().execute(new Runnable() {

			@Override
			public void run() {

				mData = TaskController.getTasks(IWantActivity.this);
				// The placeholder is added after the stored tasks, so it comes last in the grid.
				TaskInfo item = new TaskInfo(-1, "", "内容", "添加新记录",
						-1, "new", 2147483647L);
				mData.add(item);

				Message msg = mHandler.obtainMessage(LOAD_DATA_RESULT);
				msg.sendToTarget();
			}
		});
	}

	private void showDeleteDlg(final TaskInfo item) {
		final PromptDialog dialog = new PromptDialog(this);
		dialog.setTitle("提示");
		dialog.setMessage("是否删除记录'" + item.title + "'?");
		dialog.setSureListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {

					int effect = TaskController.deleteTaskInfo(
							IWantActivity.this, item.id);
					// The item is removed from the list only when the delete affected rows. The
					// finally block closes the dialog after success or failure alike.
					if (effect > 0) {
						int index = mData.indexOf(item);
						if (index != -1) {
							mData.remove(index);
							mAdapter.notifyDataSetChanged();
							Tools.showToastMsg(IWantActivity.this, "删除成功!");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Tools.showToastMsg(IWantActivity.this, "删除失败!");
					return;
				} finally {
					dialog.cancel();
				}
			}
		});
		dialog.show();
	}

	/**
	 * One receiver handles both the insert and refresh actions; it is unregistered in onDestroy.
	 */
	private void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				"cn.miritix.app.pimsky.contacts.update_iwantlist");
		intentFilter.addAction("cn.miritix.app.pimsky.contacts.refresh_iwantlist");
		registerReceiver(updateList, intentFilter);
	}

	private void unregisterReceiver() {
		unregisterReceiver(updateList);
	}
}
