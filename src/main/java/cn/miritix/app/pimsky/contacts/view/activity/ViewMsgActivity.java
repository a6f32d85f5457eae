/*
 * Shows a sent SMS one recipient per page. The intent supplies comma-separated receivers, a
 * parallel array of send ids and the content. mCurPage indexes both mSenders and mSendids, and
 * mPageCount is the last valid index. The next and previous buttons and horizontal flings move
 * mCurPage and call setData, which shows the recipient, the content run through
 * AppConfig.manageContent with that recipient's send id and signature, and a counter. Without
 * receivers or ids, the content is shown once with id -1 and both buttons are disabled.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.component.ExitApplication;

/**
 * 查看信息
 */
public class ViewMsgActivity extends Activity implements View.OnTouchListener, GestureDetector.OnGestureListener {
	private String        mSign;			     //附加签名
	private String        mContent; //短信发送内容
	private String[]      mSenders; //短信接收人
	private long[]        mSendids; //每个接收人对应的发送id
	/**
	 * Equals mSendids.length - 1, so three ids give 2. It stays 0 when no recipient list is
	 * passed.
	 */
	private int           mPageCount; //最后一页的索引
	/**
	 * Zero-based; shown to the user as mCurPage + 1.
	 */
	private int           mCurPage; //页码索引
    private AppConfig     config; 
    private EditText      mTxtReceiver; //短信接收人
    private TextView      mTxtContext;  //短信内容
    private TextView      txtState;    //输入状态
    private Button        mBtnNext;
    private Button        mBtnPrevious;
    private View.OnClickListener mClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			int viewid = v.getId();
			switch(viewid) {
			    //下一页
			    case R.id.msg_view_next :
			    	// The index moves first and the bounds are checked after. On a valid page
			    	// setData runs; on the last page next is disabled and gets the disabled
			    	// drawable.
			    	mCurPage++;
			    	if (mCurPage > mPageCount) { //边界控制
			    		mBtnNext.setEnabled(false); //控制下一页按钮状态
			    		mBtnPrevious.setEnabled(true); //控制前一页按钮状态
			    	}
			    	else if (mCurPage >= 0) { 
			    		setData();
			    		if (mCurPage == mPageCount) { //边界控制
			    			mBtnNext.setEnabled(false);
			        	    mBtnNext.setBackgroundResource(R.drawable.sel_btn_disable);
			        	    mBtnPrevious.setEnabled(true);
			        	    mBtnPrevious.setBackgroundResource(R.drawable.widget_02); 
			    		}
			    		else {
			    			mBtnNext.setEnabled(true);
			        	    mBtnPrevious.setBackgroundResource(R.drawable.widget_02); 
			        	    mBtnPrevious.setEnabled(true);
			        	    mBtnPrevious.setBackgroundResource(R.drawable.widget_02); 
			    		}
			    	}
			    	break;
			    //上一页
			    case R.id.msg_view_previous :
			    	// Mirrors the next branch. On page 0 previous is disabled and gets the
			    	// disabled drawable.
			    	mCurPage--;
			    	if (mCurPage < 0) {
			    		mBtnPrevious.setEnabled(false);
			    		mBtnNext.setEnabled(true);
			    	}
			    	else if (mCurPage < mPageCount) {
			    		setData();
			    		if (mCurPage == 0) {
			    			mBtnPrevious.setEnabled(false);
			        	    mBtnPrevious.setBackgroundResource(R.drawable.sel_btn_disable);
			        	    mBtnNext.setEnabled(true);
			        	    mBtnNext.setBackgroundResource(R.drawable.widget_02); 
			    		}
				    	else {
				    		mBtnPrevious.setEnabled(true);
				    		mBtnPrevious.setBackgroundResource(R.drawable.widget_02); 
				    		mBtnNext.setEnabled(true);
				    		mBtnNext.setBackgroundResource(R.drawable.widget_02);
				    	}
			    	}
			    	break;
			    default :
			    	break;
			}
		}
	};
    //手势识别
    private static final int   FLING_MIN_DISTANCE = 50;
    /**
     * A fling counts when the horizontal travel exceeds 50 pixels and the horizontal speed is any
     * nonzero value.
     */
    private static final int   FLING_MIN_VELOCITY = 0;
    GestureDetector            mGestureDetector;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_view);
		
		config = AppConfig.getInstance();
		mPageCount = 0;
		mCurPage = 0;
		// Read before handleIntent, because setData passes mSign to manageContent.
		mSign = config.getMasterSign(this);
		// Must run before handleIntent, which calls setData and so needs the views found here.
		initView();
		handleIntent(); //对传过来的数据进行处理
		
		ExitApplication.getInstance().addActivity(this);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		mBtnNext = (Button) findViewById(R.id.msg_view_next);
		mBtnPrevious = (Button) findViewById(R.id.msg_view_previous);
		mTxtContext  = (TextView) findViewById(R.id.sendmsg_content);
		mTxtContext.setTextSize(config.contentFontSize);
		mTxtReceiver  = (EditText) findViewById(R.id.sendmsg_receivers);
		txtState      = (TextView) findViewById(R.id.sendmsg_state);
		
		mBtnNext.setOnClickListener(mClickListener);
		mBtnPrevious.setOnClickListener(mClickListener);
		Button btn = (Button) findViewById(R.id.msg_view_back);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				    		 ViewMsgActivity.this.onBackPressed();
			}});
		
		//监听文本区的触摸事件对于识别手势
		mGestureDetector = new GestureDetector(this);
		// The activity is both the listener passed to the GestureDetector and the OnTouchListener
		// that forwards events to it.
		mTxtContext.setOnTouchListener(this);
        // onDown returns false, so marking the views long-clickable makes them take the down event
        // and keep receiving the rest of the gesture.
        mTxtContext.setLongClickable(true);
        RelativeLayout root = (RelativeLayout)findViewById(R.id.view_msg_root);
		root.setOnTouchListener(this);
        root.setLongClickable(true);
       
	}
	
	/**
	 * 处理前面Activity传过来的参数
	 */
	private void handleIntent() {
		Intent intent = this.getIntent();
		if (intent != null) {
			String receivers = intent.getStringExtra("receivers");
			mSendids = intent.getLongArrayExtra("send_ids");
			mContent = intent.getStringExtra("content");
			// Paging needs non-null ids and a non-empty receiver string. The same index reads
			// mSenders and mSendids, so the split names must line up with the ids.
			if ((mSendids != null) && (receivers != null) && (receivers.length() != 0)) {
			    //分解联系人
				mSenders = receivers.split(",");
				mPageCount = mSendids.length - 1;
			    setData();
			    mBtnPrevious.setEnabled(false);
			}
			else { //当前内容
				// -1 stands in for a send id when no recipient list exists.
				String tmpContent = this.config.manageContent(mContent, -1, mSign, this);
				this.mTxtContext.setText(tmpContent);
			}
			// With a single page (0 == 0), both buttons are disabled.
			if (mPageCount == mCurPage) {
				mBtnNext.setEnabled(false);
				mBtnPrevious.setEnabled(false);
			}
		}
	}
	/**
	 * 设置数据
	 */
	private void setData() {
		mTxtReceiver.setText(mSenders[mCurPage]);
		int contentCount = 0;
		// For null or empty content the count stays 0 and the text view keeps its previous text.
		if ((mContent != null) && (mContent.length() != 0)) {
			String tmpContent = this.config.manageContent(mContent, mSendids[mCurPage] , mSign, this);
			contentCount = tmpContent.length();
			mTxtContext.setText(tmpContent);
		}
		// For example, page index 1 of three ids with 42 characters of content produces the state
		// string, then "42.\t(2/3)".
		txtState.setText(getString(R.string.sendmsg_state) + contentCount + ".\t(" 
				+ (mCurPage+1) + "/" + (mPageCount+1) + ")");
	}


	/*****************************************************************
	 * 以下为手势操作                                                   *
	 ******************************************************************/
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Any exception is swallowed, and the method always returns false.
		try {
			//向左滑动，移到下一页
			if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE 
					&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// The guard keeps the index at or below mPageCount, so a fling on the last page
				// does nothing.
				if (mCurPage < mPageCount) {
					//向左滑动，增加下一页
					mCurPage++;
					if (mCurPage > mPageCount) {
						//边界
						mBtnNext.setEnabled(false);
						mBtnPrevious.setEnabled(true);
					}
					else if (mCurPage >= 0) {
						setData();
						if (mCurPage == mPageCount) {
							//边界
							mBtnNext.setEnabled(false);
							mBtnPrevious.setEnabled(true);
						}
						else {
							mBtnNext.setEnabled(true);
							mBtnPrevious.setEnabled(true);
						}
					}
				}
			}
			//向右滑动
			else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE 
							&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
				// The guard keeps the index at or above 0, so a fling on the first page does
				// nothing.
				if (mCurPage > 0) {
					mCurPage--;
					if (mCurPage < 0) {
						mBtnPrevious.setEnabled(false);
			    		mBtnNext.setEnabled(true);
					}
					else if (mCurPage < mPageCount) {
						setData();
						if (mCurPage == 0) {
							mBtnPrevious.setEnabled(false);
				    		mBtnNext.setEnabled(true);
						}
						else {
							mBtnPrevious.setEnabled(true);
				    		mBtnNext.setEnabled(true);
						}
					}
				}
			}
		}
		catch (Exception e) {
		}
		return false;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Both the content view and the root layout route touches here, so a swipe anywhere on the
		// screen changes the page.
		return mGestureDetector.onTouchEvent(event);
	}
}
