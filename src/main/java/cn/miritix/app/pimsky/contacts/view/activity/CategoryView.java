/*
 * An Android view that shows contact groups sorted into named categories in an expandable list,
 * and lets the user add, rename or delete categories and edit or dissolve groups. A pool thread
 * builds the category list, appending a synthetic bucket with id -1 for groups in no category,
 * then posts LOAD_DATA_RESULT to mHandler, which copies mTmpData into mData on the thread that
 * built the view. The context menu, prompt and rename dialogs all act on the selection held in
 * mSelCategoryInfo or mSelGroupCategory. The host Activity must forward its activity results and
 * context item selections here, and can register a Groups content observer that reloads the list
 * silently.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.common.AddGroupDlg;
import cn.miritix.app.pimsky.contacts.common.AppTool;
import cn.miritix.app.pimsky.contacts.pi.dao.DBHelper;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.CategoryController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.adapter.CategoryListAdapter;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CategoryView extends FrameLayout implements
		AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
	/**
	 * Request codes for the camera and crop activities; they are passed to AddGroupDlg and matched
	 * again in onActivityResult.
	 */
	private final int PICK_CAMERA_DATA = 2013;
	private final int PICK_PHOTO_DATA = 2014;
	private final int REQUEST_CODE_GROUPMEMBER = 100;

	private final int CONTEXT_ITEM_RENAME = 100;
	private final int CONTEXT_ITEM_DELETE = 101;
	/**
	 * Menu group id for category items; group-row items use menu group 200, so the same item id
	 * can mean different actions in the two menus.
	 */
	public static final int CONTEXT_GROUP_CATEGORY = 100;

	/**
	 * Message code posted when a background load finishes; onActivityResult also compares the
	 * result code against it to trigger a reload.
	 */
	private final int LOAD_DATA_RESULT = 100;

	// 添加分类的一些变量初始化
	private AddGroupDlg mOptionGroupDlg;
	/**
	 * Non-null only while registered; the register and unregister methods use it as a guard.
	 */
	private GroupObserver mGroupObserver;
	private EditText mCategoryEdittext;
	private Dialog addCategoryDlg;
	private EditText mEditCategory;
	/**
	 * Both selections are set when a context menu opens or an item is picked, and the dialog
	 * callbacks read them later.
	 */
	private GroupCategoryInfo mSelGroupCategory = null;
	private CategoryInfo mSelCategoryInfo = null;

	private ExpandableListView expandableList;
	private CategoryListAdapter mAdapter;

	private List<CategoryInfo> mData;
	/**
	 * Written by the loader thread and read by mHandler on the view's thread once the load message
	 * arrives.
	 */
	private List<CategoryInfo> mTmpData;
	private AlertDialog mCategoryRenameDlg;

	private ProgressDialog progressDlg;
	private AppData appData;
	/**
	 * Set when a load starts and cleared by the handler, so a second initData call made during a
	 * load is ignored rather than queued.
	 */
	private boolean isLoadingData = false;

	private View footView;

	/**
	 * Field initializers such as addCategoryListener and mHandler run before this body, so they
	 * already exist when initView and initData use them.
	 */
	public CategoryView(Activity context) {
		super(context);
		mActivity = context;
		appData = AppData.getInstance();

		initView();
		initData(true);
	}

	/**
	 * Shared by the footer, its two inner rows and the add-category dialog buttons; the footer
	 * itself is matched by identity, the others by view id.
	 */
	private View.OnClickListener addCategoryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.equals(footView)) {
				showAddCategoryDlg();
			} else {

				int id = v.getId();
				switch (id) {
				case R.id.btn_sure:
					addCategory();
					break;

				case R.id.btn_cancel:
					addCategoryDlg.cancel();
					break;
				case R.id.add_category_layout: // 添加一个分类
					showAddCategoryDlg();
					break;
				case R.id.add_group_layout:
					showOptionGroupDlg(null);
					break;
				default:
					break;
				}
			}
		}
	};

	private void cancelProgressDlg() {
		if (progressDlg != null) {
			if (progressDlg.isShowing()) {
				progressDlg.cancel();
			}
		}
	}

	/**
	 * Linear search of mData by category id; returns null when no category has that id, e.g. when
	 * the -1 bucket was never added.
	 */
	private CategoryInfo getCategoryById(long id) {
		int len = mData.size();
		CategoryInfo item;
		for (int i = 0; i < len; i++) {
			item = mData.get(i);
			if (item.id == id) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Refreshes every group's contact count from AppData, then drops empty entries: in each
	 * category the last group with groupid -1 and count 0 is removed, and a -1 category left with
	 * no groups is removed from mData. For example, if the -1 bucket holds only such a group, both
	 * go.
	 */
	public void updateGroupContactsCount() {
		int len = mData.size();
		CategoryInfo item;
		GroupCategoryInfo groupItem;
		int groupSize;
		int removeIndex = -1;
		int removeCategoryIndex = -1;
		for (int i = 0; i < len; i++) {
			item = mData.get(i);
			groupSize = item.groups.size();

			for (int j = 0; j < groupSize; j++) {
				groupItem = item.groups.get(j);
				groupItem.contactCount = appData
						.getContactGroupCount(groupItem.groupid);
				// 去掉没有组的分类
				if (groupItem.groupid == -1 && groupItem.contactCount == 0) {
					removeIndex = j;
				}
			}
			if (removeIndex != -1) {
				item.groups.remove(removeIndex);
				removeIndex = -1;
			}

			groupSize = item.groups.size();
			if (item.id == -1 && groupSize == 0) {
				removeCategoryIndex = i;
			}
		}

		if (removeCategoryIndex != -1) {
			mData.remove(removeCategoryIndex);
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * The footer is added before setAdapter, which older list views require for header and footer
	 * views.
	 */
	private void initView() {
		LayoutInflater mInflater = LayoutInflater.from(mActivity);

		View root = mInflater.inflate(R.layout.category_list, null);
		addView(root);

		footView = mInflater.inflate(R.layout.category_list_foot, null);
		footView.setOnClickListener(addCategoryListener);

		footView.findViewById(R.id.add_category_layout).setOnClickListener(
				addCategoryListener);
		footView.findViewById(R.id.add_group_layout).setOnClickListener(
				addCategoryListener);

		mData = new ArrayList<CategoryInfo>();
		mTmpData = new ArrayList<CategoryInfo>();
		// The adapter holds the same mData list object, so changes to mData followed by
		// notifyDataSetChanged show up without passing a new list.
		mAdapter = new CategoryListAdapter(mActivity, mData, 30);

		expandableList = (ExpandableListView) findViewById(R.id.expandableList);
		expandableList.setDivider(getResources().getDrawable(
				R.drawable.divider_horizontal));
		expandableList.setChildDivider(getResources().getDrawable(
				R.drawable.divider));
		expandableList.addFooterView(footView);
		mAdapter.setItemClickListener(this);
		expandableList.setAdapter(mAdapter);

		// 分类的Context菜单由本类创建
		expandableList.setOnCreateContextMenuListener(this);
	}

	// showDlg：是否需要有进度条提示
	private void initData(final boolean showDlg) {
		// The progress dialog is only shown on the first load; reloads from the observer or
		// activity results pass false.
		if (!isLoadingData) {
			isLoadingData = true;
			if (showDlg) {
				progressDlg = ProgressDialog.show(mActivity, "加载", "加载数据中,请稍候...");
				progressDlg.setCancelable(true);
			}
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					// Runs off the UI thread; it must not touch views, only build mTmpData for the
					// handler.
					mTmpData = CategoryController.getCategoryList(mActivity);
					CategoryInfo unGrouping = new CategoryInfo(mActivity);
					// 添加了一个未分组
					unGrouping.id = -1;
					// The largest int, so ordering by sort_index puts this bucket after any real
					// category.
					unGrouping.sort_index = Integer.MAX_VALUE;
					unGrouping.name = "未命名";

					// Iterates a shallow copy of the shared DBHelper group map rather than the map
					// itself.
					HashMap<Long, ContactGroup> mGroups = (HashMap<Long, ContactGroup>) DBHelper.mGroups
							.clone();
					boolean isInCategory = false;
					long key = 0;
					ContactGroup group = null;
					Iterator<Long> iter = mGroups.keySet().iterator();
					while (iter.hasNext()) {
						key = iter.next();
						group = mGroups.get(key);
						// Each group not yet assigned to a category becomes a GroupCategoryInfo in
						// the -1 bucket.
						isInCategory = CategoryController
								.checkGroupInCategory(mActivity, group.mId);
						if (!isInCategory) {
							GroupCategoryInfo groupItem = new GroupCategoryInfo();
							groupItem.categoryId = unGrouping.id;
							groupItem.groupid = group.mId;
							unGrouping.groups.add(groupItem);
						}
					}
					// 去掉没有联系人的一组
					if (unGrouping.groups.size() > 0) {
						int len = unGrouping.groups.size();
						GroupCategoryInfo item;
						int removeIndex = -1;
						// Same pruning rule as updateGroupContactsCount: counts are filled in and
						// the last groupid -1 entry with no contacts is dropped.
						for (int i = 0; i < len; i++) {
							item = unGrouping.groups.get(i);
							item.contactCount = appData
									.getContactGroupCount(item.groupid);
							// 去掉没有组的分类
							if (item.groupid == -1 && item.contactCount == 0) {
								removeIndex = i;
							}
						}
						if (removeIndex != -1) {
							unGrouping.groups.remove(removeIndex);
						}
					}
					// The bucket is only added when it still has groups, so an empty uncategorized
					// row never appears.
					if (unGrouping.groups.size() > 0) {
						mTmpData.add(unGrouping);
					}
					if (mTmpData != null) {
						int len = mTmpData.size();
						CategoryInfo item;
						AppTool appTool = AppTool.getInstance();
						for (int i = 0; i < len; i++) {
							item = mTmpData.get(i);
							// Every category, including the synthetic bucket, is passed through
							// AppTool before being published.
							appTool.setCategoryInfo(mActivity, item);
						}
					}

					// Hands the result to the view's thread; mHandler is bound to the looper of
					// the thread that constructed the view.
					Message msg = mHandler.obtainMessage(LOAD_DATA_RESULT);
					msg.sendToTarget();
				}
			});
		}
	}

	@SuppressWarnings("deprecation")
	private void showAddCategoryDlg() {
		// The dialog is built once and reused; only the text field is cleared on each show.
		if (addCategoryDlg == null) {
			addCategoryDlg = new Dialog(mActivity);
			addCategoryDlg.setTitle("添加圈子");
			View view = LayoutInflater.from(mActivity).inflate(
					R.layout.category_add_dlg, null);
			addCategoryDlg.setContentView(view);

			mEditCategory = (EditText) view.findViewById(R.id.text_category);
			Button btnSure = (Button) view.findViewById(R.id.btn_sure);
			btnSure.setOnClickListener(addCategoryListener);

			Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(addCategoryListener);
		}

		mEditCategory.setText("");
		addCategoryDlg.show();
	}

	/**
	 * Inserts the category into storage first, then uses the returned row id as both id and
	 * sort_index; for example an insert returning 7 gives a category with id 7 and sort_index 7.
	 */
	private void addCategory() {
		String categoryName = mEditCategory.getText().toString();
		if (Tools.strIsEmpty(categoryName)) {
			Tools.showToastMsg(mActivity, "圈子名不能为空!");
		} else {
			CategoryInfo category = null;
			if (!Tools.strIsEmpty(categoryName)) {
				category = new CategoryInfo(mActivity);
				category.name = categoryName;
				long id = CategoryController.insertCategory(mActivity, category);
				category.id = id;
				category.sort_index = (int) id;
			}

			if (category != null) {
				// Added at the front, then the adapter's sortData reorders the list before it is
				// redrawn.
				mData.add(0, category);
				mAdapter.sortData();
				mAdapter.notifyDataSetChanged();
			}

			// The dialog stays open when the name is empty so the user can correct it.
			addCategoryDlg.cancel();
		}
	}

	/**
	 * A null item opens the dialog for a new group; otherwise the group is loaded for editing. The
	 * dialog is created once and keeps a reference to mData.
	 */
	private void showOptionGroupDlg(GroupCategoryInfo item) {
		if (mOptionGroupDlg == null) {
			mOptionGroupDlg = new AddGroupDlg(mActivity, PICK_CAMERA_DATA,
					PICK_PHOTO_DATA, mData);

			mOptionGroupDlg.setGroupAddListener(new AddGroupDlg.onAddGroupListener() {
				@Override
				public void updateCategoryList() {// 提示广播
					// After a group is saved the list is redrawn and, when the dialog has a group,
					// a broadcast carrying its groupid tells other screens to refresh.
					mAdapter.notifyDataSetChanged();

					GroupCategoryInfo groupCategory = mOptionGroupDlg
							.getGroupCategoryInfo();
					if (groupCategory != null) {
						Intent intent = new Intent(
								"cn.miritix.app.pimsky.updata_contacts_group");
						intent.putExtra("groupid", groupCategory.groupid);
						mActivity.sendBroadcast(intent);
					}
				}
			});
		}

		mOptionGroupDlg.setGroupCategoryInfo(item);
		mOptionGroupDlg.setDefaultValue();
		mOptionGroupDlg.show();
	}

	/**
	 * The camera result starts a crop whose result comes back as PICK_PHOTO_DATA, carrying the
	 * bitmap in "data". The crop starts only when the camera returned a photo.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode)
		{
		case PICK_CAMERA_DATA:
			if (resultCode == Activity.RESULT_OK && mOptionGroupDlg != null) {
				if (mOptionGroupDlg.mCurrentPhotoFile != null) {
					doCropPhoto(mOptionGroupDlg.mCurrentPhotoFile);
				}
			}
			break;

		case PICK_PHOTO_DATA:
			if (data != null) {
				if (mOptionGroupDlg != null) {
					Bitmap photo = data.getParcelableExtra("data");
					mOptionGroupDlg.updateIcon(photo);
				}
			}
			break;
		default:
			break;
		}

		// Checked separately from the request code, so any result whose code equals 100 also
		// reloads the list without a progress dialog.
		if (resultCode == LOAD_DATA_RESULT) {
			initData(false);
		}
	}

	/**
	 * Asks the system crop activity for a square 80 by 80 image returned inline; any failure to
	 * start it is only logged.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(Uri.fromFile(f), "image/*");
			intent.putExtra("crop", "true");

			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 80);
			intent.putExtra("outputY", 80);
			intent.putExtra("return-data", true);
			mActivity.startActivityForResult(intent, PICK_PHOTO_DATA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Acts only when a category is selected; rename and delete both read mSelCategoryInfo.
	 */
	private void dealwithCategoryConetxt(MenuItem item) {
		if (null != mSelCategoryInfo) {
			switch (item.getItemId()) {
			case CONTEXT_ITEM_RENAME: // 重命名
				showCatetoryRenameDlg();
				break;
			case CONTEXT_ITEM_DELETE:
				deleteCategoryPromptDlg();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The rename dialog and its text field are built once; each show preloads the current name of
	 * the selected category.
	 */
	private void showCatetoryRenameDlg() {
		if (mCategoryRenameDlg == null) {
			mCategoryEdittext = new EditText(mActivity);
			mCategoryEdittext.setHint("请输入类别名");

			AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
			dialog.setTitle("重命名");
			dialog.setView(mCategoryEdittext);
			dialog.setPositiveButton(mActivity.getString(R.string.app_sure),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String alertName = mCategoryEdittext.getText()
									.toString();
							// An empty name is ignored; the list is refreshed only when the update
							// reports at least one affected row.
							if (!Tools.strIsEmpty(alertName)) {
								mSelCategoryInfo.name = alertName;
								int effect = CategoryController.updateCategory(
										mActivity, mSelCategoryInfo);
								if (effect > 0) {
									Tools.showToastMsg(mActivity, "修改成功!");
									mAdapter.notifyDataSetChanged();
								}
							}
						}
					});
			dialog.setNeutralButton(mActivity.getString(R.string.app_cancel),
					null);
			mCategoryRenameDlg = dialog.create();
		}

		if (mSelCategoryInfo != null) {
			mCategoryEdittext.setText(mSelCategoryInfo.name);
			mCategoryRenameDlg.show();
		}
	}

	/**
	 * Deleting a category does not delete its groups: they are moved into the -1 bucket, which is
	 * created if missing and appended to the end of mData only when it receives groups.
	 */
	private void deleteCategoryPromptDlg() {
		if (mSelCategoryInfo != null) {
			final PromptDialog dialog = new PromptDialog(mActivity);
			dialog.setTitle("提示");
			dialog.setMessage("是否删除'" + mSelCategoryInfo.name + "'分类?");
			dialog.setSureListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int effect = CategoryController.deleteCategory(mActivity,
							mSelCategoryInfo.id);
					if (effect > 0) {
						// The category is looked up by reference; if it is no longer in mData
						// nothing in memory changes even though storage was updated.
						int index = mData.indexOf(mSelCategoryInfo);
						if (index != -1) {
							mData.remove(index);
							boolean hasUnGrouping = true;
							CategoryInfo unGrouping = getCategoryById(-1);
							if (unGrouping == null) {
								unGrouping = new CategoryInfo(mActivity);
								unGrouping.id = -1;
								unGrouping.sort_index = Integer.MAX_VALUE;
								unGrouping.name = "未命名";
								hasUnGrouping = false;
							}

							GroupCategoryInfo item;
							int len = mSelCategoryInfo.groups.size();
							for (int i = 0; i < len; i++) {
								item = mSelCategoryInfo.groups.get(i);
								// Each moved group is re-pointed at the bucket id so later lookups
								// by categoryId find it there.
								item.categoryId = unGrouping.id;
								unGrouping.groups.add(item);
							}

							if (!hasUnGrouping && unGrouping.groups.size() > 0) {
								int size = mData.size();
								mData.add(size, unGrouping);
							}

							mSelCategoryInfo = null;
							mAdapter.notifyDataSetChanged();
						}
					}

					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	/**
	 * context点击组事件
	 * 
	 * @param item
	 */
	private void dealwithGroupCategoryContext(MenuItem item,
			GroupCategoryInfo selItem) {
		// Item ids 101 to 105 are edit, dissolve, view contacts, add members and remove members;
		// 104 and 105 open SelectGroupMember with different actions and the same request code.
		if (selItem != null) {
			mSelGroupCategory = selItem;

			switch (item.getItemId()) {
			case 101: // 编辑组
				showOptionGroupDlg(mSelGroupCategory);
				break;
			case 102: // 删除组
				deleteGroupPromptDlg();
				break;
			case 103: // 查看联系人
				toViewContacts(mSelGroupCategory);
				break;
			case 104: // 添加成员
			{
				Intent addIntent = new Intent(mActivity,
						SelectGroupMember.class);
				addIntent.setAction("cn.miritix.app.pimsky.contacts.add_groupmember");
				ContactGroup group = PimskyController.getGroupById(mActivity,
						mSelGroupCategory.groupid);
				if (group != null) {
					// The group name is only passed when the group still exists; the member screen
					// is opened either way.
					addIntent.putExtra("GroupName", group.mName);
				}
				mActivity.startActivityForResult(addIntent,
						REQUEST_CODE_GROUPMEMBER);
			}
				break;
			case 105:
			// 删除联系人不能在这个界面做
			{
				Intent deleteIntent = new Intent(mActivity,
						SelectGroupMember.class);
				deleteIntent.setAction("cn.miritix.app.pimsky.contacts.delete_groupmember");
				ContactGroup selGroup = PimskyController.getGroupById(
						mActivity, mSelGroupCategory.groupid);
				if (selGroup != null) {
					deleteIntent.putExtra("GroupName", selGroup.mName);
				}
				mActivity.startActivityForResult(deleteIntent,
						REQUEST_CODE_GROUPMEMBER);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dissolving deletes the group itself first; only if that affects rows is the category link
	 * removed from storage and the group taken out of its category's list in memory.
	 */
	private void deleteGroupPromptDlg() {
		if (mSelGroupCategory != null) {

			ContactGroup group = PimskyController.getGroupById(mActivity,
					mSelGroupCategory.groupid);
			if (group != null) {
				final PromptDialog dialog = new PromptDialog(mActivity);
				dialog.setTitle("提示");
				dialog.setMessage("是否解散'" + group.mName + "'小组?");
				dialog.setSureListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						int effect = PimskyController.deleteGroup(mActivity,
								mSelGroupCategory.groupid);
						if (effect > 0) {
							CategoryController.deleteGroupCategory(mActivity,
									mSelGroupCategory.id);
							CategoryInfo srcCategory = getCategoryById(mSelGroupCategory.categoryId);
							if (srcCategory != null) {
								int index = srcCategory.groups
										.indexOf(mSelGroupCategory);
								if (index != -1) {
									srcCategory.groups.remove(index);
									mAdapter.notifyDataSetChanged();
									Tools.showToastMsg(mActivity, "删除该小组成功!");
								}
							}
						}

						dialog.cancel();
					}
				});
				dialog.show();
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// The cast fails for any menu info that is not from an expandable list; the catch
			// below logs it and no items are added.
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) menuInfo;
			int type = ExpandableListView
					.getPackedPositionType(info.packedPosition);

			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
				Object obj = info.targetView.getTag();
				if (obj != null) {
					// Category rows store their group position as a tag string, which is parsed
					// back to an index into mData.
					int groupPos = Integer.valueOf(info.targetView.getTag()
							.toString());
					mSelCategoryInfo = mData.get(groupPos);
					// The -1 bucket gets no menu items, so it can never be renamed or deleted.
					if (mSelCategoryInfo.id != -1) {
						menu.setHeaderTitle(mSelCategoryInfo.name);
						menu.add(CONTEXT_GROUP_CATEGORY, CONTEXT_ITEM_RENAME,
								0, "重命名");
						menu.add(CONTEXT_GROUP_CATEGORY, CONTEXT_ITEM_DELETE,
								0, "删除");
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ListView context菜单
	 */
	public void onContextItemSelected(MenuItem item) {
		try {
			// The menu group id decides how the target view's tag is read: a position string for
			// categories, a GroupCategoryInfo for group rows.
			int groupid = item.getGroupId();
			switch (groupid) {
			case CONTEXT_GROUP_CATEGORY:
				ExpandableListView.ExpandableListContextMenuInfo expand_info = (ExpandableListView.ExpandableListContextMenuInfo) item
						.getMenuInfo();
				Object obj = expand_info.targetView.getTag();
				if (obj != null) {
					int groupPos = Integer.valueOf(expand_info.targetView
							.getTag().toString());
					mSelCategoryInfo = mData.get(groupPos);
					dealwithCategoryConetxt(item);
				}
				break;

			case 200: { // 组的菜单
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				GroupCategoryInfo selItem = (GroupCategoryInfo) info.targetView
						.getTag();
				dealwithGroupCategoryContext(item, selItem);
			}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void toViewContacts(GroupCategoryInfo item) {
		try {
			if (item != null) {
				ContactGroup group = PimskyController.getGroupById(mActivity,
						item.groupid);
				if (group != null) {
					ArrayList<Contacter> result;
					// Groups with id -1 are looked up by id, all others by name; the contact
					// screen opens only for a non-empty result and only when the host is
					// CategoryActivity.
					if (group.mId != -1) {
						result = appData.getContactsByGroupName(group.mName);
					} else {
						result = appData.getContactsByGroupId(group.mId);
					}
					if (result.size() > 0) {
						if (mActivity instanceof CategoryActivity) {
							((CategoryActivity) mActivity).changeContainView(
									2, result);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Child rows carry their GroupCategoryInfo as the view tag; a row without one yields
			// null and nothing happens.
			GroupCategoryInfo item = (GroupCategoryInfo) view.getTag();
			toViewContacts(item);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the view's thread, so replacing mData and clearing isLoadingData here cannot
			// race with the adapter.
			switch (msg.what) {
			case LOAD_DATA_RESULT:
				cancelProgressDlg();
				mData.clear();
				if (mTmpData.size() > 0) {
					mData.addAll(mTmpData);
				}
				mAdapter.updateData(mData);
				isLoadingData = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Any change under the contacts Groups URI reloads the list silently; callbacks are delivered
	 * through mHandler.
	 */
	class GroupObserver extends ContentObserver {
		public GroupObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			initData(false);
		}
	}

	private Activity mActivity;

	/**
	 * 注册联系人观察者
	 */
	public void registerContentObserver() {
		// Repeated calls register only one observer, and descendant URIs are watched as well.
		if (mGroupObserver == null) {
			mGroupObserver = new GroupObserver(mHandler);
			Uri uri = ContactsContract.Groups.CONTENT_URI;
			mActivity.getContentResolver().registerContentObserver(uri, true,
					mGroupObserver);
		}
	}

	/**
	 * 注销联系人观察者
	 */
	public void unRegisterContentObserver() {
		if (mGroupObserver != null) {
			mActivity.getContentResolver()
					.unregisterContentObserver(mGroupObserver);
			// Cleared so that a later registerContentObserver call registers again.
			mGroupObserver = null;
		}
	}
}
