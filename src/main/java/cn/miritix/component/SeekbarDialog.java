package cn.miritix.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;

/**
 *  一个单项操作的对话框
 */
public class SeekbarDialog extends Dialog {
	
	private SeekBar mSeekbar;
	private TextView mTextContent;
	private String mContentForm;
	private int mCurvalue;
	private boolean operate;
	private int mSpace;
	
	private SeekBar.OnSeekBarChangeListener seekbarListener = new SeekBar.OnSeekBarChangeListener() {
		
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
		
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// When operate is false the value is mSpace+progress, so progress 0 shows mSpace. When
			// true it is mSpace*progress: mSpace 5, progress 3 gives 15. The format needs one
			// integer placeholder.
			mCurvalue = !operate?mSpace+progress:mSpace*progress;
			mTextContent.setText(String.format(mContentForm, mCurvalue));	
		}
	};
	
	public SeekbarDialog(Context context) {
		super(context);
		init();
	}
	
	public void setOperate(boolean b) {
		operate = b;
	}
	
	public void setSpace(int value) {
		mSpace = value;
	}
	
	public int getValue() {
		return mCurvalue;
	}

	public void setContentFrom(String value) {
		mContentForm = value;
	}
	
	public void setSureClickListener(View.OnClickListener l) {
		Button btn = (Button)findViewById(R.id.btn_sure);
		btn.setOnClickListener(l);
	}
	
	/**
	 * setOperate, setSpace and setContentFrom must come first, since this formats with
	 * mContentForm and scales by mSpace. If setProgress changes the progress, the listener
	 * recomputes the same mCurvalue.
	 */
	public void setDefault(int curvalue, int max) {
		mCurvalue = !operate?mSpace+curvalue:mSpace*curvalue;
		mTextContent.setText(String.format(mContentForm, mCurvalue));	
		// The maximum is set before the progress because the bar clamps progress to its current
		// maximum.
		mSeekbar.setMax(max);
		mSeekbar.setProgress(curvalue);
	}
	
	private void init() {
		setContentView(R.layout.seekbar_dialog);
		LinearLayout root = (LinearLayout)findViewById(R.id.root);
		// The dialog width is the screen width minus 40 pixels.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(AppConfig.getInstance().Sys_Width-40,FrameLayout.LayoutParams.WRAP_CONTENT );
		root.setLayoutParams(lp);
		
		mSeekbar = (SeekBar)findViewById(R.id.seekbar);
		mSeekbar.setOnSeekBarChangeListener(seekbarListener);
		
		mTextContent = (TextView)findViewById(R.id.content);
		
		Button btn = (Button)findViewById(R.id.btn_cancel);
		btn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();	
			}
		});
	}
	
	public void cancelDlg(){
		if(!isShowing()) return;
		
		cancel();
	}

}
