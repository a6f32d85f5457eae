/*
 * Shows a paged list of check-in records for the one person named in the launching intent.
 * onCreate adds a "更多" footer and starts an HttpThread. The thread asks the web service for
 * records in the beginNum..endNum window and posts a code to handler. On success, handler parses
 * the shared result string into HashMaps in data. On the first load it creates MyAdapter and the
 * row click listener; when the footer has set Fage, it only notifies the existing adapter.
 * MyAdapter renders rows straight from data, taking avatars from appData.userIcons and check-in
 * pictures from the ImageManager cache.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.User;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager.ImageLoadListener;
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

//显示单个用户的所有签到信息
public class SingleCheckActivity extends Activity {

	private TextView s_others;
	private ImageView show_picture;
	private EditText time;
	private Bitmap bt;
	private ImageView image;
	private ListView lv;

	private String name;

	private String id;
	private MyAdapter adapter;
	private ArrayList data = new ArrayList();
	private List<CheckInfo> list = new ArrayList<CheckInfo>();

	private TextView mFooterText;

	private boolean isLoading;
	private boolean isEnd = false;

	private String username;
	private String usertoken;
	/**
	 * The window starts at 0..3 and each footer tap shifts both ends by 4.
	 */
	private String beginNum = "0";
	private String endNum = "3";
	private String result;

	private User user;
	
	private ProgressDialog progressDialog=null;
	/**
	 * Set to true by the footer so the next successful load appends to the existing adapter
	 * instead of building a new one.
	 */
	private Boolean Fage = false;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.singlecheck_listview);
		// Requires a bundle extra "info_check" with a "name" entry, which SingleInfomationActivity
		// supplies; a missing bundle throws here.
		name=getIntent().getBundleExtra("info_check").getString("name");// 获取姓名

		s_others = (TextView) findViewById(R.id.s_others);
		lv = (ListView) findViewById(R.id.lately_contacts_list);
		// setOnClickListener below makes the view clickable again, so the listener still fires.
		s_others.setClickable(false);
		s_others.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the check-in query screen with query code "7", the current longitude and
				// latitude from appData and radius "5", then closes this screen.
				Intent intent = new Intent(SingleCheckActivity.this,
						CheckQueryInfoActivity.class);
				Bundle b=new Bundle();
				b.putString("i", "7");
				b.putString("lont", appData.lont);
				b.putString("lati", appData.lati);
				b.putString("radious", "5");
				intent.putExtra("qcheck", b);	
				startActivity(intent);
				finish();
			}
		});
		
		mFooterText = new TextView(this);
		mFooterText.setTextSize(19);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.BLACK);
		mFooterText.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.select_bg));
		mFooterText.setText("更多");
		mFooterText.setPadding(10, 10, mFooterText.getPaddingRight() - 10, 10);

		mFooterText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((TextView) v).setText("Loading....");
				
				// Moves the window forward by four records, for example 0..3 becomes 4..7 and then
				// 8..11.
				beginNum = String.valueOf(Integer
						.valueOf(beginNum).intValue() + 4);
				endNum = String.valueOf(Integer.valueOf(endNum)
						.intValue() + 4);
				Fage = true;
				HttpThread thread = new HttpThread(handler);
				thread.doStart();
				((TextView) v).setText("更多");
			}
		});

		mFooterText.setVisibility(View.VISIBLE);

		// The footer stays last in the list, so row positions below it match indices in data.
		lv.addFooterView(mFooterText);
		
		HttpThread thread = new HttpThread(handler);
		thread.doStart();	
		
	}

	/**
	 * A Thread can only be started once, so every load creates a new HttpThread.
	 */
	private class HttpThread extends Thread {
		private Handler handle = null;

		public HttpThread(Handler hander) {
			handle = hander;
		}

		/**
		 * Must run on the UI thread because it creates the progress dialog before the background
		 * work starts.
		 */
		public void doStart() {
			progressDialog = ProgressDialog.show(SingleCheckActivity.this,
					"网络连接中...", "正在连接网络，请稍等...", true);
			this.start();
		}

		@Override
		public void run() {

			CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();

			// The response goes into the shared result field, which handler reads for code 3; the
			// request uses the logged-in user's name and token and the current window.
			result = ca.responsegetSignateInfoByName(
					appData.user.name, appData.user.token,name,beginNum, endNum);

			// Null maps to code 4 (maintenance toast), the ";;;;;;" prefix maps to code 2 (no more
			// records), and anything else maps to code 3. For code 3 the dialog stays open until
			// handler has rebuilt the list.
			if (result == null) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);

			} else if (result.startsWith(";;;;;;")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);

			} else {

				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}

		}
	}

	/**
	 * Created on the UI thread during field initialisation, so its cases can touch views.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message item_str) {

			switch (item_str.what) {

			case 1:
				Toast.makeText(SingleCheckActivity.this, "没有签到图片", Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				Toast.makeText(SingleCheckActivity.this, "没有更多签到记录了",
						Toast.LENGTH_LONG).show();
				// Hiding the footer stops any further page requests.
				mFooterText.setVisibility(TextView.GONE);
				break;
			case 3:
				// list is only a scratch buffer. It is filled, copied into data and then cleared,
				// so each record is added to data once. For example, two pages of four records
				// leave eight maps in data.
				List<CheckInfo> li= Tools.parsePreInfo(result);
				list.addAll(li);
				for (int i = 0; i < list.size(); i++) {
					// The adapter and row click read the keys name, checkid, time, message and
					// regionArea.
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
				// A footer load only needs a refresh, because the adapter reads data directly. The
				// first load builds the adapter and click handler once.
				if(Fage){
					list.clear();
					adapter.notifyDataSetChanged();
					Fage = false;
					progressDialog.dismiss();					

				}else{
					list.clear();
					adapter = new MyAdapter(SingleCheckActivity.this);
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							// Passes the row's name, checkid (as "picid"), time and message to
							// SingleScheckActivity under "sscheck", then closes this screen.
							Bundle bundled1 = new Bundle();
							Intent intent = new Intent(
									SingleCheckActivity.this,
									SingleScheckActivity.class);
							bundled1.putString("name",
									((HashMap) data.get(position)).get("name")
											.toString());
							bundled1.putString("picid",
									((HashMap) data.get(position)).get("checkid")
											.toString());
							bundled1.putString("time",
									((HashMap) data.get(position)).get("time")
											.toString());
							bundled1.putString("message",
									((HashMap) data.get(position)).get("message")
											.toString());
							intent.putExtra("sscheck", bundled1);
							startActivity(intent);
							finish();
						}
					});
					
					progressDialog.dismiss();
				}
			
				break;
			case 4:
				Toast.makeText(SingleCheckActivity.this, "系统正在维护中",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Back returns result code 1 with empty strings under the listed keys and closes the screen.
	 * Returning false leaves every other key to default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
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
		}
		return false;
	}

	/**
	 * Reads the outer data list directly instead of keeping a copy, so anything appended to data
	 * shows up after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {

		private LayoutInflater minflater;

		/**
		 * 构造函数
		 * 
		 * @param ctx
		 *            上下文
		 */
		public MyAdapter(Context ctx) {

			minflater = LayoutInflater.from(ctx);
		}

		/**
		 * 得到Item的总数
		 * 
		 * @return Item的总数
		 */
		public int getCount() {

			return data.size();
		}

		/**
		 * 得到Item的内容
		 */

		public Object getItem(int position) {

			return data.get(position);
		}

		/**
		 * 得到item的ID
		 */
		public long getItemId(int position) {

			return position;
		}

		/**
		 * False makes ListView ask isEnabled per position, which BaseAdapter leaves true.
		 */
		public boolean areAllItemsEnabled() {

			return false;

		}

		/**
		 * 得到Item的View视图
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;

			// A newly inflated row caches its views in a ViewHolder tag. The map and delete icons
			// are hidden once here, and recycled rows reuse the holder.
			if (convertView == null) {

				holder = new ViewHolder();

				convertView = minflater.inflate(R.layout.checklog_list_item,
						null);
				holder.iv_me = (ImageView) convertView.findViewById(R.id.iv_me);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.private_set = (TextView) convertView
						.findViewById(R.id.number);
				holder.message = (TextView) convertView
						.findViewById(R.id.txt_sms_body);

				holder.regionArea = (TextView) convertView
						.findViewById(R.id.regionArea);
				holder.v_self = (TextView) convertView
						.findViewById(R.id.v_self);
				holder.view_map = (ImageView) convertView.findViewById(R.id.vmap);
				holder.view_map.setVisibility(View.GONE);
				holder.del = (ImageView) convertView
						.findViewById(R.id.check_del);
				holder.del.setVisibility(View.GONE);

				// 显示图片
				holder.show_picture = (ImageView) convertView
						.findViewById(R.id.show_picture);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Avatar is looked up by the row's name in appData.userIcons.
			holder.iv_me.setImageBitmap((Bitmap) appData.userIcons.get(((HashMap) data
					.get(position)).get("name").toString()));

			holder.name.setText(((HashMap) data.get(position)).get("name")
					.toString());

			holder.time.setText(((HashMap) data.get(position)).get("time")
					.toString());

			// Each branch sets visibility explicitly because a recycled row keeps its previous
			// state. A value whose text is "null" hides the field.
			if (((HashMap) data.get(position)).get("message").toString()
					.equals("null")) {
				holder.message.setVisibility(View.GONE);
			} else {
				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(((HashMap) data.get(position)).get(
						"message").toString());

			}
			if (((HashMap) data.get(position)).get("regionArea").toString()
					.equals("null")) {
				holder.regionArea.setVisibility(View.GONE);
			} else {
				holder.regionArea.setVisibility(View.VISIBLE);
				holder.regionArea.setText(((HashMap) data.get(position)).get(
						"regionArea").toString());
			}
			// getpic returns only what the image cache holds for the trimmed checkid; a null
			// result clears the image.
			holder.show_picture.setImageBitmap(getpic((String)((HashMap) data.get(position)).get("checkid")));
			holder.show_picture.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// The path is built from checkid, for example "12" gives
					// sdcard/pimsky/location/12.jpg. The viewer opens only if that file exists.
					File file = new File("sdcard/pimsky/location/"
							+ ((HashMap) data.get(position)).get("checkid")
									.toString() + ".jpg");
					if (file.exists()) {
						Intent intent = new Intent(SingleCheckActivity.this,
								PicShowActivity.class);
						Bundle b = new Bundle();
						b.putString("picurl",
								"sdcard/pimsky/location/"
										+ ((HashMap) data.get(position))
												.get("checkid").toString()
										+ ".jpg");
						intent.putExtra("checkpic", b);
						startActivity(intent);
					}
				}
			});
			// 我的
			holder.v_self.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SingleCheckActivity.this,
							CheckQueryInfoActivity.class);
					Bundle b=new Bundle();
					b.putString("i", "7");
					b.putString("lont", appData.lont);
					b.putString("lati", appData.lati);
					b.putString("radious", "5");
					intent.putExtra("qcheck", b);	
					startActivity(intent);
					finish();
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds a row's views so getView looks them up only once per inflated row.
	 */
	public final class ViewHolder {

		public ImageView iv_me;
		public TextView name;
		public TextView time;
		public TextView private_set;
		public TextView message;
		public ImageView image;
		public ImageView bt;

		public ImageView view_map;
		public Button view_pic;
		public ImageView del;
		public ImageView show_picture;
		public TextView v_self;
		private TextView regionArea;

	}
	

	/**
	 * A shared singleton that supplies the user's name and token, the current longitude and
	 * latitude, and the avatar map userIcons.
	 */
	AppData appData = AppData.getInstance();

	/**
	 * The listener is empty, so a bitmap loaded later does not update the row; only an image
	 * already cached is shown.
	 */
	private Bitmap getpic(String idt) {
		bt = null;

		bt = ImageManager.getInstance().getBitmapFromCache(idt.trim(),
				new ImageLoadListener() {
					public void loadImageResult(Bitmap bmp, String imageUrl) {

					}
				});
		return bt;
	}

}
