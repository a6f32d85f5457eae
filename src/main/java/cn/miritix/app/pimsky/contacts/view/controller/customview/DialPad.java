/*
 * Wraps an inflated dial pad view: digit, star and pound buttons append to a text box that cannot
 * be typed into, a clear button edits it, and a call button dials its contents. The keypad is
 * expanded or collapsed by hiding the key grid and replacing the root view's bottom-aligned
 * RelativeLayout params. The isHide flag is the state shared by setUp, setDown, the hide button
 * and the edit box tap. Expanded height comes from the AppConfig screen size: half of it when the
 * tool row is visible, 4/11 of it otherwise. The constructor runs initPad to look up every child
 * view, so the other methods rely on it having run.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.view.controller.PimskyController;

public class DialPad {
  // view支持
  private Context mContext;
  /**
   * Root of the pad; every child lookup goes through it, and its layout params are replaced on
   * each expand or collapse.
   */
  private View mDialPad;
  /**
   * Tool row; its visibility picks the expanded height ratio, and collapsing hides it.
   */
  private LinearLayout Tools;
  // 拨号键盘状态
  private boolean isHide = false;

  private EditText mEditBox;
  private LinearLayout mDialKeyboard;
  private ImageButton mBtnHide;
  /**
   * Deletes the last character, e.g. "1234" becomes "123", and does nothing on empty text; setUp
   * then re-expands the pad if it was collapsed.
   */
  private View.OnClickListener mClearClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      String str = mEditBox.getText().toString();
      if (!TextUtils.isEmpty(str)) {
        int length = str.length();
        mEditBox.setText(str.subSequence(0, length - 1));
        setUp();
      }
    }
  };

  private View.OnClickListener mSendMessageListener = null;
  /**
   * Only the first non-null listener is attached; later calls are ignored, so the handler cannot
   * be replaced once set.
   */
  public void setSendMessageListener(View.OnClickListener listener) {
    if (mSendMessageListener == null && listener != null) {
      mSendMessageListener = listener;
      LinearLayout layoutBut = (LinearLayout) mDialPad.findViewById(R.id.b_sms);
      layoutBut.setOnClickListener(mSendMessageListener);
    }
  }
  
  private View.OnClickListener mAddContactListener = null;
  public void setAddContactListener(View.OnClickListener listener) {
    if (mAddContactListener == null && listener != null) {
      mAddContactListener = listener;
      LinearLayout layoutBut = (LinearLayout) mDialPad.findViewById(R.id.b_add_contact);
      layoutBut.setOnClickListener(mAddContactListener);
    }
  }
  
  /**
   * Watchers accumulate, one per call, and fire for button appends and setText as well as for
   * clearing.
   */
  public void setTextChangeListener(TextWatcher listener) {
    mEditBox.addTextChangedListener(listener);
  }
  
  public String getNumbers() {
    return mEditBox.getText().toString();
  }
  
  /* 用一个电话号码替换上拨号键盘中原来的内容 */
  public void setNumbers(String numbers) {     
    mEditBox.setText(numbers);
  }
  
  /* 清楚拨号键盘中的内容 */
  public void clear(String number) {
    mEditBox.setText("");
  }
  
  /**
   * Expands a collapsed pad, using the larger screen side so the result does not depend on
   * orientation, e.g. 480x800 gives 800, so 400 with the tool row shown and 800*4/11 = 290
   * (integer division) without it.
   */
  public void setUp() {
    if (isHide) {
      mDialKeyboard.setVisibility(View.VISIBLE);
      isHide = false;
      RelativeLayout.LayoutParams lp = null;
      int height = 0;
      if (config.Sys_Height > config.Sys_Width) {
        height = config.Sys_Height;
       }
      else
        height = config.Sys_Width;
      if (Tools.getVisibility() == View.VISIBLE) {
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
            (height) / 2);
      }
      else {
      lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
          (height) * 4 / 11);
      }
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      mDialPad.setLayoutParams(lp);
      mBtnHide.setBackgroundResource(R.drawable.btn_hide_down);
    }
  }
  
  /*是否显示工具栏*/
  public void setTool(Boolean b){
	  if(b){
		  Tools.setVisibility(View.VISIBLE);
	  }else{
		  Tools.setVisibility(View.GONE); 
	  }
  }
  
  /**
   * Collapses the pad to its height minus the key grid's, e.g. 400 - 300 leaves 100 for the edit
   * row; both heights are the last laid-out sizes, read before the GONE change is laid out.
   */
  public void setDown() {
    if (!isHide) {
      mDialKeyboard.setVisibility(View.GONE);
      Tools.setVisibility(View.GONE);
      isHide = true;
      int height = mDialPad.getHeight() - mDialKeyboard.getHeight();
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
          height);
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      mDialPad.setLayoutParams(lp);
      mBtnHide.setBackgroundResource(R.drawable.btn_hide_up);
    }
  }
  
  /**
   * The context is kept for the call action; the view must already contain all the ids that
   * initPad looks up.
   */
  public DialPad(Context context, View view) {
    mContext = context;
    mDialPad = view;
    initPad();
  }
  
  private void initPad() {
    mEditBox = (EditText) mDialPad.findViewById(R.id.dial_edit_box);    // 拨号键盘的编辑框
    // TYPE_NULL keeps the soft keyboard from opening, so text only arrives through the pad buttons
    // or setNumbers.
    mEditBox.setInputType(InputType.TYPE_NULL);
    mDialKeyboard = (LinearLayout) mDialPad.findViewById(R.id.dial_keyboard);   // 拨号键盘(除了编辑框之外)
    mBtnHide = (ImageButton) mDialPad.findViewById(R.id.dial_hide);
    // The hide button, the call button and the digit keys share one listener that switches on the
    // view id.
    mBtnHide.setOnClickListener(mNumsClickListener);
    Tools = (LinearLayout)mDialPad.findViewById(R.id.d_tool);
    LinearLayout layoutBut = (LinearLayout) mDialPad.findViewById(R.id.b_call);
    layoutBut.setOnClickListener(mNumsClickListener);
    ImageButton btnNums = (ImageButton)mDialPad.findViewById(R.id.dial_num0);
    btnNums.setOnClickListener(mNumsClickListener);
    ImageButton btnNums1 = (ImageButton)mDialPad.findViewById(R.id.dial_num1);
    btnNums1.setOnClickListener(mNumsClickListener);
    ImageButton btnNums2 = (ImageButton)mDialPad.findViewById(R.id.dial_num2);
    btnNums2.setOnClickListener(mNumsClickListener);
    ImageButton btnNums3 = (ImageButton)mDialPad.findViewById(R.id.dial_num3);
    btnNums3.setOnClickListener(mNumsClickListener);
    ImageButton btnNums4 = (ImageButton)mDialPad.findViewById(R.id.dial_num4);
    btnNums4.setOnClickListener(mNumsClickListener);
    ImageButton btnNums5 = (ImageButton)mDialPad.findViewById(R.id.dial_num5);
    btnNums5.setOnClickListener(mNumsClickListener);
    ImageButton btnNums6 = (ImageButton)mDialPad.findViewById(R.id.dial_num6);
    btnNums6.setOnClickListener(mNumsClickListener);
    ImageButton btnNums7 = (ImageButton)mDialPad.findViewById(R.id.dial_num7);
    btnNums7.setOnClickListener(mNumsClickListener);
    ImageButton btnNums8 = (ImageButton)mDialPad.findViewById(R.id.dial_num8);
    btnNums8.setOnClickListener(mNumsClickListener);
    ImageButton btnNums9 = (ImageButton)mDialPad.findViewById(R.id.dial_num9);
    btnNums9.setOnClickListener(mNumsClickListener);
    ImageButton btnNums10 = (ImageButton)mDialPad.findViewById(R.id.dial_num_start);
    btnNums10.setOnClickListener(mNumsClickListener);
    ImageButton btnNums11 = (ImageButton)mDialPad.findViewById(R.id.dial_num_pound);
    btnNums11.setOnClickListener(mNumsClickListener);
    
    btnNums11.setOnClickListener(mNumsClickListener);
    ImageButton btnNums12 = (ImageButton)mDialPad.findViewById(R.id.dial_clear);
    btnNums12.setOnClickListener(mClearClickListener);
    // A long press empties the box; returning true consumes the event, so the single-character
    // delete click does not also run.
    btnNums12.setOnLongClickListener(new View.OnLongClickListener() {
      
      @Override
      public boolean onLongClick(View v) {
        mEditBox.setText("");
        return true;
      }
    });
    // Tapping the edit box re-expands a collapsed pad; here the height is taken from Sys_Height
    // alone rather than from the larger side.
    mEditBox.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        if (isHide) {
          isHide = false;
          mDialKeyboard.setVisibility(View.VISIBLE);
          RelativeLayout.LayoutParams lp = null;
          
          if (Tools.getVisibility() == View.VISIBLE) {
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                (config.Sys_Height) / 2);
          }
          else {
          lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
              (config.Sys_Height) * 4 / 11);
          }
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
          mDialPad.setLayoutParams(lp);
          mBtnHide.setBackgroundResource(R.drawable.btn_hide_down);
        }
      }
    });
  }
  
  public boolean getIsHide() {
    return isHide;
  }
  
  /**
   * Shared by the digit keys, the hide button and the call button; the view id picks the action.
   */
  private View.OnClickListener mNumsClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      int viewid = v.getId();
      switch (viewid) {
      case R.id.dial_num0:
        mEditBox.append("0");
        break;
      case R.id.dial_num1:
        mEditBox.append("1");
        break;
      case R.id.dial_num2:
        mEditBox.append("2");
        break;
      case R.id.dial_num3:
        mEditBox.append("3");
        break;
      case R.id.dial_num4:
        mEditBox.append("4");
        break;
      case R.id.dial_num5:
        mEditBox.append("5");
        break;
      case R.id.dial_num6:
        mEditBox.append("6");
        break;
      case R.id.dial_num7:
        mEditBox.append("7");
        break;
      case R.id.dial_num8:
        mEditBox.append("8");
        break;
      case R.id.dial_num9:
        mEditBox.append("9");
        break;
      case R.id.dial_num_start:
        mEditBox.append("*");
        break;
      case R.id.dial_num_pound:
        mEditBox.append("#");
        break;
      // Flips isHide, then sizes the pad the same way setDown (collapse) or setUp (expand) does,
      // and swaps the arrow image to match.
      case R.id.dial_hide:
        isHide = !isHide;
        mDialKeyboard.setVisibility(isHide ? View.GONE : View.VISIBLE); 
        RelativeLayout.LayoutParams lp = null; 
        if (isHide) {
          int height = mDialPad.getHeight() - mDialKeyboard.getHeight(); 
          lp = new RelativeLayout.LayoutParams
              (RelativeLayout.LayoutParams.FILL_PARENT, height);
          lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        else {
        	
        	int height = 0;
        	if (config.Sys_Height > config.Sys_Width) {
            height = config.Sys_Height;
           }
          else
            height = config.Sys_Width;
        	
            if (Tools.getVisibility() == View.VISIBLE) {

              lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                  (height) / 2);
            }
            else {
              
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 
                (height) * 4 / 11);
            }
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mDialPad.setLayoutParams(lp);
        mBtnHide.setBackgroundResource(isHide ? R.drawable.btn_hide_up : R.drawable.btn_hide_down);
        break;
      // Passes the current text, even when it is empty, to callPhone and then empties the box.
      case R.id.b_call:
        // 拨打电话
        String number = getNumbers();
        PimskyController.callPhone(mContext, number);
        clear("");
        break;
      }
    }
  };
  
  /**
   * Field initializers run before the constructor body, so the screen sizes are available before
   * any listener can fire.
   */
  private AppConfig config = AppConfig.getInstance();
}
