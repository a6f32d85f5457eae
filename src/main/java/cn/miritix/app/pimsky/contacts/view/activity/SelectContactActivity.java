/*
 * A multi-choice contact picker that loads contacts on a pool thread and returns the checked
 * contact ids to its caller. startGetContactsData either fills the contact list, handing mHandler
 * to PimskyController.fillContactsList, and then posts message 3, or posts message 4 when contacts
 * are already in memory. mHandler runs on the main thread and drives ContactsView: 0 resets the
 * batch buffer, 1 appends a batch, 3 finishes a fresh load, 4 re-sorts existing data, and both 3
 * and 4 re-check the ids passed in "sel_ids". A pinch on the root layout changes the shared font
 * size, which is saved in onDestroy.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.biz.bo.FirstLoadThread;
import cn.miritix.app.pimsky.contacts.biz.bo.TreeElement;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.component.MyRelativeLayout;
import cn.miritix.component.MyTouchListener;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;

public class SelectContactActivity extends BaseActivity {

	/**
	 * Result code sent with the "sel_contact_id" extra; NO_SELECT_CONTACT is sent with no data on
	 * cancel.
	 */
	public static final int SELECT_CONTACT = 100;
	public static final int NO_SELECT_CONTACT = 11;

	private AppConfig config;

	private ContactsView mContactsView;
	private FrameLayout mContactContainer;

	private long[] mSelectIds; // 开始已选择的联系人id

	/**
	 * Holds the contacts shown so far during a batched load, while mTmpOffset is the index in
	 * appData.mContacts of the next one to copy.
	 */
	public ArrayList<Contacter> mTmpContacts;
	private int mTmpOffset;

	private View.OnClickListener mBtnListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_sure:
				// 将选择好的联系人返回
				Intent data = new Intent();
				// If nothing comes back, the result is still SELECT_CONTACT, but the intent
				// carries no "sel_contact_id" extra.
				ArrayList<TreeElement> result = mContactsView.getSelectItem();
				if (result != null) {
					long[] selid = PimskyController.toLongArrays(result);
					data.putExtra("sel_contact_id", selid);
				}
				setResult(SELECT_CONTACT, data);

				finish();
				break;
			case R.id.btn_cancel:
				setResult(NO_SELECT_CONTACT);

				finish();
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 is the total contact count. This must arrive before any message 1, because
			// fillBuffer writes into the list created here.
			case 0:
				setContactCount(msg.arg1);
				mTmpContacts = new ArrayList<Contacter>();
				mTmpOffset = 0;
				break;
			case 1:
				// 子线程分批读取联系人，主线程将已读取的部分加入缓存并刷新列表
				fillBuffer(msg.arg1);
				mContactsView.setContacts(mTmpContacts);
				break;
			// Final step of a fresh load. The pinyin is filled in first, so the full list the view
			// receives already has it.
			case 3:
				appData.fillContactPinYin();
				if (mTmpContacts != null) {
					// 缓存数目与总数不同时，重新设置全部联系人并更新联系人数目
					if (mTmpContacts.size() != appData.mContacts.size()) {
						mContactsView.setContacts(appData.mContacts);
						mContactsView.setContactsCount();
					} else {
						// 缓存已包含全部联系人，只需更新联系人数目
						if (mTmpContacts.size() == appData.mContacts.size()) {
							mContactsView.setContactsCount();
						}
					}
					// The buffer is emptied once the load is complete so that a later load starts
					// again from index 0.
					if (mTmpContacts.size() > 0) {
						mTmpContacts.clear();
						mTmpOffset = 0;
					}
				} else {
					mContactsView.setContacts(appData.mContacts);
					mContactsView.setContactsCount();
				}
				if (config.mIsFirstLoad) {
					FirstLoadThread notification = new FirstLoadThread(
							SelectContactActivity.this, mHandler);
					notification.start();
				}

				// 为开始选择好的联系人添加check
				selElementsSelect();
				// Clears the flag set on the worker thread in startGetContactsData.
				appData.isLoading = false;
				break;
			// Contacts were already loaded, so only the order and the preselected checks need
			// updating.
			case 4:
				reSortElements();
				selElementsSelect();
				break;
			}
		}
	};

	/**
	 * mode is 1 while a two-finger pinch is active and -1 otherwise; oldDist is the finger spacing
	 * at the moment the second finger went down.
	 */
	int mode = -1;
	float oldDist = 1f;
	private MyTouchListener zoomListener = new MyTouchListener() {

		@Override
		public void onTouchListener(MotionEvent event) {
			try {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = Tools.spacing(event);
					// A spacing of 10 or less does not start a pinch.
					if (oldDist > 10f) {
						mode = 1;
					}
					break;
				case MotionEvent.ACTION_POINTER_UP:
					mode = -1;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float newDist = Tools.spacing(event);
						// The font changes by one step per move event whatever the distance. For
						// example, with oldDist 100, a newDist of 125 gives 2 and adds one, and a
						// newDist of 105 gives 0 and changes nothing. The result is then clamped
						// to 5..50.
						int scaleOffset = (int) ((newDist - oldDist) / 10f);
						if (scaleOffset < 0) {
							config.contentFontSize--;
						} else if (scaleOffset > 0) {
							config.contentFontSize++;
						}
						if (config.contentFontSize <= 5) {
							config.contentFontSize = 5;
						}
						if (config.contentFontSize >= 50) {
							config.contentFontSize = 50;
						}
						refreshAdapter();
					}
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_contacts_layout);

		// load app configs
		config = AppConfig.getInstance();
		config.getIsFirstLoad(SelectContactActivity.this);
		config.getAppConfig(SelectContactActivity.this);
		config.setAppConfig(SelectContactActivity.this);
		// The view must exist before the worker starts, since every handler case uses
		// mContactsView.
		try {
			initControl();
			handleIntent();
			startGetContactsData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取intent内容
	private void handleIntent() {
		Intent intent = getIntent();
		// This is null when the caller passed no "sel_ids".
		mSelectIds = intent.getLongArrayExtra("sel_ids");
	}

	private void selElementsSelect() {
		mContactsView.setElementsCheck(true, mSelectIds);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 保存字体大小
		config.saveFontSize(SelectContactActivity.this, config.contentFontSize);
	}

	@Override
	protected void initControl() {
		mContactsView = new ContactsView(this);
		mContactContainer = (FrameLayout) findViewById(R.id.container);
		mContactContainer.addView(mContactsView);
		mContactsView.setIsMultichoice(true);
		Button btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(mBtnListener);
		btn = (Button) findViewById(R.id.btn_cancel);
		btn.setOnClickListener(mBtnListener);
		
		// Pinch-to-zoom is wired only when the root layout is a MyRelativeLayout.
		View view = findViewById(R.id.root);
		if (view instanceof MyRelativeLayout) {
			((MyRelativeLayout) view).setListener(zoomListener);
		}
	}

	/**
	 * 获取联系人的数据，当联系人信息为空时，后台线程处理从contentresolver查询数据，并将数据发送到hander进行处理
	 */
	private void startGetContactsData() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (PimskyController.checkContactsNull()) {
					appData.isLoading = true;
					PimskyController.fillContactsList(SelectContactActivity.this,
							mHandler);
					// fillContactsList runs synchronously on this worker, so message 3 is queued
					// after all of its batch messages.
					sendMessage(3, null);
				} else {
					sendMessage(4, null);
				}
			}
		});
	}

	/**
	 * 通过handler发送消息，由主线程更新UI
	 * 
	 * @param what
	 *            what
	 * @param obj
	 *            obj
	 */
	public void sendMessage(int what, Object obj) {
		Message msg = new Message();
		msg.what = what;
		if (obj != null) {
			msg.obj = obj;
		}
		mHandler.sendMessage(msg);
	}

	@Override
	public void updateSelectPeopleCount() {
		mContactsView.updateSelectPeopleCount();
	}

	@Override
	public void notifyDataSet() {
		mContactsView.refreshAdapter();
	}

	@Override
	public void setSelectModePeopleCount() {
		mContactsView.setSelectModePeopleCount();
	}

	@Override
	public void reSortElements() {
		mContactsView.reSortElements(appData.mContacts);
	}

	// 重新刷新Listview的Item项
	public void refreshAdapter() {
		mContactsView.refreshAdapter();
	}

	public void setContactCount(int count) {
		mContactsView.updateCountactsCount(count);
	}

	@Override
	protected void onResume() {
		super.onResume();

		mContactsView.refreshAdapter();
	}

	// 将已读取的联系人加入缓存
	private void fillBuffer(int length) {
		// Copies indexes from mTmpOffset up to length, exclusive. The offset then moves by a fixed
		// 200, so with lengths 200 then 400 it copies 0..199 and then 200..399.
		for (int i = mTmpOffset; i < length; i++) {
			mTmpContacts.add(appData.mContacts.get(i));
		}

		mTmpOffset += 200;
	}
}
