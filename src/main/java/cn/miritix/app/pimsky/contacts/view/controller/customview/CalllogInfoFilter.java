/*
 * Builds a filter panel of seven tappable rows: call log, incoming, outgoing and missed calls,
 * then SMS log, incoming SMS and outgoing SMS. Each row holds its checked state as 0 or 1 in the
 * row's view tag. setDefaultValue seeds those tags, clicks toggle them while keeping each group's
 * parent row consistent, and getString reads them back as a seven-digit string in the same order.
 * The caller supplies the confirm and cancel handlers and places the view returned by getView.
 */
package cn.miritix.app.pimsky.contacts.view.controller.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.miritix.app.pimsky.contacts.R;

public class CalllogInfoFilter {

	private View mView;

	private RelativeLayout mCalllog;
	private RelativeLayout mCalllogIncoming;
	private RelativeLayout mCalllogOutgoing;
	private RelativeLayout mCalllogMissed;

	private RelativeLayout mSms;
	private RelativeLayout mSmsIncoming;
	private RelativeLayout mSmsOutgoing;
	private Context mContext;

	public CalllogInfoFilter(Context context) {
		mView = LayoutInflater.from(context).inflate(R.layout.calllog_info_filter, null);
		mContext = context;
		initView();
	}

	public View getView() {
		return mView;
	}

	/**
	 * Concatenates the seven tags in fixed order, so call log on, incoming off, outgoing on and
	 * all else off yields "1010000"; a row never tagged counts as 0.
	 */
	public String getString() {
		String flag = "" + this.getValue(mCalllog) + this.getValue(mCalllogIncoming) + this.getValue(mCalllogOutgoing) 
			+ this.getValue(mCalllogMissed) + this.getValue(mSms) + this.getValue(mSmsIncoming) + this.getValue(mSmsOutgoing);
		return flag;
	}

	public void setSureClickListener(View.OnClickListener listener) {
		Button btnSure = (Button) mView.findViewById(R.id.btn_sure);
		btnSure.setOnClickListener(listener);
	}

	public void setCancelListener(View.OnClickListener listener) {
		Button btnCancel = (Button) mView.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(listener);
	}
	
	/**
	 * Expects at least seven entries in the same order as getString; a value of 1 checks a row and
	 * any other value unchecks it. A null array leaves every row untouched.
	 */
	public void setDefaultValue(int[] filterarray){
		if(filterarray!=null){
			setCheck(mCalllog,filterarray[0]);
			setCheck(mCalllogIncoming,filterarray[1]);
			setCheck(mCalllogOutgoing,filterarray[2]);
			setCheck(mCalllogMissed,filterarray[3]);
			setCheck(mSms,filterarray[4]);
			setCheck(mSmsIncoming,filterarray[5]);
			setCheck(mSmsOutgoing,filterarray[6]);
			
		}
	}
  /**
   * Keeps the tag and the check icon in step; the icon is the image found inside the row under
   * tag_ck.
   */
  private void setCheck(RelativeLayout ckbox,int value){
	  ckbox.setTag(value);
	  ImageView ckImage = (ImageView) ckbox.findViewById(R.id.tag_ck);
	  ckImage.setImageDrawable(mContext.getResources().getDrawable(
				value == 1 ? R.drawable.record_check : R.drawable.record_uncheck));
  }
   private int getValue(RelativeLayout view){
	   int value=0;
	   Object obj=view.getTag();
	   if(obj!=null){
		   value=Integer.valueOf(view.getTag().toString());
	   }
	   
	    return value;
   }
	private void initView() {
		mCalllog = (RelativeLayout) mView.findViewById(R.id.ck_calllog);
		mCalllogIncoming = (RelativeLayout) mView
				.findViewById(R.id.ck_incoming);
		mCalllogOutgoing = (RelativeLayout) mView
				.findViewById(R.id.ck_outgoing);
		mCalllogMissed = (RelativeLayout) mView.findViewById(R.id.ck_missed);
		
		mSms = (RelativeLayout) mView.findViewById(R.id.ck_smslog);
		mSmsIncoming = (RelativeLayout) mView.findViewById(R.id.ck_smslogincoming);
		mSmsOutgoing = (RelativeLayout) mView.findViewById(R.id.ck_smslogoutgoing);
		
		mCalllog.setOnClickListener(mCheckBoxListener);
		mCalllogIncoming.setOnClickListener(mCheckBoxListener);
		mCalllogOutgoing.setOnClickListener(mCheckBoxListener);
		mCalllogMissed.setOnClickListener(mCheckBoxListener);
		
		mSms.setOnClickListener(mCheckBoxListener);
		mSmsIncoming.setOnClickListener(mCheckBoxListener);
		mSmsOutgoing.setOnClickListener(mCheckBoxListener);
	}

	/**
	 * Flips the clicked row, then cascades: a parent row sets all its children to its new state,
	 * while checking a child also checks its parent. Unchecking a child leaves the parent as it
	 * is. A row with no tag yet makes the parse throw, which is caught, so the click changes
	 * nothing.
	 */
	private View.OnClickListener mCheckBoxListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				int value = Integer.valueOf(v.getTag().toString());
			    value = value == 1 ? 0 : 1;
			    
			    ImageView ckImage = (ImageView) v.findViewById(R.id.tag_ck);
				ckImage.setImageDrawable(mContext.getResources().getDrawable(
							value == 1 ? R.drawable.record_check : R.drawable.record_uncheck));
				v.setTag(value);
				
				int id = v.getId();
				
				if(id==mCalllog.getId()){
					setCheck(mCalllogIncoming,value);
					setCheck(mCalllogOutgoing,value);
					setCheck(mCalllogMissed,value);
				}else if(id==mSms.getId()){
					setCheck(mSmsIncoming,value);
					setCheck(mSmsOutgoing,value);
				}
				else{
					if(value==1){
                       if(id==mCalllogIncoming.getId()||id==mCalllogOutgoing.getId()||id==mCalllogMissed.getId()){
                    	   if(getValue(mCalllog)!=1){
                    		   setCheck(mCalllog,value);
                    	   }
                       }else if(id==mSmsIncoming.getId()||id==mSmsOutgoing.getId()){
                    	   if(getValue(mSms)!=1){
                    		   setCheck(mSms,value);
                    	   }
                       }
					}
				
				}
			}catch(Exception e){
				
			}
		}
	};
}
