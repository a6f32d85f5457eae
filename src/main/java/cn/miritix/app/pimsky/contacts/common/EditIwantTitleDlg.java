/*
 * Edits a task's title, category and icon, either prefilled from a TaskInfo or reset to defaults
 * when it is null. The category button's tag holds the chosen index. selTypeListener updates it
 * from a picker dialog that is built on first use, and the index picks the default icon whenever
 * no custom bitmap is set. Tapping the icon names a target photo file and opens a chooser. The
 * chooser starts a camera or gallery request with the request codes given to the constructor, or
 * clears the icon. updateIcon swaps the shown bitmap and recycles the old one.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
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
import cn.miritix.app.pimsky.contacts.biz.bo.TaskInfo;
import cn.miritix.utility.Tools;

import java.io.File;

public class EditIwantTitleDlg extends Dialog {
	private Activity mContext;
	private Button mSelTypeBtn;
	private Dialog mSelTypeDlg;
	private EditText mTaskTitle;
	private ImageView mIconImage;

	public TaskInfo mTaskInfo;
	public String[] mCategoryNames;
	private final int PICK_CAMERA_DATA;
	private final int PICK_PHOTO_DATA;

	/**
	 * Custom icon currently shown, or null while the category's default resource is displayed. It
	 * may be the bitmap that AppData caches for this task.
	 */
	public Bitmap mIconBmp;
	public File mCurrentPhotoFile;
	/**
	 * Camera photo folder on external storage; mkdirs creates it only when the icon is tapped.
	 */
	private final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");;

	public EditIwantTitleDlg(Activity context, int requestPickCamera,
			int requestPickPhoto, TaskInfo taskInfo) {
		super(context);
		mContext = context;
		mTaskInfo = taskInfo;
		PICK_CAMERA_DATA = requestPickCamera;
		PICK_PHOTO_DATA = requestPickPhoto;

		initView();
	}

	private void initView() {
		mCategoryNames = mContext.getResources().getStringArray(
				R.array.task_categorys);

		View titleLayout = LayoutInflater.from(mContext).inflate(
				R.layout.add_iwant_title_layout, null);

		mTaskTitle = (EditText) titleLayout.findViewById(R.id.text_title);
		mSelTypeBtn = (Button) titleLayout.findViewById(R.id.select_type);
		mIconImage = (ImageView) titleLayout.findViewById(R.id.item_icon);

		setTitle("设置标题");
		setContentView(titleLayout);

		mSelTypeBtn.setOnClickListener(selectTypeListener);
		mIconImage.setOnClickListener(selectPhotoListener);

		changeTaskInfo(mTaskInfo);
	}

	/**
	 * Reads the field mTaskInfo rather than its argument, so setDefault assigns the field first. A
	 * cached bitmap from AppData.mTaskIcons is shown as it is and kept in mIconBmp, so that
	 * updateIcon can tell not to recycle it. With no task, category 0 is selected and its default
	 * icon shown.
	 */
	public void changeTaskInfo(TaskInfo taskInfo) {
		if (mTaskInfo != null) {
			mTaskTitle.setText(mTaskInfo.title);
			mSelTypeBtn.setText(mTaskInfo.typeName);
			mSelTypeBtn.setTag(mTaskInfo.typeid);
			
			AppData appData = AppData.getInstance();
			Bitmap icon = appData.mTaskIcons.get(mTaskInfo.id);
			if (icon != null) {
				mIconImage.setImageBitmap(icon);
				mIconBmp = icon;
			} else {
				int resid = AppTool.getInstance().getTaskDefaultIconid(mTaskInfo.typeid);
				mIconImage.setImageResource(resid);
				mIconBmp = null;
			}
		} else {
			mTaskTitle.setText("");
			mSelTypeBtn.setText(mCategoryNames[0]);
			mSelTypeBtn.setTag(0);
			mIconBmp = null;

			// Parses back the tag that was just set, so the typeid here is 0.
			int typeid = Integer.valueOf(mSelTypeBtn.getTag().toString());
			int resid = AppTool.getInstance().getTaskDefaultIconid(typeid);
			mIconImage.setImageResource(resid);
		}
	}

	public void setDefault(TaskInfo taskInfo) {
		mTaskInfo = taskInfo;
		changeTaskInfo(taskInfo);
	}

	public String getTaskTitle() {
		return mTaskTitle.getText().toString();
	}

	/**
	 * The tag was stored as an Integer, either a task's typeid or a picker index; toString and
	 * valueOf turn it back into an int.
	 */
	public int getSelTypeIndex() {
		return Integer.valueOf(mSelTypeBtn.getTag().toString());
	}

	/**
	 * Works only after initView has called setContentView, since btn_sure is looked up in the
	 * inflated layout.
	 */
	public void setSureListener(View.OnClickListener listener) {
		Button btnSave = (Button) findViewById(R.id.btn_sure);
		btnSave.setOnClickListener(listener);
	}

	private View.OnClickListener selectPhotoListener = new View.OnClickListener() {
		public void onClick(View v) {
			PHOTO_DIR.mkdirs(); // create a directory to save photo
			// The file name is fixed before the chooser opens, so a camera request is given this
			// file.
			mCurrentPhotoFile = new File(PHOTO_DIR, Tools.getPhotoFileName());
			doPickPhotoAction();
		}
	};

	private View.OnClickListener selectTypeListener = new View.OnClickListener() {
		public void onClick(View v) {
			showSelectTypeDlg();
		}
	};

	/**
	 * Maps each picker button to its category index. For example, type_yundong gives 2, so the
	 * button shows mCategoryNames[2] and its tag becomes 2. An id outside the four cases keeps
	 * index 0.
	 */
	private View.OnClickListener selTypeListener = new View.OnClickListener() {
		public void onClick(View v) {
			int resid = v.getId();

			int selIndex = 0;
			switch (resid) {
			case R.id.type_family:
				selIndex = 0;
				break;
			case R.id.type_yule:
				selIndex = 1;
				break;
			case R.id.type_yundong:
				selIndex = 2;
				break;
			case R.id.type_bussiness:
				selIndex = 3;
				break;
			}

			String name = mCategoryNames[selIndex];

			mSelTypeBtn.setTag(selIndex);
			mSelTypeBtn.setText(name);
			
			// A custom bitmap is kept across category changes; only the default icon follows the
			// category.
			if (mIconBmp == null) {
				resid = AppTool.getInstance().getTaskDefaultIconid(selIndex);
				mIconImage.setImageResource(resid);
			}

			mSelTypeDlg.cancel();
		}
	};

	private void showSelectTypeDlg() {
		// The picker is built once and reused on later taps, listeners included.
		if (mSelTypeDlg == null) {
			mSelTypeDlg = new Dialog(mContext);

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.iwant_sel_type, null);
			mSelTypeDlg.setTitle("请选择");
			mSelTypeDlg.setContentView(view);

			View btn = view.findViewById(R.id.type_family);
			btn.setOnClickListener(selTypeListener);

			btn = view.findViewById(R.id.type_yule);
			btn.setOnClickListener(selTypeListener);

			btn = view.findViewById(R.id.type_yundong);
			btn.setOnClickListener(selTypeListener);

			btn = view.findViewById(R.id.type_bussiness);
			btn.setOnClickListener(selTypeListener);
		}

		mSelTypeDlg.show();
	}

	public void doPickPhotoAction() {
		// Gives the chooser a light theme whatever the activity's theme is.
		final Context dialogContext = new ContextThemeWrapper(mContext,
				android.R.style.Theme_Light);
		String cancel = mContext.getString(R.string.app_cancel);

		String[] choices = new String[3];
		choices[0] = mContext.getString(R.string.app_take_a_picture); // take
																		// photo
		choices[1] = mContext.getString(R.string.app_from_pictures); // pick
																		// photo
		choices[2] = mContext.getString(R.string.app_delete_photo); // delete
																	// photo

		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.app_select_picture);
		// -1 leaves no item preselected, and the first tap dismisses the chooser, so the list acts
		// as a plain menu.
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						switch (which) {
						case 0: {
							String status = Environment
									.getExternalStorageState();
							// The camera path needs mounted external storage for the photo file;
							// otherwise a toast asks for an sd card.
							if (status.equals(Environment.MEDIA_MOUNTED)) {
								// mCurrentPhotoFile is null only if doPickPhotoAction runs without
								// the icon tap that sets it; then this choice does nothing.
								if (mCurrentPhotoFile == null
										|| PHOTO_DIR == null)
									break;
								Tools.doTakePhoto(mContext, mCurrentPhotoFile,
										PHOTO_DIR, PICK_CAMERA_DATA);
							} else {
								Tools.showToastMsg(mContext, "请插入sdcard!");
							}
							break;
						}

						case 1:
							Tools.doPickPhotoFromGallery(mContext,
									PICK_PHOTO_DATA);
							break;
						case 2:
							// Deleting goes through updateIcon(null), which recycles a bitmap that
							// AppData does not cache and restores the category default.
							updateIcon(null);
							break;

						default:
							break;
						}
					}
				});

		builder.setNegativeButton(cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Recycles the previous bitmap before replacing it, unless it is the one AppData.mTaskIcons
	 * holds for this task, so nothing may use a recycled one afterwards.
	 * A null icon falls back to the current category's default icon.
	 */
	public void updateIcon(Bitmap icon) {
		if (mIconBmp != null) {
			if (mTaskInfo == null
					|| AppData.getInstance().mTaskIcons.get(mTaskInfo.id) != mIconBmp) {
				mIconBmp.recycle();
			}
			mIconBmp = null;
		}

		mIconBmp = icon;
		
		if (mIconBmp == null) {
			// The default icon follows the current category tag; for example, tag 3 shows the
			// default icon for index 3.
			int typeid = Integer.valueOf(mSelTypeBtn.getTag().toString());
			int resid = AppTool.getInstance().getTaskDefaultIconid(typeid);
			mIconImage.setImageResource(resid);
		} else {
			mIconImage.setImageBitmap(mIconBmp);
		}
	}
}
