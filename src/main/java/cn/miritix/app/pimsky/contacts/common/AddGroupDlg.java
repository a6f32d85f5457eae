/*
 * A dialog that either creates a contact group or edits an existing group's name, icon and
 * category. mGroupCategoryInfo picks the mode: null means add, otherwise edit. Callers set it and
 * then call setDefaultValue to refresh the fields. The chosen category is kept as a Long id in the
 * select button's tag. Icon selection hands off to the Activity with the two request codes, and
 * the Activity returns the bitmap through updateIcon. Saving changes the shared mData category
 * list and the appData.mGroupIcons cache, then calls listener.updateCategoryList.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CategoryInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.ContactGroup;
import cn.miritix.app.pimsky.contacts.pi.dao.GroupCategoryInfo;
import cn.miritix.app.pimsky.contacts.view.controller.CategoryController;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.List;

public class AddGroupDlg extends Dialog {
	public File mCurrentPhotoFile;
	private List<CategoryInfo> mData;
	private AppData appData;
	private EditText mEditGroupName;
	private ImageView mGroupIcon;
	private Button mBtnSelectCategory;
	private Activity mActivity;
	private long []mCategoryIds;
	private String []mCategoryNames;
	private onAddGroupListener listener;
	/**
	 * Camera photos are written under DCIM/Camera on external storage.
	 */
	private final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * These request codes are passed to the Activity's camera and gallery launches, so its result
	 * handler can tell the two sources apart.
	 */
	private final int PICK_CAMERA_DATA ;
	private final int PICK_PHOTO_DATA ;
	public Bitmap mIconBmp;
	private GroupCategoryInfo mGroupCategoryInfo;
	/**
	 * The constructor runs setDefaultValue before any GroupCategoryInfo is set, so a new dialog
	 * always starts in add mode.
	 */
	public AddGroupDlg(Activity activity, int requestPickCamera, int requestPickPhoto, List<CategoryInfo> data) {
		super(activity);
		mActivity = activity;
		PICK_CAMERA_DATA = requestPickCamera;
		PICK_PHOTO_DATA = requestPickPhoto;
		appData = AppData.getInstance();
		mData = data;
		initView();
		setDefaultValue();
	}
	
	public void setGroupCategoryInfo(GroupCategoryInfo item) {
		this.mGroupCategoryInfo = item;
	}
	
	public GroupCategoryInfo getGroupCategoryInfo() {
		return this.mGroupCategoryInfo;
	}
	
	/**
	 * Add mode preselects the first entry of mData, so it expects a non-empty list. Edit mode
	 * fills the fields from the stored group, its cached icon and its category.
	 */
	public void setDefaultValue() {
		if (mGroupCategoryInfo == null) {
			setTitle("添加组");
			setCategoryData();
			mEditGroupName.setText("");
			mGroupIcon.setImageResource(R.drawable.ic_group_1);
			mBtnSelectCategory.setText(mCategoryNames[0]);
			mBtnSelectCategory.setTag(mCategoryIds[0]);
			mIconBmp = null;
		}
		else {
			setTitle("修改组");
			long groupId = mGroupCategoryInfo.groupid;
			long categoryId = mGroupCategoryInfo.categoryId;
			// The category comes from the in-memory mData list, not from the database.
			CategoryInfo categoryInfo = getCategoryById(categoryId);
			ContactGroup group = PimskyController.getGroupById(mActivity, groupId);
			// A group that no longer exists gets a placeholder with id -1 and the name "未分组", so
			// the name field still gets text.
			if (group == null) {
				group = new ContactGroup(-1, "未分组");
			}
			// mIconBmp may now be the cached bitmap itself, and updateIcon checks for this before
			// recycling.
			mIconBmp = appData.mGroupIcons.get(groupId);
			if (mIconBmp != null) {
				mGroupIcon.setImageBitmap(mIconBmp);
			}
			else {
				mGroupIcon.setImageResource(R.drawable.ic_group_1);
			}
			mBtnSelectCategory.setText(categoryInfo.name);
			mBtnSelectCategory.setTag(categoryInfo.id);
			mEditGroupName.setText(group.mName);
		}
	}
	
	public interface onAddGroupListener {
		public void updateCategoryList();
	}
	
	public void setGroupAddListener(onAddGroupListener l) {
		listener = l;
	}
	
	/**
	 * A linear search over mData that returns null when mData is null or no id matches. Id -1 is
	 * the unnamed category that addGroup creates.
	 */
	private CategoryInfo getCategoryById(long id) {
		if (mData != null) {
			int len = mData.size();
			for(int i=0; i<len; i++) {
				CategoryInfo item = mData.get(i);
				if (item.id == id) {
					return item;
				}
			}
			return null;
		}
		else {
			return null;
		}
	}
	
	/**
	 * The two arrays are rebuilt in step with mData, so index i in each refers to the same
	 * category. An empty mData gives zero-length arrays.
	 */
	public void setCategoryData() {
		mCategoryIds = null;
		mCategoryNames = null;
		if (mData != null) {
			int len = mData.size();
			mCategoryIds = new long[len];
			mCategoryNames = new String[len];
			for(int i=0; i<len; i++) {
				CategoryInfo item = mData.get(i);
				mCategoryNames[i] = item.name;
				mCategoryIds[i] = item.id;
			}
		}
		
	}
	
	public void showSelectCategoryDlg() {
		setCategoryData();
		if (mCategoryNames != null) {
			// The selector's which index points into both arrays, for example which = 2 sets the
			// text to mCategoryNames[2] and the tag to mCategoryIds[2].
			Tools.createDialogSelecter(mActivity, "请选择", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mBtnSelectCategory.setText(mCategoryNames[which]);
					mBtnSelectCategory.setTag(mCategoryIds[which]);
				}
			}, mCategoryNames).show();
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_sure:
				if (mGroupCategoryInfo != null) {
					alertGroup();
				}
				else {
					addGroup();
				}
				break;
			case R.id.btn_cancel:
				cancel();
				break;
			case R.id.select_type:
				showSelectCategoryDlg();
				break;
			case R.id.group_icon:
				toSelectPhoto();
				break;
			}
				
		}
	};
	
	private void initView() {
		View root = LayoutInflater.from(mActivity).inflate(R.layout.category_add_group_dlg, null);
		root.findViewById(R.id.btn_sure).setOnClickListener(clickListener);
		root.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
		mBtnSelectCategory = (Button) root.findViewById(R.id.select_type);
		mEditGroupName = (EditText) root.findViewById(R.id.text_group);
		mGroupIcon = (ImageView) root.findViewById(R.id.group_icon);
		mBtnSelectCategory.setOnClickListener(clickListener);
		mGroupIcon.setOnClickListener(clickListener);
		setContentView(root);
	}

	/**
	 * mkdirs creates the folder if it is missing. Each click gets a new file name, so the camera
	 * writes to a fresh file.
	 */
	private void toSelectPhoto() {
		PHOTO_DIR.mkdirs();
		mCurrentPhotoFile = new File(PHOTO_DIR, Tools.getPhotoFileName());
		doPickPhotoAction();
	}
	
	/**
	 * The old bitmap is recycled unless it is the one cached for the group being edited, because
	 * other views may still use the cached one. For example, when editing group 5 with cached icon
	 * B and picking C, B is kept and C replaces it. In add mode the old bitmap is always recycled.
	 * Passing null restores the default icon.
	 */
	public void updateIcon(Bitmap icon) {
		if (mIconBmp != null) {
			boolean isCached = mGroupCategoryInfo != null
					&& appData.mGroupIcons.get(mGroupCategoryInfo.groupid) == mIconBmp;
			if (!isCached) {
				mIconBmp.recycle();
			}
			mIconBmp = null;
		}
		
		mIconBmp = icon;
		if (mIconBmp == null) {
			mGroupIcon.setImageResource(R.drawable.ic_group_1);
		}
		else {
			mGroupIcon.setImageBitmap(mIconBmp);
		}
		
	}
	
	/**
	 * 开始选择组图标事件
	 */
	public void doPickPhotoAction() {
		Context dialogContext = new ContextThemeWrapper(mActivity, android.R.style.Theme_Light);
		String cancel = mActivity.getString(R.string.app_cancel);
		String[] choices;
		choices = new String[3];
		choices[0] = mActivity.getString(R.string.app_take_a_picture);
		choices[1] = mActivity.getString(R.string.app_from_pictures);
		choices[2] = mActivity.getString(R.string.app_delete_photo);

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		final AlertDialog.Builder builder = new AlertDialog.Builder(
				dialogContext);
		builder.setTitle(R.string.app_select_picture);
		// A checkedItem of -1 means nothing is preselected. The list closes before the chosen
		// action runs.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					switch (which) {
					case 0: {
						String status = Environment.getExternalStorageState();
						if (status.equals(Environment.MEDIA_MOUNTED)) {
							// 不理解为什么mCurrentPhotoFile会为空
							if (mCurrentPhotoFile != null && PHOTO_DIR != null) {
								Tools.doTakePhoto(mActivity, mCurrentPhotoFile, PHOTO_DIR, PICK_CAMERA_DATA);
							}
						} else {
							Tools.showToastMsg(mActivity, "请插入sdcard!");
						}
						break;
					}

					case 1:
						Tools.doPickPhotoFromGallery(mActivity, PICK_PHOTO_DATA);
						break;
					case 2:
						updateIcon(null);
						break;
					}
				}
			});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener()
		{
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		builder.create().show();
	}
	
	/**
	 * The group name and the cached icon are saved first, and a null icon is stored as null. The
	 * group then moves from its old category to the chosen one.
	 */
	private void alertGroup() {
		String groupName = mEditGroupName.getText().toString();
		if (Tools.strIsEmpty(groupName)) {
			Tools.showToastMsg(mActivity, "组名不能为空!");
		}
		else {
			ContactGroup group = PimskyController.getGroupById(mActivity, mGroupCategoryInfo.groupid);
			if (group != null) {
				group.mName = groupName;
				PimskyController.updateGroupName(mActivity, group);
				appData.mGroupIcons.put(mGroupCategoryInfo.groupid, mIconBmp);
				
				long categoryid = Long.valueOf(mBtnSelectCategory.getTag().toString());
				CategoryInfo srcCategory = getCategoryById(mGroupCategoryInfo.categoryId);
				CategoryInfo desCategory = getCategoryById(categoryid);

				// When indexOf returns -1, the rename and icon are kept but nothing is moved, no
				// toast appears and the dialog stays open.
				int index = srcCategory.groups.indexOf(mGroupCategoryInfo);
				if (index != -1) {
					srcCategory.groups.remove(index);
					desCategory.groups.add(mGroupCategoryInfo);
					AppTool.getInstance().setCategoryInfo(mActivity, desCategory);
					

					// A source id of -1 means the group had no stored category row, so a new row
					// is inserted and its id kept. Otherwise the existing row is updated.
					if (mGroupCategoryInfo.categoryId == -1) {
						mGroupCategoryInfo.categoryId = categoryid;
						
						long id = CategoryController.insertGroupCategoy(mActivity, mGroupCategoryInfo);
						mGroupCategoryInfo.id = id;
					}
					else {
						mGroupCategoryInfo.categoryId = categoryid;
						CategoryController.updateGroupCategory(mActivity, mGroupCategoryInfo);
					}
					
					// The in-memory unnamed category is dropped from mData once its last group
					// moves out.
					if (srcCategory.id == -1) {
						int len = srcCategory.groups.size();
						if (len == 0) {
							index = mData.indexOf(srcCategory);
							if (index != -1) {
								mData.remove(index);
							}
						}
					}
					
					if (listener != null) {
						listener.updateCategoryList();
					}
					Tools.showToastMsg(mActivity, "修改成功!");
					cancel();
				}
			}
		}
	}
	
	/**
	 * The group is inserted first, and its id is the last segment of the returned Uri, for example
	 * .../42 gives 42. If the chosen category exists, the icon is cached and a group-category row
	 * is inserted and appended. Otherwise the group joins the unnamed category (id -1) in memory
	 * only, with no row inserted and no icon cached.
	 */
	private void addGroup() {
		try{
			String groupName = mEditGroupName.getText().toString();
			if (Tools.strIsEmpty(groupName)) {
				Tools.showToastMsg(mActivity, "组名不能为空!");
			}
			else {
				ContactGroup newgroup = new ContactGroup();
				newgroup.mName = groupName;
				Uri groupuri = PimskyController.addGroup(mActivity, newgroup);
				long groupid = ContentUris.parseId(groupuri);
				newgroup.mId = groupid;
				
				// The tag holds a Long, and it is turned back into a long through its string form.
				long categoryId = Long.valueOf(mBtnSelectCategory.getTag().toString());
				boolean isAddCategory = false;
				if (categoryId != -1) {
					CategoryInfo categoryInfo = getCategoryById(categoryId);
					if (categoryInfo != null) {
						if (mIconBmp != null) {
							appData.mGroupIcons.put(newgroup.mId,
									mIconBmp);
						}
						
						GroupCategoryInfo group_category = new GroupCategoryInfo();
						group_category.categoryId = categoryInfo.id;
						group_category.groupid = newgroup.mId;
						group_category.id = CategoryController.insertGroupCategoy(mActivity, group_category);
						categoryInfo.groups.add(group_category);
						isAddCategory = true;
					}
				}
				
				if (!isAddCategory) {
					// 添加到未命名类
					// 1先查找默认分类对象 已存在未命名类语句无效
					boolean hasUnGrouping = true;
					CategoryInfo unGrouping = getCategoryById(-1);
					if (unGrouping == null) {
						// 2不存在则新建并添加到List
						unGrouping = new CategoryInfo(mActivity);
						unGrouping.id = -1;
						// Integer.MAX_VALUE as sort_index makes the new unnamed category sort
						// after every other category.
						unGrouping.sort_index = Integer.MAX_VALUE;
						unGrouping.name = "未命名";
						hasUnGrouping = false;
					}
					GroupCategoryInfo group_category = new GroupCategoryInfo();
					group_category.categoryId = unGrouping.id;
					group_category.groupid = newgroup.mId;
					unGrouping.groups.add(group_category);
					if (!hasUnGrouping && unGrouping.groups.size() > 0) {
						int size = mData.size();
						// The new unnamed category is appended at the end of mData.
						mData.add(size, unGrouping);
					}
				}
				
				if (listener != null) {
					listener.updateCategoryList();
				}
				
				Tools.showToastMsg(mActivity, "添加成功!");
				cancel();
			}
		}catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.updateCategoryList();
			}
			Tools.showToastMsg(mActivity, "添加失败!");
		}
	}
}
