/*
 * Shows a map of check-ins near the user, fetched page by page from a check-in web service, and
 * lets the user check in at the current position or at a long-pressed point. Loading runs on pool
 * threads or an HttpThread, which append rows to totallist and then post codes to handler; handler
 * runs on the UI thread, slices the ten-row window beginNum..endNum into checkinfolist through
 * initCheckInfo, and message 9 rebuilds the MycheckOverlay markers from that slice. Paging, filter
 * and search state (page, the curpage and totlecheck labels, mode, category, i, radious) is shared
 * by onClick, the config dialog, getDistance and the bubble adapters, and each new search resets
 * it together with totallist before loading. The position comes from a network lookup or
 * LocationManager updates into locationinfo and p, with the screen center as the fallback in
 * getCheckLocation. Check-ins made in CheckActivity come back through onActivityResult and are
 * drawn by MyOverlay with their own bubble.
 */
package cn.miritix.app.pimsky.contacts.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.miritix.app.pimsky.contacts.R;
import cn.miritix.app.pimsky.contacts.biz.action.NetworkLocationAction;
import cn.miritix.app.pimsky.contacts.biz.bo.AppConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.AppData;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckFulterConfig;
import cn.miritix.app.pimsky.contacts.biz.bo.CheckInfo;
import cn.miritix.app.pimsky.contacts.biz.bo.LocationInfo;
import cn.miritix.app.pimsky.contacts.common.AddFriDialog;
import cn.miritix.app.pimsky.contacts.common.CheckConfigDialog;
import cn.miritix.app.pimsky.contacts.common.DialogBuilding;
import cn.miritix.app.pimsky.contacts.common.LoginDlg;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceCheckInterImp;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininter;
import cn.miritix.app.pimsky.contacts.pi.sao.CallWebServiceLogininterImp;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager;
import cn.miritix.app.pimsky.contacts.view.controller.ImageManager.ImageLoadListener;
import cn.miritix.utility.Tools;
import cn.miritix.utility.scheduling.ThreadPoolMgr;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 类名：LocationActivity 功能：定位系统的主界面 模块名：定位系统
 */
public class LocationActivity extends MapActivity implements OnClickListener,
		OnTouchListener, OnGestureListener, LocationListener {

	/**
	 * Created on first use by showLoginDialog and then reused, so its listeners are attached only
	 * once.
	 */
	private LoginDlg loginDialog = null;
	public int TIME_OUT = 1;

	/**
	 * Radius in screen pixels of the tinted circle MLocationOverlay1 draws around the user; each
	 * touch move passes it and the zoom level through Tools.getZoom to get the new value.
	 */
	private int circleRadius = 80;
	/**
	 * Draw counter for MLocationOverlay1: on the 26th draw it swaps the marker bitmap and resets
	 * to 0, so the marker blinks.
	 */
	private int time = 0;

	/**
	 * Counts initLocation runs while GPS is off; the network lookup runs only when it is 0, that
	 * is on the first run and again after the counter wraps.
	 */
	private int counttime = 0;

	private int firstDraw = 1; // 第一次进入

	/**
	 * Last position used for queries. initLocation replaces it, onLocationChanged writes a fix
	 * into it, and getCheckLocation treats 0,0 as no fix and fills in the screen center instead.
	 */
	private LocationInfo locationinfo = new LocationInfo();

	private MapView mapView;
	private MyLocationOverlay locationOverlay;

	private String text;// 签到信息
	private String c_pic;// 签到图片
	private String name;// 签到名

	private MapController mapController;
	/**
	 * Marker items that MycheckOverlay builds in its constructor and serves through createItem and
	 * size; each new overlay gives this field a new list.
	 */
	private List<OverlayItem> items; // 覆盖物list
	private Drawable marker;// 签到图像
	/**
	 * Scratch point set for each check-in while MycheckOverlay builds its items.
	 */
	private GeoPoint point;
	/**
	 * Position of the check-in just returned by CheckActivity; MyOverlay draws the avatar there
	 * and popView is anchored to it.
	 */
	private GeoPoint px;

	/**
	 * Bubble for the check-in just made; onActivityResult inflates a new one for each result with
	 * request code 3.
	 */
	public View popView;

	private MyOverlay myOverlay = null;
	private MycheckOverlay mycheck = null; // 当前用户签到的类

	/**
	 * After handler messages 1 or 12 this points at the map's own overlay list, so the clear in
	 * loginListener also empties the map.
	 */
	private List<Overlay> list = new ArrayList<Overlay>(); // 当前mapView中要显示的类;

	/**
	 * Current user position in microdegrees, used for centering and by MLocationOverlay1; null
	 * until a position is known.
	 */
	private GeoPoint p;
	private AddFriDialog addFriDialog = null;
	/**
	 * Shared bubble for tapped check-in markers, inflated once in initPopview and moved to the
	 * tapped marker in MycheckOverlay.onTap.
	 */
	public View viewPop; // 用户泡泡

	/**
	 * Coordinate strings of the tapped marker. prepare keeps every check-in whose strings match
	 * exactly, so several check-ins at the same spot share one bubble.
	 */
	private String popLon; // 泡泡里的经度
	private String popLat; // 泡泡里的纬度

	private ImageView imageView;
	private ListView lv;
	private String addName;

	private DialogBuilding dialog;// 注销对话框

	private GestureDetector gestureDetector;// 监听手势

	private Bitmap bt;

	/**
	 * One-based page number, kept in step with the curpage label.
	 */
	private int page = 1;
	private int h = 0;
	private ImageView pre, next;
	private TextView curpage, totlecheck;
	private ImageButton refrsh;
	/**
	 * beginNum and endNum are inclusive indices into totallist and also the range sent to the
	 * service: 0..9 is page one and 10..19 page two. Each step moves both by 10.
	 */
	private int beginNum = 0;
	private int endNum = 9;
	private TextView peizhi, qiehuan, weizhi;
	private String timeStr; // 打开自己的签到信息的时间
	/**
	 * Set by a next-page click so that message 9 advances page and curpage; every new search
	 * clears it.
	 */
	private Boolean isnext = false;
	private Boolean istotlepage = true;

	/**
	 * Network state read at creation and read again for a result with request code 1.
	 */
	private Boolean checkNet;

	private AppConfig appConfig;
	
	/** 当前地区定位对象 */
	private String best;
	/**
	 * Obtained in onCreate only when GPS is on and nobody is logged in; otherwise handler messages
	 * 14 and 16 obtain it when first needed. onDestroy unregisters this activity from it.
	 */
	private LocationManager mgr;
	private Criteria criteria;

	AppData appData = AppData.getInstance();
	/**
	 * 0 at start, 1 after any area or filter search, 3 while one user's check-ins are shown; the
	 * next-page click picks its loader by this value.
	 */
	private int mode;
	

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Used only to test whether the GPS provider is enabled.
		LocationManager status = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		checkNet = Tools.checkCurrentNetwork(this);
		// Created before the branches because handler messages 14 and 16 pass it to
		// getBestProvider even when accuracy and power were never set below.
		criteria = new Criteria();

		// 去掉程序的标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);

		findView();

		// The gesture detector is set up when the network is up; location criteria and the config
		// only when no user is logged in as well.
		if (checkNet.equals(true)) {
			gestureDetector = new GestureDetector(this);
			if (appData.user == null) {

				showLoginDialog();
				if (status.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
					criteria.setAccuracy(Criteria.ACCURACY_COARSE);
					criteria.setPowerRequirement(Criteria.POWER_LOW);
					mgr = (LocationManager) this
							.getSystemService(Context.LOCATION_SERVICE);
					best = mgr.getBestProvider(criteria, true);
					mgr.getLastKnownLocation(best);
				}

				// 获取配置的信息
				appConfig = new AppConfig();
				appConfig.getUserInfo(this);
			}
		} else {
			Tools.toSettingNetwork(this, 1, null);
		}

	}

	/**
	 * Must run after setContentView(R.layout.mapview). Binds the widgets, sets zoom 15 on a fixed
	 * start point, routes every button click to onClick and map touches to onTouch.
	 */
	private void findView() {
		mapView = (MapView) findViewById(R.id.bmapView);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(15);
		// Handed to CheckConfigDialog; this class does not add it to the map's overlays.
		locationOverlay = new MyLocationOverlay(this, mapView);
		// Fixed start center, given in microdegrees (degrees times 1E6) as GeoPoint expects.
		p = new GeoPoint(22551485, 114099282);

		mapController.animateTo(p);
		initPopview(); // 用户泡泡

		refrsh = (ImageButton) findViewById(R.id.btn_check_refresh);
		qiehuan = (TextView) findViewById(R.id.qiehuan);
		peizhi = (TextView) findViewById(R.id.peizhi);
		weizhi = (TextView) findViewById(R.id.weizhi);
		pre = (ImageView) findViewById(R.id.up);
		next = (ImageView) findViewById(R.id.next);
		pre.setImageResource(R.drawable.pre);
		next.setImageResource(R.drawable.next);
		totlecheck = (TextView) findViewById(R.id.totlecheck);
		curpage = (TextView) findViewById(R.id.curpage);

		refrsh.setOnClickListener(this);
		mapView.setOnTouchListener(this);
	
		pre.setOnClickListener(this);
		next.setOnClickListener(this);
	
		qiehuan.setOnClickListener(this);
		peizhi.setOnClickListener(this);
		weizhi.setOnClickListener(this);
	}

	/**
	 * The bubble is a child of the map, positioned by MapView.LayoutParams at a GeoPoint with its
	 * bottom center on the point. The point stays null until onTap sets it, so the bubble starts
	 * hidden.
	 */
	private void initPopview() {
		viewPop = super.getLayoutInflater().inflate(R.layout.poplist, null);
		mapView.addView(viewPop, new MapView.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		viewPop.setVisibility(View.GONE);
	}

	/**
	 * MapActivity requires this; no route is drawn, so it reports false.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 3 starts both CheckActivity and CheckQueryInfoActivity; their result code tells
		// a new check-in (3) from a check-in picked to view on the map (2).
		switch (requestCode == 3 ? resultCode : requestCode) {
		// Recenters the map on the returned coordinates. An empty latitude string leaves the map
		// where it is; for example "22.5" becomes 22500000 microdegrees.
		case 0:
			if (data == null)
				break;
			Bundle b = data.getExtras();
			if (!b.getString("latitude").equals("")) {
				Double lat = Double.parseDouble(b.getString("latitude"));
				Double lon = Double.parseDouble(b.getString("longitude"));
				p = new GeoPoint((int) (lat * 1E6), (int) (lon * 1E6));
				mapController.animateTo(p);
			}
			break;
		// Checks the network again. When it is up, switches to the mapviewmain layout, and only
		// mapView and mapController are bound to the new layout.
		case 1:
			checkNet = Tools.checkCurrentNetwork(this);
			if (checkNet.equals(true)) {
				setContentView(R.layout.mapviewmain);
				mapView = (MapView) findViewById(R.id.map_view);
				mapController = mapView.getController();

			} else {
				// 是否对网络进行设置
				Tools.toSettingNetwork(this, 1, null);
			}

			break;

		// The check-in picked in the list is appended to checkinfolist, the check-in overlay is
		// rebuilt from that list, and the map zooms to level 20 on it. info is replaced with a new
		// object before the overlay is built because the MycheckOverlay constructor writes each
		// row into info.
		case 2:
			Bundle bundle = data.getExtras();

			if (!bundle.getString("latitude").equals("")) {
				info = new CheckInfo();
				lng = Double.parseDouble(bundle.getString("latitude"));
				this.lat = Double.parseDouble(bundle.getString("longitude"));
				info.setCheckid(bundle.getString("checkid"));
				info.setChecktime(bundle.getString("Checktime"));
				info.setLat(bundle.getString("latitude"));
				info.setLon(bundle.getString("longitude"));
				info.setName(bundle.getString("name"));
				info.setPrivate_set(bundle.getString("provate_set"));
				info.setText(bundle.getString("text"));
				info.setPicture(bundle.getString("picture"));
				items = new ArrayList<OverlayItem>();
				checkinfolist.add(info);
				info = new CheckInfo();
				mapView.getOverlays().remove(check);
				check = new MycheckOverlay(getResources().getDrawable(R.drawable.user), this);
				mapView.getOverlays().add(check);
				GeoPoint pt = new GeoPoint((int) (lng * 1E6), (int) (this.lat * 1E6));
				mapController.animateTo(pt);
				mapController.setZoom(20);
				mapController.setCenter(pt);
			}
			break;
		// A new check-in made in CheckActivity. When both text and picture are empty nothing is
		// drawn; otherwise a MyOverlay marker and a new bubble are placed at the returned
		// coordinates. Coordinates that fail to parse are ignored, and lat and lng keep their
		// earlier values.
		case 3:
			Bundle extras = data.getExtras();
			text = extras.getString("text");
			c_pic = extras.getString("picture");
			name = extras.getString("name");
			if (text.equals("") && c_pic.equals(""))
				break;
			else {
				try {
					this.lat = Double.valueOf(extras.getString("latitude"));
					lng = Double.valueOf(extras.getString("longitude"));
				} catch (Exception e) {

				}
				c_pic = extras.getString("picture");
				myOverlay = new MyOverlay();
				List<Overlay> list = mapView.getOverlays();// 获得图层
				list.add(myOverlay);

				Long times = System.currentTimeMillis();

				// The time of arrival, formatted yyyy-MM-dd HH:mm:ss, becomes the bubble's
				// check-in time through prepareData.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				timeStr = sdf.format(new Date(times));

				popView = super.getLayoutInflater().inflate(
						R.layout.overlay_pop1, null);
				mapView.addView(popView, new MapView.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.BOTTOM_CENTER));
				popView.setVisibility(View.VISIBLE);
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView
						.getLayoutParams();
				// The same point anchors both the MyOverlay avatar and the bubble, so they appear
				// together.
				px = new GeoPoint((int) (this.lat * 1E6), (int) (lng * 1E6));
				mapController.animateTo(px);
				geoLP.point = px;
				mapView.updateViewLayout(popView, geoLP);

				ImageView image = (ImageView) popView
						.findViewById(R.id.popclose1);
				// The close icon only hides this bubble; the MyOverlay marker stays on the map.
				image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						popView.setVisibility(View.GONE);
					}
				});
				lv = (ListView) popView.findViewById(R.id.pop_list1);
				// Fills checkData with one row for MyAdapterData. MyAdapter keeps its own data
				// list, so the bubble rows stay as they are.
				prepareData();

				MyAdapterData adapter = new MyAdapterData(this);
				lv.setAdapter(adapter);

				Log.e("-------", myOverlay.onTap(px, mapView) + "");
			}
			break;

		}

	}

	/**
	 * Builds the single row, with keys c_name, c_time, c_message and c_bmp, that MyAdapterData
	 * reads. The list is cleared first, so only the newest check-in is shown.
	 */
	private void prepareData() {
		checkData.clear();
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("c_name", name);
		item.put("c_time", timeStr);
		item.put("c_message", text);
		item.put("c_bmp", c_pic);

		checkData.add(item);
	}

	/**
	 * The menu is rebuilt on every open; id 10 is the login item, 8 my check-ins and 9 my friends
	 * (ids that MainActivity's own menu, which super passes the item to, does not use), handled in
	 * onMenuItemSelected.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(2, 10, 2, "登    陆").setIcon(R.drawable.plogin);
		menu.add(2, 8, 3, "我的签到");
		menu.add(2, 9, 4, "我的好友");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {

		case 10:
			if (appData.user == null) {
				showLoginDialog();
			} else {
				Toast.makeText(this, "您已经登录了", Toast.LENGTH_SHORT).show();
			}

			break;
		case 8:
		case 9:
			// Both need a login; a check-in picked to view comes back under request code 2.
			if (appData.user == null) {
				showLoginDialog();
			} else if (item.getItemId() == 8) {
				startActivityForResult(new Intent(this, CheckInfoActivity.class), 2);
			} else {
				startActivity(new Intent(this, AttentionFriendActivity.class));
			}
			break;
		}

		// Every item is reported as handled here, whichever id it has.
		return true;

	}

	/**
	 * Back hides the marker bubble and asks for confirmation; confirming sends a logout for a
	 * logged-in user and finishes the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		// 监听 返回键 点击 事件
		case KeyEvent.KEYCODE_BACK:
			if (viewPop != null) {
				viewPop.setVisibility(View.GONE);
			}
			// Each Back press builds a new dialog, and it is kept in the dialog field so onDestroy
			// can cancel it.
			dialog = new DialogBuilding(this);// 修改注销对话框
			dialog.setMessage("确定退出通讯录？");
			dialog.setTitle("提示：");
			dialog.setIcon(R.drawable.ic_menu_quit);

			dialog.setSureListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loginOut();
					finish();
				}
			});
			dialog.show();
			break;

		default:
			break;
		}
		return false;

	}

	/**
	 * Sends the user's name and token to the logout service; with no user logged in it does
	 * nothing.
	 */
	private void loginOut() {
		if (appData.user == null)
			return;
		CallWebServiceLogininter c = new CallWebServiceLogininterImp();
		c.ResponseOutLogin(appData.user.name, appData.user.token);
	}

	/**
	 * The dialog is created once and reused. Cancelling it loads check-ins near the current
	 * location without logging in; the dialog also cancels itself after a login, which loads them
	 * through loginListener instead.
	 */
	private void showLoginDialog() {
		if (loginDialog == null) {
			appData.isLogin = true;
			loginDialog = new LoginDlg(this);
			loginDialog.setLoginListener(loginListener);
			loginDialog.setOnCancelListener(new OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (appData.user != null)
						return;
					addLayer();
					initLocation();

					getCheckInfoByNoLogin();
				}
			});

		}

		loginDialog.setDefaultValue();
		loginDialog.show();
	}

	/**
	 * 登录后监听的方法
	 */
	private LoginDlg.LoginListener loginListener = new LoginDlg.LoginListener() {

		public void loginresult(android.os.Message msg) {
			if (msg.obj != null) {
				// The message text is shown whenever the login reply carries one, whatever arg1
				// is.
				Tools.showToastMsg(LocationActivity.this, msg.obj.toString());
				// arg1 == 1 clears all map overlays, the cached list reference and the cached
				// check-ins, then downloads check-ins with the new login.
				if (msg.arg1 == 1) {
					Log.e("msg.obg-", msg.obj + "");
					mapView.getOverlays().clear();
					if (list != null)
						list.clear();
					totallist.clear();
					// HttpThread sends appData.user's name and token, so it may only start once a
					// user is set, as it is here.
					HttpThread thread = new HttpThread();
					thread.doStart();

				}
			}
		}
	};

	/**
	 * Closes the dialogs that are still open and stops location updates, so onLocationChanged
	 * cannot run on a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null) {
			dialog.cancel();
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.hide();
		}
		if (loginDialog != null) {
			loginDialog.cancel();
		}
		if (mgr != null) {
			mgr.removeUpdates(this);
		}
		super.onDestroy();
	}

	public boolean onTouch(View v, MotionEvent event) {

		final int action = event.getAction();
		// Only moves are handled here: circleRadius, the location circle radius, is recomputed from the
		// current zoom level.
		switch (action & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_MOVE:
			int zoomLevel = mapView.getZoomLevel();
			circleRadius = Tools.getZoom(circleRadius, zoomLevel);
			break;
		}

		try {

			
			// While no position object exists, every touch retries the layering and the location
			// lookup.
			if (locationinfo == null) {
				addLayer();
				initLocation();
			}

		} catch (Exception e) {
			Toast.makeText(this, "网络异常，请检查网络！", Toast.LENGTH_SHORT).show();

		}
		// gestureDetector exists only when the network was up in onCreate; without it the touch is
		// left to the map view.
		return gestureDetector != null ? gestureDetector.onTouchEvent(event)
				: false;
	}

	/**
	 * Each touch-down measures, through getDistance, how far the map center has moved; that may
	 * start a search of the new area.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		getDistance();

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * A long press turns the pressed pixel into a GeoPoint through the map projection. Confirming
	 * opens CheckActivity with degree strings in the "Check" bundle under request code 3, for
	 * example latitudeE6 22551485 becomes "22.551485"; the result comes back in onActivityResult
	 * under result code 3.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		if (appData.user == null) {
			Toast.makeText(this, "签到前，请先登录", Toast.LENGTH_LONG).show();
		} else {
			dialog = new DialogBuilding(this);
			// 把长按处的屏幕坐标变为经纬度
			final GeoPoint pressPoint = mapView.getProjection().fromPixels(
					(int) e.getX(), (int) e.getY());
			dialog.setMessage("确定在点击处签到？");
			dialog.setTitle("签到提示：");
			dialog.setIcon(R.drawable.pcheck);

			dialog.setSureListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent checkintent = new Intent(LocationActivity.this,
							CheckActivity.class);
					Bundle bundle = new Bundle();

					bundle.putString("myLatitude", String.valueOf(pressPoint
							.getLatitudeE6() / 1E6));
					bundle.putString("myLongitude", String.valueOf(pressPoint
							.getLongitudeE6() / 1E6));
					checkintent.putExtra("Check", bundle);
					startActivityForResult(checkintent, 3);
					dialog.cancel();
				}
			});
			dialog.show();
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	
	/**
	 * Stores the fix in locationinfo and p, then unregisters, so each request from handler message
	 * 14 or 16 gives a single fix. The map is not moved here; MLocationOverlay1 draws at the new p
	 * on its next frame.
	 */
	public void onLocationChanged(Location location) {
		Double fLon = location.getLongitude();
		Double fLat = location.getLatitude();
		locationinfo.setLatitude(fLat);
		locationinfo.setLongitude(fLon);
		p = new GeoPoint((int) (fLat * 1E6), (int) (fLon * 1E6));
		mgr.removeUpdates(this);

	}

	
	public void onProviderDisabled(String provider) {

	}

	
	public void onProviderEnabled(String provider) {

	}

	
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 初始化定位
	 * 
	 */
	private void initLocation() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {
				locationinfo = new LocationInfo();
				
				LocationManager alm = (LocationManager) (LocationActivity.this)
						.getSystemService(Context.LOCATION_SERVICE);
				if (!alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) // 判断GPS是否正常启动
				{

					if (counttime == 0) {
						locationinfo = NetworkLocationAction
								.getNetworkLocation(LocationActivity.this);
						try {
							Double lat = locationinfo.getLatitude();
							Double lng = locationinfo.getLongitude();
							p = new GeoPoint((int) (lat * 1E6),
									(int) (lng * 1E6));
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = 17;
							handler.sendMessage(msg);
						}

					}
					counttime++;

					// Keeps the counter bounded: the run that raises it to 10001 resets it to 0,
					// and the run after that queries the network again.
					if (counttime > 10000)
						counttime = 0;

				} else {
					Message msg = new Message();
					msg.what = 16;
					handler.sendMessage(msg);

				}
				if (p != null) {
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);

				}
			}
		});
	}

	/**
	 * Runs on the main thread, so the pool threads and HttpThread make all their view changes
	 * through it. Message codes: 1 centers the map and adds a marker, 7 and 10 compute the page
	 * count and slice a page, 9 rebuilds the markers, 11 starts a new area search, 14 and 16
	 * request location updates, and the rest show toasts.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			switch (m.what) {
			// Each message adds another MLocationOverlay1 and points list at the map's overlay
			// list.
			case 1:
				mapController.animateTo(p); // 设置中心点
				MLocationOverlay1 myLocationOverlay = new MLocationOverlay1();

				list = mapView.getOverlays();
				list.add(myLocationOverlay);
				break;
			case 2:
				addLayer();
				initLocation();
				pre.setClickable(true);
				next.setClickable(false);
				break;
			case 3:
				Toast.makeText(LocationActivity.this, "用户口令错误,请重新登陆",
						Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(LocationActivity.this, "用户不存在",
						Toast.LENGTH_SHORT).show();
				break;
			// Total pages is count divided by 10, rounded up. For example, count "23" gives 23 /
			// 10 = 2, plus 1 for the remainder 3, so 3 pages.
			case 7:// 获取总页数
				int a = 0;

				if (appData.count != null) {

					a = Integer.valueOf(appData.count).intValue() / 10;

					if (Integer.valueOf(appData.count).intValue() % 10 != 0) {
						a++;
					}
					totlecheck.setText(String.valueOf(a));

				}

				// When the current page number is not below the page total, the view goes back to
				// page one with window 0..9. For example, count "5" gives one page, and with
				// curpage "1" the window resets before initCheckInfo slices it.
				if (appData.count != null) {

					if (a <= Integer.valueOf(curpage.getText().toString())
							.intValue()) {
						curpage.setText("1");
						beginNum = 0;
						endNum = 9;
						next.setClickable(true);
					}
					initCheckInfo();
				}

				// 继续关闭配置对话框
			case -1:
				if (checkConfigDialog != null) {
					checkConfigDialog.dismiss();
					checkConfigDialog.hide();
				}
				break;
			// Posted by initCheckInfo once checkinfolist holds the page. If a next-page click is
			// pending and a later page exists, page and curpage go up by one; then the old marker
			// overlay is swapped for one built from checkinfolist. info is replaced first because
			// the constructor writes into it.
			case 9:
				info = new CheckInfo();

				if (isnext
						&& Integer.valueOf(curpage.getText().toString())
								.intValue() < Integer.valueOf(
								totlecheck.getText().toString()).intValue()) {
					curpage.setText(String.valueOf(page + 1));
					page = page + 1;
				}

				if (check != null) {
					mapView.getOverlays().remove(check);
					mapView.getOverlays().remove(mycheck);
				}
				marker = getResources().getDrawable(R.drawable.user);// 设置该图片为签到图标
				check = new MycheckOverlay(marker, LocationActivity.this);// 添加签到
				mapView.getOverlays().add(check);// 添加签到图层

				break;

			// Single-user mode: the total comes from appData.count with the same rounding up as
			// message 7, but the current page is not reset.
			case 10:// 只看此人

				int t = Integer.valueOf(appData.count).intValue() / 10;

				if (Integer.valueOf(appData.count).intValue() % 10 != 0) {
					t++;

				}
				totlecheck.setText(String.valueOf(t));

				initCheckInfo();

				break;
			case 15:
				Toast.makeText(LocationActivity.this, "日期格式不正确",
						Toast.LENGTH_SHORT).show();
				break;
			case 11:// 重新搜索数大于1的页面
				// Triggered by getDistance: paging and cache are reset and the new area is
				// queried, with or without login depending on the user.
				mode = 1;
				beginNum = 0;
				endNum = 9;
				isnext = false;
				page = 1;
				curpage.setText("1");
				totlecheck.setText("1");
				totallist.clear();
				
				if(appData.user==null){
					getCheckInfoByNoLogin();
				}else{
					HttpThread thread = new HttpThread();
					thread.doStart();
				}
				
				break;

			// Reloads check-ins for the current window from page 1 and adds another location
			// marker.
			case 12:// 切换

				page = 1;
				HttpThread refrshThread = new HttpThread();
				refrshThread.doStart();
				MLocationOverlay1 locationOverlay = new MLocationOverlay1();

				list = mapView.getOverlays();
				list.add(locationOverlay);
				break;
			case 13:// 定位失败
				Toast.makeText(LocationActivity.this, "没有获取到位置信息",
						Toast.LENGTH_SHORT).show();
				p = new GeoPoint((int) (114 * 1E6), (int) (22 * 1E6));
				mapController.animateTo(p);
				page = 1;
				try {
					HttpThread retryThread = new HttpThread();
					retryThread.doStart();
				} catch (Exception e) {
				}
				break;
			// Asks the best enabled provider for updates every 1000 ms with no minimum distance;
			// onLocationChanged unregisters after the first fix.
			case 14:
				// 定位失败时重新定位
				if (mgr == null) {
					mgr = (LocationManager) LocationActivity.this
							.getSystemService(Context.LOCATION_SERVICE);
				}
				best = mgr.getBestProvider(criteria, true);
				mgr.requestLocationUpdates(best, 1000, 0,
						LocationActivity.this);
				break;

			case 16:
				// 获取最先位置的位信息
				if (mgr == null) {
					mgr = (LocationManager) LocationActivity.this
							.getSystemService(Context.LOCATION_SERVICE);
				}
				best = mgr.getBestProvider(criteria, true);
				mgr.requestLocationUpdates(best, 1000, 0,
						LocationActivity.this);
				break;
			case 17:
				Toast.makeText(LocationActivity.this, "没有获取到位置信息",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		// Opens the query page with filter i, the current longitude and latitude and the radius in
		// km under request code 3. A check-in picked there comes back with result code 2 and is
		// shown by onActivityResult.
		case R.id.qiehuan:// 查询

			// With no fix, this puts the screen center into locationinfo, so lont and lati below
			// are never empty.
			getCheckLocation();
			lont = locationinfo.getLongitude();
			lati = locationinfo.getLatitude();

			if (totallist != null) {
				Intent intent = new Intent(this, CheckQueryInfoActivity.class);
				Bundle b = new Bundle();
				b.putString("i", i);
				b.putString("lont", String.valueOf(lont));
				b.putString("lati", String.valueOf(lati));
				b.putString("radious", String.valueOf(radious));
				intent.putExtra("qcheck", b);

				startActivityForResult(intent, 3);// 启动签到查询页
			} else {
				Toast.makeText(this, "该地图版面没有签到记录",
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.peizhi:// 配置
			info = new CheckInfo();
			showCheckConfigDialog();
			break;
		// addLayer and initLocation work asynchronously, so the p tested here is the previous
		// position; the new one recenters the map when message 1 arrives.
		case R.id.weizhi:// 定位
			addLayer();
			initLocation();
			if (p == null) {
				Toast.makeText(this, "没有获取到位置信息！", Toast.LENGTH_SHORT).show();
				break;
			}
			mapController.setCenter(p);
			mapController.animateTo(p);
			break;
		// Moves the window back ten rows. If beginNum is still at least 0, the page goes down and
		// the page is sliced from totallist. When page is 1 it is first raised to 2 so that the
		// label reads 1, not 0. Otherwise the window is moved forward again, for example from
		// -10..-1 back to 0..9, and a toast says there is nothing earlier.
		case R.id.up:// 上一页
			next.setImageResource(R.drawable.next);
			beginNum = beginNum - 10;
			endNum = endNum - 10;
			next.setClickable(true);
			isnext = false;
			if (beginNum >= 0) {
				if (page == 1) {
					page = page - 1;
					page = page + 2;
				}
				curpage.setText(String.valueOf(page - 1));
				page = page - 1;

				initCheckInfo();

				addLayer();
				initLocation();
			} else {
				if (page == 1 && totlecheck.getText().toString().equals("1")) {

				} else
					pre.setImageResource(R.drawable.ppre);
				pre.setClickable(false);
				Toast.makeText(this, "没有更多的签到信息了", Toast.LENGTH_SHORT).show();
				if (!curpage.getText().toString()
						.equals(totlecheck.getText().toString())) {
					totlecheck.setText(totlecheck.getText().toString());
				}

				beginNum = beginNum + 10;
				endNum = endNum + 10;

			}
			break;
		// Moves the window forward ten rows and loads only when count is above the new beginNum
		// and the current page is below the total. For example, count 23 with window 10..19 moves
		// to 20..29: 23 > 20 and page 2 < 3, so it loads. Otherwise the move is undone and next is
		// greyed out; page itself goes up later in message 9 through isnext.
		case R.id.next: // 下一页的
			h++;

			if (appData.count != null) {
				pre.setImageResource(R.drawable.pre);
				pre.setClickable(true);
				beginNum = beginNum + 10;
				endNum = endNum + 10;
				isnext = true;
				if (Integer.valueOf(appData.count).intValue() > beginNum
						&& Integer.valueOf(curpage.getText().toString())
								.intValue() < Integer.valueOf(
								totlecheck.getText().toString()).intValue()) {
					// Without a login the open query is used; with one, mode 0 or 1 runs the area
					// query and mode 3 the single-user query. Each loader reuses totallist when it
					// already holds more than beginNum rows.
					if(appData.user==null){
						pre.setClickable(true);
						getCheckInfoByNoLogin();
					}else{
					// 跳到下一页
					if (mode == 1 || mode == 0) {
						// 按条件从服务器上读取的记录
						HttpThread thread = new HttpThread();
						thread.doStart();
						pre.setClickable(true);

					} else if (mode == 3) {
						// 只看此人的签到信息
						getSingleCheck(singleName);
						pre.setClickable(true);
					}
				}
				} else {
					curpage.setClickable(false);
					next.setClickable(false);
					next.setImageResource(R.drawable.pnext);

					if (totlecheck.getText().toString().equals("1")) {
						next.setImageResource(R.drawable.next);
					}
					Toast.makeText(this, "没有更多签到记录了", Toast.LENGTH_SHORT).show();
					beginNum = beginNum - 10;
					endNum = endNum - 10;
					break;

				}
			} else {
				Toast.makeText(this, "没有查找到签到记录", Toast.LENGTH_SHORT).show();
			}
			break;
		// Needs a login. The position sent to CheckActivity is the fix, or the screen center when
		// there is none, taken through getCheckLocation.
		case R.id.btn_check_refresh:// 签到
			if(appData.user==null){
				Toast.makeText(this, "签到前，请先登录", Toast.LENGTH_LONG).show();
			}else{
			getCheckLocation();
			Intent checkintent = new Intent(this, CheckActivity.class);
			Bundle bundle1 = new Bundle();

			bundle1.putString("myLatitude", String.valueOf(locationinfo
					.getLatitude()));
			bundle1.putString("myLongitude", String.valueOf(locationinfo
					.getLongitude()));
			checkintent.putExtra("Check", bundle1);
			// 启动
			startActivityForResult(checkintent, 3);
			}
			break;
		// The bubble's close icon; onTap sets this activity as its click listener.
		case R.id.popclose:
			viewPop.setVisibility(View.GONE);
			break;
		}

	}

	private CheckConfigDialog checkConfigDialog = null;

	/**
	 * 显示配置对话框
	 */
	private void showCheckConfigDialog() {
		// The sure button turns the saved friend and stranger flags into query type i and marker
		// category. Friend on with stranger off gives "7", category 1 and checkFri true, which
		// keeps only contacts and the user's own rows; friend off with stranger on gives "5" and
		// category 2; both on give "7" and category 3; both off give "1" and category 3. It then
		// resets paging and cache and reloads with or without login.
		if (checkConfigDialog == null) {
			checkConfigDialog = new CheckConfigDialog(this, mapView,
					locationOverlay);

			checkConfigDialog.setSureLinster(new OnClickListener() {

				public void onClick(View v) {
					if (mycheck != null) {
						mapView.getOverlays().remove(mycheck);
					}

					checkFri = false;
					if (appData.rember_check_friend.equals(true)
							&& appData.rember_check_stranger.equals(false)) {
						checkFri = true;
						i = "7";
						category = 1;

					} else if (appData.rember_check_friend.equals(false)
							&& appData.rember_check_stranger.equals(true)) {
						i = "5";
						category = 2;
					} else if (appData.rember_check_friend.equals(true)
							&& appData.rember_check_stranger.equals(false)) {
						checkFri = true;
						i = "7";
						category = 1;

					} else if (appData.rember_check_friend.equals(false)
							&& appData.rember_check_me.equals(true)
							&& appData.rember_check_stranger.equals(true)) {
						i = "5";
						category = 2;

					} else if (appData.rember_check_friend.equals(true)
							&& appData.rember_check_stranger.equals(true)) {
						i = "7";
						category = 3;

					} else {
						i = "1";
						category = 3;
					}
					// 重新搜索数大于1的页面
					mode = 1;
					beginNum = 0;
					endNum = 9;
					isnext = false;
					page = 1;
					curpage.setText("1");
					totlecheck.setText("1");
					totallist.clear();

					// Stores the four filter choices through CheckFulterConfig before the new
					// search starts.
					CheckFulterConfig.rememberCheck(LocationActivity.this,
							appData.rember_check_me,
							appData.rember_check_friend,
							appData.rember_check_stranger,
							appData.rember_check_date);
					if (checkConfigDialog != null) {
						checkConfigDialog.dismiss();
						checkConfigDialog.hide();
					}

					if(appData.user!=null){
					HttpThread thread = new HttpThread();
					thread.doStart();
					}else{
						getCheckInfoByNoLogin();
					}
				}
			});
		} else {
			// Later opens only reset the existing dialog, so the sure listener is attached once.
			checkConfigDialog.setInit();
		}
		checkConfigDialog.show();
	}

	private String singleName; // 只看此人
	private Boolean checkFri = false;

	/**
	 * 获取指定用户的签到信息
	 * 
	 */
	private void getSingleCheck(final String n) {

		ThreadPoolMgr.getInstance().execute(new Runnable() {

			public void run() {

				mode = 3; // 只看此人的模式

				if (totallist.size() > beginNum && totallist.size() != 0) {

					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				} else {
					CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();
					String result = ca.responsegetSignateInfoByName(
							appData.user.name, appData.user.token, n,
							String.valueOf(beginNum), String.valueOf(endNum));
					// Error replies are recognized by fixed prefixes; a match posts its message
					// code and appends nothing. Code 3 shows a wrong-password toast and code 4 a
					// user-not-found toast.
					if (result.startsWith(";;;;;;;;;;;-1")) {
						Message msg = new Message();
						msg.what = 3;
						handler.sendMessage(msg);
					} else if (result.startsWith(";;;;;;;;;;-3")) {
						Message msg = new Message();
						msg.what = 4;
						handler.sendMessage(msg);
					} else if (result.startsWith(";;;;;;;;;;;-4")) {
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					} else if (result.startsWith(";;;;;;;;;;;-9")) {
						Message msg = new Message();
						msg.what = 6;
						handler.sendMessage(msg);

					} else if (result == null) {
						Message msg = new Message();
						msg.what = 8;
						handler.sendMessage(msg);
					} else {
						ttallist = Tools.parsePreInfo(result);

						totallist.addAll(ttallist);
					}
					Message msg = new Message();
					msg.what = 10;
					handler.sendMessage(msg);
				}

			}

		});
	}

	/**
	 * Clears every overlay from the map and adds the check-in layers back; the location marker is
	 * added back only by a later handler message.
	 */
	private void addLayer() {
		mapView.getOverlays().clear();
		if (check != null) {
			mapView.getOverlays().add(check);
		}
		if (mycheck != null) {
			mapView.getOverlays().add(mycheck);
		}
		if (myOverlay != null) {
			mapView.getOverlays().add(myOverlay);
		}
	}

	/**
	 * 初始化签到信息
	 */
	private void initCheckInfo() {
		int Num = endNum;
		if (totallist != null) {

			if (endNum > totallist.size()) {
				endNum = totallist.size();
				endNum = endNum - 1;
			}
			if (checkinfolist != null) {
				checkinfolist.clear();
			}
			for (int i = beginNum; i <= endNum; i++) {
				if (i <= totallist.size() - 1) {
					if (checkFri.equals(false))
						checkinfolist.add(totallist.get(i));
					else if ((Tools.isContactor(totallist.get(i).getNumber(),
							appData.phoneNums)).equals(true)
							|| appData.user != null && (totallist.get(i).getName()
									.equals(appData.user.name)||totallist.get(i).getName()
									.equals(appData.user.nickname))) {
						checkinfolist.add(totallist.get(i));
					}
				}
			}
			endNum = Num;

			Message msg = new Message();
			msg.what = 9;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Scratch CheckInfo that the MycheckOverlay constructor fills row by row.
	 */
	private CheckInfo info;

	/**
	 * Markers for the check-ins in checkinfolist. Category 3 shows all of them, 1 shows contacts
	 * and the user's own, and 2 shows non-contacts and the user's own. A row with an empty
	 * latitude shows a toast instead of a marker.
	 */
	class MycheckOverlay extends ItemizedOverlay<OverlayItem> {

		private LocationActivity mContext;
		private Drawable marker;
		
		private int i;

		public MycheckOverlay(Drawable marker, Context context) {
			super(marker);
			this.mContext = (LocationActivity) context;
			this.marker = marker;

			// The new list is written to the activity's items field, which createItem and size
			// read.
			items = new ArrayList<OverlayItem>();

			if (checkinfolist != null) {

				for (i = 0; i < checkinfolist.size(); i++) {
					CheckInfo checkinfo = checkinfolist.get(i);
					info.setCheckid(checkinfo.getCheckid());
					info.setName(checkinfo.getName());
					info.setText(checkinfo.getText());
					info.setLat(checkinfo.getLat());
					info.setLon(checkinfo.getLon());
					info.setChecktime(checkinfo.getChecktime());
					info.setNumber(checkinfo.getNumber()); 

					if (checkinfo.getLat().toString().equals("")) {
						Toast.makeText(LocationActivity.this, "没有签到信息", Toast.LENGTH_SHORT)
								.show();
					} else {
						// Degree strings are scaled by 1E6 and truncated, for example "22.5"
						// becomes 22500000.
						point = new GeoPoint((int) (Double.parseDouble(checkinfo.getLat()) * 1E6), (int) (Double.parseDouble(checkinfo.getLon()) * 1E6));
						if (category == 3)
							items.add(new OverlayItem(point,
									checkinfo.getText(), checkinfo
											.getChecktime()));
						else {
							isContactor = (Tools.isContactor(
									checkinfo.getNumber(), appData.phoneNums))
									;
							if (category == 1) {
								if (isContactor
										|| appData.user.name
												.equals(checkinfo.getName())) {
									items.add(new OverlayItem(point, checkinfo
											.getText(), checkinfo
											.getChecktime())); // 从配置中选择朋友签到的情况
								}
							} else if (category == 2) {// 陌生人
								if ((!isContactor)
										|| appData.user.name
												.equals(checkinfo
														.getName())
												) {
									items.add(new OverlayItem(point, checkinfo
											.getText(), checkinfo
											.getChecktime()));
								}

							}
							
						
						}
					}

				}
			} else {
				point = new GeoPoint((int) (Double.parseDouble(info.getLon()) * 1E6), (int) (Double.parseDouble(info.getLat()) * 1E6));
				if (category == 3)
					items.add(new OverlayItem(point, info.getText(), info
							.getChecktime()));
				else {
					isContactor = (Tools.isContactor(info.getNumber(),appData.phoneNums));
					
					if (category == 1) {
						if (isContactor
								|| appData.user.name.equals(info.getName())) {
							items.add(new OverlayItem(point, info.getText(),
									info.getChecktime())); // 从配置中选择朋友签到的情况
						}
					} else if (category == 2) {// 陌生人
						if ((!isContactor) || appData.user.equals(info.getName()) ) {
							items.add(new OverlayItem(point, info.getText(),
									info.getChecktime()));
						}

					}
				
				}

			}

			// ItemizedOverlay asks createItem for each index below size() here, so items must be
			// complete before this call.
			populate();

		}

		
		/**
		 * After the default markers, each item gets its name, a greyed avatar and, for a contact,
		 * a star, drawn from the last item to the first. A name holding commas is split and each
		 * part is drawn at the same spot. While appData.isFriend is false the name and avatar are
		 * drawn for everyone; while it is true they are drawn only for contacts.
		 */
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			super.draw(canvas, mapView, shadow);

			Projection projection = mapView.getProjection();

			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index);
				// 把经纬度变为本地坐标
				Point point = projection.toPixels(overLayItem.getPoint(), null);
				if (checkinfolist.size() != 0 && index <= size()
						&& checkinfolist.size() > index) {
					String str = checkinfolist.get(index).getName();
					String time = checkinfolist.get(index).getChecktime();
					String[] s = str.split(",");

					Paint paintText = new Paint();
					paintText.setColor(Color.MAGENTA);
					paintText.setTextSize(15); // 画笔字体大小

					for (int i = 0; i < s.length; i++) {

						if (!appData.isFriend) {
							canvas.drawText(s[i], point.x + 2, point.y + 45,
									paintText);// 写上名字
							
						}

						isContactor =(Tools
								.isContactor(checkinfolist.get(index)
										.getNumber(),appData.phoneNums));

						// The avatar comes from appData.userIcons by user name; the checkedme
						// drawable is the fallback.
						Bitmap bmp = (Bitmap) appData.userIcons
								.get(checkinfolist.get(index).getName());

						if (bmp == null) {
							bmp = BitmapFactory.decodeResource(
									LocationActivity.this.getResources(),
									R.drawable.checkedme);
						}

						if (bmp != null) {

							// Tools.toGrayscale gets the check-in time along with the bitmap.
							bmp = Tools.toGrayscale(bmp, time);
							if (!appData.isFriend) {
								canvas.drawBitmap(bmp, point.x, point.y,
										paintText);
							}

							if (isContactor) { // 是人们的联系人
								// 在头像的上方增加一个五角星
								
								bmp = BitmapFactory.decodeResource(
										LocationActivity.this.getResources(),
										R.drawable.ic_starred);
								// The star sits 20 px right of and 15 px above the avatar's
								// top-left corner.
								canvas.drawBitmap(bmp, point.x + 20, point.y
										- 15, paintText);
							
								if (appData.isFriend) { 
									canvas.drawText(s[i], point.x + 2,
											point.y + 45, paintText);// 写上名字

									Bitmap bmp1 = (Bitmap) appData.userIcons.get(checkinfolist
											.get(index).getName());

									bmp1 = Tools.toGrayscale(bmp1, time);

									canvas.drawBitmap(bmp1, point.x, point.y,
											paintText);
								}

							}
						}

					}

				}

			}

		}

		
		protected OverlayItem createItem(int arg0) {
			return items.get(arg0);
		}

		
		public int size() {
		
			return items.size();
		}

		
		/**
		 * Moves the shared bubble onto the tapped marker and lists, through prepare, every
		 * check-in at the same coordinate strings. A row click opens SingleScheckActivity with the
		 * name, the checkid as "picid", the time and the message. Exceptions are caught and
		 * ignored, and the tap is reported as handled either way.
		 */
		protected boolean onTap(int i) {
			setFocus(items.get(i));

			try {

				MapView.LayoutParams geoLP = (MapView.LayoutParams) mContext.viewPop
						.getLayoutParams();
				geoLP.point = items.get(i).getPoint();
				mapView.updateViewLayout(mContext.viewPop, geoLP);
				mContext.viewPop.setVisibility(View.VISIBLE);

				popLat = checkinfolist.get(i).getLat();
				popLon = checkinfolist.get(i).getLon();

				imageView = (ImageView) mContext.findViewById(R.id.popclose);
				imageView.setOnClickListener(mContext);
				lv = (ListView) mContext.viewPop.findViewById(R.id.pop_list);
				prepare();

				MyAdapter adapter = new MyAdapter(mContext);
				lv.setAdapter(adapter);

				lv.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						getCheckLocation();
						Intent intent = new Intent(LocationActivity.this,
								SingleScheckActivity.class);
						Bundle bundled1 = new Bundle();

						bundled1.putString("name",
								data.get(position).get("name").toString());

						bundled1.putString("picid",
								data.get(position).get("checkid").toString());
						bundled1.putString("time",
								data.get(position).get("time").toString());
						bundled1.putString("message",
								data.get(position).get("message").toString());

						intent.putExtra("sscheck", bundled1);
						startActivity(intent);

					}
				});
			} catch (Exception e) {
			}
			return (true);
		}

	}

	/**
	 * Draws the user's avatar (appData.user.bt or the checkedme drawable) and the returned name at
	 * px, the new check-in's position.
	 */
	class MyOverlay extends Overlay {

		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);

			Paint paint = new Paint();

			Point myScreenCoords = new Point();
			mapView.getProjection().toPixels(px, myScreenCoords);
			paint.setStrokeWidth(1);
			paint.setStyle(Paint.Style.STROKE);

			Bitmap bmp;

			if (appData.user.bt != null) {
				bmp = appData.user.bt;
			} else {
				bmp = BitmapFactory.decodeResource(
						LocationActivity.this.getResources(),
						R.drawable.checkedme);
			}

			canvas.drawBitmap(bmp, myScreenCoords.x, myScreenCoords.y, paint);

			if (name != null) {
				canvas.drawText(name, myScreenCoords.x + 2,
						myScreenCoords.y + 45, paint);// 写上名字
			}

			// Returning true from this draw asks the map to draw again right away.
			return true;
		}

	}

	/**
	 * Rows for the marker bubble, filled by prepare and read by MyAdapter and by the row click in
	 * onTap.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

	/**
	 * Single row for the new check-in's bubble, filled by prepareData and read by MyAdapterData.
	 */
	private ArrayList<HashMap<String, Object>> checkData = new ArrayList<HashMap<String, Object>>();

	/**
	 * Matches by exact string equality of the coordinates, so "22.5" and "22.50" count as
	 * different spots.
	 */
	private void prepare() {

		data.clear();
		for (int i = 0; i < checkinfolist.size(); i++) {

			CheckInfo popinfo = checkinfolist.get(i);

			if (popLat.equals(popinfo.getLat())
					&& popLon.equals(popinfo.getLon())) {

				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("checkid", popinfo.getCheckid());
				item.put("icon", appData.userIcons.get(popinfo.getName()));
				item.put("name", popinfo.getName());
				item.put("time", popinfo.getChecktime());
				item.put("message", popinfo.getText());
				item.put("bm", popinfo.getPicture());

				data.add(item);// 将数据条目添加到集合中
			}
		}
	}

	
	/**
	 * The blinking location marker and its circle. Draws 1 to 25 use maloc; the 26th uses mloc and
	 * resets time. Returning true asks for the next frame at once, and that drives the blink.
	 */
	class MLocationOverlay1 extends Overlay {

		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow,
				long when) {
			super.draw(canvas, mapView, shadow);
			time++;

			Bitmap bmp = BitmapFactory.decodeResource(getResources(),
					R.drawable.maloc);
			
			if (time > 25) {

				bmp = BitmapFactory.decodeResource(getResources(),
						R.drawable.mloc);
				time = 0;
			}

			if (p != null) {
				// firstDraw is 1 only until the first draw with a known position, so the map is centered
				// on the user once, not on every frame.
				if (firstDraw == 1) {

					mapController.setCenter(p);
					firstDraw = 0;
				}

				Paint paint = new Paint(); // 建立画笔

				Point myScreenCoords = new Point();
				mapView.getProjection().toPixels(p, myScreenCoords);
				// Marker offset of -7/-5 px. The tinted circle of radius circleRadius px is centered on
				// the position and follows zoom through onTouch.
				canvas.drawBitmap(bmp, myScreenCoords.x - 7,
						myScreenCoords.y - 5, paint);

				paint.setColor(Color.argb(0xFF, 0x00, 0x47, 0xbe));
				paint.setAlpha(30);
				paint.setAntiAlias(true);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(2);
				canvas.drawCircle(myScreenCoords.x, myScreenCoords.y, circleRadius,
						paint);

				
			}
			return true;
		}
	}

	/**
	 * Uses only what the image cache returns at once for the trimmed check-in id; the load
	 * listener does nothing, so a later load does not update the row.
	 */
	private Bitmap getpic(String idt) {
		bt = ImageManager.getInstance().getBitmapFromCache(idt.trim(),
				new ImageLoadListener() {

					
					public void loadImageResult(Bitmap bmp, String imageUrl) {

					}
				});

		return bt;
	}

	private void showAddFriDlg() {
		if (addFriDialog == null) {
			addFriDialog = new AddFriDialog(this);
		}
		addFriDialog.show();
	}

	/**
	 * Rows of the marker bubble, built from data with a ViewHolder on each recycled row view.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater minflater;

		public MyAdapter(Context ctx) {
			minflater = LayoutInflater.from(ctx);

		}

		
		public int getCount() {

			if (data == null) {
				return 0;
			} else {
				return data.size();
			}
		}

		
		public Object getItem(int position) {

			return data.get(position);
		}

		
		public long getItemId(int position) {

			return position;
		}

		
		public boolean areAllItemsEnabled() {

			return false;
		}

		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = minflater.inflate(R.layout.pop_listview, null);
				holder.ppicon = (ImageView) convertView
						.findViewById(R.id.ppicon);
				holder.name = (TextView) convertView.findViewById(R.id.popname);

				holder.popadd = (TextView) convertView.findViewById(R.id.popadd);
				holder.popmore = (TextView) convertView
						.findViewById(R.id.popmore);
				
				holder.time = (TextView) convertView.findViewById(R.id.poptime);
				holder.poppic = (ImageView) convertView
						.findViewById(R.id.popImagephoto);

				holder.message = (TextView) convertView
						.findViewById(R.id.poptext);
				holder.pop_lookseft = (TextView) convertView
						.findViewById(R.id.pop_lookseft);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A recycled row may still read "only this person" while single-user mode is active,
			// so it is switched to "view all".
			if (appData.user != null && mode == 3
					&& holder.pop_lookseft.getText().equals("只看此人")) {
				holder.pop_lookseft.setText("查看全部");
			}

			holder.ppicon.setImageBitmap((Bitmap) data.get(position).get(
					"icon"));

			holder.name.setText(data.get(position).get("name").toString());

			holder.time.setText(data.get(position).get("time").toString());
			holder.poppic.setImageBitmap(getpic(data.get(position).get(
					"checkid").toString()));
			holder.message.setText(data.get(position).get("message")
					.toString());

			if (appData.user != null) {
				holder.popmore.setVisibility(View.VISIBLE);

				holder.popmore.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						getCheckLocation();
						Intent intent = new Intent(LocationActivity.this,
								SingleCheckActivity.class);
						Bundle bundled1 = new Bundle();

						bundled1.putString("name", data.get(position).get(
								"name").toString());

						intent.putExtra("info_check", bundled1);
						startActivity(intent);

					}
				});
			}

			// The picture opens in PicShowActivity only when a jpg named after the checkid exists
			// under sdcard/pimsky/location.
			holder.poppic.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {

					File file = new File("sdcard/pimsky/location/"
							+ data.get(position).get("checkid").toString()
							+ ".jpg");

					if (file.exists()) {
						Intent intent = new Intent(LocationActivity.this,
								PicShowActivity.class);
						Bundle b = new Bundle();
						b
								.putString(
										"picurl",
										"sdcard/pimsky/location/"
												+ data.get(position).get(
														"checkid")
														.toString()
												+ ".jpg");
						intent.putExtra("checkpic", b);
						startActivity(intent);
					}

				}
			});

			if (appData.user != null) {
				// "Only this person" switches to single-user mode for this row's name, resets
				// paging and the cache and loads through getSingleCheck. The other label goes back
				// to mode 1 and reloads the area through HttpThread.
				holder.pop_lookseft.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {

						if (((TextView) v).getText().equals("只看此人")) {

							((TextView) v).setText("查看全部");

							singleName = data.get(position).get("name")
									.toString();

							// 第一页签到信息
							page = 1;

							beginNum = 0;
							endNum = 9;
							isnext = false;

							curpage.setText("1");
							totlecheck.setText("1");

							totallist.clear();

							getSingleCheck(singleName);
						} else {
							((TextView) v).setText("只看此人");
							
							// 重新搜索数大于1的页面
							mode = 1;
							beginNum = 0;
							endNum = 9;
							isnext = false;
							page = 1;
							curpage.setText("1");
							totlecheck.setText("1");
							totallist.clear();
							
							HttpThread thread = new HttpThread();
							thread.doStart();
						}

					}
				});
			}
			return convertView;
		}
	}

	public final class ViewHolder {
		public ImageView ppicon;
		public TextView name, time, message, popmore, pop_lookseft, popadd;
		public ImageView poppic;
	}

	class MyAdapterData extends BaseAdapter {
		private LayoutInflater minflater1;
		/**
		 * Holds the same list object as checkData, which prepareData clears and refills.
		 */
		private ArrayList<HashMap<String, Object>> data = checkData;

		public MyAdapterData(Context ctx) {
			minflater1 = LayoutInflater.from(ctx);

		}

		
		public int getCount() {

			if (data == null) {
				return 0;
			} else {
				return data.size();
			}
		}

		
		public Object getItem(int position) {

			return data.get(position);
		}

		
		public long getItemId(int position) {

			return position;
		}

		
		public boolean areAllItemsEnabled() {

			return false;
		}

		
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderData holder1;
			if (convertView == null) {

				holder1 = new ViewHolderData();
				convertView = minflater1.inflate(R.layout.pop_listview, null);

				holder1.c_name = (TextView) convertView
						.findViewById(R.id.popname);

				holder1.c_time = (TextView) convertView
						.findViewById(R.id.poptime);

				holder1.c_message = (TextView) convertView
						.findViewById(R.id.poptext);

				holder1.c_bmp = (ImageView) convertView
						.findViewById(R.id.popImagephoto);

				holder1.c_icon = (ImageView) convertView
						.findViewById(R.id.ppicon);

				convertView.setTag(holder1);

			} else {
				holder1 = (ViewHolderData) convertView.getTag();
			}

			// The name comes from the name field of the returned check-in, not from the row.
			if (appData.user.name != null) {
				holder1.c_name.setText(name);
			}

			holder1.c_time.setText(data.get(position).get("c_time").toString());

			holder1.c_message.setText(data.get(position).get("c_message")
					.toString());

			if (appData.userIcons.get(appData.user.name) != null) {
				holder1.c_icon.setImageBitmap((Bitmap) appData.userIcons.get(appData.user.name));

			}

			// The picture is decoded from the row's c_bmp file path; tapping it opens
			// PicShowActivity with c_pic.
			if (c_pic != null) {

				holder1.c_bmp.setImageBitmap(BitmapFactory
						.decodeFile(data.get(position).get("c_bmp").toString()));

				holder1.c_bmp.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						Intent intent = new Intent(LocationActivity.this,
								PicShowActivity.class);
						Bundle b = new Bundle();

						b.putString("picurl", c_pic);
						intent.putExtra("checkpic", b);
						startActivity(intent);

					}
				});
			}
			return convertView;
		}
	}

	public final class ViewHolderData {
		public ImageView c_icon;
		public TextView c_name, c_time, c_message;
		public ImageView c_bmp;
	}

	/**
	 * Loads a page of check-ins with a login. A Thread can be started only once, so each caller
	 * makes a new HttpThread and calls doStart.
	 */
	private class HttpThread extends Thread {

		/**
		 * 显示进度条线程
		 * 
		 */
		public void doStart() {
			// One progress dialog is created on first use and shown again later; it is cancellable
			// so Back can close it.
			if (progressDialog == null) {
				progressDialog = ProgressDialog.show(LocationActivity.this,
						"网络连接中...", "正在连接网络，请稍等...", true);
			} else {
				progressDialog.show();
			}
			progressDialog.setCancelable(true); // 设置返回键的功能
			start();// 开始调用方法

		}

		@Override
		public void run() {
			istotlepage = true; // 显示总页码

			istotlepage = false;

			// Cache test: with 20 rows cached, beginNum 10 is served from totallist, while
			// beginNum 20 needs a request.
			if (totallist.size() > beginNum) {
				progressDialog.dismiss();

				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);

			} else {

				CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Fixes the query center first; with no fix the screen center is used.
				getCheckLocation();
				lont = locationinfo.getLongitude();
				lati = locationinfo.getLatitude();

				// Sends the user's credentials, the day range from appData.rember_check_date,
				// filter i, the window, the center and the radius in km. Error prefixes map to
				// message codes as in getSingleCheck; any other reply is parsed and appended.
				// Message 7 follows in every case.
				String c = ca.getSignateInfoInDays(appData.user.name,
						appData.user.token, Integer
								.valueOf(appData.rember_check_date), i,
						String.valueOf(beginNum), String.valueOf(endNum), String.valueOf(lont),
						String.valueOf(lati), "111", String.valueOf(radious));

				if (c.equals("null")) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 8;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;-3")) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;;-4")) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;;-9")) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);

				} else if (c.startsWith(";;;;;;;;;;;-1")) {
					progressDialog.dismiss();
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} else {
					ttallist = Tools.parsePreInfo(c);

					totallist.addAll(ttallist);
				}

				progressDialog.dismiss();

				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);
			}
			progressDialog.dismiss();
		}
	}

	/**
	 * Coordinates of the check-in returned by the last activity result.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Center sent with the last query, set by getCheckLocation's callers or by getDistance.
	 */
	private Double lati;
	private Double lont;
	/**
	 * The batch most recently parsed by Tools.parsePreInfo before being appended to totallist.
	 */
	private List<CheckInfo> ttallist;

	/**
	 * The marker overlay currently on the map, replaced by each message 9.
	 */
	private MycheckOverlay check = null;

	/**
	 * Rows of the current page, refilled by initCheckInfo; the markers and bubbles index into it.
	 */
	private List<CheckInfo> checkinfolist = new ArrayList<CheckInfo>();// 签到图层

	/**
	 * Every row fetched so far for the current search, across pages. Loaders append to it, and
	 * each new search clears it.
	 */
	private List<CheckInfo> totallist = new ArrayList<CheckInfo>();

	private ProgressDialog progressDialog = null;

	/**
	 * Search radius in whole km sent to the service; 5 at start, then replaced by getDistance.
	 */
	private int radious = 5;

	/**
	 * Filter type sent with logged-in queries, chosen in the config dialog.
	 */
	private String i = "7";
	/**
	 * Read by the MycheckOverlay constructor to choose which rows become markers.
	 */
	private int category = 3; // 种类:3为全部;2为陌生人;1为朋友
	/**
	 * Scratch result of Tools.isContactor, overwritten for each row during building and drawing.
	 */
	private Boolean isContactor = false; 
	
	

	/**
	 * 当地图移动接触周边
	 */
	private void getDistance() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			public void run() {

				DisplayMetrics dm = new DisplayMetrics();
				dm = getResources().getDisplayMetrics();
				int screenWidth = dm.widthPixels; // 获得手机的分辨率
				int screenHeight = dm.heightPixels;

				GeoPoint pt = mapView.getProjection().fromPixels(
						screenWidth / 2, screenHeight / 2);
				GeoPoint gp = mapView.getProjection().fromPixels(
						screenWidth / 2, screenHeight);
				if (center_p != null) {

					float[] distance = new float[1];
					Location.distanceBetween(center_p.getLatitudeE6() / 1E6,
							center_p.getLongitudeE6() / 1E6, pt
									.getLatitudeE6() / 1E6, pt
									.getLongitudeE6() / 1E6, distance);
					// distanceBetween gives metres, so dividing by 1000 compares km.
					if (distance[0] / 1000 > 4) {
						appData.isFriend = false;
						lont = pt.getLongitudeE6() / 1E6;
						lati = pt.getLatitudeE6() / 1E6;

						Location.distanceBetween(gp.getLatitudeE6() / 1E6, gp
								.getLongitudeE6() / 1E6, pt.getLatitudeE6() / 1E6,
								pt.getLongitudeE6() / 1E6, distance);
						// The cast truncates, so a radius under 1 km becomes 0.
						radious = (int) (distance[0] / 1000);

						int i = totallist.size();

						// 重新搜索数大于1的页面
						Message msg = new Message();
						msg.what = 11;
						handler.sendMessage(msg);

					}
				}

				// Updated on every call, so the 4 km is measured from the last touch-down, not
				// from the last search.
				center_p = pt;

			}

		});

	}

	private GeoPoint center_p;

	// 没有登录时，显示
	private void getCheckInfoByNoLogin() {
		ThreadPoolMgr.getInstance().execute(new Runnable() {
			public void run() {
				CallWebServiceCheckInter ca = new CallWebServiceCheckInterImp();
				getCheckLocation();
				lont = locationinfo.getLongitude();
				lati = locationinfo.getLatitude();
				
				
				String c = ca.getSignateInfo4String("", "", "", "8", String
						.valueOf(beginNum), String.valueOf(endNum), String
						.valueOf(lont), String.valueOf(lati), "111", String
						.valueOf(radious));

				if (c.startsWith(";;;;;;;;;;;-1")) {
					Message msg = new Message();
					msg.what = 3;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;-3")) {
					Message msg = new Message();
					msg.what = 4;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;-2")) {
					Message msg = new Message();
					msg.what = 15;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;;-4")) {
					Message msg = new Message();
					msg.what = 5;
					handler.sendMessage(msg);
				} else if (c.startsWith(";;;;;;;;;;;-9")) {
					Message msg = new Message();
					msg.what = 6;
					handler.sendMessage(msg);
				} else if (c.equals("-100")) {

					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);

				} else {
					ttallist = Tools.parsePreInfo(c);
					totallist.addAll(ttallist);
				}
				Message msg = new Message();
				msg.what = 7;
				handler.sendMessage(msg);

			}

		});

	}

	/**
	 * With a fix that is not 0,0, publishes it to appData.lati and appData.lont as strings and
	 * returns it. Otherwise it writes the screen center from the projection into locationinfo and
	 * publishes that, so later calls treat the screen center as a fix.
	 */
	private LocationInfo getCheckLocation() {
		if (locationinfo != null
				&& !(locationinfo.getLatitude() == 0 && locationinfo
						.getLongitude() == 0)) {
			// 查询周围签到记录

			appData.lati = String.valueOf((locationinfo.getLatitude()));
			appData.lont = String.valueOf((locationinfo.getLongitude()));
			return locationinfo;
		} else {

			DisplayMetrics dm = new DisplayMetrics();
			dm = getResources().getDisplayMetrics();
			int screenWidth = dm.widthPixels; // 获得手机的分辨率
			int screenHeight = dm.heightPixels;

			GeoPoint pt = mapView.getProjection().fromPixels(screenWidth / 2,
					screenHeight / 2);

			lont = pt.getLongitudeE6() / 1E6;
			lati = pt.getLatitudeE6() / 1E6;

			locationinfo.setLongitude(lont);
			locationinfo.setLatitude(lati);

			appData.lati = String.valueOf((lati));
			appData.lont = String.valueOf((lont));

			return locationinfo;
		}

	}
}
