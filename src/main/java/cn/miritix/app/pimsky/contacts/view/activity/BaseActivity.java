/*
 * Abstract base for the list activities. onCreate gets the AppData singleton, a layout inflater
 * and a spinner ProgressDialog, and registers the activity with ExitApplication; onDestroy
 * unregisters it. Subclasses implement the abstract refresh, count and re-sort hooks. showDialog
 * and cancelDialog act on the shared progress dialog only when its showing state needs to change.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.Contacter;
import cn.miritix.component.ExitApplication;

import java.util.ArrayList;

public abstract class BaseActivity extends Activity{
	public LayoutInflater mInflater;
	public ProgressDialog mDialog;
	protected ArrayList<Contacter> mSelContacts;
	protected AppData appData;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appData = AppData.getInstance();
		mInflater = LayoutInflater.from(this);
		mDialog = new ProgressDialog(this);
		initDalogStyle();
		ExitApplication.getInstance().addActivity(this);
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	ExitApplication.getInstance().removeActivity(this);
    }
    
    protected abstract void initControl() ;
    public abstract void notifyDataSet();
    public abstract void setSelectModePeopleCount();
    public abstract void updateSelectPeopleCount();
    public abstract void reSortElements();
    
    /**
     * Checks the dialog's state so repeated calls do nothing.
     */
    public void cancelDialog() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.cancel();
	}
	
	public void showDialog() {
		if (mDialog != null && !mDialog.isShowing())
			mDialog.show();
	}
	
	/**
	 * Widens the list when the sort levels need more room. For example, padding 40 with 10 levels
	 * needs 400; on a 480-wide screen, 400 ≥ 280, so the width becomes 600.
	 */
	public void initListViewWidth(ListView list, int padding)
	{
		Display display=getWindowManager().getDefaultDisplay();
		int width=display.getWidth();
		int level=AppConfig.getInstance().mSortArray.length;
		int tmpWidth=padding*level;
		if(tmpWidth>=width-200)	
			width=tmpWidth+200;

		LinearLayout.LayoutParams lvLp=new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);

		list.setLayoutParams(lvLp);
	}  
	
	
	/**
	 * Cancelable, so the back key can dismiss the spinner.
	 */
	public void initDalogStyle (){
    	mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);		
		mDialog.setCancelable(true);
    }
}
