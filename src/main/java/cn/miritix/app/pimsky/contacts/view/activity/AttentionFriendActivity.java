/*
 * Shows the logged-in user's friend list, adds friends by name with a note, and deletes them.
 * onCreate reads the user's name and token from AppData and starts HttpThread, which calls
 * hasBeenFriend on a worker thread. HttpThread turns the reply into one map per friend in the
 * shared data list, then sends what=1, 2 or 3 to the UI handler. The handler either shows a toast
 * or installs MyAdapter, which draws the rows from data. Add and delete requests also run on
 * worker threads and report back through handler.post, so their toasts and list changes run on the
 * main thread.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.ReciveInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.StrangerInfo;
import cn.miritix.app.pimsky.contacts.pi.sao.CalWebServiceFriendCollection;
import cn.miritix.app.pimsky.contacts.pi.sao.FrendCollection;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttentionFriendActivity  extends Activity implements OnClickListener
{
	private ImageView image;
	private ImageButton be_addfriend;
	private ImageButton be_message;
	private ImageButton refresh;
	private EditText time;
	/**
	 * Parsed reply entries; each becomes one map in data with the keys "strangername" and
	 * "strangerstates".
	 */
	private List<StrangerInfo> list;
	private String result;
	private  String username,usertoken,id,stranger_name,stranger_states;
	private List<ReciveInfo> recivelist;
	private TextView mFooterText; 
	private EditText add_name,add_note;
	private Button add,cancel;
	/**
	 * Row model shared by HttpThread and MyAdapter. HttpThread fills it before sending what=2, and
	 * the adapter is only created on that message, so the list first reads a filled list. Deletes
	 * remove entries from it on the main thread.
	 */
	private ArrayList data = new ArrayList();
	private MyAdapter adapter;
	private ProgressDialog progressDialog = null;
	/**
	 * Id passed to showDialog, onCreateDialog and removeDialog; removeDialog drops the cached
	 * dialog, so the next showDialog rebuilds it with empty fields.
	 */
	private static final int DIALOG_ADD = 2;
	private Button bt_stranger_add;
	private Button bt_stranger_cancal;
	private EditText et_stranger_note;
	private ListView lv;
	AppData appData = AppData.getInstance();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.befriend_listview);
		username=appData.user.name;
		usertoken=appData.user.token;
		lv=new ListView(this);
			lv = (ListView)findViewById(R.id.stranger_list);
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					final int position, long itemId)
			{
			}
		});
		be_addfriend = (ImageButton)findViewById(R.id.be_addfrend);
		be_message = (ImageButton)findViewById(R.id.be_message);
		
		be_addfriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_ADD);
			}
		});
		
		//通访邀请信息
		be_message.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(AttentionFriendActivity.this,ReciveFriendActivity.class);
				Bundle bundle = new Bundle(); 
				bundle.putString("loginname",username );
				bundle.putString("token",usertoken );
				// The credentials travel inside a nested Bundle under the extra "Recive", not as
				// direct extras, so the receiving activity must unpack that bundle.
				intent.putExtra("Recive", bundle);
				startActivity(intent);
			}
		});
		
		// The handler field is set when the activity is constructed, before onCreate runs, so it
		// exists when the thread posts to it.
		HttpThread thread=new HttpThread(handler);
		thread.doStart();
	}
 

	@Override
    protected Dialog onCreateDialog(int id) {
        super.onCreateDialog(id);
        Dialog dialog = null;
        switch(id){
        case DIALOG_ADD:
            dialog = createDialogAdd(this);
            break;
        }
        return dialog;
    }
    /**
     * Builds the add-friend dialog. The add and cancel buttons are stored in fields because
     * onClick tells them apart by identity, and each rebuild replaces those fields.
     */
    private Dialog createDialogAdd(Context context){
        View view = LayoutInflater.from(context).inflate(R.layout.daiolgeadd, null);
        add_name = (EditText)view.findViewById(R.id.add_friendname);
        add_note = (EditText)view.findViewById(R.id.add_note);
        add=(Button) view.findViewById(R.id.add_friend);
        cancel=(Button) view.findViewById(R.id.cancel_friend);
        Dialog mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_box);
        mDialog.setContentView(view);
        add.setOnClickListener(this);
        cancel.setOnClickListener(this);
        return mDialog;
        
    }
	@Override
    public void onClick(View v) {
    	if(v==add){
			// The name and note are read on the main thread before the worker starts, because the
			// worker must not touch views.
			final String name=add_name.getText().toString().trim(),note=add_note.getText().toString().trim();
			new Thread(){
				public void run(){
					CalWebServiceFriendCollection f=new FrendCollection();
					final String r=f.addWillBeFriend(username.trim(), usertoken.trim(), name,note);
					// Runs on the main thread, where handler was created. A reply of "0" or "-6"
					// shows a toast and closes the dialog; any other reply, including null, leaves
					// the dialog open with no message.
					handler.post(new Runnable(){
						public void run(){
							if("0".equals(r)){
								     Toast.makeText(AttentionFriendActivity.this, "添加成功",Toast.LENGTH_LONG).show();
								     removeDialog(DIALOG_ADD);}
							else if("-6".equals(r))
							{
								Toast.makeText(AttentionFriendActivity.this, "已经添加了",Toast.LENGTH_LONG).show();
								removeDialog(DIALOG_ADD);
							}
						}
					});
				}
			}.start();
		}
    	else if(v==cancel){
    		removeDialog(DIALOG_ADD);
    	}
    }
	
	
	private class HttpThread extends Thread
	{
		private Handler handle = null;
		public HttpThread(Handler hander)
		{
			handle = hander;
		}
		/**
		 * Must be called on the main thread because it shows the ProgressDialog before starting
		 * the thread. Every branch of run dismisses that dialog.
		 */
		public void doStart()
		{
			progressDialog = ProgressDialog.show(AttentionFriendActivity.this, 
					"网络连接中...", "正在连接网络，请稍等...", true);
			this.start();
		}
		public void run()
		{	
			CalWebServiceFriendCollection f=new FrendCollection();
		    // The reply goes to the activity's result field, and messages go to the activity's
		    // handler field rather than to the stored handle.
		    result=f.hasBeenFriend(username.trim(), usertoken.trim(), null);
		    Log.e("--------------f------","result="+result);
			// A reply starting with ";;" is handled as the no-friends case (what=1) and is never
			// parsed. A null reply gives what=3, and any other reply is parsed and gives what=2.
			if(result!=null && result.startsWith(";;")){
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);}
			else{
			if(result!=null)
			{
				// Each parsed entry adds one map to data. For example, two parsed entries give two
				// rows; calling doStart again would add rows on top of the old ones.
				list=Tools.parseStrangerInfo(result);
				for(int i=0;i<list.size();i++){
					HashMap map=new HashMap();
					map.put("strangername", list.get(i).getStrangerName());
					map.put("strangerstates",list.get(i).getStrangerStatus());
					data.add(map);
				}
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
			}
			else
			{
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}}
		}
	}
	Handler handler = new Handler()
	{
		public void handleMessage(Message m)
		{
			switch(m.what)
			{
			case 1:
				 Toast.makeText(AttentionFriendActivity.this, 
						 "没有"+username+"的好友信息,请添加好友！",Toast.LENGTH_LONG).show();
				 break;
			case 2:
				// Stored in a field because the delete callback calls adapter.notifyDataSetChanged
				// after removing a row.
				adapter = new MyAdapter(AttentionFriendActivity.this);
				lv.setAdapter(adapter);
				break;
			case 3:
				Toast.makeText(AttentionFriendActivity.this, 
						"系统正在维护中",Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	class MyAdapter extends BaseAdapter{
		private LayoutInflater minflater;
		public MyAdapter(Context ctx){
			minflater=LayoutInflater.from(ctx);
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
  
@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no view to recycle; a recycled view gets its
			// TextViews back from the ViewHolder tag.
			ViewHolder holder=null;
			if(convertView==null){
				holder=new ViewHolder();
	            convertView=minflater.inflate(R.layout.befriend_list_item, null);
	            holder.strangername=(TextView)convertView.findViewById(R.id.strangername);
	            holder.strangerstates=(TextView)convertView.findViewById(R.id.strangerstates);
	            holder.look_info=(TextView)convertView.findViewById(R.id.add_look);
	            holder.del_stranger=(TextView)convertView.findViewById(R.id.add_stranger);
	            convertView.setTag(holder);
			}
			else{
				holder=(ViewHolder) convertView.getTag();
			}
            // Only the name is shown; the "strangerstates" value in the map is not bound to a
            // view.
            holder.strangername.setText(((HashMap) data.get(position)).get("strangername").toString());
           
            // The listeners are set again on every bind, so a recycled view always refers to the
            // position it now shows.
            holder.del_stranger.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The name is read when the row is clicked and copied into a final local so
					// the worker thread can use it.
					stranger_name=((HashMap) data.get(position)).get("strangername").toString();
					final String friend=stranger_name;
					new Thread(){
						public void run(){
							CalWebServiceFriendCollection f=new FrendCollection();
							final String c=f.delHasBeenFriend(username.trim(), usertoken.trim(), friend);
							handler.post(new Runnable(){
								public void run(){
									if("0".equals(c)){
										Toast.makeText(AttentionFriendActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
										  // Removes the entry at the position captured when the
										  // row was bound. notifyDataSetChanged then rebinds the
										  // rows so later rows get their shifted positions.
										  data.remove(position);
										  adapter.notifyDataSetChanged();
									}else if("-1".equals(c)){
										Toast.makeText(AttentionFriendActivity.this, "用户令牌错误", Toast.LENGTH_SHORT).show();
									}else if("-3".equals(c)){
										Toast.makeText(AttentionFriendActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
									}else if("-9".equals(c)){
										Toast.makeText(AttentionFriendActivity.this, "系统正在维护中", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}.start();
					
				}
			});
            holder.look_info.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(AttentionFriendActivity.this,SingleInfomationActivity.class);
					Bundle bundle1 = new Bundle(); 
					// The details screen receives only the friend's name, as "name" inside the
					// "info" bundle.
					bundle1.putString("name",((HashMap) data.get(position)).get("strangername").toString() );
					intent.putExtra("info", bundle1);
					startActivity(intent);
				}
			});
            return convertView;
		}
        }
	/**
	 * Caches a row's four TextViews in the row view's tag so findViewById runs once per inflated
	 * row.
	 */
	public final class ViewHolder{
        public TextView strangername;
        public TextView strangerstates;
        public TextView look_info;
        public TextView del_stranger;
}
}
