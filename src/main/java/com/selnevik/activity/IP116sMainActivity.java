/*
 * Runs the main screen for a user's cameras: a drawer holds the profile header, menu entries and
 * the device list, and a content frame swaps between live-video, album, auth, notification and
 * menu fragments. onCreate registers with the event bus, starts PushMsgService and shows the
 * live-video fragment, and onResume refreshes the header, reloads accountsList and connects to the
 * cached device id. MyAdapter draws accountsList, and freshData with the GET_DEVICE_STATUS message
 * moves each device's online value to 3 and later back to 0. Tapping a row runs updateTime, whose
 * isAuth result decides whether that device is connected. appStart is true only between onResume
 * and onStop, and the alarm and user-message handlers check it before showing dialogs.
 */
package com.selnevik.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import com.selnevik.AppManager;
import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.OnFragmentBackListener;
import com.selnevik.SystemUtility;
import com.selnevik.custom.pulltorefresh.SqqPullToRefreshView;
import com.selnevik.database.Account;
import com.selnevik.database.AccountManager;
import com.selnevik.event.DeviceListEvent;
import com.selnevik.event.GetDeviceList;
import com.selnevik.event.NickNameChangeEvent;
import com.selnevik.event.OnAlarmPushMsgEvent;
import com.selnevik.event.OnUserMsgEvent;
import com.selnevik.event.PlayerEvent;
import com.selnevik.event.ViewUpdateHeadIconEvent;
import com.selnevik.fragment.EditeAccountFragment;
import com.selnevik.fragment.MySharesFragment;
import com.selnevik.fragment.OthersFragment;
import com.selnevik.mqttServer.PushMsgService;
import com.selnevik.p70.R;
import com.selnevik.p70.activity.P70ApWifiActivity;
import com.selnevik.p70.fragment.IP116AuthFragment;
import com.selnevik.p70.fragment.IP116sAlbumFragment;
import com.selnevik.p70.fragment.IP116sLiveVideoFragment;
import com.selnevik.p70.fragment.IP116sNotificationFragment;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;
import com.selnevik.utils.StartLogin;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;

/**
 * Also serves as the click listener for the drawer's profile, shares, about and logout entries;
 * see onClick.
 */
public class IP116sMainActivity extends FragmentActivity implements
		View.OnClickListener {

	private static final Log LOG = Log.getLog();
	private DrawerLayout mDrawerLayout;
	private SqqPullToRefreshView mPullToRefreshView;
	private TextView MyShares;
	/**
	 * These three values are the first argument that startFragment accepts; any other first value
	 * does nothing.
	 */
	public static final int ID_IP116_LIVEVIDEO = 0;// 直播
	public static final int ID_IP116_ALBUM = 1;// 历史记录
	public static final int ID_IP116_AUTH = 2;// 时间超出
	private TextView add_dev_tv;
	private RelativeLayout profile_image_rl;
	private View About;
	private ImageView profileImage;
	private TextView email;
	private TextView name_tv;

	private MyAdapter devAdaped;
	private ListView devices_lv;
	/**
	 * Static, so it holds whichever instance of this activity ran onCreate last.
	 */
	public static Context context;
	private RelativeLayout actionbar;

	/**
	 * updateViewPage and the nickname handler replace this list rather than change it, so each
	 * replacement must be followed by notifyDataSetChanged for MyAdapter to see it.
	 */
	public ArrayList<Account> accountsList = new ArrayList<Account>();
	private AccountManager acMger;
	private String mEmail;

	private IP116sLiveVideoFragment liveVide;
	private IP116AuthFragment IP116Auth;

	private String deviceId;
	/**
	 * Set in onResume and cleared in onStop, so push dialogs appear only while this screen is in
	 * the foreground.
	 */
	private boolean appStart = false;
	private Handler mHandler = new Handler();

	public int isAPFrom = 0;
	public int isAPLive = 0;
	public int isAPLeft = 1;
	public int isAPSet = 2;
	public String current_gid;
	private static final int GET_DEVICE_STATUS = 8;
	/**
	 * Lets onResume relaunch the launcher activity at most once per instance of this activity.
	 */
	private boolean isRestart = false;

	/**
	 * Resets stale refresh states. freshData sets online to 3, which the adapter shows as a
	 * spinner. When this message fires, any real device still at 3 is set to 0 and saved. For
	 * example, with two cameras refreshed and one set to 1 elsewhere in the meantime, only the
	 * other becomes 0 and shows the offline tint.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DEVICE_STATUS:
				if (accountsList != null && accountsList.size() != 0) {
					for (int i = 0; i < accountsList.size(); i++) {
						Account ac = accountsList.get(i);
						String gid = ac.getGid();
						// "noDevices" marks a placeholder entry, and it is never changed here or
						// in freshData.
						if ((gid != null) && (!gid.equals("noDevices"))
								&& ac.getOnline() == 3) {
							ac.setOnline(0);
							acMger.updateAccount(gid, ac);
						}
					}
					devAdaped.notifyDataSetChanged();
				}

				break;
			default:
				break;
			}
		}
	};
	protected NativeAgent mApp;
	protected Dialog build;
	private FragmentManager fragmentManager;
	private boolean isAuth = false;
	private DisplayMetrics dm;
	private String deviceIDNotif;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppManager.getAppManager().finishNotSpecifiedActivity(
				LoginActivity.class);
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// The push dialog maps are cleared before the service starts, so dialogs tracked for an
		// earlier session are not reused.
		PushMsgService.DialogHashMap.clear();
		PushMsgService.ButtonHashMap.clear();
		startService(new Intent(this, PushMsgService.class));
		setContentView(R.layout.ip116s_activity_main);
		if (mApp == null) {
			mApp = NativeAgent.getInstance();
		}
		acMger = NativeAgent.AccountManager;
		fragmentManager = getSupportFragmentManager();
		NativeAgent.isSendGCMNotifiaction = "1";
		context = this;
		SystemUtility.context = this;
		dm = new DisplayMetrics();
		// dm is filled once with the screen metrics here, and findViews must run after
		// setContentView so the lookups find the inflated views.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		findViews();
		// Only on a first start. After recreation the fragment manager restores the tagged
		// fragment itself, and liveVide stays null until startFragment finds it again by tag.
		if (savedInstanceState == null) {
			NativeAgent.isIP116Auth = false;
			liveVide = new IP116sLiveVideoFragment();
			fragmentManager
					.beginTransaction()
					.replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit(); //$NON-NLS-1$
		}
		// A launch from a notification carries the device gid, which opens the notification
		// fragment over the live view.
		deviceIDNotif = getIntent().getStringExtra("notificationGid");
		if (deviceIDNotif != null && deviceIDNotif.length() != 0) {
			current_gid = deviceIDNotif;
			startNotification(deviceIDNotif);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		SystemUtility.activity = this;
		appStart = true;
		mEmail = NativeAgent.getCache().getUsername();
		if (mEmail != null) {
			email.setText(mEmail);
		}
		String mImageURI = NativeAgent.getCache().getAccountImageURI(mEmail);
		if (mImageURI != null && !mImageURI.isEmpty()) {
			Uri mSaveUri = Uri.fromFile(new File(mImageURI));
			profileImage.setImageURI(mSaveUri);
		}
		name_tv = (TextView) findViewById(R.id.userName);
		String name = NativeAgent.getCache().getUserNickname();
		if (name != null) {
			name_tv.setText(name);
		}
		// Removing before posting keeps a single pending status reset even when the screen resumes
		// many times in a row. It fires five seconds after each resume.
		handler.removeMessages(GET_DEVICE_STATUS);
		handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 5000L);
		updateViewPage();
		// The cached device id replaces current_gid on every resume, including a gid that onCreate
		// took from a notification.
		deviceId = getCache().getIP116DeviceId();
		current_gid = deviceId;
		if (deviceId != null) {
			NativeAgent.getInstance().onConnect(deviceId);
		}
		String from = getIntent().getStringExtra("from");
		// Relaunch the app's launcher activity once when not started with a "from" extra
		if (TextUtils.isEmpty(from) && !isRestart) {
			Intent start = 
					getPackageManager().getLaunchIntentForPackage(getPackageName());
			// CLEAR_TOP on the launcher intent removes activities above an existing launcher
			// instance in the task.
			start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(start);
			isRestart = true;
		} 
	}

	/**
	 * Acts only for P70 devices. It makes the device current, empties the back stack with one
	 * popBackStack per entry, and pushes the notification fragment under the name "notification",
	 * so Back leaves it.
	 */
	private void startNotification(String alarmdeviceID) {
		AppManager.getAppManager().finishNotSpecifiedActivity(
				IP116sMainActivity.class);
		Account ac = NativeAgent.AccountManager.getAccount(alarmdeviceID);
		if(SystemUtility.isP70Device(alarmdeviceID)){
			mApp.setIP116Account(ac);
			NativeAgent.getCache().setIP116DeviceId(alarmdeviceID);
			// 清除回退栈
			int num = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < num; i++)
				fragmentManager.popBackStack();
			IP116sNotificationFragment pir = new IP116sNotificationFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, pir, "notification"); //$NON-NLS-1$
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("notification");// 加入回退栈 //$NON-NLS-1$
			ft.commit();
		}
		
	}

	/**
	 * Locking the drawer closed stops swipe gestures from opening it. showToggle unlocks it again
	 * before opening.
	 */
	public void setTouchModeAboveNone() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		}
	}

	public void setTouchModeAboveFull() {
		if (mDrawerLayout != null) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		}
	}

	/**
	 * Reuses the live-video instance when there is one, and does not add it to the back stack, so
	 * Back will not return to the fragment it replaced.
	 */
	public void startDevicesListFragment() {
		if (!isFinishing()) {
			if(liveVide ==  null){
				liveVide = new IP116sLiveVideoFragment();
			}
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag");
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.commit();
		}
	}

	/**
	 * Ignored while the activity is stopped and for devices that are not P70 ones.
	 */
	public void onEventMainThread(OnAlarmPushMsgEvent event) {
		if (appStart) {
			String time = event.getTime();
			String name = event.getName();
			String deviceId = event.getDeviceId();
			if (SystemUtility.isP70Device(deviceId)) {
				PushMsgService.showBuild(deviceId, time, name, this);
			}

		}
	}

	/**
	 * Reads the "notificationDeviceID" extra, not the "notificationGid" extra that onCreate reads,
	 * and leaves current_gid unchanged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle extras = intent.getExtras();
		if (extras != null) {
			deviceIDNotif = extras.getString("notificationDeviceID");
			if (deviceIDNotif != null)
				startNotification(deviceIDNotif);
		}
	}

	/**
	 * Stores "1" as the motion-guide setting, then tells the player through a PlayerEvent with
	 * code 1000.
	 */
	public void skipMotion(View v) {
		NativeAgent.getCache().setMotionGuide("1");
		EventBusFactory.postEvent(new PlayerEvent(1000));
	}

	public void showToggle() {
		setTouchModeAboveFull();
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(GravityCompat.START);
		}
	}

	public void hideToggle() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
	}

	public void hideActionTitle() {
		actionbar.setVisibility(View.GONE);
	}

	public void showActionTitle() {
		actionbar.setVisibility(View.VISIBLE);
	}

	/**
	 * Reloads the accounts first, so the live-video fragment receives the new device count.
	 */
	public void onEventMainThread(DeviceListEvent event) {
		updateViewPage();
		if(liveVide !=null){
			liveVide.updateView(accountsList.size());
		}
	}

	/**
	 * Reads a fresh list from the account manager, so changes saved through acMger.updateAccount
	 * appear after this call.
	 */
	private void updateViewPage() {
		accountsList = acMger.getAccountList();
		if (devAdaped != null) {
			devAdaped.notifyDataSetChanged();
		}
	}

	/**
	 * Reads accountsList on every call, so the row count and data follow whatever list the field
	 * holds at that moment.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return accountsList.size();
		}

		@Override
		public Object getItem(int position) {
			return accountsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(IP116sMainActivity.this)
						.inflate(R.layout.aw1_frag_devices_list_itme, null);
				holder.devName_tv = (TextView) convertView
						.findViewById(R.id.device_name_tv);
				holder.devStatus_ic = (ImageView) convertView
						.findViewById(R.id.device_status_ic);
				holder.progressBar = (ProgressBar) convertView
						.findViewById(R.id.progressBar_connecting);
				holder.tv_accessory_if_liner = convertView
						.findViewById(R.id.tv_accessory_if_liner);
				holder.device_share = (ImageView) convertView
						.findViewById(R.id.device_share);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is attached on every bind, not just when the row is inflated, so a
			// recycled row captures its current position and not the one it first showed.
			holder.tv_accessory_if_liner
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// A tap on a P70 device closes the drawer and lets updateTime choose
							// the auth or live-video fragment. Playback is switched to the new
							// device only when isAuth stays false.
							Account ac = accountsList.get(position);
							String deviceid = ac.getGid();
							if(SystemUtility.isP70Device(deviceid)){
								mDrawerLayout.closeDrawer(GravityCompat.START);
								updateTime(deviceid);
								if (!isAuth) {
									current_gid = deviceid;
									if(liveVide !=null)
										liveVide.onStopPlay();
									getCache().setIP116DeviceId(deviceid);
									NativeAgent.getInstance().onConnect(
											current_gid);
								}
							}
							
						}
					});

			Account ac = accountsList.get(position);
			String name = ac.getNickName();
			holder.devName_tv.setText(name);
			// A P70 device without a nickname falls back to a fixed label.
			if ((name == null || name.length() == 0)
					&& SystemUtility.isP70Device(ac.getGid())) {
				holder.devName_tv.setText("HD WiFi Camera");
			}

			// 1 and 0 each get a tinted status icon. Any other value, such as the 3 set by
			// freshData, hides the icon and shows the connecting spinner.
			if (ac.getOnline() == 1) {
				holder.devStatus_ic.setColorFilter(getResources().getColor(
						R.color.ip116_share_back));
				holder.devStatus_ic.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else if (ac.getOnline() == 0) {
				holder.devStatus_ic.setColorFilter(getResources().getColor(
						R.color.aw1s_border));
				holder.devStatus_ic.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			} else {
				holder.devStatus_ic.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			}
			// The share marker is hidden only when getAuth returns 0.
			if (ac.getAuth() == 0)
				holder.device_share.setVisibility(View.GONE);
			else
				holder.device_share.setVisibility(View.VISIBLE);

			return convertView;
		}

		class ViewHolder {
			private TextView devName_tv;
			private ImageView devStatus_ic;
			private ProgressBar progressBar;
			private ImageView device_share;
			private View tv_accessory_if_liner;
		}
	}

	/**
	 * Looks up and wires the drawer views. It must run after setContentView, and it is the only
	 * place the adapter is created and attached.
	 */
	private void findViews() {
		actionbar = (RelativeLayout) findViewById(R.id.ip116s_actionBar_rlt);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		profileImage = (ImageView) findViewById(R.id.profile_image);
		profile_image_rl = (RelativeLayout) findViewById(R.id.left_menu_title);
		MyShares = (TextView) findViewById(R.id.tvMyShares);
		// tvLogout is declared further down the class; it is assigned here before its listener is
		// set.
		tvLogout = findViewById(R.id.tvLogout);
		About = findViewById(R.id.tvAbout);
		email = (TextView) findViewById(R.id.email);
		add_dev_tv = (TextView) findViewById(R.id.add_dev);
		add_dev_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideToggle();
				Intent intent = new Intent(IP116sMainActivity.this,
						P70ApWifiActivity.class);
				startActivity(intent);
			}
		});

		profileImage.setOnClickListener(this);
		profile_image_rl.setOnClickListener(this);
		MyShares.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		About.setOnClickListener(this);
		profileImage.setOnClickListener(this);
		devices_lv = (ListView) findViewById(R.id.ip116_devices_list_lv);
		devAdaped = new MyAdapter();
		devices_lv.setAdapter(devAdaped);
		mPullToRefreshView = (SqqPullToRefreshView) findViewById(R.id.pull_to_refresh);
		mPullToRefreshView
				.setOnRefreshListener(new SqqPullToRefreshView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// freshData runs one second after the pull gesture, and freshData stops
						// the refresh indicator.
						mPullToRefreshView.postDelayed(new Runnable() {
							@Override
							public void run() {
								freshData();// 加载数据
							}
						}, 1000);
					}
				});
		mDrawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

			@Override
			public void onDrawerStateChanged(int arg0) {

			}

			@Override
			public void onDrawerSlide(View arg0, float arg1) {

			}

			@Override
			public void onDrawerOpened(View arg0) {

			}

			@Override
			public void onDrawerClosed(View arg0) {

			}

		});
	}

	/**
	 * getActiveNetworkInfo returns null when no network is active, which counts here as
	 * unavailable.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Repeats the header update from onResume, using the mEmail stored at the last resume.
	 */
	public void onEventMainThread(final ViewUpdateHeadIconEvent event) {
		String name = NativeAgent.getCache().getUserNickname();
		if (name != null) {
			name_tv.setText(name);
		}
		String mImageURI = NativeAgent.getCache().getAccountImageURI(mEmail);
		if (mImageURI != null && !mImageURI.isEmpty()) {
			Uri mSaveUri = Uri.fromFile(new File(mImageURI));
			profileImage.setImageURI(mSaveUri);
		}
	}

	private View tvLogout;

	@Override
	public void onClick(View v) {
		// Each menu entry pushes a new fragment onto the back stack, then the drawer closes and is
		// locked. Logout returns early, so it leaves the drawer as it is.
		Fragment newContent = null;
		int id = v.getId();
		if (id == R.id.tvMyShares) {
			newContent = new MySharesFragment();
		} else if (id == R.id.tvAbout) {
			newContent = new OthersFragment();
		} else if (id == R.id.tvLogout) {
			// 退出登陆
			logOut();
			return;
		} else if (id == R.id.profile_image || id == R.id.left_menu_title) {
			newContent = new EditeAccountFragment();
		}
		if (newContent != null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(R.id.content_frame, newContent);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
		}

		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(GravityCompat.START);
		}
		setTouchModeAboveNone();
	}

	/**
	 * Sets isAuth as a side effect: true only when getAuth is 2 and DateUtils rejects the
	 * account's date, and then the auth fragment is shown. An unknown gid sets false and shows
	 * nothing; every other case shows live video.
	 */
	private void updateTime(String gid) {
		Account ac = NativeAgent.AccountManager.getAccount(gid);
		if (ac == null) {
			isAuth = false;
			return;
		} else if (ac.getAuth() == 2) {
			if (!DateUtils.myChecAuthDate(ac)) {
				startFragment(ID_IP116_AUTH);
				isAuth = true;
			} else {
				startFragment(ID_IP116_LIVEVIDEO);
				isAuth = false;
			}
		} else {
			startFragment(ID_IP116_LIVEVIDEO);
			isAuth = false;
		}
	}

	/**
	 * Puts every real device in the spinner state first. With a network it also restarts login for
	 * each device that has a gid and model, requests the device list, and clears stale spinners
	 * after 3 s. Without one it clears them after 100 ms. Example: two cameras and no network go
	 * to 3 and are back to 0 a tenth of a second later.
	 */
	public void freshData() {
		for (int i = 0; i < accountsList.size(); i++) {
			Account ac = accountsList.get(i);
			String gid = ac.getGid();
			if ((gid != null) && (!gid.equals("noDevices"))) {
				ac.setOnline(3);
				acMger.updateAccount(gid, ac);
			}
		}
		if (isNetworkAvailable()) {
			devAdaped.notifyDataSetChanged();
			String mEmail = NativeAgent.getCache().getUsername();
			String mPassword = NativeAgent.getCache().getPassword();
			for (int i = 0; i < accountsList.size(); i++) {
				Account a = accountsList.get(i);
				if (a.getGid() != null && a.getModel() != null) {
					onStartLogin(a);
				}
			}
			EventBusFactory.postEvent(new GetDeviceList(this, mEmail, mPassword));
			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 1000 * 3);
		}else{
			handler.removeMessages(GET_DEVICE_STATUS);
			handler.sendEmptyMessageDelayed(GET_DEVICE_STATUS, 100);
		}
		// Always runs, so the pull indicator stops whichever branch ran.
		mPullToRefreshView.setRefreshing(false);
	}

	public void load_data() {
		Thread thread = new Thread() {
			@Override
			public void run() {
			}
		};
		thread.start();
	}
	
	/**
	 * Passes the account on only when it has a model; freshData also checks the gid first.
	 */
	public void onStartLogin(Account account) {
		String mode = account.getModel();
		if( mode != null){
			StartLogin.getInstance().onStartLogin(account);
		}
	}

	public final Cache getCache() {
		return NativeAgent.getCache();
	}

	private OnFragmentBackListener mOnFragmentBackListener;

	public void setOnFragmentBackListener(OnFragmentBackListener l) {
		this.mOnFragmentBackListener = l;
	}

	/**
	 * A registered fragment listener gets the first chance at Back. If there is none, or it
	 * returns false, the task moves to the background and the activity is not finished.
	 */
	@Override
	public void onBackPressed() {
		if (mOnFragmentBackListener == null
				|| !mOnFragmentBackListener.onBack())
			moveTaskToBack(false);
	}

	/**
	 * Only the first id chooses the fragment. ID_IP116_ALBUM also needs a second value of 5 or 6,
	 * which goes into the album's arguments; without it nothing happens.
	 */
	public void startFragment(int ... fragmentIds) {
		if(fragmentIds == null || fragmentIds.length == 0){
			return;
		}
		
		int firstID = fragmentIds[0];
		if (firstID == ID_IP116_LIVEVIDEO) {
			// Looking up by tag finds the restored instance after recreation. The fragment is
			// replaced only when it is missing or not visible, so an already visible live view is
			// left alone.
			liveVide = (IP116sLiveVideoFragment)fragmentManager.findFragmentByTag("LiveVideoFragmentTag");
			if(liveVide == null){
				NativeAgent.isIP116Auth = false;
				liveVide  = new IP116sLiveVideoFragment();
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit(); //$NON-NLS-1$
			}else if(!liveVide.isVisible()){
				fragmentManager.beginTransaction()
				.replace(R.id.content_frame, liveVide, "LiveVideoFragmentTag").commit(); //$NON-NLS-1$

			}
		} else if (firstID == ID_IP116_ALBUM) {
			if ((fragmentIds.length > 1)
					&& ((fragmentIds[1] == 5) || (fragmentIds[1] == 6))) {
				IP116sAlbumFragment album = new IP116sAlbumFragment();
				Bundle data = new Bundle();
				data.putInt("", fragmentIds[1]);
				album.setArguments(data);
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.replace(R.id.content_frame, album);
				ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				ft.addToBackStack(null);
				ft.commit();
			}
		} else if (firstID == ID_IP116_AUTH) {
			// The auth fragment is created once and reused, and it goes onto the back stack.
			NativeAgent.isIP116Auth = true;
			if (IP116Auth == null)
				IP116Auth = new IP116AuthFragment();
			FragmentTransaction ft = fragmentManager.beginTransaction();
			ft.replace(R.id.content_frame, IP116Auth);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	/**
	 * Builds a yes/no dialog from the shared dialog layout, hiding its preview section and showing
	 * the button row.
	 */
	private void logOut() {
		final Dialog build = new Dialog(this, R.style.dialog);
		// The window's layout and content are set after show, and the view lookups below depend on
		// that content being set.
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.ip116s_formatsd_dialog);
		LinearLayout prv_background = (LinearLayout) build
				.findViewById(R.id.prv_background);
		prv_background.setVisibility(View.GONE);
		LinearLayout dialog_back = (LinearLayout) build
				.findViewById(R.id.dialog_back);
		dialog_back.setVisibility(View.VISIBLE);
		Button cancelButton = (Button) build.findViewById(R.id.dialog_cancel);
		Button okButton = (Button) build.findViewById(R.id.dialog_ok);
		TextView prv_warning = (TextView) build.findViewById(R.id.dialog_title);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_content);

		okButton.setText(R.string.selnevik_yes);
		cancelButton.setText(R.string.selnevik_no);
		prv_warning.setText(R.string.selnevik_reminder);
		dialog_tv.setText(R.string.selnevik_main_left_log_out_content);
		dialog_tv.setTextSize(19);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A JSONException from the subscription call is printed and skipped, so logout
				// goes on.
				try {
					ArrayList<Account> accountList = new ArrayList<Account>();
					SystemUtility.psbUserListSub(accountList,
							IP116sMainActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// sendLogout reads the cached password, so it must run before the password is
				// cleared below.
				sendLogout();
				NativeAgent.destroyAllMqtt();
				NativeAgent.AccountManager.clear();
				NativeAgent.getCache().setPassword(null);
				NativeAgent.getCache().setIP116DeviceId(null);
				NativeAgent.isSendGCMNotifiaction = null;
				build.dismiss();
				Intent intent = new Intent(IP116sMainActivity.this,
						LoginActivity.class);
				// CLEAR_TOP together with finish brings the user back to a login screen.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				IP116sMainActivity.this.finish();
			}
		});
	}

	/**
	 * Sends the logout request and moves on. Both response callbacks are empty, so a failed
	 * request changes nothing on the device.
	 */
	private void sendLogout() {

		String mEmail = NativeAgent.getCache().getUsername();
		String mPassword = NativeAgent.getCache().getPassword();

		String url = SystemUtility.userLogout2(mEmail, mPassword);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {

			}
		});
	}

	public void onEventMainThread(OnUserMsgEvent event) {
		if (appStart) {
			PushMsgService.showUserBuild(this);
		}
	}

	/**
	 * Reloads from the account manager so renamed devices show their new nickname.
	 */
	public void onEventMainThread(NickNameChangeEvent event) {
		accountsList = NativeAgent.AccountManager.getAccountList();
		if (devAdaped != null) {
			devAdaped.notifyDataSetChanged();
		}
	}

	/**
	 * onResume connects to the cached device again, so connect and disconnect follow the visible
	 * lifetime.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		appStart = false;
		NativeAgent.getInstance().onDisConnect();
	}
	/**
	 * Unregisters the event bus registration made in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
}
