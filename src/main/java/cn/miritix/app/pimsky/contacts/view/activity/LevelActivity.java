/*
 * Lets the user set nine contact-level thresholds on sliders and apply them to a chosen set of
 * contacts. onCreate builds the slider table first. It then fills each bar with defaults derived
 * from the highest contact count, overrides them with the values held in AppConfig, and finally
 * reads from the launching intent which contacts to act on. Pressing the confirm button reads the
 * nine bar positions and hands them, with the contacts, to a BatchLevelNotif run that reports back
 * through mHandler. It then stores the positions in AppConfig before closing.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;
import cn.miritix.app.pimsky.contacts.view.controller.customview.LevelSeekbar;
import cn.miritix.app.pimsky.contacts.view.controller.notification.BatchLevelNotif;
import cn.miritix.component.ExitApplication;
import cn.miritix.utility.Tools;

import java.util.ArrayList;

public class LevelActivity extends Activity{

	private LayoutInflater mInflater;
	NotificationManager mNotifiMgr;
	BatchLevelNotif mNotification;

	private ArrayList<Contacter> contacts = null;
	/**
	 * Default threshold for each bar, passed as one array to all nine bars through setLimitArray;
	 * it is written only from the computed defaults in initValue, never from saved values.
	 */
	private int limitArray[] = new int[9];
	private LevelSeekbar mLevelSeekbar[] = new LevelSeekbar[9];

	/**
	 * Receives what == 0 from the BatchLevelNotif started on confirm, shows a success toast and
	 * asks the main screen's manager to re-sort, skipping the re-sort when MainActivity.mMgr is
	 * null.
	 */
	public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
            	Tools.showToastMsg(LevelActivity.this, LevelActivity.this.getString(R.string.favorite_success));
                //刷新列表
                if(MainActivity.mMgr != null){
	                MainActivity.mMgr.reSortElements();
                }
                break;

            }
        }
	};

	//单击事件监听
	private View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v){
			final int id = v.getId();
			switch(id){
				case R.id.btn_sure:
					// With no contacts (an unrecognised intent action, a missing id array or an
					// empty lookup) nothing is applied or saved; the screen just closes.
					if(contacts == null || contacts.size() == 0){
						finish();
					}else{
						// Index i of levelBorder is the position of bar i, the bar labelled i + 1.
						int levelBorder[] = new int[9];
						for(int i = 0; i < 9; i++){
							levelBorder[i] = mLevelSeekbar[i].getProgress();
						}
						mNotification = new BatchLevelNotif(mHandler, LevelActivity.this, contacts, levelBorder);
						mNotification.start();
						// saveLevelArray only updates AppConfig's in-memory array; the
						// saveLevelArrays call that follows is what persists it, so the two must
						// stay in this order.
						saveLevelArray();
						AppConfig.getInstance().saveLevelArrays(LevelActivity.this);

						finish();
					}
					break;

				case R.id.btn_cancel:
					finish();
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.auto_level));

		//初始化变量
	    mInflater = LayoutInflater.from(this);
		mNotifiMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

		//初始化界面
		initCurView();

		//初始化值
		initValue();

		//处理传入的值
		Intent intent = getIntent();
		// Contacts are resolved last, after the views; initCurView must run before initValue
		// because getSeekbarGroup is what creates the nine LevelSeekbar objects that initValue
		// configures.
		handleIntent(intent);

		ExitApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication.getInstance().removeActivity(this);
	}

	private void handleIntent(Intent intent){
		if(intent != null){
			String action = intent.getAction();
			if("set_part_contact_level".equals(action)){
				long contact_ids[] = intent.getLongArrayExtra("sel_contact_id");
				if(contact_ids != null){
					contacts = AppData.getInstance().getContactsByContact_id(contact_ids);
				}
			}else if("set_all_contact_level".equals(action)){
				// Uses AppData's own contact list rather than a lookup, so every loaded contact is
				// covered.
				contacts = AppData.getInstance().mContacts;
			}
		}
	}

	private void initValue(){
		AppConfig.getInstance().loadLevelArrays(this);
		int maxValue = PimskyController.getMaxContactsTimes(this);
		// Any maximum below 50, zero included, is raised to 50 so the bars keep a usable range.
		if(maxValue == 0 || maxValue < 50){
			maxValue = 50;
		}
		int step = maxValue / 9;
		int length = mLevelSeekbar.length;

		for(int i = length - 1; i >= 0; i--){
			// Defaults fall as the index rises: bar i gets (8 - i) * (step + 1). With maxValue 50,
			// step is 5, so bar 0 (label 1) starts at 48, bar 1 at 42 and bar 8 at 0, and each
			// bar's maximum is set to 75.
			int value = (length - 1 - i) * step + (length - 1 - i);
			mLevelSeekbar[i].setMaxValue((int)(maxValue * 1.5));
			mLevelSeekbar[i].setProgress(value);
			mLevelSeekbar[i].setIndex(i);
			mLevelSeekbar[i].setLimitArray(limitArray);
			limitArray[i] = value;
		}

		// A saved value replaces the default whenever it differs, so stored values can lower or
		// raise a bar.
		for(int i = 0; i < length; i++){
			// Indexes AppConfig.mLevelArrays, filled by loadLevelArrays above, up to position 8,
			// so that array must hold at least nine entries.
			int value = AppConfig.getInstance().mLevelArrays[i];
			int provalue = mLevelSeekbar[i].getProgress();
			if(value != provalue){
				mLevelSeekbar[i].setProgress(value);
			}
		}
	}

	/**
	 * Copies the current positions of all nine bars into AppConfig's array without persisting
	 * them.
	 */
	public void saveLevelArray(){
		AppConfig config = AppConfig.getInstance();
		for(int j = 0; j < 9; j++){
			config.mLevelArrays[j] = mLevelSeekbar[j].getProgress();
		}
	}

	private TableRow getHeader(){
		TableRow header = new TableRow(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		lp.column = 0;
		lp.gravity = Gravity.CENTER;
		lp.setMargins(5, 0, 0, 0);

		TextView mTextTag = new TextView(this);
		mTextTag.setTextSize(18);
		mTextTag.setTextColor(Color.BLACK);
		mTextTag.setText(getString(R.string.contact_level));
		header.addView(mTextTag, lp);

		TableRow.LayoutParams lp_values = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		lp_values.span = 2;
		lp_values.gravity = Gravity.RIGHT;
		lp_values.setMargins(0, 0, 5, 0);
		TextView mTextValue = new TextView(this);
		mTextValue.setTextSize(18);
		mTextValue.setPadding(mTextValue.getPaddingLeft(), mTextValue.getPaddingTop(), 8, mTextValue.getPaddingBottom());
		mTextValue.setTextColor(Color.BLACK);
		mTextValue.setText(getString(R.string.contact_times_down));
		header.addView(mTextValue, lp_values);

		return header;
	}

	private ScrollView getSeekbarGroup(){

		ScrollView scrollView = new ScrollView(this);

		//整个seekbar组件
		TableLayout seekbargroup = new TableLayout(this);
		seekbargroup.setScrollbarFadingEnabled(true);
		seekbargroup.setScrollContainer(true);
		seekbargroup.setBackgroundColor(Color.WHITE);

		// Columns 0 and 2 may shrink while column 1 stretches to take the remaining width.
		seekbargroup.setColumnShrinkable(0, true);
		seekbargroup.setColumnShrinkable(2, true);
		seekbargroup.setColumnStretchable(1, true);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 5, 0, 5);
		
		seekbargroup.addView(getHeader(), params);

		int length = mLevelSeekbar.length;
		for(int i = 0; i < length; i++){
			// Creates the bars here, labelled 1 to 9, and stores them in mLevelSeekbar; until this
			// runs every entry is null.
			mLevelSeekbar[i] = new LevelSeekbar(this, String.valueOf(i + 1), 0);
			seekbargroup.addView(mLevelSeekbar[i], params);
		}

		scrollView.addView(seekbargroup);

		return scrollView;
	}

	private void initCurView(){
		RelativeLayout root = new RelativeLayout(this);
		root.setBackgroundColor(Color.WHITE);
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		
		RelativeLayout.LayoutParams groupLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The 70-pixel bottom margin matches the height given to the button bar below, so the
		// scrolling table stops above the buttons instead of under them.
		groupLp.setMargins(0, 10, 0, 70);
		root.addView(getSeekbarGroup(), groupLp);

		//创建按钮布局
		LinearLayout btnLayout = (LinearLayout)mInflater.inflate(R.layout.btn_layout, null);
		btnLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 70);
		btnLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		Button sureBtn = (Button)btnLayout.findViewById(R.id.btn_sure);
		// Both buttons share mBtnClickListener, which tells them apart by view id.
		sureBtn.setOnClickListener(mBtnClickListener);

		Button cancelBtn = (Button)btnLayout.findViewById(R.id.btn_cancel);
		cancelBtn.setOnClickListener(mBtnClickListener);

		root.addView(btnLayout, btnLp);

		setContentView(root, rootLp);

	}
}
