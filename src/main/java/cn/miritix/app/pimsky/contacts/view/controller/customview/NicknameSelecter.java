/*
 * Drives a four-option picker inside a view it is given. Each option pairs a radio button in rbs
 * with a RelativeLayout row that holds prefix and suffix edits and the checkboxes fn_ckbox and
 * ln_ckbox; the third row also holds a second set of these, with ids ending in 1. Every click on a
 * radio or a row goes through mOnCheckListener. That listener unchecks all radios and clears and
 * disables every row, then checks and enables only the chosen one and stores it in mSelLayout.
 * Enabling a row also re-points the prefix and suffix fields at that row's edits, so the getters
 * always read whichever row was enabled last. setDefaultValue or a click must run before
 * getIsCheckName or getIsCheckName1, because only those set mSelLayout.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import cn.miritix.app.pimsky.contacts.R;

public class NicknameSelecter {

	// 前缀
	private EditText mPrefixEdit;

	// 后缀
	private EditText mSurfixEdit;

	// 前缀1
	private EditText mPrefixEdit1;

	// 后缀1
	private EditText mSurfixEdit1;

	/**
	 * One row per option; the rows are in the same order as rbs, first to four.
	 */
	private RelativeLayout mFirstLayout;
	private RelativeLayout mSecondLayout;
	private RelativeLayout mThirdLayout;
	private RelativeLayout mFourLayout;
	/**
	 * The row enabled last. It stays null until setDefaultValue runs or a row or radio is clicked.
	 */
	private RelativeLayout mSelLayout;

	/**
	 * Index 0 to 3 matches first_radio to four_radio, and getChecked returns this index.
	 */
	private RadioButton[] rbs = new RadioButton[4];
	private View mView;

	public NicknameSelecter(View view) {
		mView = view;
		initView();
	}

	/**
	 * Looks up btn_sure in the supplied view on each call, so a new listener replaces the one set
	 * before.
	 */
	public void setOnSureClickListener(View.OnClickListener listener) {
		Button btn = (Button) mView.findViewById(R.id.btn_sure);
		btn.setOnClickListener(listener);
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		Button btn = (Button) mView.findViewById(R.id.btn_cancel);
		btn.setOnClickListener(listener);
	}

	// 设置标记为不可用
	private void setLayoutUnable() {

		setUnable(mFirstLayout);
		setUnable(mSecondLayout);
		setUnable(mThirdLayout);
		setUnable(mFourLayout);

		// 2个记录修改的地方
		EditText preEdit = (EditText) mThirdLayout
				.findViewById(R.id.edit_prefix1);
		// setUnable only looks up the ids without the 1 suffix, so the third row's extra edits and
		// checkboxes are cleared and disabled here.
		preEdit.setText("");
		preEdit.setEnabled(false);

		EditText surEdit = (EditText) mThirdLayout
				.findViewById(R.id.edit_suffix1);
		surEdit.setText("");
		surEdit.setEnabled(false);

		CheckBox ck = (CheckBox) mThirdLayout.findViewById(R.id.fn_ckbox1);
		ck.setEnabled(false);

		CheckBox ck1 = (CheckBox) mThirdLayout.findViewById(R.id.ln_ckbox1);
		ck1.setEnabled(false);
	}

	// /设置视图为不可用
	private void setUnable(RelativeLayout view) {
		// Only the text is cleared. Checkboxes are disabled but keep their checked state, so the
		// defaults from setDefaultValue survive a change of row.
		EditText preEdit = (EditText) view.findViewById(R.id.edit_prefix);
		preEdit.setText("");
		preEdit.setEnabled(false);

		EditText surEdit = (EditText) view.findViewById(R.id.edit_suffix);
		surEdit.setText("");
		surEdit.setEnabled(false);

		CheckBox ck = (CheckBox) view.findViewById(R.id.fn_ckbox);
		ck.setEnabled(false);

		CheckBox ck1 = (CheckBox) view.findViewById(R.id.ln_ckbox);
		ck1.setEnabled(false);
	}

	// /设置视图为可用
	private void setLayoutEnable(RelativeLayout view) {
		CheckBox ck = (CheckBox) view.findViewById(R.id.fn_ckbox);
		ck.setEnabled(true);

		CheckBox ck1 = (CheckBox) view.findViewById(R.id.ln_ckbox);
		ck1.setEnabled(true);

		EditText preEdit = (EditText) view.findViewById(R.id.edit_prefix);
		preEdit.setText("");
		preEdit.setEnabled(true);
		// From here on, getPrefix reads this row. The text was just cleared, so it returns ""
		// until the user types.
		this.mPrefixEdit = preEdit;

		EditText surEdit = (EditText) view.findViewById(R.id.edit_suffix);
		surEdit.setText("");
		surEdit.setEnabled(true);
		this.mSurfixEdit = surEdit;

		// 2个特殊的地方 记录修改
		if (view.equals(mThirdLayout)) {
			CheckBox ck11 = (CheckBox) view.findViewById(R.id.fn_ckbox1);
			ck11.setEnabled(true);

			CheckBox ck12 = (CheckBox) view.findViewById(R.id.ln_ckbox1);
			ck12.setEnabled(true);

			EditText preEdit1 = (EditText) mThirdLayout
					.findViewById(R.id.edit_prefix1);
			preEdit1.setText("");
			preEdit1.setEnabled(true);
			this.mPrefixEdit1 = preEdit1;

			EditText surEdit1 = (EditText) mThirdLayout
					.findViewById(R.id.edit_suffix1);
			surEdit1.setText("");
			surEdit1.setEnabled(true);
			this.mSurfixEdit1 = surEdit1;
		}
	}

	// 返回选择的第几项 (0 表示第一项,1表示第二项,依次...)
	public int getChecked() {
		// Returns the first checked radio. The listener leaves at most one radio checked, so
		// clicking the third row gives 2. It returns -1 when none is checked.
		for (int i = 0; i < 4; i++) {
			if (rbs[i].isChecked()) {
				return i;
			}
		}
		return -1;
	}

	// /获取前缀信息
	public String getPrefix() {
		return mPrefixEdit.getText().toString();
	}

	// /获取后缀信息
	public String getSurfix() {
		return mSurfixEdit.getText().toString();
	}

	// /获取前缀1
	public String getPrefix1() {
		return mPrefixEdit1.getText().toString();
	}

	// /获取后缀1
	public String getSurfix1() {
		return mSurfixEdit1.getText().toString();
	}

	// /1 默认方式 ,2表示只返回 姓 ,3表示 顺序 为 姓在前 名在后, 都未勾选返回 -1
	public int getIsCheckName1() {
		// Reads fn_ckbox1 and ln_ckbox1 from the selected row. Elsewhere in this class these ids
		// are looked up only in the third row.
		CheckBox check_layout = (CheckBox) mSelLayout
				.findViewById(R.id.fn_ckbox1);
		int fn = check_layout.isChecked() ? 1 : 0;

		CheckBox check_layout1 = (CheckBox) mSelLayout
				.findViewById(R.id.ln_ckbox1);
		int ln = check_layout1.isChecked() ? 1 : 0;

		int r = -1;

		// Trace after setDefaultValue with the third row selected: fn_ckbox1 is unchecked and
		// ln_ckbox1 is checked, so fn=0 and ln=1, giving 2.
		if (fn == 1 && ln == 1) {
			r = 3;
		} else if (fn == 0 && ln == 1) {
			r = 2;
		} else if (fn == 1 && ln == 0) {
			r = 1;
		}
		return r;
	}

	// 功能1和2 是否勾选
	public int getIsCheckName() {
		// Uses the same mapping as getIsCheckName1: both checked gives 3, only ln gives 2, only fn
		// gives 1, neither gives -1. With the defaults on the first row, fn=1 and ln=0, so it
		// returns 1.
		CheckBox check_layout = (CheckBox) mSelLayout.findViewById(R.id.fn_ckbox);
		int fn = check_layout.isChecked() ? 1 : 0;

		CheckBox check_layout1 = (CheckBox) mSelLayout.findViewById(R.id.ln_ckbox);
		int ln = check_layout1.isChecked() ? 1 : 0;

		int r = -1;

		if (fn == 1 && ln == 1) {
			r = 3;
		} else if (fn == 0 && ln == 1) {
			r = 2;
		} else if (fn == 1 && ln == 0) {
			r = 1;
		}
		return r;
	}

	/**
	 * 
	 * 功能描述：设置默认值 功能1 默认选择+名(它功能下名选中), 功能2--> 默认选择姓(它功能下姓选中) 功能3 ---->
	 * 默认是前后缀(他的姓名功能项 都选中), 功能4 ---> 默认项(姓名都选中) 无输入内容
	 */
	public void setDefaultValue() {

		// Checked states are set before the rows are disabled below. Disabling leaves checked
		// state alone, so these values survive.
		CheckBox ckbox = (CheckBox) mFirstLayout.findViewById(R.id.fn_ckbox);
		ckbox.setChecked(true);
		CheckBox ckbox1 = (CheckBox) mFirstLayout.findViewById(R.id.ln_ckbox);
		ckbox1.setChecked(false);

		CheckBox ckbox2 = (CheckBox) mSecondLayout.findViewById(R.id.fn_ckbox);
		ckbox2.setChecked(false);
		CheckBox ckbox3 = (CheckBox) mSecondLayout.findViewById(R.id.ln_ckbox);
		ckbox3.setChecked(true);

		CheckBox ckbox4 = (CheckBox) mThirdLayout.findViewById(R.id.fn_ckbox);
		ckbox4.setChecked(true);
		CheckBox ckbox5 = (CheckBox) mThirdLayout.findViewById(R.id.ln_ckbox);
		ckbox5.setChecked(true);

		CheckBox ckbox6 = (CheckBox) mThirdLayout.findViewById(R.id.fn_ckbox1);
		ckbox6.setChecked(false);
		CheckBox ckbox7 = (CheckBox) mThirdLayout.findViewById(R.id.ln_ckbox1);
		ckbox7.setChecked(true);

		CheckBox ckbox8 = (CheckBox) mFourLayout.findViewById(R.id.ln_ckbox);
		ckbox8.setChecked(true);
		CheckBox ckbox9 = (CheckBox) mFourLayout.findViewById(R.id.fn_ckbox);
		ckbox9.setChecked(true);

		// Repeats the listener's steps for first_radio: uncheck all, disable all, then select and
		// enable the first row.
		for (int i = 0; i < 4; i++) {
			rbs[i].setChecked(false);
		}
		setLayoutUnable();
		rbs[0].setChecked(true);
		setLayoutEnable(mFirstLayout);
		mSelLayout = mFirstLayout;
	}

	// /初始化界面
	private void initView() {
		// Ids are resolved once against the supplied view, and that view must contain all of them.
		rbs[0] = (RadioButton) mView.findViewById(R.id.first_radio);
		rbs[1] = (RadioButton) mView.findViewById(R.id.second_radio);
		rbs[2] = (RadioButton) mView.findViewById(R.id.third_radio);
		rbs[3] = (RadioButton) mView.findViewById(R.id.four_radio);

		mFirstLayout = (RelativeLayout) mView.findViewById(R.id.first_layout);
		// The listener sits on the row itself, so a tap anywhere on it selects that option.
		mFirstLayout.setOnClickListener(mOnCheckListener);

		mSecondLayout = (RelativeLayout) mView.findViewById(R.id.second_layout);
		mSecondLayout.setOnClickListener(mOnCheckListener);

		mThirdLayout = (RelativeLayout) mView.findViewById(R.id.third_layout);
		mThirdLayout.setOnClickListener(mOnCheckListener);

		mFourLayout = (RelativeLayout) mView.findViewById(R.id.four_layout);
		mFourLayout.setOnClickListener(mOnCheckListener);

		// The radios share the row listener. Their checked state is managed by hand there, since
		// the listener first unchecks all four.
		for (int i = 0; i < 4; i++) {
			rbs[i].setOnClickListener(mOnCheckListener);
		}
	}

	private View.OnClickListener mOnCheckListener = new View.OnClickListener() {
		public void onClick(View v) {
			// All radios are cleared and all rows disabled before the chosen one is enabled, so at
			// most one row stays editable.
			for (int i = 0; i < 4; i++) {
				rbs[i].setChecked(false);
			}
			setLayoutUnable();
			int viewId = v.getId();
			switch (viewId) {
			case R.id.first_radio:
			case R.id.first_layout:
				rbs[0].setChecked(true);
				setLayoutEnable(mFirstLayout);
				mSelLayout = mFirstLayout;
				break;
			case R.id.second_layout:
			case R.id.second_radio:
				rbs[1].setChecked(true);
				setLayoutEnable(mSecondLayout);
				mSelLayout = mSecondLayout;
				break;
			case R.id.third_layout:
			case R.id.third_radio:
				rbs[2].setChecked(true);
				setLayoutEnable(mThirdLayout);
				mSelLayout = mThirdLayout;
				break;
			case R.id.four_layout:
			case R.id.four_radio:
				rbs[3].setChecked(true);
				setLayoutEnable(mFourLayout);
				mSelLayout = mFourLayout;
				break;
			// Any other id returns after all radios were unchecked and all rows disabled.
			// getChecked then returns -1, while mSelLayout still names the previous row.
			default:
				return;
			}
		}
	};
}
