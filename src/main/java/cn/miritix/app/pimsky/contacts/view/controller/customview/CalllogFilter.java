/*
 * Builds a filter panel of eleven tick rows in three groups (call log, SMS, contacts), plus a seek
 * bar that chooses how many recent days to show. Each row stores its state as a 0 or 1 tag, and
 * clicks flip that tag while keeping parent and child rows consistent. The caller passes an int
 * array that sets the initial state and wires the confirm and cancel buttons. It then reads the
 * state back with getString and the day count with getLatlyDaysCount.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;

/**
 * 通话记录、短信和联系人的筛选视图
 */
public class CalllogFilter {

	private RelativeLayout mCalllog;
	private RelativeLayout mCalllogIncoming;
	private RelativeLayout mCalllogOutgoing;
	private RelativeLayout mCalllogMissed;
	private RelativeLayout mSms;
	private RelativeLayout mSmsIncoming;
	private RelativeLayout mSmsOutgoing;
	private RelativeLayout mFailLayout;
	private RelativeLayout mContact;
	private RelativeLayout mContactFriend;
	private RelativeLayout mContactStranger;

	private TextView mLatelyTextView;
	public SeekBar mSeekBar;

	/**
	 * Number of recent days chosen; every seek bar change sets it to the progress plus one.
	 */
	private int mViewDays;

	private Context mContext;
	private View mView;

	/** Seek bar拖动事件. */
	private SeekBar.OnSeekBarChangeListener mSeekbarChange = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Progress is zero-based, so progress 0 means one day and progress 6 means seven days.
			mLatelyTextView.setText(mContext.getString(
					R.string.lately_count_day, progress + 1));
			mViewDays = progress + 1;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {

		}

	};

	/**
	 * resid must be a layout that holds every row, button and seek bar id looked up here, and
	 * filterArray needs at least eleven entries.
	 */
	public CalllogFilter(Context context, int resid, int[] filterArray) {
		this.mView = LayoutInflater.from(context).inflate(resid, null);
		this.mContext = context;
		initView(this.mView, filterArray);
	}

	/**
	 * 设置确定按钮侦听事件
	 * 
	 */
	public void setSureClickListener(View.OnClickListener listener) {
		Button btnSure = (Button) this.mView.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(listener);
	}

	/**
	 * 设置取消按钮点击事件
	 * 
	 * @param listener
	 */
	public void setCancelListener(View.OnClickListener listener) {
		Button btnCancel = (Button) this.mView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listener);
	}

	/** 
	 *获取联系人状态记录
	 * @return
	 */
	public String getString() {
		// Joins the eleven 0/1 tags into a digit string whose position i matches index i of
		// setDefaultValue's array. SMS outgoing comes before incoming and the failed row comes
		// last, so all rows on except failed gives 11111111110.
		String checkstr = "" + getValue(this.mCalllog)// filterarray[0]
				+ getValue(this.mCalllogIncoming) // filterarray[1]
				+ getValue(this.mCalllogOutgoing) // filterarray[2]
				+ getValue(this.mCalllogMissed) // filterarray[3]
				+ getValue(this.mSms) // filterarray[4]
				+ getValue(this.mSmsOutgoing) // filterarray[5]
				+ getValue(this.mSmsIncoming) // filterarray[6]
				+ getValue(this.mContact) // filterarray[7]
				+ getValue(this.mContactFriend) // filterarray[8]
				+ getValue(this.mContactStranger)// filterarray[9]
				+ getValue(this.mFailLayout);// filterarray[10]
		return checkstr;
	}

	private int getValue(RelativeLayout view) {
		// Every row gets a tag in setDefaultValue during construction, and the tag is always the
		// int 0 or 1, so parsing its text gives that number back.
		int value = Integer.valueOf(view.getTag().toString());
		return value;
	}

	/** 
	 *获取最近天数
	 * @return
	 */
	public int getLatlyDaysCount() {
		return this.mViewDays;
	}

	public View getView() {
		return this.mView;
	}

	private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Flips the clicked row's tag: 1 becomes 0, and any other value becomes 1.
			int tag = Integer.valueOf(v.getTag().toString());
			tag = tag == 1 ? 0 : 1;
            
			ImageView ckImage = (ImageView) v.findViewById(R.id.tag_ck);
			ckImage.setImageDrawable(mContext.getResources()
					.getDrawable(
							tag == 1 ? R.drawable.record_check
									: R.drawable.record_uncheck));
			
			v.setTag(tag);
			int tagId = v.getId();
			// A parent row pushes its new state to all of its children, so unchecking Call log
			// also unchecks incoming, outgoing and missed.
			if (tagId == mCalllog.getId()) {
				setCheck(mCalllogIncoming, tag);// 来电
				setCheck(mCalllogOutgoing, tag);// 拨打
				setCheck(mCalllogMissed, tag);// 未接
			} else if (tagId == mSms.getId()) {
				setCheck(mSmsIncoming, tag);// 接收
				setCheck(mSmsOutgoing, tag);// 发送
				setCheck(mFailLayout, tag);// 失败
			} else if (tagId == mContact.getId()) {
				setCheck(mContactFriend, tag);// 好友
				setCheck(mContactStranger, tag);// 陌生人
			} else {
				// Checking a child also checks its parent. Unchecking a child leaves the parent as
				// it is, so a parent can stay checked while all of its children are off.
				if (tag == 1) {
					if (tagId == mCalllogIncoming.getId()
							|| tagId == mCalllogOutgoing.getId()
							|| tagId == mCalllogMissed.getId()) {
						if (getValue(mCalllog) != 1) {
							setCheck(mCalllog, tag);// 通话记录
						}
					} else if (tagId == mSmsIncoming.getId()
							|| tagId == mSmsOutgoing.getId()
							|| tagId == mFailLayout.getId()) {
						if (getValue(mSms) != 1) {
							setCheck(mSms, tag);// 短信
						}
					} else if (tagId == mContactFriend.getId()
							|| tagId == mContactStranger.getId()) {
						if (getValue(mContact) != 1) {
							setCheck(mContact, tag);// 联系人
						}
					}
				}
			}
		}
	};

	private void setCheck(RelativeLayout ckbox, int tag) {
		ckbox.setTag(tag);
		ImageView ckImage = (ImageView) ckbox.findViewById(R.id.tag_ck);
		ckImage.setImageDrawable(mContext.getResources().getDrawable(
				tag == 1 ? R.drawable.record_check : R.drawable.record_uncheck));
	}

	/**
	 * The index mapping must match getString: 0 to 3 are call log, 4 to 6 and 10 are SMS, and 7 to
	 * 9 are contacts.
	 */
	public void setDefaultValue(int[] filterarray) {
		setCheck(mCalllog, filterarray[0]);// 通话记录
		setCheck(mCalllogIncoming, filterarray[1]);// 来电
		setCheck(mCalllogOutgoing, filterarray[2]);// 拨打
		setCheck(mCalllogMissed, filterarray[3]);// 未接

		setCheck(mSms, filterarray[4]);// 短信
		setCheck(mSmsOutgoing, filterarray[5]);// 发送
		setCheck(mSmsIncoming, filterarray[6]);// 接收
		setCheck(mFailLayout, filterarray[10]);// 失败

		setCheck(mContact, filterarray[7]);// 联系人
		setCheck(mContactFriend, filterarray[8]);// 好友
		setCheck(mContactStranger, filterarray[9]);// 陌生人
		// For a count of 1 the label is set here directly; for other counts it is filled when the
		// setProgress call in initView triggers the change listener.
		if (this.mViewDays == 1) {
			this.mLatelyTextView.setText(this.mContext.getString(
					R.string.lately_count_day, this.mViewDays));
		}
	}

	private void initView(View mView,int[] filterarray) {

		this.mCalllog = (RelativeLayout) mView.findViewById(R.id.ck_calllog);
		this.mCalllogIncoming = (RelativeLayout) mView.findViewById(R.id.ck_incoming);
		this.mCalllogOutgoing = (RelativeLayout) mView.findViewById(R.id.ck_outgoing);
		this.mCalllogMissed = (RelativeLayout) mView.findViewById(R.id.ck_missed);

		this.mSms = (RelativeLayout) mView.findViewById(R.id.ck_smslog);
		this.mSmsIncoming = (RelativeLayout) mView.findViewById(R.id.ck_smslogincoming);
		this.mSmsOutgoing = (RelativeLayout) mView.findViewById(R.id.ck_smslogoutgoing);
		this.mFailLayout = (RelativeLayout) mView.findViewById(R.id.ck_fail);

		this.mContact = (RelativeLayout) mView.findViewById(R.id.ck_contact);
		this.mContactFriend = (RelativeLayout) mView.findViewById(R.id.ck_friends);
		this.mContactStranger = (RelativeLayout) mView.findViewById(R.id.ck_stranger);

		this.mLatelyTextView = (TextView) mView.findViewById(R.id.txt_lately_days);
		this.mSeekBar = (SeekBar) mView.findViewById(R.id.seekbar);
		this.mSeekBar.setOnSeekBarChangeListener(this.mSeekbarChange);

		this.mContact.setOnClickListener(mCheckBoxListener);
		this.mContactFriend.setOnClickListener(mCheckBoxListener);
		this.mContactStranger.setOnClickListener(mCheckBoxListener);

		this.mCalllog.setOnClickListener(mCheckBoxListener);
		this.mCalllogIncoming.setOnClickListener(mCheckBoxListener);
		this.mCalllogOutgoing.setOnClickListener(mCheckBoxListener);
		this.mCalllogMissed.setOnClickListener(mCheckBoxListener);

		this.mSms.setOnClickListener(mCheckBoxListener);
		this.mSmsIncoming.setOnClickListener(mCheckBoxListener);
		this.mSmsOutgoing.setOnClickListener(mCheckBoxListener);
		this.mFailLayout.setOnClickListener(mCheckBoxListener);

		// mViewDays must be set before setDefaultValue runs, because that method reads it for the
		// label.
		this.mViewDays = AppConfig.getInstance().mLatelyCount;
		setDefaultValue(filterarray);

		// The bar spans one day up to twice the configured count. With mLatelyCount 7 the max is
		// 13, the starting progress of 6 shows seven days, and the far end shows fourteen.
		this.mSeekBar.setMax(this.mViewDays * 2 - 1);
		this.mSeekBar.setProgress(this.mViewDays - 1);
	}
}
