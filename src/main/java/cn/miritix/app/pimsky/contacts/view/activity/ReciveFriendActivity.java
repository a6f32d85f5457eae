/*
 * Fetches the friend requests sent to the logged-in user from a web service on a background thread
 * and lists them with accept and ignore buttons. onCreate reads the login name and token, then
 * starts HttpThread, which shows a progress dialog, fills the shared data list with one name/note
 * map per request and reports to handler with code 1, 2 or 3. Code 3 attaches MyAdapter, which
 * renders from that same list. Each row's buttons call receiveBeFriend on a new thread and post
 * the reply back to handler, which removes the row when the reply is "0".
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.ReciveInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.StrangerInfo;
import cn.miritix.app.pimsky.contacts.pi.sao.CalWebServiceFriendCollection;
import cn.miritix.app.pimsky.contacts.pi.sao.FrendCollection;
import cn.miritix.utility.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 收到的好友请求界面
 * */
public class ReciveFriendActivity extends Activity{
	/**
	 * Declared but not used in the code shown.
	 */
	private List<StrangerInfo> list;
	/**
	 * Parsed result of the last fetch; HttpThread.run copies each entry into data.
	 */
	private List<ReciveInfo> recivelist;
	private ListView lv;
	private MyAdapter adapter;
	private String username,usertoken;
	private EditText et_stranger_note;
	private ImageButton refresh;
	private Button bt_recive_add,bt_recive_cancal;
	private String recive_name,recive_note;
	private String result;
	/**
	 * One HashMap per request with keys "recive_name" and "recive_note"; HttpThread fills it, and
	 * MyAdapter reads and shrinks it on the UI thread.
	 */
	private ArrayList data=new ArrayList();
	private ProgressDialog progressDialog = null; 
	private final static int LOGIN_DIALOG = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stranger_listview);
		//给user名和token赋值的...
		Bundle bundle=this.getIntent().getBundleExtra("Recive");
		// getBundleExtra("Recive") must return a bundle; if it is null, getString throws a
		// NullPointerException.
		username=bundle.getString("loginname");
		usertoken=bundle.getString("token");
		lv=new ListView(this);
		lv=(ListView)findViewById(R.id.stranger_list);
		// Row clicks do nothing; accepting or ignoring happens only through each row's two
		// buttons.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {	
				 
			}
			
		});
		
		//启动线程获取列表
		HttpThread wht = new HttpThread(handler);
		// doStart is called instead of start so the progress dialog appears on the UI thread
		// before the request runs.
		wht.doStart();
	}

	private class HttpThread extends Thread {
		private Handler handle = null;

		public HttpThread(Handler hander) {
			this.handle = hander;
		}

		public void doStart() {
			// The dialog is shown on the calling thread, and each of the three branches in run
			// dismisses it.
			progressDialog = ProgressDialog.show(ReciveFriendActivity.this,
	                "网络连接中...", "正在连接网络，请稍等...", true);  
			start();
		}

		@Override
		public void run() {
			CalWebServiceFriendCollection f=new FrendCollection();
			String result=f.willReceivedBeFriend(username,usertoken, null);
			Log.e("-----------result", "result="+result);
			//处理返回的字段
			if(result!=null && result.startsWith(";;")){
				progressDialog.dismiss(); 
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
				
			}else{
				// A null reply is treated as a connection failure (code 2).
				if(result!=null){
					//有返回参数，参数处理结构正确
					//解析返回的字段
					recivelist=Tools.parseRecivieFriendInfo(result);
					//放入数组
					for(int i=0;i<recivelist.size();i++){
						HashMap map=new HashMap();
						map.put("recive_name",recivelist.get(i).getFriend());
						map.put("recive_note",recivelist.get(i).getNote());
						data.add(map);
					}
					progressDialog.dismiss(); 
					Message msg = new Message();
					// Code 3 is sent only after data is fully filled, so the adapter built in
					// handleMessage sees every entry.
					msg.what = 3;
					handler.sendMessage(msg);
				}else{
			       progressDialog.dismiss();
				   Message msg = new Message();
				   msg.what = 2;
				   handler.sendMessage(msg);
				}
				
			}
		}
	}

	/**
	 * This handler is created on the UI thread, so its messages and posted Runnables run there,
	 * where the Toasts and adapter updates are made.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: 
				Toast.makeText(ReciveFriendActivity.this,"没有对"+username+"的信息！",Toast.LENGTH_LONG).show();
				break;
			case 2: 
				Toast.makeText(ReciveFriendActivity.this, "服务器连接失败！",Toast.LENGTH_LONG).show();
				break;
			case 3:	
				// adapter is assigned only here; the row buttons use it, and they exist only after
				// this adapter is set.
				adapter=new MyAdapter(ReciveFriendActivity.this);
				lv.setAdapter(adapter);	
		  	    break;	
		  }
	}
  };
  
  /**
   * Caches one row's views in the row's tag so recycled rows skip findViewById; the two "buttons"
   * are TextViews.
   */
  public final class ViewHolder{  
      public TextView recive_name;  
      public TextView  recive_note;
      public TextView bt_recive_add,bt_recive_cancal;  
  }  
  class MyAdapter extends BaseAdapter{        
	  
	  private LayoutInflater minflater;

      public MyAdapter(Context context){  
          this.minflater = LayoutInflater.from(context);
      }  
     
      @Override  
      public int getCount(){  
          return data.size();
      }  
      
      @Override  
      public Object getItem(int position){             
          return data.get(position);
      } 
      
      @Override  
      public long getItemId(int position){  
          return position;  
      }  
      
      /**
       * Returning false tells the ListView that not all items are enabled, so it checks each item
       * with isEnabled.
       */
      @Override  
      public boolean areAllItemsEnabled()  
      {  
          return false;  
      }  
      
      @Override  
      public View getView(final int position, View convertView, ViewGroup parent){  
          final ViewHolder holder;
          // A view is inflated only when none is recycled; otherwise the holder is taken back from
          // its tag.
          if (convertView == null){  
              holder = new ViewHolder();    
              convertView = minflater.inflate(R.layout.recive_list_item,null);
              holder.recive_name = (TextView)convertView.findViewById(R.id.recive_name);  
        	  holder.recive_note = (TextView)convertView.findViewById(R.id.recive_note);  
        	  holder.bt_recive_add = (TextView)convertView.findViewById(R.id.recive_yes);
        	  holder.bt_recive_cancal = (TextView)convertView.findViewById(R.id.recive_no);
              convertView.setTag(holder);  
          }else {
              holder = (ViewHolder)convertView.getTag();  
          }
		holder.recive_name.setText(((HashMap)data.get(position)).get("recive_name").toString());
		holder.recive_note.setText(((HashMap)data.get(position)).get("recive_note").toString());
		holder.bt_recive_add.setText("同意");
		holder.bt_recive_cancal.setText("忽略");
		// Listeners are set again on every bind because a recycled row may now show a different
		// position, and each closure captures its own position.
		holder.bt_recive_add.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The friend name is read on the UI thread before the network call moves to a
				// worker thread.
				final String friend=((HashMap)data.get(position)).get("recive_name").toString();
				new Thread(){
					public void run(){
						CalWebServiceFriendCollection f=new FrendCollection();
						// "1" accepts the request. "0" means success, "-1" a bad token, "-3" no
						// such user, and any other reply, including null, shows the maintenance
						// message.
						final String s=f.receiveBeFriend(username,usertoken,friend,"1");
						handler.post(new Runnable(){
							public void run(){
								if("0".equals(s)){
									Toast.makeText(ReciveFriendActivity.this,"添加成功", Toast.LENGTH_SHORT).show();
									// The entry is removed before notifyDataSetChanged, so the
									// ListView rebinds its rows against the shorter list.
									data.remove(position);
									adapter.notifyDataSetChanged();
								}else if("-1".equals(s)){
									Toast.makeText(ReciveFriendActivity.this,"用户令牌错误",Toast.LENGTH_SHORT).show();
								}else if("-3".equals(s)){
									Toast.makeText(ReciveFriendActivity.this,"用户不存在",Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(ReciveFriendActivity.this,"系统正在维护中",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}	
		});
		holder.bt_recive_cancal.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				final String friend=((HashMap)data.get(position)).get("recive_name").toString();
				new Thread(){
					public void run(){
						CalWebServiceFriendCollection f=new FrendCollection();
						// "2" ignores the request; on "0" the row is removed without a toast, and
						// the other codes show the same messages as accepting.
						final String s=f.receiveBeFriend(username,usertoken,friend,"2");
						handler.post(new Runnable(){
							public void run(){
								if("0".equals(s)){
									data.remove(position);
									adapter.notifyDataSetChanged();
								}else if("-1".equals(s)){
									Toast.makeText(ReciveFriendActivity.this,"用户令牌错误",Toast.LENGTH_SHORT).show();
								}else if("-3".equals(s)){
									Toast.makeText(ReciveFriendActivity.this,"用户不存在",Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(ReciveFriendActivity.this,"系统正在维护中",Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}.start();
			}	
		});
          return convertView;  
      }  
}    
}
