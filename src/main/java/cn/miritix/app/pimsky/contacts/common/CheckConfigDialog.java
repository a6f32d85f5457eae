/*
 * Shows a dialog of check-in filter options: friend and stranger toggles, map traffic, compass,
 * auto login, a seek bar for how many days to query and, for one activity, a seek bar for how many
 * records. The constructor inflates the layout and wires every control to one shared click
 * listener. setInit should then be called to load saved choices from CheckFulterConfig, and
 * setSureLinster attaches the caller's confirm handler. Friend, stranger, day and count choices go
 * straight into the AppData singleton as the user changes them, while traffic and compass act only
 * on the map objects passed in.
 */
package cn.miritix.app.pimsky.contacts.common;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckFulterConfig;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

public class CheckConfigDialog extends Dialog {
	private ImageView filter_tra, check_fil_compass, check_auto_login;
	private View view, view_count;
	private RadioGroup radiogroup;
	/**
	 * Local state of each toggle; a click flips it and picks the checked or unchecked icon from
	 * it. Friend, stranger and check-me start true, and the rest start false.
	 */
	private Boolean rember_traffic = false, rember_comapss = false,
			rember_aouto = false, rember_check_me = true,
			rember_check_friend = true, rember_check_stranger = true;
	/**
	 * Starts at 30, the same as the day seek bar's initial progress.
	 */
	private int rember_check_date = 30;
	private Context mContext;
	private ImageView cb_friend, cb_stranger, icon_count;
	private TextView mLatelyTextView, check_fil_self, check_fil_stranger,
			check_fil_friends, check_fil_traffic, check_tv_compass,
			check_tv_login, txt_lately_count;
	private MapView mmapView;
	private MyLocationOverlay mLocationOverlay;
	/**
	 * Values parsed from the saved settings in setInit; of these, stranger, friend, date and
	 * autologncb change the dialog's controls.
	 */
	private Boolean me, stranger, friend, autologncb;
	private int date;
	private Button btn_checkfilter, btn_checkfiletercancel;
	/**
	 * Shared settings object; the dialog writes the user's choices into it as they are made, not
	 * on confirm.
	 */
	AppData appData = AppData.getInstance();
	private int mviewcounts;

	private CheckConfigListener listener = null;

	public void setCheckConfigListener(CheckConfigListener l) {
		this.listener = l;
	}

	/**
	 * Must be called after construction, since the confirm button is looked up in
	 * initCheckConfigDlog. What confirm does, including closing the dialog, is left to the
	 * listener passed here.
	 */
	public void setSureLinster(View.OnClickListener listener) {
		btn_checkfilter.setOnClickListener(listener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Each toggle has both an icon and a text label, and both ids share a case, so tapping
			// either one flips the same state.
			int id = v.getId();
			switch (id) {
			case R.id.filter_friend:
			case R.id.check_fil_friends:
				// Toggling friends or strangers requires a logged-in user.
				if (appData.user != null) {
					if (rember_check_friend.equals(false)) {
						rember_check_friend = true;
						appData.rember_check_friend = true;
						cb_friend.setImageDrawable(view.getResources()
								.getDrawable(R.drawable.btn_check_on_selected));
					} else {
						cb_friend.setImageDrawable(view.getResources()
								.getDrawable(R.drawable.record_uncheck));
						rember_check_friend = false;
						appData.rember_check_friend = false;
					}
				} else {
					Toast.makeText(mContext, "需要登录才能配置该项选择", Toast.LENGTH_SHORT)
							.show();
				}
				break;

			case R.id.filter_stranger:
			case R.id.check_fil_stranger:
				if (appData.user != null) {
					if (rember_check_stranger.equals(false)) {
						rember_check_stranger = true;
						appData.rember_check_stranger = true;
						cb_stranger.setImageDrawable(view.getResources()
								.getDrawable(R.drawable.btn_check_on_selected));
					} else {
						cb_stranger.setImageDrawable(view.getResources()
								.getDrawable(R.drawable.record_uncheck));
						rember_check_stranger = false;
						appData.rember_check_stranger = false;
					}
				} else {
					Toast.makeText(mContext, "需要登录才能配置该项选择", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			// Traffic and compass act directly on the MapView and overlay given to the constructor
			// (none from the check-in list) and are not stored in AppData.
			case R.id.filter_tra:
			case R.id.check_fil_traffic:
				// mmapView may be null; then only the icon and the local flag change.
				if (!rember_traffic) {
					filter_tra.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.btn_check_on_selected));
					if (mmapView != null) mmapView.setTraffic(true);
					rember_traffic = true;
				} else {
					filter_tra.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.record_uncheck));
					if (mmapView != null) mmapView.setTraffic(false);
					rember_traffic = false;
				}
				break;
			case R.id.check_fil_compass:
			case R.id.check_tv_compass:
				if (!rember_comapss) {
					check_fil_compass.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.btn_check_on_selected));
					if (mLocationOverlay != null) mLocationOverlay.enableCompass();
					rember_comapss = true;
				} else {
					check_fil_compass.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.record_uncheck));
					if (mLocationOverlay != null) mLocationOverlay.disableCompass();
					rember_comapss = false;
				}
				break;
			case R.id.check_auto_login:
			case R.id.check_tv_login:
				// This writes to appData.user, so it requires a logged-in user.
				if (appData.user == null) {
					Toast.makeText(mContext, "需要登录才能配置该项选择", Toast.LENGTH_SHORT)
							.show();
				} else if (!rember_aouto) {
					check_auto_login.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.btn_check_on_selected));
					rember_aouto = true;
					appData.user.rember_aouto = true;
				} else {
					check_auto_login.setImageDrawable(view.getResources()
							.getDrawable(R.drawable.record_uncheck));
					rember_aouto = false;
					appData.user.rember_aouto = false;
				}
				break;
			// cancel() also dismisses the dialog and triggers any cancel listener the caller set.
			case R.id.btn_checkfiletercancel:
				CheckConfigDialog.this.cancel();
				break;

			// Ids with no case, such as the record-count label and seek bar, end here and do
			// nothing.
			default:
				break;
			}
		}
	};
	private SeekBar seekbar_count;

	public CheckConfigDialog(Context context, MapView mapview,
			MyLocationOverlay myLocationOverlay) {
		super(context);
		this.mContext = context;
		this.mmapView = mapview;
		this.mLocationOverlay = myLocationOverlay;
		// The layout is inflated here so that every view exists before setInit or setSureLinster
		// is used.
		initCheckConfigDlog();
	}

	private void initCheckConfigDlog() {
		view = LayoutInflater.from(mContext).inflate(R.layout.checklog_filter,
				null);
		radiogroup = (RadioGroup) view.findViewById(R.id.radiogroup1);
		cb_friend = (ImageView) view.findViewById(R.id.filter_friend);
		cb_stranger = (ImageView) view.findViewById(R.id.filter_stranger);
		filter_tra = (ImageView) view.findViewById(R.id.filter_tra);
		check_fil_compass = (ImageView) view
				.findViewById(R.id.check_fil_compass);
		check_auto_login = (ImageView) view.findViewById(R.id.check_auto_login);
		sb = (SeekBar) view.findViewById(R.id.seekbar);
		mLatelyTextView = (TextView) view.findViewById(R.id.txt_lately_days);
		check_fil_self = (TextView) view.findViewById(R.id.check_fil_self);
		check_fil_stranger = (TextView) view
				.findViewById(R.id.check_fil_stranger);
		check_fil_friends = (TextView) view.findViewById(R.id.check_fil_friends);
		check_fil_traffic = (TextView) view.findViewById(R.id.check_fil_traffic);
		check_tv_compass = (TextView) view.findViewById(R.id.check_tv_compass);
		check_tv_login = (TextView) view.findViewById(R.id.check_tv_login);
		icon_count = (ImageView) view.findViewById(R.id.icon_count);
		txt_lately_count = (TextView) view.findViewById(R.id.txt_lately_count);
		seekbar_count = (SeekBar) view.findViewById(R.id.seekbar_count);
		view_count = view.findViewById(R.id.view_count);
		btn_checkfilter = (Button) view.findViewById(R.id.btn_checkfilter);
		btn_checkfiletercancel = (Button) view
				.findViewById(R.id.btn_checkfiletercancel);

		cb_friend.setOnClickListener(mClickListener);
		cb_stranger.setOnClickListener(mClickListener);
		btn_checkfiletercancel.setOnClickListener(mClickListener);
		check_fil_friends.setOnClickListener(mClickListener);
		check_fil_stranger.setOnClickListener(mClickListener);
		filter_tra.setOnClickListener(mClickListener);
		check_fil_compass.setOnClickListener(mClickListener);
		check_auto_login.setOnClickListener(mClickListener);
		check_fil_traffic.setOnClickListener(mClickListener);
		check_tv_compass.setOnClickListener(mClickListener);
		check_tv_login.setOnClickListener(mClickListener);

		txt_lately_count.setOnClickListener(mClickListener);
		seekbar_count.setOnClickListener(mClickListener);

		// The record-count controls appear only when the context's toString contains that activity
		// name, which holds for an Activity that keeps Object's toString with its class name.
		if (mContext.toString().contains("CheckQueryInfoActivity")) {
			icon_count.setVisibility(View.VISIBLE);
			txt_lately_count.setVisibility(View.VISIBLE);
			seekbar_count.setVisibility(View.VISIBLE);
			view_count.setVisibility(View.VISIBLE);
		}

		// setProgress runs before the listener is attached, so building the dialog writes nothing
		// to AppData. The starting 30 matches rember_check_date.
		sb.setMax(60);
		sb.setProgress(30);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Zero is shown and stored as 1, so at least one day is queried: dragging to the
				// left end writes 1 to AppData.
				if (progress == 0) {
					progress = 1;
				}
				mLatelyTextView.setText("查询签到天数:" + progress);
				mViewDays = progress;

				rember_check_date = mViewDays;
				CheckConfigDialog.this.appData.rember_check_date = mViewDays;
				Log.v("vdate0", rember_check_date + "");
			}
		});

		// As with the day bar, the starting 10 is not written anywhere; mviewcounts and
		// appData.checkcounts change only when the progress changes.
		seekbar_count.setMax(30);
		seekbar_count.setProgress(10);
		seekbar_count
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {
						// Unlike the day bar, 0 is kept as it is here.
						txt_lately_count.setText("查询签到条数:" + progress);
						mviewcounts = progress;
						CheckConfigDialog.this.appData.checkcounts = mviewcounts;

					}
				});

		setTitle("范围");
		setContentView(view);

	}

	/**
	 * Day-range seek bar; its maximum starts at 60, and setInit may change it.
	 */
	private SeekBar sb;
	/**
	 * Last chosen day count, never below 1.
	 */
	private int mViewDays;

	public void setInit() {
		// Expects at least five strings: me, stranger, friend, day count, auto login.
		// Boolean.valueOf gives true only for "true" in any letter case, and Integer.valueOf
		// throws if the day entry is not a number.
		String sh[] = CheckFulterConfig.IfRemember(mContext,
				appData.rember_check_date);
		me = Boolean.valueOf(sh[0]);
		stranger = Boolean.valueOf(sh[1]);
		friend = Boolean.valueOf(sh[2]);
		date = Integer.valueOf(sh[3]);
		autologncb = Boolean.valueOf(sh[4]);

		// Only moves controls away from their initial state, so it assumes a newly built dialog.
		// The local flags change, but the friend and stranger fields in AppData stay as they are.
		if (stranger.equals(false)) {
			cb_stranger.setImageDrawable(view.getResources().getDrawable(
					R.drawable.record_uncheck));
			rember_check_stranger = false;
		}
		if (friend.equals(false)) {
			cb_friend.setImageDrawable(view.getResources().getDrawable(
					R.drawable.record_uncheck));
			rember_check_friend = false;
		}
		// A saved count other than 30 sets the maximum to twice the count so that the thumb sits
		// mid-bar: 7 gives max 14 at 7. When the progress changes, the listener copies the count
		// into AppData.
		if (date != 30) {
			Log.v("date", date + ";2 * date=" + date * 2);
			sb.setMax(date * 2);
			sb.setProgress(date);
			rember_check_date = date;
		}
		// The saved auto-login choice updates only the icon and local flag; appData.user is not
		// touched here.
		if (autologncb.equals(true)) {
			check_auto_login
					.setImageDrawable(view.getResources().getDrawable(
							R.drawable.btn_check_on_selected));
			rember_aouto = true;
		}
	}

	/**
	 * Callback a caller can register through setCheckConfigListener; it receives an Android
	 * Message.
	 */
	public interface CheckConfigListener {
		void CheckConfig(Message msg);
	}

}
