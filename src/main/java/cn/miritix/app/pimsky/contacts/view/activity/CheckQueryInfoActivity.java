/*
 * Shows a paged list of check-in records around a latitude and longitude, fetched from a web
 * service on background threads. onCreate reads the query from the "qcheck" bundle and starts a
 * request. Each request thread stores the raw reply in response and posts a numbered message to
 * handler. On the main thread, handler either shows a toast for an error code or (message 7)
 * parses the records, filters them by category into the data row maps and rebuilds MyAdapter. The
 * next button widens the shared beginNum/endNum window and asks the server again, while the
 * previous button replays rows cached in totallist through initCheckInfo and message 9. Leaving
 * the screen hands the caller a result bundle: code 2 with a row's location (or empty fields),
 * code 3 on back.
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
import android.util.Log;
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
import cn.miritix.app.pimsky.contacts.biz.bo.CheckFulterConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.common.AddFriDialog;
import cn.miritix.app.pimsky.contacts.common.CheckConfigDialog;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager;
import cn.miritix.utility.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CheckQueryInfoActivity extends Activity implements OnClickListener {
	/**
	 * Query type read from extra "i"; HttpThread sends it as the type argument on the first load
	 * only.
	 */
	private String checkData;
	private String lon;
	private String lat;
	private ListView lv;
	/**
	 * Raw reply written by whichever request thread ran last, and read by handler case 7 after
	 * that thread posts its message.
	 */
	private String response;
	/**
	 * Row maps shown by MyAdapter, keyed checkid, name, time, private_set, message, q_regionArea,
	 * bm, latitude, longitude and regionArea. Rebuilt in handler cases 7 and 9; every row listener
	 * reads it by position when clicked.
	 */
	private ArrayList<HashMap> data = new ArrayList<HashMap>();
	private Bitmap bt;
	private TextView mFooterText;
	private ImageView show_picture;
	private ImageView image;
	private String id;
	private TextView drawer_qh, drawer_pz;
	private ImageView drawer_up, drawer_next;
	private TextView drawer_totlecheck, drawer_curpage;
	private MyAdapter adapter;
	private EditText time;
	private HashMap item;
	/**
	 * Set true once the filter dialog is confirmed, so case 7 then rebuilds the adapter without
	 * registering the item click listener again.
	 */
	private Boolean Fage = false;
	private TextView drawer_qd;
	private CheckInfo info;
	private ProgressDialog progressDialog = null;
	private CheckConfigDialog checkConfigDialog = null;
	/**
	 * Holds only the page just parsed in case 7, and is cleared again once its rows are copied
	 * into data.
	 */
	private List<CheckInfo> list = new ArrayList<CheckInfo>();
	/**
	 * Accumulates every parsed page since the last query with beginNum 0, so the index of a record
	 * here equals its server offset; initCheckInfo relies on that when stepping back.
	 */
	private List<CheckInfo> totallist = new ArrayList<CheckInfo>();
	/**
	 * Slice of totallist copied out by initCheckInfo for handler case 9 to display.
	 */
	private List<CheckInfo> checkinfolist = new ArrayList<CheckInfo>();
	private boolean isEnd = false;
	private boolean isLoading;
	/**
	 * Inclusive record window sent to the server; the initial 0 to 9 asks for ten records.
	 */
	private int beginNum = 0;
	private int endNum = 9;
	/**
	 * One-based page number, mirrored in the drawer_curpage text.
	 */
	private int page = 1;
	/**
	 * True after the next button, so the handler advances the page counter; reset to false by the
	 * previous button and by a new filter.
	 */
	private Boolean isnext = false;
	int index = 0;
	/**
	 * Overwritten in onCreate by the "radious" extra.
	 */
	private String radious = "5";
	private Boolean checkFri = false;
	private int countlist = 0;
	private int qlistsize;
	private Boolean isContactor = false;
	private String checkType;
	/**
	 * 3 shows every row, 1 keeps contacts plus the user's own rows, 2 keeps non-contacts plus the
	 * user's own rows.
	 */
	private int category = 3;
	AppData appData = AppData.getInstance();
	/**
	 * Created with the no-argument constructor while the activity is built, so messages run on the
	 * main thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(CheckQueryInfoActivity.this, "没有签到照片", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(CheckQueryInfoActivity.this, "没有签到记录", Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(CheckQueryInfoActivity.this, "用户令牌错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(CheckQueryInfoActivity.this, "用户不存在", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(CheckQueryInfoActivity.this, "没有用户的签到信息", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(CheckQueryInfoActivity.this, "系统正在维护中", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				// Advances the counter only after a next press and while the current page is below
				// the total, e.g. page 2 of 3 becomes 3.
				if (isnext.equals(true)
						&& Integer.valueOf(drawer_curpage.getText().toString()) < Integer
								.valueOf(drawer_totlecheck.getText().toString())) {
					drawer_curpage.setText(String.valueOf(page + 1));
					page = page + 1;
				}
				// A query with beginNum 0 is a fresh search, so the cache restarts; later pages
				// are appended in order.
				List<CheckInfo> q = Tools.parsePreInfo(response);
				if (beginNum == 0) {
					totallist.clear();
				}
				totallist.addAll(q);
				list.clear();
				list.addAll(q);
				data.clear();
				if (null != checkConfigDialog) {
					checkConfigDialog.dismiss();
					checkConfigDialog.hide();
				}

				// Persists the current filter choices after each successful load.
				CheckFulterConfig.rememberCheck(CheckQueryInfoActivity.this,
						appData.rember_check_me, appData.rember_check_friend,
						appData.rember_check_stranger, appData.rember_check_date);
				// Total pages come from the record count only on the first page, rounded up: count
				// "23" with checkcounts 10 gives 2, remainder 3 makes it 3. Integer.valueOf throws
				// on a non-numeric count.
				if (beginNum == 0 && appData.count != null) {
					int pages = Integer.valueOf(appData.count) / appData.checkcounts;
					if (Integer.valueOf(appData.count) % appData.checkcounts != 0) {
						pages = pages + 1;
					}
					drawer_totlecheck.setText(String.valueOf(pages));
				}
				// Counts parsed records before any filtering drops rows.
				countlist = list.size();
				for (int k = 0; k < list.size(); k++) {
					// A fresh map per record, so rows never share one map.
					item = new HashMap();

					if (category == 3) {
						item.put("checkid", list.get(k).getCheckid());
						item.put("name", list.get(k).getName());
						item.put("time", list.get(k).getChecktime());
						item.put("private_set", list.get(k).getPrivate_set());
						item.put("message", list.get(k).getText());
						item.put("q_regionArea", list.get(k).getRegionArea());
						item.put("bm", list.get(k).getPicture());
						item.put("latitude", list.get(k).getLat());
						item.put("longitude", list.get(k).getLon());
						item.put("regionArea", list.get(k).getRegionArea());
						data.add(item);
					} else {
						// Tools.isContactor matches the record's number against appData.phoneNums;
						// a row whose name equals the logged-in user's passes either filter.
						isContactor = Tools.isContactor(list.get(k).getNumber(),
								appData.phoneNums);
						if (category == 1) {// 显示朋友签到
							if (isContactor
									|| (appData.user != null && appData.user.name.equals(list.get(k).getName()))) {
								item.put("checkid", list.get(k).getCheckid());
								item.put("name", list.get(k).getName());
								item.put("time", list.get(k).getChecktime());
								item.put("private_set", list.get(k).getPrivate_set());
								item.put("message", list.get(k).getText());
								item.put("q_regionArea", list.get(k).getRegionArea());
								item.put("bm", list.get(k).getPicture());
								item.put("latitude", list.get(k).getLat());
								item.put("longitude", list.get(k).getLon());
								item.put("regionArea", list.get(k).getRegionArea());
								data.add(item);
							}
						} else if (category == 2) {// 显示陌生人签到
							if (!isContactor
									|| (appData.user != null && appData.user.name.equals(list.get(k).getName()))) { 
								item.put("checkid", list.get(k).getCheckid());
								item.put("name", list.get(k).getName());
								item.put("time", list.get(k).getChecktime());
								item.put("private_set", list.get(k).getPrivate_set());
								item.put("message", list.get(k).getText());
								item.put("q_regionArea", list.get(k).getRegionArea());
								item.put("bm", list.get(k).getPicture());
								item.put("latitude", list.get(k).getLat());
								item.put("longitude", list.get(k).getLon());
								item.put("regionArea", list.get(k).getRegionArea());
								data.add(item);
							}
						}

					}
				}
				// Both branches rebuild the adapter, clear list and dismiss the progress dialog.
				// Only the first-load branch registers the item click listener, which stays on lv
				// across later setAdapter calls.
				if (Fage) {

					adapter = new MyAdapter((CheckQueryInfoActivity.this));
					lv.setAdapter(adapter);

					list.clear();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				} else {
					adapter = new MyAdapter((CheckQueryInfoActivity.this));
					lv.setAdapter(adapter);

					lv.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
							Bundle b = new Bundle();
							Intent i = new Intent(CheckQueryInfoActivity.this,
									SingleScheckActivity.class);
							// Reads the row map at click time, so it reflects whatever data holds
							// then; checkid travels under the key "picid".
							String qname = data.get(position).get("name").toString();
							String checkid = data.get(position).get("checkid").toString();
							String ti = data.get(position).get("time").toString();
							String text = data.get(position).get("message").toString();
							b.putString("name", qname);
							b.putString("picid", checkid);
							b.putString("time", ti);
							b.putString("message", text);
							i.putExtra("sscheck", b);
							startActivity(i);

						}

					});

					list.clear();
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
				}
				break;
			case 8:
				Toast.makeText(CheckQueryInfoActivity.this, "服务器正在维护中！", Toast.LENGTH_SHORT).show();
				break;
			// Shows a page replayed from the cache. The counter moves only while page + 1 stays
			// below the total, e.g. page 1 of 3 becomes 2, but page 2 of 3 stays 2.
			case 9: {
				if (isnext.equals(true)
						&& Integer.valueOf(drawer_curpage.getText().toString()) <= Integer
								.valueOf(drawer_totlecheck.getText().toString())) {

					if (page + 1 < Integer.valueOf(drawer_totlecheck.getText().toString())) {
						drawer_curpage.setText(String.valueOf(page + 1));
						page = page + 1;
					}
				}
				data.clear();
				for (int k = 0; k < checkinfolist.size(); k++) {
					item = new HashMap();
					item.put("checkid", checkinfolist.get(k).getCheckid());
					item.put("name", checkinfolist.get(k).getName());
					item.put("time", checkinfolist.get(k).getChecktime());
					item.put("private_set", checkinfolist.get(k).getPrivate_set());
					item.put("message", checkinfolist.get(k).getText());
					item.put("q_regionArea", checkinfolist.get(k).getRegionArea());
					item.put("bm", checkinfolist.get(k).getPicture());
					item.put("latitude", checkinfolist.get(k).getLat());
					item.put("longitude", checkinfolist.get(k).getLon());
					item.put("regionArea", checkinfolist.get(k).getRegionArea());
					data.add(item);
				}

				adapter = new MyAdapter((CheckQueryInfoActivity.this));
				lv.setAdapter(adapter);
				// Emptied after use so the next replay starts with no stale rows.
				checkinfolist.clear();
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.checklog_listview);
		// The caller must supply the "qcheck" bundle; getBundleExtra returns null without it and
		// the next line would throw.
		Bundle b = getIntent().getBundleExtra("qcheck");
		checkData = b.getString("i");
		lat = b.getString("lati");
		lon = b.getString("lont");
		radious = b.getString("radious");
		lv = (ListView) findViewById(R.id.lately_contacts_list);
		drawer_qh = (TextView) findViewById(R.id.drawer_qh);
		drawer_pz = (TextView) findViewById(R.id.drawer_pz);

		drawer_up = (ImageView) findViewById(R.id.drawer_up);
		drawer_curpage = (TextView) findViewById(R.id.drawer_curpage);
		drawer_next = (ImageView) findViewById(R.id.drawer_next);
		drawer_totlecheck = (TextView) findViewById(R.id.drawer_totlecheck);

		drawer_qd = (TextView) findViewById(R.id.drawer_qd);
		drawer_qh.setOnClickListener(this);
		drawer_pz.setOnClickListener(this);
		drawer_up.setOnClickListener(this);
		drawer_curpage.setOnClickListener(this);
		drawer_next.setOnClickListener(this);
		drawer_totlecheck.setOnClickListener(this);
		drawer_up.setImageResource(R.drawable.pre);
		drawer_next.setImageResource(R.drawable.next);
		drawer_qd.setOnClickListener(this);
		Log.v("------------------------User.token", "" + appData.user);
		
		// Logged-in users query by name and token with checkData; logged-out users get the
		// anonymous query with fixed type "8".
		if (appData.user != null) {
			Log.v("v--","v--");
			HttpThread thread = new HttpThread(handler);
			thread.doStart();
		} else {
			HttpThreadByNoLogin thread = new HttpThreadByNoLogin();
			thread.doStart();
		}
	}

	/**
	 * Back returns result code 3 with the same keys as the row results but empty values and name
	 * "null"; callers must read these exact key strings, "provate_set" included.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent i = getIntent();
			Bundle b = new Bundle();
			b.putString("latitude", "");
			b.putString("longitude", "");
			b.putString("name", "null");
			b.putString("provate_set", "");
			b.putString("text", "");
			b.putString("picture", "");
			b.putString("Checktime", "");
			b.putString("checkid", "");
			i.putExtras(b);
			CheckQueryInfoActivity.this.setResult(3, i);
			CheckQueryInfoActivity.this.finish();
			break;

		}
		return false;
	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView time;
		public TextView message;
		public TextView q_regionArea;
		public ImageView image;
		public Button view_pic;
		public ImageView view_map;
		public TextView add;
		public ImageView show_picture;
		public ImageView bt;
		public TextView q;

	}

	/**
	 * The load callback is empty, so a row shows only what the cache call returns at once; a later
	 * load does not update that row. The result also overwrites the bt field.
	 */
	private Bitmap getpic(String idd) {
		bt = ImageManager.getInstance().getBitmapFromCache(idd.trim(), new ImageManager.ImageLoadListener() {
            @Override
            public void loadImageResult(Bitmap bmp, String imageUrl) {
            }
        });
		return bt;
	}
	

	/**
	 * Reads the activity's data list directly, so a new adapter must be set whenever data is
	 * rebuilt.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater minflater;

		public MyAdapter(Context c) {
			minflater = LayoutInflater.from(c);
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

		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Inflates only when the ListView offers no recycled row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.querycheck_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.q_icon);
				holder.name = (TextView) convertView.findViewById(R.id.q_name);
				holder.time = (TextView) convertView.findViewById(R.id.q_time);
				holder.message = (TextView) convertView.findViewById(R.id.q_message);
				holder.q_regionArea = (TextView) convertView.findViewById(R.id.q_regionArea);
				holder.view_map = (ImageView) convertView.findViewById(R.id.q_map);
				holder.add = (TextView) convertView.findViewById(R.id.q_add);
				holder.show_picture = (ImageView) convertView.findViewById(R.id.q_picture);
				holder.q = (TextView) convertView.findViewById(R.id.q);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Avatars are looked up in appData.userIcons by display name.
			holder.icon.setImageBitmap((Bitmap) CheckQueryInfoActivity.this.appData.userIcons.get(
					data.get(position).get("name").toString()));
			holder.name.setText(data.get(position).get("name").toString());

			holder.time.setText(data.get(position).get("time").toString());
			// Absent values arrive as the literal string "null"; the else branch restores
			// visibility that a recycled row may have lost.
			if (data.get(position).get("message").toString().equals("null")) {
				holder.message.setVisibility(View.GONE);
			} else {
				holder.message.setVisibility(View.VISIBLE);
				holder.message.setText(data.get(position).get("message").toString());
			}
			String regionArea = data.get(position).get("q_regionArea").toString();
			// A logged-out user cannot open a person's check list or follow them from the row.
			if (appData.user == null) {
				holder.q.setClickable(false);
				holder.q.setVisibility(View.GONE);
				holder.add.setVisibility(View.GONE);
			}
			if (regionArea.equals("null")) {
				holder.q_regionArea.setVisibility(View.GONE);
			} else {
				holder.q_regionArea.setVisibility(View.VISIBLE);
				holder.q_regionArea.setText(regionArea);
			}
			// The picture is looked up in the cache on every bind, keyed by checkid.
			holder.show_picture.setImageBitmap(getpic((String) data.get(position).get("checkid")));
			// Listeners are recreated on every bind and capture the final position, so a recycled
			// row always acts on its current record. The map icon returns result code 2 with the
			// row's fields and closes this screen.
			holder.view_map.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = getIntent();
					Bundle b = new Bundle();
					b.putString("latitude", data.get(position).get("latitude").toString());
					b.putString("longitude", (String) data.get(position).get("longitude"));
					b.putString("name", data.get(position).get("name").toString());
					Log.v("Query----name---", ";;;;"
							+ data.get(position).get("name").toString());
					b.putString("provate_set", (String) data.get(position).get("private_set"));
					b.putString("text", (String) data.get(position).get("message"));
					b.putString("picture", (String) data.get(position).get("bm"));
					b.putString("Checktime", (String) data.get(position).get("time"));
					b.putString("checkid", (String) data.get(position).get("checkid"));
					i.putExtras(b);
					CheckQueryInfoActivity.this.setResult(2, i);
					CheckQueryInfoActivity.this.finish();
				}
			});

			holder.show_picture.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opens the viewer only when a local jpg named by checkid exists under this
					// relative path; otherwise the click does nothing.
					File file = new File("sdcard/pimsky/location/"
							+ data.get(position).get("checkid").toString() + ".jpg");
					if (file.exists()) {
						Intent i = new Intent(CheckQueryInfoActivity.this, PicShowActivity.class);
						Bundle b = new Bundle();
						b.putString("picurl", "sdcard/pimsky/location/"
								+ data.get(position).get("checkid").toString() + ".jpg");
						i.putExtra("checkpic", b);
						startActivity(i);

					}
				}
			});

			holder.add.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the row's name in appData.user.addName before showing the dialog; the
					// button is hidden for users logged out at bind time.
					appData.user.addName = (String) data.get(position).get("name");
					showAddFriDlg();
				}
			});

			// Opens SingleCheckActivity with the row's name in the "info_check" bundle.
			holder.q.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CheckQueryInfoActivity.this,
							SingleCheckActivity.class);
					Bundle b = new Bundle();
					b.putString("name", (String) data.get(position).get("name"));
					intent.putExtra("info_check", b);
					startActivity(intent);

				}
			});
			return convertView;
		}
	}

	/**
	 * Created on first use and reused for every later add.
	 */
	private AddFriDialog addFriDialog = null;

	private void showAddFriDlg() {
		if (addFriDialog == null) {
			addFriDialog = new AddFriDialog(this);
		}
		addFriDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Returns result code 2 with every field empty, unlike the map icon, which fills them from
		// a row.
		case R.id.drawer_qh:
			Intent i = getIntent();
			Bundle b = new Bundle();
			b.putString("latitude", "");
			b.putString("longitude", "");
			b.putString("name", "");
			b.putString("provate_set", "");
			b.putString("text", "");
			b.putString("picture", "");
			b.putString("Checktime", "");
			b.putString("checkid", "");
			i.putExtras(b);
			CheckQueryInfoActivity.this.setResult(2, i);
			CheckQueryInfoActivity.this.finish();
			break;
		case R.id.drawer_pz:
			info = new CheckInfo();
			showCheckConfigDialog();
			break;
		// Checking in needs a logged-in user; the current position is passed in the "Check"
		// bundle.
		case R.id.drawer_qd:

			if (appData.user == null) {
				Toast.makeText(this, "签到前，请先登录", Toast.LENGTH_SHORT).show();
			} else {
				Intent checkintent = new Intent(this, CheckActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putString("myLatitude", lat);
				bundle1.putString("myLongitude", lon);
				checkintent.putExtra("Check", bundle1);
				startActivity(checkintent);
			}

			break;
		case R.id.drawer_up:
			drawer_next.setImageResource(R.drawable.next);
			int oldEnd = endNum;
			int oldBegin = beginNum;
			// Stepping back moves the window by a fixed 10, so beginNum 10 and endNum 19 become 0
			// and 9. A negative beginNum means there is no earlier page, and both bounds are put
			// back.
			endNum = beginNum - 1;
			beginNum = beginNum - 10;
			drawer_next.setClickable(true);
			isnext = false;
			if (beginNum >= 0) {
				// Stepping back from page 1 forces page to 2 first, so the decrement never shows
				// page 0. This path reads only the cache and makes no network call.
				if (page == 1) {
					page = 2;
				}
				drawer_curpage.setText(String.valueOf(page - 1));
				page = page - 1;
				initCheckInfo();

			} else {
				drawer_up.setClickable(false);
				Toast.makeText(CheckQueryInfoActivity.this, "没有更多的签到信息了", Toast.LENGTH_SHORT).show();

				endNum = oldEnd;
				beginNum = oldBegin;

			}
			break;
		// Moves the window forward by checkcounts and rolls it back when the count is already
		// reached: count 23, checkcounts 10, beginNum 20 becomes 30, 23 <= 30, so it returns to 20
		// and next is disabled. Otherwise the server is always asked again, even for pages seen
		// before.
		case R.id.drawer_next:
			if (appData.count != null) {
				drawer_up.setImageResource(R.drawable.pre);
				beginNum = beginNum + appData.checkcounts;
				endNum = endNum + appData.checkcounts;
				isnext = true;
				if (Integer.valueOf(appData.count).intValue() <= beginNum) {
					drawer_next.setClickable(false);
					if (drawer_totlecheck.getText().toString().equals("1")) {
						drawer_next.setImageResource(R.drawable.next);
					}
					Toast.makeText(CheckQueryInfoActivity.this, "没有更多签到记录了", Toast.LENGTH_SHORT).show();
					beginNum = beginNum - appData.checkcounts;
					endNum = endNum - appData.checkcounts;
				} else {
					if (appData.user != null) {
						HttpThread1 thread = new HttpThread1();
						thread.doStart();
					} else {
						HttpThreadByNoLogin thread = new HttpThreadByNoLogin();
						thread.doStart();
					}

					drawer_up.setClickable(true);
				}
			} else {
				Toast.makeText(CheckQueryInfoActivity.this, "没有查找到签到记录", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	/**
	 * Serves next-page and filter requests for logged-in users, sending checkType and 90 instead
	 * of the first load's checkData and 120. A null reply posts 8; each known error prefix,
	 * compared literally, posts 3 to 6; anything else is treated as data and posts 7.
	 */
	private class HttpThread1 extends Thread {
		public void doStart() {
			// Shows the modal dialog on the calling thread before starting, so doStart must be
			// called from the main thread.
			progressDialog = ProgressDialog.show(CheckQueryInfoActivity.this, "网络连接中...",
					"正在连接网络，请稍等...", true);
			progressDialog.setCancelable(true);
			this.start();
		}

		public void run() {
			CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();

			response = ca.getSignateInfoInDays(CheckQueryInfoActivity.this.appData.user.name,
					CheckQueryInfoActivity.this.appData.user.token, 90, checkType,
					String.valueOf(beginNum), String.valueOf(endNum), lon, lat, "111", radious);
			Log.v("c-----c", response + "");
			if (response == null) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-1")) {

				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;-3")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-4")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-9")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);

			} else {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Anonymous query with empty name and token and fixed type "8"; each recognised prefix or the
	 * exact reply "-100" posts its own message number, and any other reply posts 7.
	 */
	private class HttpThreadByNoLogin extends Thread {
		public void doStart() {
			progressDialog = ProgressDialog.show(CheckQueryInfoActivity.this, "网络连接中...",
					"正在连接网络，请稍等...", true);
			progressDialog.setCancelable(true);
			this.start();
		}

		public void run() {
			super.run();

			CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();

			response = ca.getSignateInfo4String("", "", "", "8", String.valueOf(beginNum),
					String.valueOf(endNum), lon, lat, "111", String.valueOf(radious));
			// Dismissed before the reply is inspected, so every outcome closes the dialog.
			progressDialog.dismiss();
			if (response.startsWith(";;;;;;;;;;;-1")) {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);

			} else if (response.startsWith(";;;;;;;;;;-3")) {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);

			} else if (response.startsWith(";;;;;;;;;;-2")) {
				Message msg = new Message();
				msg.what = 15;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-4")) {
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-9")) {
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);
            } else if(response.equals("-100")){
                Message msg=new Message();
                msg.what = 8;
                handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * First-load request for logged-in users; messages go through the activity's handler field. On
	 * success the dialog stays open until handler case 7 dismisses it after the list is built.
	 */
	private class HttpThread extends Thread {

		private Handler handle = null;

		public HttpThread(Handler handler) {
			this.handle = handler;
		}

		public void doStart() {
			progressDialog = ProgressDialog.show(CheckQueryInfoActivity.this, "网络连接中...",
					"正在连接网络，请稍等...", true);
			this.start();
		}

		public void run() {
			CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();
			Log.v("c-----------------", appData.user.name + ";"
					+ appData.rember_check_date + ";" + checkData + ";");

			response = ca.getSignateInfoInDays(appData.user.name, appData.user.token, 120,
					checkData, String.valueOf(beginNum), String.valueOf(endNum),
					String.valueOf(lon), String.valueOf(lat), "111", radious);
			if (response == null) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 8;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-1")) {

				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;-3")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-4")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 5;
				handler.sendMessage(msg);
			} else if (response.startsWith(";;;;;;;;;;;-9")) {
				progressDialog.dismiss();
				Message msg = new Message();
				msg.what = 6;
				handler.sendMessage(msg);

			} else {
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Rebuilds a page from totallist without a network call, then posts 9. With category 1 or 2,
	 * the isContactor result is compared with category == 1, so it keeps contacts for 1 and
	 * non-contacts for 2, plus rows matching the user's name or nickname.
	 */
	private void initCheckInfo() {

		// Saved because clamping below shrinks endNum; restoring it keeps the window full-sized
		// for the next step.
		int end = endNum;
		if (totallist != null) {
			// The loop bound is clamped to the cache. With 15 cached items, beginNum 10 and endNum
			// 19, endNum becomes 14 and the loop visits indices 10 to 14.
			if (endNum > totallist.size()) {
				endNum = totallist.size();
				endNum = endNum - 1;
			}
			if (checkinfolist != null) {
				checkinfolist.clear();
			}
			for (int k = beginNum; k <= endNum; k++) {

				// Skips offsets past the cache, which matters when beginNum itself is beyond the
				// cached rows.
				if (k <= totallist.size() - 1) {

					if (category == 3) {
						checkinfolist.add(totallist.get(k));
					} else {
						if (Tools.isContactor(totallist.get(k).getNumber(), appData.phoneNums)
								.equals(category == 1)
								|| (appData.user != null && totallist.get(k).getName().equals(appData.user.name))
								|| (appData.user != null && totallist.get(k).getName().equals(appData.user.nickname))) {
							checkinfolist.add(totallist.get(k));
						}
					}
				}
			}
			// Restores the unclamped bound before the handler runs.
			endNum = end;
			Message msg = new Message();
			msg.what = 9;
			handler.sendMessage(msg);

		}
	}

	/**
	 * Builds the filter dialog once. Its confirm listener maps the three remembered flags to
	 * checkType and category: friend only gives "7" and 1, stranger only "5" and 2, friend with
	 * stranger "7" and 3, and every other mix, such as all three, none or me only, gives "1" and
	 * 3.
	 */
	private void showCheckConfigDialog() {
		if (null == checkConfigDialog) {
			checkConfigDialog = new CheckConfigDialog(CheckQueryInfoActivity.this, null, null);
			checkConfigDialog.setSureLinster(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (appData.rember_check_friend.equals(true)
							&& appData.rember_check_me.equals(false)
							&& appData.rember_check_stranger.equals(false)) {
						checkType = "7";
						category = 1;
					} else if (appData.rember_check_friend.equals(false)
							&& appData.rember_check_me.equals(false)
							&& appData.rember_check_stranger.equals(true)) {
						checkType = "5";
						category = 2;
					} else if (appData.rember_check_me.equals(true)
							&& appData.rember_check_friend.equals(true)
							&& appData.rember_check_stranger.equals(false)) {
						checkType = "7";
						category = 1;
					} else if (appData.rember_check_friend.equals(false)
							&& appData.rember_check_me.equals(true)
							&& appData.rember_check_stranger.equals(true)) {
						checkType = "5";
						category = 2;

					} else if (appData.rember_check_friend.equals(true)
							&& appData.rember_check_me.equals(false)
							&& appData.rember_check_stranger.equals(true)) {
						checkType = "7";
						category = 3;

					} else {
						checkType = "1";
						category = 3;
					}
					// Restarts from page one with the window 0 to checkcounts - 1. The total shows
					// "1" until case 7 recomputes it, which it does because beginNum is 0.
					beginNum = 0;
					endNum = appData.checkcounts - 1;
					Fage = true;
					isnext = false;
					page = 1;
					drawer_curpage.setText("1");
					drawer_totlecheck.setText("1");
					Log.e("----User.token---", "" + appData.user);
					if (appData.user != null) {
						HttpThread1 thread = new HttpThread1();
						thread.doStart();
					} else {
						HttpThreadByNoLogin thread = new HttpThreadByNoLogin();
						thread.doStart();
					}
				}

			});

		} else {
			// A reused dialog is reset with setInit before it is shown again.
			checkConfigDialog.setInit();
		}
		checkConfigDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed so none outlives the activity's window.
		if (null != checkConfigDialog) {
			checkConfigDialog.dismiss();
		}
		if (null != progressDialog) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
