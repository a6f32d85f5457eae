/*
 * Shows one check-in record, passed in the "sscheck" bundle extra, as a one-row list with the
 * person's icon, name, time, message and check-in picture. onCreate turns that bundle into a
 * single HashMap row in data, and MyAdapter reads every row from that shared list by string keys.
 * Tapping the picture opens PicShowActivity when the matching jpg exists on storage. The handler
 * can append rows parsed from the result string, and the back key returns an empty result before
 * closing.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager;
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SingleScheckActivity extends Activity{	
	/**
	 * Rows are raw HashMaps keyed by "checkid", "name", "time", "message" and others; getView
	 * calls toString on name, time and message and trim on checkid, so those four must be non-null
	 * in every row.
	 */
	private ArrayList data=new ArrayList();//签到历史  全部数据
	private ListView lv;
	private TextView s_others;//备用
	private TextView s_self;//标题，显示此人所有签到
	private MyAdapter adapter;//适配器	
	private ImageView show_picture;
	
	private ImageView image;

	private EditText time;

	private User user;
	
	private Bitmap bt;// 获取签到图的bitmap对象
	
	private String picid;
	private String message;
	private String name;
	private String t_time;
	private boolean isLoading;
	/**
	 * Holds parsed CheckInfo objects until handler case 3 copies them into data.
	 */
	private List<CheckInfo> list = new ArrayList<CheckInfo>();// 签到信息的list
	private boolean isEnd = false;
	private ProgressDialog progressDialog = null;
	private TextView mFooterText;

	private String usertoken;

	private String username;
	
	private String id;

	/**
	 * Picks the branch in handler case 3: true refreshes the existing adapter and resets the flag,
	 * false builds a new adapter.
	 */
	private Boolean Fage = false;// 控制是否第一次加载
	private String result;
	AppData appData = AppData.getInstance();
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 加载签到图片失败
				Toast.makeText(SingleScheckActivity.this,
						"没有签到图片", Toast.LENGTH_SHORT).show();
				break;

			case 3:// 缓存加载数据	
				// Parses the result field, which must be set before message 3 arrives; parsed
				// entries are appended to list, then every element of list, not only the new ones,
				// is copied into data as a map.
				List<CheckInfo> li = Tools.parsePreInfo(result);
				list.addAll(li);
				for (int i = 0; i < list.size(); i++) {
					HashMap item = new HashMap();
					item.put("checkid", list.get(i).getCheckid());
					item.put("name", list.get(i).getName());
					item.put("time", list.get(i).getChecktime());
					item.put("private_set", list.get(i).getPrivate_set());
					item.put("message", list.get(i).getText());
					item.put("bm", list.get(i).getPicture());
					item.put("latitude", list.get(i).getLat());
					item.put("longitude", list.get(i).getLon());
					item.put("regionArea", list.get(i).getRegionArea());
					data.add(item);
				}	
				if (Fage == true) {
					adapter.notifyDataSetChanged();
					Fage = false;
					progressDialog.dismiss();					
				} else {
					// On this branch list is emptied after copying and the ListView gets a fresh
					// adapter over the same data.
					list.clear();
					adapter = new MyAdapter(SingleScheckActivity.this);
					lv.setAdapter(adapter);
					progressDialog.dismiss();
				}
				break;				
			// Hides the footer text so no further loading prompt is shown.
			case 2:// 没有数据
				Toast.makeText(SingleScheckActivity.this,
						"没有更多签到记录了", Toast.LENGTH_LONG).show();
				mFooterText.setVisibility(View.GONE);
				break;
			case 4:
				Toast.makeText(SingleScheckActivity.this, "系统正在维护中",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle sb) {
		super.onCreate(sb);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlescheck_listview);
		
		Intent intent = this.getIntent();
		// The four strings read here become the only row of data, so the bundle must carry all of
		// them.
		Bundle bundle=intent.getBundleExtra("sscheck");
		name=bundle.getString("name");
		picid=bundle.getString("picid");
		t_time = bundle.getString("time");
		message=bundle.getString("message");
		
		// 标题头 关于me		
		s_others = (TextView) findViewById(R.id.s_others);
		// The title is filled with the name, but both header views are hidden, leaving only the
		// list visible.
		s_self = (TextView) findViewById(R.id.s_self);
		s_self.setText(name+"所有签到");
		s_self.setVisibility(View.GONE);		
		
		lv = (ListView) findViewById(R.id.lately_contacts_list);
	    s_others.setVisibility(View.GONE);	
		
	    
	    // This row has no "bm", location or region keys; getView reads none of them.
	    HashMap item = new HashMap();
		item.put("checkid", picid);
		item.put("name", name);
		item.put("time", t_time);
		item.put("message", message);
		data.add(item);
		// 适配每条签到数据
		adapter = new MyAdapter(this);
		lv.setAdapter(adapter);
			
		
	}	
	
	// 监听返回键，回传空结果并关闭页面
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {		
		// Back sets result code 1 on the launching intent with every field as an empty string,
		// then finishes; false is returned for every key, so the event is reported as not
		// consumed.
		case KeyEvent.KEYCODE_BACK:
			Intent intent = getIntent();
			Bundle b = new Bundle();
			b.putString("latitude", "");
			b.putString("longitude", "");
			b.putString("name", "");
			b.putString("provate_set", "");
			b.putString("text", "");
			b.putString("picture", "");
			b.putString("Checktime", "");
			intent.putExtras(b);
			setResult(1, intent);
			finish();
			return false;
		}
		return false;
	}

	// 每条签到数据
	class MyAdapter extends BaseAdapter {

		private LayoutInflater minflater;
		public MyAdapter(Context ctx) 
		{
			minflater = (LayoutInflater) LayoutInflater.from(ctx);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}
		/**
		 * Returning false makes the ListView ask isEnabled per row, which BaseAdapter still
		 * answers with true.
		 */
		public boolean areAllItemsEnabled() {	
			return false;
		}

		public View getView(final int position, View convertView,
				ViewGroup paret) {
			final ViewHolder holder;
			// Views are inflated once and cached in a ViewHolder tag; the region, map, self and
			// delete views are hidden only at inflation and never shown again, so recycled rows
			// stay hidden too.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.checklog_list_item,
						null);				
				holder.iv_me=(ImageView)convertView.findViewById(R.id.iv_me);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.message=(TextView)convertView.findViewById(R.id.txt_sms_body);
				holder.regionArea = (TextView) convertView
						.findViewById(R.id.regionArea);
				holder.regionArea.setVisibility(View.GONE);
				holder.view_map = (ImageView) convertView
						.findViewById(R.id.vmap);
				holder.view_map.setVisibility(View.GONE);
				holder.v_self = (TextView) convertView
						.findViewById(R.id.v_self);
				holder.v_self.setVisibility(View.GONE);
				holder.del = (ImageView) convertView.findViewById(R.id.check_del);
				holder.del.setVisibility(View.GONE);
				holder.show_picture = (ImageView) convertView.findViewById(R.id.show_picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}		
					
		    // The icon is looked up in appData.userIcons by the row's name.
		    holder.iv_me.setImageBitmap((Bitmap) appData.userIcons.get(((HashMap)data.get(position)).get("name").toString()));
		    
			holder.name.setText(((HashMap) data.get(position)).get("name").toString());
			
			holder.time.setText(((HashMap) data.get(position)).get("time").toString());
			
			holder.message.setText(((HashMap) data.get(position)).get("message").toString());
					
			// The picture comes only from the image cache through getpic; the row is not redrawn
			// when a load finishes later.
			holder.show_picture.setImageBitmap(getpic((String) ((HashMap)data.get(position)).get("checkid"))); 		
		
			holder.show_picture.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// The file is the row's checkid plus .jpg under sdcard/pimsky/location;
						// for checkid "42" the path is sdcard/pimsky/location/42.jpg, and when
						// that file is absent the tap does nothing.
						File path1 = new File("sdcard/pimsky/location/"+((HashMap)data.get(position)).get("checkid").toString()+".jpg");
						// 判断签到图文件是否存在，若存在，进入PicShowActivity，进行图片的显示
						if (path1.exists() ) {
							// PicShowActivity receives the path as "picurl" inside a bundle stored
							// under "checkpic".
							Intent intent = new Intent(SingleScheckActivity.this,PicShowActivity.class);
							Bundle b = new Bundle();
							String pic1="sdcard/pimsky/location/"+((HashMap)data.get(position)).get("checkid").toString()+".jpg";	
							b.putString("picurl", pic1);
							intent.putExtra("checkpic", b);
							startActivity(intent);
						}
					}				
			});
			return convertView;
		}

	}
	// 根据签到图的id，获取bitmap对象，赋给签到图
	private Bitmap getpic(final String idt) {
	
		bt = null;
		// Returns whatever the cache gives for the trimmed id and overwrites bt on each call; the
		// listener body is empty, so a bitmap delivered later is ignored.
		bt = ImageManager.getInstance().getBitmapFromCache(idt.trim(), new ImageListener());	
		return bt;
	}

	// 监听bitmap的获取
	private class ImageListener implements ImageManager.ImageLoadListener {
		@Override
		public void loadImageResult(Bitmap bt, String imageUrl) {
		}		
	}
	
	/**
	 * Caches a row's child views so getView skips repeated findViewById calls.
	 */
	public final class ViewHolder 
	{
		private TextView v_self;
		private TextView regionArea;
		public ImageView view_map;
		public TextView time;
		public TextView name;
		public ImageView bt;
		public ImageView del;		
		public ImageView iv_me;
		public ImageView show_picture;
		public TextView message;
	}

}
