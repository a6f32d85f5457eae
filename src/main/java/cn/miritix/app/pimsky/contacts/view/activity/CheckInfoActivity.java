/*
 * Shows the signed-in user's check-in records page by page in a list, with a footer that loads the
 * next page. HttpThread fetches a page on a background thread into the shared result field and
 * sends a code to handler, which runs on the UI thread. On success handler parses the page into
 * list, copies each record into a row map in data, and then builds or refreshes MyAdapter. Each
 * row can open its photo, return its location to the caller, or delete the record on the server.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckInfoActivity extends Activity {
	private ListView lv;
	/**
	 * Row maps, one per check-in, keyed by the strings used in handler; MyAdapter reads only this
	 * list, so rows from every loaded page accumulate here.
	 */
	private ArrayList data = new ArrayList();
	private EditText time;
	private String result;
	/**
	 * Holds only the records of the page being processed; handler clears it once they are copied
	 * into data, so no record is added twice.
	 */
	private List<CheckInfo> list = new ArrayList<CheckInfo>();
	private String username;
	private String usertoken ;
	private MyAdapter adapter;
	private User user = AppData.getInstance().user;
	private TextView mFooterText;
	private boolean isLoading;
	private boolean isEnd = false;
	/**
	 * Server range bounds, kept as strings because the web-service call takes them that way; the
	 * first request asks for 0 to 3.
	 */
	private String beginNum = "0";
	private String endNum = "3";
	private ProgressDialog progressDialog = null;
	/**
	 * True while a footer-triggered load is pending, so handler refreshes the existing adapter
	 * instead of creating a new one.
	 */
	private Boolean Fage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checklog_listview);
		username = user.name;
		usertoken = user.token;
		lv = (ListView) findViewById(R.id.lately_contacts_list);
		// 底部显示更多
		mFooterText = new TextView(this);
		mFooterText.setTextSize(19);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setTextColor(Color.BLACK);
		mFooterText.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.select_bg));
		mFooterText.setText("更多");
		mFooterText
				.setPadding(10, 10, mFooterText.getPaddingRight() - 10, 10);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((TextView) v).setText("Loading....");
				// 下一页的起止序号

				beginNum = String.valueOf(Integer.valueOf(beginNum) + 4);
				endNum = String.valueOf(Integer.valueOf(endNum) + 4);

				Fage = true;
				HttpThread i = new HttpThread(handler);
				i.doStart();

				((TextView) v).setText("更多");
			}
		});
		mFooterText.setVisibility(View.VISIBLE);
		lv.addFooterView(mFooterText);

		// The first page is fetched with Fage still false, so handler will create and attach the
		// adapter.
		HttpThread h = new HttpThread(handler);
		h.doStart();// 开启线程

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back hands the launching intent back with every location key set to an empty string
			// and result code 1, so the caller receives the same keys as when a row's map icon is
			// tapped.
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putString("latitude", "");
			bundle.putString("longitude", "");
			bundle.putString("name", "");
			bundle.putString("provate_set", "");
			bundle.putString("text", "");
			bundle.putString("picture", "");
			bundle.putString("Checktime", "");
			intent.putExtras(bundle);
			this.setResult(1, intent);
			// 关闭原来的Activity

			finish();
			break;
		}
		return false;
	}

	private Bitmap bt;

	/**
	 * Looks up the cached bitmap for a check id, trimmed first; the load listener does nothing, so
	 * the row shows only what the cache returns at this moment.
	 */
	private Bitmap getpic(String idt) {
		Log.e("------77777777777777777-----------idt", idt);
		bt = ImageManager.getInstance().getBitmapFromCache(idt.trim(),
				new ImageManager.ImageLoadListener() {
					public void loadImageResult(Bitmap bmp, String imageUrl) {

					}
				});

		return bt;

	}

	@Override
	protected void onDestroy() {
		// The dialog may still be showing if the activity closes before a response arrives.
		if (progressDialog != null)
			progressDialog.dismiss();
		super.onDestroy();
	}

	private class HttpThread extends Thread {
		private Handler handle = null;

		public HttpThread(Handler hander) {
			handle = hander;
		}

		/**
		 * Shows the progress dialog before starting the thread, so it must be called on the UI
		 * thread.
		 */
		public void doStart() {
			progressDialog = ProgressDialog.show(CheckInfoActivity.this,
					"网络连接中...", "正在连接网络，请稍等...", true);
			start();

		}

		@Override
		public void run() {

			CallWebServiceCheckInter cwsi = new CallWebServiceCheckInterImp();

			// Fills the outer result field, which handler reads later on the UI thread.
			result = cwsi.responseGetSignateInfoInDays(username
					.trim(), usertoken.trim(), -1, "1", beginNum, endNum);
			// A null result is reported as code 4 and a result starting with six semicolons as
			// code 2; any other result is treated as data and sent as code 3.
			if (result == null) {
				progressDialog.dismiss();
				Message message3 = new Message();
				message3.what = 4;
				handler.sendMessage(message3);
			} else if (result.startsWith(";;;;;;")) {

				progressDialog.dismiss();

				Message message2 = new Message();
				message2.what = 2;
				handler.sendMessage(message2);
			} else {
				Message message1 = new Message();
				message1.what = 3;
				handler.sendMessage(message1);
			}

		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				Toast.makeText(CheckInfoActivity.this, "没有该用户的照片", Toast.LENGTH_SHORT).show();

				break;
			case 2:
				Toast.makeText(CheckInfoActivity.this, "没有该用户的签到信息", Toast.LENGTH_LONG)
						.show();

				// Hiding the footer stops further paging once the server has no more records.
				mFooterText.setVisibility(View.GONE);

				break;

			case 3:

				// Appends the parsed page to list; because list is emptied after each page, the
				// loop below only turns this page's records into row maps.
				List<CheckInfo> list1 = Tools.parsePreInfo(result);
				list.addAll(list1);

				Log.e("------------list", list.size() + "");

				/******** 构造listview适配器 ***********/
				for (int i = 0; i < list.size(); i++) {
					Log.e("----iiiiiiiiiiiii", i + "");
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("checkid", list.get(i).getCheckid());
					map.put("name", list.get(i).getName());
					map.put("time", list.get(i).getChecktime());
					map.put("private_set", list.get(i)
							.getPrivate_set());
					// The message text is stored with its display prefix, so this prefixed string
					// is also what the map button returns under "text".
					map
							.put("message", "留言："
									+ list.get(i).getText());

					map
							.put("bm", list.get(i)
									.getPicture());
					map.put("latitude", list.get(i)
							.getLat());
					map.put("longitude", list.get(i)
							.getLon());
					map.put("regionArea",list.get(i).getRegionArea());
					
					data.add(map);

				}
				// 点击更多后adapter更新
				if (Fage) {

					adapter.notifyDataSetChanged();

					list.clear();
					Fage = false;
					progressDialog.dismiss();
				} else {
					list.clear();

					adapter = new MyAdapter(CheckInfoActivity.this);
					lv.setAdapter(adapter);

					progressDialog.dismiss();

				}

				break;
			// 网络异常

			case 4:
				progressDialog.dismiss();

				Toast.makeText(CheckInfoActivity.this, "系统正在维护中",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private String id;

	class MyAdapter extends BaseAdapter {
		private LayoutInflater minflater;

		public MyAdapter(Context context) {

			minflater = LayoutInflater.from(context);
		}

		/**
		 * Row count and row items come straight from data, so any change to data must be followed
		 * by notifyDataSetChanged.
		 */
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
		 * Returning false tells the ListView that not every row counts as enabled.
		 */
		public boolean areAllItemsEnabled() {

			return false;
		}

		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// Views are recycled: a new row is inflated and its children are cached in a
			// ViewHolder tag, and a reused row only has its tag read back.
			ViewHolder holder = null;

			if (convertView == null) {

				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.checklog_list_item,
						null);
				holder.iv_me = (ImageView) convertView
						.findViewById(R.id.iv_me);
				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.private_set = (TextView) convertView
						.findViewById(R.id.number);
				holder.message = (TextView) convertView
						.findViewById(R.id.txt_sms_body);
				holder.regionArea = (TextView) convertView
				.findViewById(R.id.regionArea);
				
				holder.view_map = (ImageView) convertView
						.findViewById(R.id.vmap);
				holder.del = (ImageView) convertView
						.findViewById(R.id.check_del);
				holder.show_picture = (ImageView) convertView
						.findViewById(R.id.show_picture);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}
			// Every row shows the same local avatar image.
			holder.iv_me.setImageBitmap(BitmapFactory
					.decodeFile("sdcard/pimsky/location/me.jpg"));
			holder.name.setText(((HashMap<String, Object>) data.get(position))
					.get("name").toString());
			holder.time.setText(((HashMap<String, Object>) data.get(position))
					.get("time").toString());
			holder.private_set
					.setText(((HashMap<String, Object>) data.get(position))
							.get("private_set").toString());
			holder.message
					.setText(((HashMap<String, Object>) data.get(position))
							.get("message").toString());
			
			holder.regionArea
			.setText(((HashMap<String, Object>) data.get(position))
					.get("regionArea").toString());
			// 按签到id取缓存图片
			holder.show_picture
					.setImageBitmap(getpic((String) ((HashMap<String, Object>) data
							.get(position)).get("checkid")));
			// 查看大图
			holder.show_picture.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// 判断是否有这个文件
					File file = new File("sdcard/pimsky/location/"
							+ ((HashMap<String, Object>) data.get(position))
									.get("checkid").toString() + ".jpg");
					if (file.exists()) {
						Intent intent = new Intent(CheckInfoActivity.this,
								PicShowActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("picurl", "sdcard/pimsky/location/"
								+ ((HashMap<String, Object>) data.get(position))
										.get("checkid").toString() + ".jpg");// 图片路径
						intent.putExtra("checkpic", bundle);
						startActivity(intent);
					}
				}
			});
			holder.view_map.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// 查看地图
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					bundle.putString("latitude", (String) ((HashMap<String, Object>) data
							.get(position)).get("latitude"));
					bundle.putString("longitude", (String) ((HashMap<String, Object>) data
							.get(position)).get("longitude"));
					bundle.putString("name", (String) ((HashMap<String, Object>) data
							.get(position)).get("name"));
					bundle.putString("provate_set", (String) ((HashMap<String, Object>) data
							.get(position)).get("private_set"));
					bundle.putString("text", (String) ((HashMap<String, Object>) data
							.get(position)).get("message"));
					bundle.putString("picture", (String) ((HashMap<String, Object>) data
							.get(position)).get("bm"));
					bundle.putString("Checktime", (String) ((HashMap<String, Object>) data
							.get(position)).get("time"));
					bundle.putString("checkid", (String) ((HashMap<String, Object>) data
					.get(position)).get("checkid"));
					intent.putExtras(bundle);
					CheckInfoActivity.this.setResult(1, intent);
					
					finish();
				}
			});
			// 删除签到记录
			holder.del.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final String checkid = (String) ((HashMap<String, Object>) data
							.get(position)).get("checkid");
					// The delete call runs off the UI thread, and the result is posted back
					// through handler because data and the adapter must be changed on the UI
					// thread.
					new Thread() {
						public void run() {
							CallWebServiceCheckInter c = new CallWebServiceCheckInterImp();
							final String response = c.responseDelCheck(checkid,
									username, (String) usertoken);
							handler.post(new Runnable() {
								public void run() {
									// Only the response "0" counts as success; in that case the
									// row at this position is removed locally, and with any other
									// response the list stays as it is.
									if ("0".equals(response)) {
										Toast.makeText(CheckInfoActivity.this,
												"删除成功", Toast.LENGTH_SHORT).show();
										data.remove(position);
										adapter.notifyDataSetChanged();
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

	/**
	 * Caches the child views of one inflated row so getView need not look them up again when the
	 * row is reused.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public ImageView image;
		public TextView message;
		public Button view_pic;
		public ImageView bt;
		public TextView private_set;
		public ImageView view_map;
		public ImageView iv_me;
		public ImageView del;
		public ImageView show_picture;
		private TextView regionArea;

	}

}
