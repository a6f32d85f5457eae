/*
 * Shows the user's blocked keywords in an expandable list with two groups: local words at position
 * 0 and words from the service at position 1, both held in mData under the keys given by getKey.
 * Background tasks on ThreadPoolMgr load or fetch lists and put them in mTmpData while holding
 * mTmpLock, then post a message to mHandler. mHandler closes the progress dialog, moves the staged
 * lists into mData and refreshes the adapter and the count shown by InterceptMainActivity. Adding,
 * editing and deleting single words go through dialogs and run on the UI thread. Per-group enable
 * flags are saved through AppConfig and decide which groups getListSize counts.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.FilterWords;
import cn.miritix.app.pimsky.contacts.view.controller.InterceptController;
import cn.miritix.component.PromptDialog;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterwordsView extends LinearLayout
{
	/**
	 * Item ids for the long-press menu built in initListViewContextMenu; MENU_ALERT is offered
	 * only for entries whose is_service is 0.
	 */
	public static final int MENU_ALERT	    = 0x01;
	public static final int MENU_DELETE		= 0x02;
	
	/**
	 * These strings are the keys of mData and mTmpData and also the group header text, with the
	 * child count appended.
	 */
	public String mLocalName   = "本地";
	public String mServiceName = "网络";
	
	ExpandableListView expandListview;
	
	private LayoutInflater mInflater;
	private ExpandableAdapter mAdapter;
	private ProgressDialog mProgressDlg;
	/**
	 * Lists the adapter displays, keyed by group name; every branch that clears it puts both keys
	 * back, so getGroupCount stays at 2.
	 */
	private HashMap<String, List<FilterWords>> mData;
	/**
	 * Staging area that worker threads fill while holding mTmpLock; mHandler copies it into mData
	 * and then clears it.
	 */
	private HashMap<String, List<FilterWords>> mTmpData;
	private final Object mTmpLock = new Object();
	
	/**
	 * Cached copies of the enable flags saved in AppConfig; getGroupView uses them to pick the
	 * header toggle icons.
	 */
	private boolean local_IsEnable;
	private boolean service_IsEnable;
	
	/**
	 * Message codes sent to mHandler by each background task, one per kind of result.
	 */
	private final int UPDATE_FILTERWORDS		 	= 1;
	private final int DELETE_ALL_FILTERWORDS	 	= 2;
	private final int LOAD_FILTERWORDS	         	= 3;
	private final int UPDATE_SERVICE_FILTERWORDS 	= 4;
	
	private Activity mContext;
	/**
	 * Set before a service fetch starts and reset by the UPDATE_SERVICE_FILTERWORDS branch, so a
	 * second fetch cannot start while one is running.
	 */
	private boolean isGettingWords = false;
	/**
	 * The entry last tapped, shared by the child-click handler, the selection dialog and the edit
	 * dialog.
	 */
	private FilterWords mSelectItem = null;
	/**
	 * Built once by showInputFilterwordsDlg and reused for adding and editing; only the sure
	 * button's listener changes between uses.
	 */
	private Dialog mInputDlg  = null;
	private EditText mNameEditText;
	private View dlgContent;
	
	/** 构造函数 */
	public FilterwordsView(Activity context)
	{
		super(context);
		// Field initializers such as mHandler and listChildClickListener have already run at this
		// point, so initAttr and initData can use them.
		config = AppConfig.getInstance();
		mContext = context;
		mInflater = LayoutInflater.from(context);
		
		initAttr();
		initData();
		
		// Both flags default to true when nothing is saved.
		local_IsEnable = config.getAppConfigBoolean(mContext, "enable_local_filterwords", true);
		service_IsEnable = config.getAppConfigBoolean(mContext, "enable_service_filterwords", true);
	}
		
	private void initAttr()
	{
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xffefeeee);
		
		expandListview = new ExpandableListView(mContext);
		LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		expandListview.setBackgroundColor(0xffefeeee);
		expandListview.setCacheColorHint(Color.TRANSPARENT);

		expandListview.setLayoutParams(lp);
		expandListview.setDivider(getResources().getDrawable(R.drawable.divider_horizontal));
		expandListview.setChildDivider(getResources().getDrawable(R.drawable.divider_horizontal));

		mData = new HashMap<String, List<FilterWords>>();
		mTmpData = new HashMap<String, List<FilterWords>>();
		// Both keys start out null so both group headers show before loading finishes;
		// getChildrenCount counts a null list as 0.
		mData.put(mLocalName, null);
		mData.put(mServiceName, null);

		mAdapter = new ExpandableAdapter();
		expandListview.setAdapter(mAdapter);
		expandListview.setOnChildClickListener(listChildClickListener);
		
		addView(expandListview);
		
		initListViewContextMenu(expandListview);
	}
	
	/** 初始化关键字列表ContextMenu
	* @param listview
	*/
		private void initListViewContextMenu(ExpandableListView listview)
		{
			listview.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
			{
				@Override
				public void onCreateContextMenu(ContextMenu menu, View v,
						ContextMenu.ContextMenuInfo menuInfo) {
					ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo)menuInfo;
					// Only child rows get a menu; long-pressing a group header adds nothing.
					int type = ExpandableListView.getPackedPositionType(info.packedPosition); 
					if(type == ExpandableListView.PACKED_POSITION_TYPE_CHILD ) {
						// The tag is the FilterWords that getChildView attached to the row.
						FilterWords selItem = (FilterWords)info.targetView.getTag();
						if (selItem != null) {
							String name = selItem.words;
							if (Tools.strIsEmpty(name)) {
								name = "未命名";
							}
							menu.setHeaderTitle(name);
							if (selItem.is_service == 0) {
								menu.add(3, MENU_ALERT, 0, "修改");
							}
							menu.add(3, MENU_DELETE, 0, "删除");
						}
					}
				}
			});
		}
		
	private void initData()
	{
		// This dialog stays open until handleMessage calls cancelProgressDlg when LOAD_FILTERWORDS
		// arrives.
		mProgressDlg = ProgressDialog.show(mContext, "加载", "正在加载过滤关键字,请稍候...", false);
		ThreadPoolMgr.getInstance().execute(new Runnable()
		{
			@Override
			public void run() {
				synchronized (mTmpLock) {
					// Replacing the map drops anything staged earlier before the new lists are put
					// in.
					mTmpData = new HashMap<String, List<FilterWords>>();
				}
				
				List<FilterWords> local = InterceptController.getFilterWords(mContext, 0);
				List<FilterWords> service = InterceptController.getFilterWords(mContext, 1);
				synchronized (mTmpLock) {
					mTmpData.put(mLocalName, local);
					mTmpData.put(mServiceName, service);
				}
				// One-time import when storage has no local words: a semicolon-separated list
				// under a SharedPreferences key is inserted word by word, then the key is removed.
				// For example "a;b;" gives two words, because split drops trailing empty strings.
				// A value of a single space is skipped.
				if(local==null||local.size()<1) {
					if (local == null) {
						local = new ArrayList<FilterWords>();
					}
		            SharedPreferences sp=mContext.getSharedPreferences("config",Context.MODE_PRIVATE);
		            String Name=sp.getString("关键字", null);
		            if (Name!=null&&!Name.equals(" ")) {
		                    String[] Namenumber = Name.split(";");
		                    for(int i=0;i<Namenumber.length;i++){
		                        String Names = Namenumber[i];
		                        FilterWords item= new FilterWords(-1,Names,0);
		                        item.id = InterceptController.addFilterWords(mContext,item);
		                        local.add(item);
		                    }
		                    sp.edit().remove("关键字").commit();
		                }
		            // Put the list back because local may be a new ArrayList created above.
		            synchronized (mTmpLock) {
		                mTmpData.put(mLocalName, local);
		            }
		        }
				Message msg =  mHandler.obtainMessage(LOAD_FILTERWORDS);
				msg.sendToTarget();													                      
			}
		});
	}
	
	/** 获取列表行数 */
	public int getListSize()
	{
		// Counts only groups that are enabled, reading the flags from config rather than the
		// cached fields. For example, 3 local and 5 service words with service disabled gives 3.
		int count = 0;
		
		boolean enable = config.getAppConfigBoolean(mContext, "enable_local_filterwords", true);
		if (enable) {
			List<FilterWords> local = mData.get(mLocalName);
			if (local != null) {
				count += local.size();
			}
		}
		
		if(config.getAppConfigBoolean(mContext, "enable_service_filterwords", true)) {
			List<FilterWords> service = mData.get(mServiceName);
			if (service != null) {
				count += service.size();
			}
		}
		
		return count;
	}
	
	private void cancelProgressDlg()
	{
		if (mProgressDlg != null && mProgressDlg.isShowing()) 
		{
			mProgressDlg.cancel();
		}
	}
	
	/** 更新过滤词语 */
	public void updateFilterwords(final ArrayList<FilterWords> infos)
	{
		// The caller's list is staged before the task starts; the worker stores each word and
		// writes its new id back into the same objects.
		mProgressDlg = ProgressDialog.show(mContext, "更新", "正在更新关键字,请稍候...", true);
		synchronized (mTmpLock) {
			mTmpData.put(mLocalName, infos);
		}
		ThreadPoolMgr.getInstance().execute(new Runnable()
		{
			@Override
			public void run() {
				List<FilterWords> list;
				synchronized (mTmpLock) {
					list = mTmpData.get(mLocalName);
				}
				if (list != null) 
				{
					for (FilterWords item : list) 
					{
						long id = InterceptController.addFilterWords(mContext, item);
						item.id = id;
					}
				}
				Message msg =  mHandler.obtainMessage(UPDATE_FILTERWORDS);
				msg.sendToTarget();
			}
		});
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the view. Every
	 * staged result reaches mData here.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Runs for every message, including ones whose task opened no dialog;
			// cancelProgressDlg only closes a dialog that is showing.
			cancelProgressDlg();
			// The lock is held for the whole switch so a worker cannot write to mTmpData while it
			// is being read or cleared.
			synchronized (mTmpLock) {
			switch (msg.what)
			{
			case  UPDATE_FILTERWORDS :
				{
					if (mTmpData != null && mTmpData.size() > 0) 
					{
						List<FilterWords> src = mData.get(mLocalName);
						List<FilterWords> des = mTmpData.get(mLocalName);
						
						if (src != null && des != null) 
						{
							// New words go at the top: local [c] plus staged [a, b] gives [a, b,
							// c]. Nothing is merged if the displayed local list is still null.
							src.addAll(0, des);
						}
						refreshAdapter();		
					}
					isGettingWords = false;
				}
				break;
			case DELETE_ALL_FILTERWORDS :
				{
					// Both groups are reset to empty lists rather than null, so their headers show
					// a count of 0.
					mData.clear();
					mData.put(mLocalName, new ArrayList<FilterWords>());
					mData.put(mServiceName, new ArrayList<FilterWords>());
					refreshAdapter();
				}
				break;
			case LOAD_FILTERWORDS :
				{
					// Both groups are reset to null first, so a key missing from the staged data
					// shows as empty.
					if (mData != null && mData.size() > 0) {
						mData.clear();
						mData.put(mLocalName, null);
						mData.put(mServiceName, null);
					}
					if (mTmpData != null && mTmpData.size() > 0) {
						
						mData.put(mLocalName, mTmpData.get(mLocalName));
						mData.put(mServiceName, mTmpData.get(mServiceName));
						
						mTmpData.clear();
					}
					
					// The local group is opened once the first load completes.
					expandListview.expandGroup(0);
					refreshAdapter();	
				}
				break;
			case UPDATE_SERVICE_FILTERWORDS : 
				{
					// The service list is replaced only when the fetch returned a non-empty list;
					// a null or empty result keeps the old entries. Staging is cleared either way.
					if (mTmpData != null && mTmpData.size() > 0) {
						List<FilterWords> srcData = mData.get(mServiceName);
						List<FilterWords> desData = mTmpData.get(mServiceName);
						
						if (desData != null && desData.size() > 0) {
							if (srcData != null && srcData.size() > 0) {
								srcData.clear();
								mData.remove(mServiceName);
							}
							mData.put(mServiceName, desData);
							refreshAdapter();
							expandListview.expandGroup(1);
						}
						mTmpData.clear();
					}
					isGettingWords = false;
				}
				break;
			default:
				break;
			}
			}
		}
	};
	
	/**
	 * 删除所有的关键字
	 */
	public void deleteAllFilterwords()
	{
		// After confirmation, storage is wiped on a worker thread and the DELETE_ALL_FILTERWORDS
		// branch resets both lists; the prompt closes as soon as the task is queued.
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定清空所有关键字?");
		dialog.setSureListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// 清空关键字
				mProgressDlg = ProgressDialog.show(mContext, "删除",
						"正在清空过滤关键字列表,请稍候...", true);
				ThreadPoolMgr.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						InterceptController.deleteAllFilterWords(mContext);
						Message msg = mHandler.obtainMessage(DELETE_ALL_FILTERWORDS);
						msg.sendToTarget();
					}
				});
				dialog.cancel();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * 更新关键字
	 * 
	 */
	public void updateFilterwords()
	{
		refreshAdapter();
	}
	
	/**
	 * 删除关键字
	 * @param item
	 */
	public void deleteFilterwords(final FilterWords item)
	{
		final PromptDialog dialog = new PromptDialog(mContext);
		dialog.setIcon(R.drawable.ic_all_delete);
		dialog.setTitle("提示");
		dialog.setMessage("确定移除此关键字?");
		dialog.setSureListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {	
				// Removes the item from every group it appears in, matching with indexOf, before
				// deleting it from storage by id.
				Iterator<Map.Entry<String, List<FilterWords>>> iter = mData.entrySet().iterator();
				while(iter.hasNext())
				{
					Map.Entry<String, List<FilterWords>> entry = iter.next();
					List<FilterWords> list = (List<FilterWords>) entry.getValue();
					
					if(list != null)
					{
						int index = list.indexOf(item);
						if (index != -1) {
							list.remove(index);
						}
					}
				}
				InterceptController.deleteFilterWords(mContext, item.id);					
				refreshAdapter();			
				dialog.cancel();
			}
		});
		
		dialog.show();
	}

	private OnClickListener mAddFilterwordsListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            // Runs on the UI thread: the word is saved right away and shows only if storage
            // returned an id other than -1. On -1 there is no toast, but the dialog still closes.
            String name = mNameEditText.getText().toString();
            if (Tools.strIsEmpty(name))
            {
                Tools.showToastMsg(mContext, "关键字不能为空!");
            }
            else
            {
            	FilterWords item = new FilterWords(-1, name , 0);
				
				long id = InterceptController.addFilterWords(mContext, item);
				if (id != -1) 
				{
					item.id = id;
					List<FilterWords> list = mData.get(mLocalName);
					// If nothing has loaded yet, the new word starts a fresh local list; otherwise
					// it goes to the top.
					if (list == null) 
					{
						list = new ArrayList<FilterWords>();
						list.add(item);
						mData.put(mLocalName, list);
					}
					else 
					{
						list.add(0, item);
					}
					refreshAdapter();
					Tools.showToastMsg(mContext, "添加关键字成功!");
				}
                cancelInputDlg();
            }
        }
    };
    
    private OnClickListener mAlertFilterwordsListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			if (mSelectItem != null) 
			{
				String name = mNameEditText.getText().toString();
				if (Tools.strIsEmpty(name))
				{
					Tools.showToastMsg(mContext, "关键字内容不能为空!");
				}
				else 
				{
					// The text is changed in place, so the same object in mData shows the new
					// text; if storage returns -1 the old text is put back.
					String oldWords = mSelectItem.words;
					mSelectItem.words = name;
					if (InterceptController.updateFilterWords(mContext, mSelectItem) != -1) 
					{
						Tools.showToastMsg(mContext, "修改关键字成功!");
						mAdapter.notifyDataSetChanged();
						// Cleared only on success; after a failed save the selection is kept.
						mSelectItem = null;
					}
					else
					{
						mSelectItem.words = oldWords;
					}
					cancelInputDlg();
				}
			}
		}
	};
	
	/**
	 * 显示修改框
	 * @param item
	 */
	public void showAlertFilterwordsDlg(FilterWords item)
	{
		mSelectItem = item;
		showInputFilterwordsDlg(mSelectItem, mAlertFilterwordsListener);
	}
	
	private AppConfig config;
	/**
	 * Handles clicks on the group header icons, choosing the action by view id.
	 */
	private OnClickListener mShortcutListener = new OnClickListener()
	{
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) 
			{
			case R.id.custom_input:
				{ 
					showInputFilterwordsDlg(null, mAddFilterwordsListener);
				}
				break;
			case R.id.local_is_enable:
				{
					// Flips the flag, saves it and swaps the icon; updateCount follows because
					// getListSize reads the saved flag.
					local_IsEnable = local_IsEnable ? false : true;
					config.writeAppConfigBoolean(mContext, "enable_local_filterwords", local_IsEnable);
					if (v instanceof ImageView) {
						((ImageView) v).setImageResource(local_IsEnable ? R.drawable.ban_pressed
								: R.drawable.ban_normal);						
					}					
					updateCount();
				}
				break;
			case R.id.from_service:
				{
					InterceptMainActivity act = null;
					
					// A fetch from the service starts only when the host is InterceptMainActivity
					// and its setUserLogin returns true.
					if (mContext instanceof InterceptMainActivity) {
						act = (InterceptMainActivity)mContext;
					}
					
					if (act != null) {
						if (act.setUserLogin()) {
							asyncGetFilterwordsFromService();
						}
					}
				}
				break;
			case R.id.service_is_enable :
				{
					service_IsEnable = service_IsEnable ? false : true;
					config.writeAppConfigBoolean(mContext, "enable_service_filterwords", service_IsEnable);
					if (v instanceof ImageView) {
					((ImageView) v).setImageResource(service_IsEnable ? R.drawable.ban_pressed
								: R.drawable.ban_normal);						
					}
					updateCount();
				}
				break;
			}
		}
	};
	
	private ExpandableListView.OnChildClickListener listChildClickListener = new ExpandableListView.OnChildClickListener()
	{
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// The group position picks the list; the option order set below must match the which
			// values handled in listChildDlgListener.
			String key = getKey(groupPosition);
			List<FilterWords> list = mData.get(key);
			
			if (list != null && list.size() != 0) {
				mSelectItem = list.get(childPosition);
				String[] items;
				if (groupPosition == 0) {
					items = new String[2];
					items[0] = "修改";
					items[1] = "删除";
				}
				else {
					items= new String[1];
					items[0] = "删除";
				}
				String title = mSelectItem.words;
				
				if (Tools.strIsEmpty(title)) {
					title = "未命名";
				}
				Tools.createDialogSelecter(mContext, title, listChildDlgListener, items).show();
			}
			// Returning false leaves the click unconsumed.
			return false;
		}
	};
	
	private DialogInterface.OnClickListener listChildDlgListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			if (mSelectItem != null) {
				// Service entries go straight to delete whatever which is, since their selector
				// offers only one option.
				if (mSelectItem.is_service == 1) {
					deleteFilterwords(mSelectItem);
				}else {
					switch (which) {
					case 0:{ // 修改
							showAlertFilterwordsDlg(mSelectItem);
						}
						break;
					case 1:{ // 删除
							deleteFilterwords(mSelectItem);
						}
						break; 				
					}					
				}
			}
		}
	};
	
	private void showInputFilterwordsDlg(FilterWords item, OnClickListener l)
	{
		// The view, text field and cancel button are set up only once; the title is set here too,
		// so it is the same for adding and editing.
		if (mInputDlg == null) {
			mInputDlg = new Dialog(mContext);
			dlgContent = mInflater.inflate(R.layout.add_filterwords_dlg, null);
			mNameEditText =  (EditText) dlgContent.findViewById(R.id.name);
			
			mInputDlg.setContentView(dlgContent);
			mInputDlg.setTitle("手动添加");
			
			Button btn = (Button) dlgContent.findViewById(R.id.btn_cancel);
			btn.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v) {
					cancelInputDlg();
				}
			});
		}
		
		// The sure button gets a new listener on every call, so the same dialog either adds or
		// edits.
		Button btn = (Button) dlgContent.findViewById(R.id.btn_sure);
		btn.setOnClickListener(l);
		if (item != null) {
			mNameEditText.setText(item.words);			
		} else {
			mNameEditText.setText("");
		}
		mInputDlg.show();
	}
	
	private void cancelInputDlg()
	{
		if (mInputDlg != null && mInputDlg.isShowing()) 
		{
			mInputDlg.cancel();
		}
	}
	
	/** 异步获取云端屏蔽关键字 */
	private void asyncGetFilterwordsFromService()
	{
		// Only one fetch runs at a time; a repeated tap shows a toast instead.
		if (isGettingWords) {
			Tools.showToastMsg(mContext, "正从Pimsky获取拦截关键字数据,请稍候...");
		} else {
			isGettingWords = true;
			mProgressDlg = ProgressDialog.show(mContext, "获取拦截关键字",
					"正在从Pimsky获取拦截关键字列表,请稍候...", true);
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					List<FilterWords> list = InterceptController.getServiceFilterWords(mContext);
					synchronized (mTmpLock) {
						mTmpData.put(mServiceName, list);
					}
					Message msg = mHandler.obtainMessage(UPDATE_SERVICE_FILTERWORDS);			
					msg.sendToTarget();
				}
			});
		}
	}
	
	public void updatFilterwordsServiceData()
	{
		// Reloads the service list from storage (type 1) with no progress dialog; a call is
		// ignored while a fetch is running.
		if (!isGettingWords) {
			isGettingWords = true;
			ThreadPoolMgr.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					List<FilterWords> serviceData = InterceptController.getFilterWords(mContext, 1);
					synchronized (mTmpLock) {
						mTmpData.put(mServiceName, serviceData);
					}
					Message msg = mHandler.obtainMessage(UPDATE_SERVICE_FILTERWORDS);			
					msg.sendToTarget();
				}
			});
		}
	}
	
	private void refreshAdapter() 
	{
		mAdapter.notifyDataSetChanged();
		updateCount();
	}
	
	/** 屏蔽的关键字数量*/
	private void updateCount()
	{
		// The count reaches the screen only when the host is InterceptMainActivity.
		if(mContext instanceof InterceptMainActivity) {
			int count = getListSize();
			((InterceptMainActivity)mContext).updateListCount(count);
		}
	}
	
	/**
	 * Reads mData directly; groups and children are addressed by position through getKey.
	 */
	public class ExpandableAdapter extends BaseExpandableListAdapter
	{
	
		@Override
		public int getGroupCount() {
			return mData.size();
		}
	
		@Override
		public int getChildrenCount(int groupPosition) {
			List<FilterWords> list = mData.get(getKey(groupPosition));
			return list != null ? list.size() : 0;
		}
	
		@Override
		public Object getGroup(int groupPosition) {
			return mData.get(getKey(groupPosition));
		}
	
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			List<FilterWords> list = mData.get(getKey(groupPosition));
			if (list == null) {
				// A child is only asked for when getChildrenCount is above 0, which requires a
				// non-null list.
				throw new RuntimeException("getChild list is null");
			}
			return list.get(childPosition);
		}
	
		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, which hasStableIds reports as stable.
			return groupPosition;
		}
	
		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}
	
		@Override
		public boolean hasStableIds() {
			return true;
		}
		
		/**
		 * Builds a plain left-aligned black text row with 60 px of left padding.
		 */
		public TextView getGenericView() {
			// Layout parameters for the ExpandableListView
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			TextView textView = new TextView(FilterwordsView.this.mContext);
			textView.setLayoutParams(lp);
			// Center the text vertically
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			
			textView.setTextColor(0xff000000);
			
			textView.setTextSize(18.f);
			// Set the text starting position
			textView.setPadding(60, 10, 0, 10);
			return textView;
		}
	
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new header is inflated on each call: position 0 gets the add and local-toggle
			// icons, other positions get the fetch and service-toggle icons.
			View v = null;
			
			if (groupPosition == 0) {
				v = mInflater.inflate(R.layout.local_filterwords_item_parent, null); 
				ImageView iv = (ImageView) v.findViewById(R.id.custom_input);
				iv.setOnClickListener(mShortcutListener);
				
				iv = (ImageView) v.findViewById(R.id.local_is_enable);
				iv.setImageResource(local_IsEnable ? R.drawable.ban_pressed  : R.drawable.ban_normal);
				iv.setOnClickListener(mShortcutListener);
			}
			else {
				v = mInflater.inflate(R.layout.service_list_item_parent, null);
				ImageView iv = (ImageView) v.findViewById(R.id.from_service);
				iv.setOnClickListener(mShortcutListener);
				
				iv = (ImageView) v.findViewById(R.id.service_is_enable);
				iv.setImageResource(service_IsEnable ? R.drawable.ban_pressed  : R.drawable.ban_normal);
				iv.setOnClickListener(mShortcutListener);
			}
			TextView textView = (TextView) v.findViewById(R.id.text_title);
			int count = getChildrenCount(groupPosition);
			// For example, a local list of 3 words shows "本地(3)".
			textView.setText(getKey(groupPosition) + "(" + count + ")");
			return v;
		}
	
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			View v = null;
			// Child rows all use one layout, so a recycled view can be filled again.
			if (convertView == null) {
				v = mInflater.inflate(R.layout.filterwords_item, null);
			} else {
				v = convertView;
			}
			FilterWords item = (FilterWords)getChild(groupPosition, childPosition);
			
			TextView title = (TextView) v.findViewById(R.id.title);
			TextView date  = (TextView) v.findViewById(R.id.txt_date);
			String name = null;
			if (Tools.strIsEmpty(item.words)) {
				name = "未命名";
			}
			else {
				name = item.words;
			}
			title.setText(name);
			date.setText(Tools.getTimeStr(item.date));
			// The tag lets the long-press menu find the entry for this row.
			v.setTag(item);
			
			return v;		
		}
	
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
	
	/**
	 * Positions other than 0 and 1 get a placeholder key that is not in mData, so lookups return
	 * null and the child count is 0.
	 */
	private String getKey(int position)
	{
		String key;
		
		switch (position)
		{
		case 0: key = mLocalName; break;
		case 1: key = mServiceName; break;
		default: key = "未知"; break;			
		}
		
		return key;
	}
}
