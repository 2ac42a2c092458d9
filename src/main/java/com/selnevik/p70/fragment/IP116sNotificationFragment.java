/*
 * Shows one camera's alarm notification history as a pull-to-refresh list and opens a playback
 * screen for entries that have a recording. Pages are requested from
 * NativeAgent.avNotificationHistory on resume, on each pull, and after a date range is picked in
 * the P70Calender popup. Replies arrive as MediaMsgEvent JSON strings through the event bus.
 * parseMsg collects the entries into alarmInfoListTmp, and refreshEnd copies them into
 * alarmInfoList, which the adapter shares. A delayed handler message ends a refresh when no reply
 * comes. The busy flag isPulltoRefresh blocks item taps and overlapping requests while a page is
 * on its way.
 */
package com.selnevik.p70.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnevik.Cache;
import com.selnevik.NativeAgent;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.database.Account;
import com.selnevik.database.AlarmManager;
import com.selnevik.database.IP116sAlarm;
import com.selnevik.event.EventMessage;
import com.selnevik.event.MediaMsgEvent;
import com.selnevik.p70.ICalenderCallback;
import com.selnevik.p70.P70Calender;
import com.selnevik.p70.R;
import com.selnevik.utils.EventBusFactory;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the event bus between onCreate and onDestroy, and is the callback for the calendar
 * popup it opens.
 */
public class IP116sNotificationFragment extends IP116sSettingBaseFragment implements ICalenderCallback {
	private static final Log LOG = Log.getLog();
	private View customView;
	private PullToRefreshListView mPullToRefresh;
	private ListView mListview;
	/**
	 * Number of entries shown after the last refreshEnd; 200 or more shows the warning banner.
	 */
	private int AlarmCount = 0;
	private AlarmManager mAlarmManager;
	private AccountAdapter mAccountAdapter;
	private TextView no_record;
	protected static final String ALARM_BACK = "alarm_back";
	private ProgressBar progressBar;
	private RelativeLayout title_rl;
	private RelativeLayout warning_prompt_rl;
	private TextView title_tv;
	private ImageButton warning_prompt_btn;
	private int yearMonthIndex = 0;
	/**
	 * Page last requested: pull down and a new date range reset it to 0, and pull up adds one, up
	 * to 19.
	 */
	private int cur_page_index = 0;
	/**
	 * Cleared by the banner's close button, which keeps the 200-entry warning hidden for the rest
	 * of this fragment instance.
	 */
	protected boolean is_warning = true;
	/**
	 * Entry count of the last reply's his_array, counted before entries are left out for 1970
	 * days.
	 */
	private int cur_AlarmCount = 0;
	/**
	 * Entries gathered across page replies; a reply for page 0 clears it, so later pages add to
	 * the earlier ones.
	 */
	private ArrayList<IP116sAlarm> alarmInfoListTmp = new ArrayList<IP116sAlarm>();
	/**
	 * The list the adapter holds by reference, so clearing or filling it changes what the ListView
	 * shows once notified.
	 */
	private ArrayList<IP116sAlarm> alarmInfoList = new ArrayList<IP116sAlarm>();
	/**
	 * True while a request is on its way; item taps are ignored and a new pull sends nothing until
	 * a reply, a failure or the timeout clears it.
	 */
	private boolean isPulltoRefresh = false;
	protected static final int REFRESH_TIMEOUT = 1;
	private Cache cache;// 缓存
	private String gid;
	private String mNickName;// 昵称
	/**
	 * Date format index from the NativeAgent cache, passed to every IP116sAlarm so its day and
	 * time text follow the device's format.
	 */
	private int dateFormatIndex = 0;
	private int cur_position = -1;
	/**
	 * Date format index as a string from the memory cache; getTitleTime uses it for the title bar
	 * range text.
	 */
	private String dateFormat;// 日期格式

	// 变量定义
	private FragmentManager ftm;
	private P70Calender menuWindow;
	private ImageButton actionBack;
	private ImageButton actionTime;// 右上角插入图片
	private TextView actionCenterTitleName;// 中间的头部提示文字
	// 日历——开始
	private int mBeginDay = -1;
	private int mBeginYear = -1;
	private int mEndDay = -1;
	private int mBeginMonth = -1;
	private int mEndMonth = -1;
	private int mEndYear = -1;
	/**
	 * Picked range as yyyyMMdd numbers; -1 on both sends no date range, and onBack resets them.
	 */
	private int startTime = -1;
	private int endTime = -1;
	// 日历——结束
	private Toast toast = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the history replies reach onEvent(MediaMsgEvent); onDestroy unregisters.
		EventBusFactory.getInstance().register(this);
		cache = getCache();
		// The device id is the prefix of the memory cache and history-record keys used below.
		gid = cache.getIP116DeviceId();
		Account acc = acMger.getAccount(gid);// 通过GID获取账号
		if (acc != null) {
			mNickName = acc.getNickName();// 获取设备昵称
			// Reconnects when the account is not connected over P2P, since the history requests go
			// to the device.
			if (!acc.isP2PConnect()) {
				NativeAgent.getInstance().onConnect(gid);// 重新连接
			}
		}
		if (mNickName == null) {
			mNickName = "HD WiFi Camera";
		}
		// 获取日期格式
		String dateFormat = mApp.getMemoryCache().get(gid + "date_format");
		if (dateFormat != null && !dateFormat.isEmpty()) {
			NativeAgent.getCache().setIP116DeviceTime(dateFormat);
		}
		dateFormatIndex = NativeAgent.getCache().getIP116DeviceTime();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		customView = inflater.inflate(R.layout.ip116s_frag_new_notification,null);
		// Used to open the playback fragment and, in onBack, to pop this screen.
		this.ftm = getActivity().getSupportFragmentManager();
		initActionTitle();
		showActionTitle();
		initView();
		return customView;
	}

	/**
	 * 页面顶部自定义标题
	 */
	@SuppressWarnings("deprecation")
	private void initActionTitle() {
		// 0-YYYY/MM/DD、1-MM/DD/YYYY、2-DD/MM/YYYY、-1默认为YYYY/MM/DD
		dateFormat = mApp.getMemoryCache().get(gid + "date_format");
		setActionTitle();

		// The title bar views belong to the activity, not this fragment, so their images and
		// listeners are set again each time this screen is shown.
		actionBack = (ImageButton) getActivity().findViewById(R.id.ip116s_title_left_imgb);// 返回键图标
		actionCenterTitleName = (TextView) getActivity().findViewById(R.id.ip116s_title_center_tv);// 中间标题
		actionBack.setImageResource(R.drawable.ip116s_ic_back);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setVisibility(View.VISIBLE);
		actionCenterTitleName.setOnClickListener(this);
		actionCenterTitleName.setText(R.string.ip116_alerts_notifications);
		actionTime = (ImageButton) getActivity().findViewById(R.id.ip116s_title_right_imgb);// 右上方图标
		actionTime.setImageResource(R.drawable.ip116s_replay_time);
		actionTime.setVisibility(View.VISIBLE);

		// 设置标题栏图片的点击事件
		actionBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// 录像日历
		actionTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes this fragment as the callback, so a confirmed pick arrives in
				// onBirthCallBack.
				menuWindow = new P70Calender(getActivity(),IP116sNotificationFragment.this, 
						mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth,mEndYear);
				//显示窗口
				menuWindow.showAtLocation((View) getActivity().findViewById(R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
	}

	private void initView() {
		title_rl = (RelativeLayout) customView.findViewById(R.id.ip116_title_rl);
		title_tv = (TextView) customView.findViewById(R.id.ip116_title_tv);
		mPullToRefresh = (PullToRefreshListView) customView.findViewById(R.id.ip116_PullToRefresh_lv);
		// The list stays hidden until refreshEnd gets at least one entry; the progress bar or the
		// no-record text shows instead.
		mPullToRefresh.setVisibility(View.GONE);
		mListview = mPullToRefresh.getRefreshableView();
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		no_record = (TextView) customView.findViewById(R.id.ip116_history_no_record);
		warning_prompt_rl = (RelativeLayout) customView.findViewById(R.id.warning_prompt_rl);
		warning_prompt_btn = (ImageButton) customView.findViewById(R.id.cloes_btn);
		warning_prompt_btn.setColorFilter(getResources().getColor(R.color.black));
		warning_prompt_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				is_warning = false;
				warning_prompt_rl.setVisibility(View.GONE);
			}
		});
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// List positions are one greater than alarmInfoList indexes: position 3 reads
				// entry 2, and the size check keeps position within the list.
				if (!isPulltoRefresh && alarmInfoList.size() >= position&& mListview.getCount() != 0) {
					cur_position = position;
					IP116sAlarm mAlarm = alarmInfoList.get(position - 1);
					String time = mAlarm.getAlarmDay();
					int offSet = mAlarm.getRecOffset();
					int state = mAlarm.getRecState();
					// 有录像记录时才能跳转回看页面
					if (offSet != 0 && state != 0) {
						// Reuses a playback fragment left under the same tag, giving it the new
						// entry and title instead of making another.
						IP116sAlarmPlaybackFragment alarmPlayback = (IP116sAlarmPlaybackFragment) ftm.findFragmentByTag(ALARM_BACK);
						if (alarmPlayback == null) {
							alarmPlayback = new IP116sAlarmPlaybackFragment(mAlarm, time);
						} else {
							alarmPlayback.setAlarmInfo(mAlarm);
							alarmPlayback.setTitle(time);
						}
						// Hiding rather than replacing this fragment keeps its list, and
						// onHiddenChanged rebuilds the title bar on return.
						if (!alarmPlayback.isAdded()) {
							FragmentTransaction ft = ftm.beginTransaction();
							ft.hide(IP116sNotificationFragment.this);
							ft.add(R.id.content_frame, alarmPlayback, ALARM_BACK);
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							ft.addToBackStack(null);
							ft.commit();
						}
						int imagetime = mAlarm.getRecTime();
						// Stores a viewed mark keyed by device id plus record time; getView then
						// hides this entry's unread dot.
						cache.setHistoryRecord(gid + imagetime, "history");
						mAccountAdapter.notifyDataSetChanged();// 更新Item数据
					} else {
						if(toast==null){
							toast = Toast.makeText(getActivity(), R.string.ip116_no_alarm_video, Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
						}
						toast.show();
					}
				}
			}
		});
		// 下拉刷新与上拉加载
		mPullToRefresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Posted before the busy check, so every pull schedules a 5-second fallback that
				// ends the spinner and clears the busy flag. onEvent removes it once a history reply
				// or an empty message arrives.
				handler.sendEmptyMessageDelayed(REFRESH_TIMEOUT, 5 * 1000);
				if (!isPulltoRefresh) {
					isPulltoRefresh = true;
					mListview.setClickable(false);
					// Type 1 is a pull down and reloads from page 0; type 2 is a pull up and asks
					// for the next page.
					if (mPullToRefresh.getRefreshType() == 1) {
						cur_page_index = 0;
						NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
						warning_prompt_rl.setVisibility(View.GONE);
						// The adapter shows the old entries until the reply's refreshEnd replaces
						// them.
						if (mAccountAdapter == null) {
							mAccountAdapter = new AccountAdapter(getActivity(),alarmInfoList);
							mListview.setAdapter(mAccountAdapter);
						} else {
							mAccountAdapter.update(alarmInfoList);
							mAccountAdapter.notifyDataSetChanged();
						}

					} else if (mPullToRefresh.getRefreshType() == 2) {
						// Pages 0 to 19 can be requested; at 19 the pull ends at once with no
						// request.
						if (cur_page_index == 19) {// 已到最后一页
							mPullToRefresh.onRefreshComplete();
							isPulltoRefresh = false;
						} else {
							cur_page_index++;
							NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
						}
					}
				}
			}
		});
		// 滑动头部标题动态改变
		mListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				if (alarmInfoList != null && alarmInfoList.size() > 0) {
					// Item 0 is the pull header, so the sticky day title hides; otherwise, with
					// firstVisibleItem 5, it shows the day of entry 4.
					if (firstVisibleItem == 0) {
						title_rl.setVisibility(View.INVISIBLE);
					} else {
						title_rl.setVisibility(View.VISIBLE);
						title_tv.setText(alarmInfoList.get(firstVisibleItem -1).getAlarmDay());
					}
				}
			}
		});
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		Log.e("IP116sAlarmPlaybackFragment-->", hidden + "");
		// Runs when playback is popped and this screen shows again, restoring its own title bar
		// buttons.
		if(!hidden){
			initActionTitle();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request still on its way when the fragment was left would otherwise keep taps blocked.
		isPulltoRefresh = false;
		title_rl.setVisibility(View.INVISIBLE);
		String deviceId = NativeAgent.getCache().getIP116DeviceId();
		TextUtils.isEmpty(deviceId);
		// Resuming asks for the first page again in the date range the calendar last set, as a
		// pull down does, so its reply starts a fresh result set.
		cur_page_index = 0;
		NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_TIMEOUT:
				mPullToRefresh.onRefreshComplete();
				isPulltoRefresh = false;
				break;
			}
		};
	};

	public void onEvent(MediaMsgEvent media) {
		// A history reply, or an empty message, ends the refresh in parseMsg, so it drops the
		// refresh timeout. Other media events leave it to end a refresh still waiting.
		String mMsg = media.getMsg();
		if (TextUtils.isEmpty(mMsg) || mMsg.contains("history_record_resp")) {
			handler.removeCallbacksAndMessages(null);
		}
		parseMsg(mMsg);
	}

	protected void parseMsg(String mMsg) {
		// An empty message ends the refresh with the list left as it is.
		if (TextUtils.isEmpty(mMsg)) {
			refreshComplete();
		} else {
			if (mMsg.contains("history_record_resp") && mMsg.contains("FAIL")) {
				refreshComplete();
			} else {
				JSONObject reMsg;
				try {
					// The reply is nested: the "message" object carries "response" as a JSON
					// string that is parsed again to read the action.
					reMsg = new JSONObject(mMsg);
					final JSONObject jsonObj = reMsg.getJSONObject("message");
					final String response = jsonObj.getString("response");
					JSONObject responseMsg = new JSONObject(response);
					String action = responseMsg.getString("action");
					if (action != null && action.equals("history_record_resp")) {
						// A local that shadows the field; a reply for page 0 starts a fresh set,
						// any other page adds to the gathered entries.
						int cur_page_index = responseMsg.getInt("page_index");
						if (cur_page_index == 0) {
							alarmInfoListTmp.clear();
						}
						int contentNum = responseMsg.getInt("content_num");// 页面记录条数
						int totalNum = responseMsg.getInt("total_num");// 总记录条数
						int finaPage = responseMsg.getInt("final_page");// 是否是最后一页
						JSONArray jsonArrayResult = responseMsg.getJSONArray("his_array");
						int alarmCount = jsonArrayResult.length();
						cur_AlarmCount = alarmCount;
						for (int i = 0; i < alarmCount; i++) {
							String alarmMsg = jsonArrayResult.getString(i);
							JSONObject jsonAlarm = new JSONObject(alarmMsg);
							// Each known key fills one field, keys not listed are ignored, and a
							// missing key leaves that field as IP116sAlarm sets it.
							Iterator<?> it = jsonAlarm.keys();
							IP116sAlarm alarm = new IP116sAlarm(dateFormatIndex);
							while (it.hasNext()) {
								String key = it.next().toString();
								if (key.equals("index")) {
									int value = jsonAlarm.getInt(key);
									alarm.setIndex(value);
								} else if (key.equals("zone_dst")) {
									int value = jsonAlarm.getInt(key);
									alarm.setZoneDst(value);
								} else if (key.equals("zone_hour")) {
									int value = jsonAlarm.getInt(key);
									alarm.setZoneHour(value);
								} else if (key.equals("zone_minute")) {
									int value = jsonAlarm.getInt(key);
									alarm.setZoneMinute(value);
								} else if (key.equals("rec_time")) {
									int value = jsonAlarm.getInt(key);
									alarm.setRecTime(value);
								} else if (key.equals("rec_state")) {
									int value = jsonAlarm.getInt(key);
									alarm.setRecState(value);
								} else if (key.equals("rec_offset")) {
									int value = jsonAlarm.getInt(key);
									alarm.setRecOffset(value);
								}
							}
							// Run after all fields are set, so the day and time text come from the
							// full set of record and zone values.
							alarm.updateTime();
							// Entries whose day text contains 1970 are left out and never shown.
							if (!alarm.getAlarmDay().contains("1970")) {
								alarmInfoListTmp.add(alarm);
							}
						}
						// Delays the list update by two seconds on the thread delivering the
						// event.
						SystemClock.sleep(2000);
						FragmentActivity activity = getActivity();
						// When detached there is no activity, so neither the list update nor the
						// end of the refresh is run for this reply.
						if (activity != null) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshEnd();
								}
							});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// onEvent dropped the timeout of a history reply, so one that can't be read
					// ends the refresh here.
					if (mMsg.contains("history_record_resp")) {
						refreshComplete();
					}
				}

			}
		}
	}

	/**
	 * Ends the spinner and clears the busy flag on the UI thread, and does nothing once the
	 * fragment is detached.
	 */
	private void refreshComplete() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mPullToRefresh.onRefreshComplete();
					isPulltoRefresh = false;
				}
			});
		}
	}

	private void refreshEnd() {
		// The shown list changes only here, on the UI thread and in one step, from the entries
		// gathered by parseMsg.
		alarmInfoList.clear();
		alarmInfoList.addAll(alarmInfoListTmp);
		if (getActivity() != null) {
			mPullToRefresh.onRefreshComplete();
			isPulltoRefresh = false;
			mListview.setClickable(true);
			AlarmCount = alarmInfoList.size();
			// The empty view is shown when the merged list is empty, also when the last reply's
			// entries were all left out.
			if (AlarmCount == 0) {
				progressBar.setVisibility(View.GONE);
				no_record.setVisibility(View.VISIBLE);
				warning_prompt_rl.setVisibility(View.GONE);
				mPullToRefresh.setVisibility(View.GONE);
				title_rl.setVisibility(View.INVISIBLE);
			} else {
				if (mAccountAdapter == null) {
					mAccountAdapter = new AccountAdapter(getActivity(),alarmInfoList);
					mListview.setAdapter(mAccountAdapter);
				} else {
					mAccountAdapter.update(alarmInfoList);
					mAccountAdapter.notifyDataSetChanged();
				}
				title_rl.setVisibility(View.VISIBLE);
				// The sticky title starts at the first entry's day, and onScroll updates it as the
				// list moves.
				title_tv.setText(alarmInfoList.get(0).getAlarmDay());
				// At 200 or more entries the banner shows unless its close button was tapped.
				if (AlarmCount >= 200) {
					if (is_warning) {
						warning_prompt_rl.setVisibility(View.VISIBLE);
					}
				} else {
					warning_prompt_rl.setVisibility(View.GONE);
				}
				no_record.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				mPullToRefresh.setVisibility(View.VISIBLE);
				mAccountAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Draws each entry with the device nickname, its time, a day header and either a recording
	 * thumbnail or a default picture.
	 */
	private class AccountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ViewHolder vh = null;
		private ArrayList<IP116sAlarm> mList = new ArrayList<IP116sAlarm>();
		public AccountAdapter(Context context, ArrayList<IP116sAlarm> alarmInfoList) {
			// Keeps the caller's list itself, so changes to alarmInfoList show after
			// notifyDataSetChanged.
			this.mList = alarmInfoList;
			mInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<IP116sAlarm> alarmInfoList) {
			this.mList = alarmInfoList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// One holder field is shared by all rows and reset on each call, taken from the row's
			// tag when a view is recycled.
			vh = null;
			if (v == null) {
				vh = new ViewHolder();
				v = mInflater.inflate(R.layout.ip116s_item_new_notification, null);
				vh.nickName = (TextView) v.findViewById(R.id.date_title);
				vh.time = (TextView) v.findViewById(R.id.time_text);
				vh.pic = (ImageView) v.findViewById(R.id.ip116_pic_imagv);
				vh.date_rlt = (RelativeLayout) v.findViewById(R.id.ip116_date_rlt);
				vh.date_tv = (TextView) v.findViewById(R.id.ip116_date_tv);
				vh.circle = (ImageView) v.findViewById(R.id.ip116_have_read_iv);
				v.setTag(vh);
			} else {
				vh = (ViewHolder) v.getTag();
			}
			IP116sAlarm alarmItem = mList.get(position);
			String day = alarmItem.getAlarmDay();
			String mtime = alarmItem.getAlarmTime();
			int imagetime = alarmItem.getRecTime();
			vh.date_tv.setText(day);
			vh.nickName.setText(mNickName);// 设置设备昵称
			vh.time.setText(mtime);
			// Shows a day header on the first entry of each day: days A, A, B get headers at
			// positions 0 and 2 only.
			if (position == 0 || (position > 0 && !day.equalsIgnoreCase(mList.get(position - 1).getAlarmDay()))) {// 当前等于上一个不显示日期
				vh.date_rlt.setVisibility(View.VISIBLE);// 显示日期
			} else {
				vh.date_rlt.setVisibility(View.GONE);
			}
			int offSet = alarmItem.getRecOffset();
			int state = alarmItem.getRecState();
			if (offSet != 0 && state != 0) {// offset和state都不为0时显示录像图片，否则显示默认图片
				// The thumbnail is looked up by record time; the dot stays while no viewed mark is
				// stored for gid plus that time.
				NativeAgent.getInstance().DisplayImage(vh.pic,imagetime + "");
				String record = cache.getHistoryRecord(gid + imagetime);// 获取缓存中是否已经点过
				if (TextUtils.isEmpty(record)) {
					vh.circle.setVisibility(View.VISIBLE);// 未点击显示圆点
				} else {
					vh.circle.setVisibility(View.GONE);
				}
			} else {
				// Entries without a recording get the default picture and never show the unread
				// dot.
				vh.pic.setBackgroundResource(R.drawable.ip116_ic_notificon_pic);
				vh.circle.setVisibility(View.GONE);
			}
			return v;
		}

		class ViewHolder {
			ImageView pic;
			TextView nickName;
			TextView time;
			ImageView circle;
			RelativeLayout date_rlt;
			TextView date_tv;
		}
	}

	@Override
	public boolean onBack() {
		// Resets paging and the date range so the next visit starts at page 0 with no date filter,
		// and drops the adapter.
		cur_position = -1;
		isPulltoRefresh = false;
		cur_page_index = 0;
		startTime=-1;
		endTime=-1;
		mAccountAdapter = null;
		ftm.popBackStack();
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);// 通知消息队列取消全部消息
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in onCreate, so no replies reach this fragment after it is
		// destroyed.
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage msg) { // 事件总线:广播消息
	}

	@Override
	public void onBirthCallBack(int beginDay, int endDay, int beginMonth,int endMonth, int beginYear, int endYear) {
		// A pick without a full begin date changes nothing.
		if (beginDay != -1 && beginMonth != -1 && beginYear != -1) {
			// A single picked day has no end day, so the range ends on the begin day; the end
			// month and year are used as given.
			if(endDay==-1){
				endDay=beginDay;
			}
			String begin_Day = numberFormate(beginDay);
			String begin_Month = numberFormate(beginMonth);
			String end_Day = numberFormate(endDay);
			String end_Month = numberFormate(endMonth);
			// Month 3 and day 7 become 03 and 07, so the number reads as the year digits followed
			// by 0307.
			String start = beginYear + begin_Month + begin_Day;
			String end = endYear + end_Month + end_Day;
			startTime = Integer.valueOf(start);
			endTime = Integer.valueOf(end);
			// Equal ends show one date in the title; otherwise both dates joined by a dash.
			if (TextUtils.equals(start,end)) {
				actionCenterTitleName.setText(getTitleTime(beginYear,beginMonth, beginDay));
			} else {
				actionCenterTitleName.setText(getTitleTime(beginYear,beginMonth,beginDay)+ "-" + getTitleTime(endYear,endMonth,endDay));
			}
			// A new range restarts at page 0 and shows the progress bar until the reply reaches
			// refreshEnd.
			cur_page_index = 0;
			NativeAgent.avNotificationHistory(cur_page_index,startTime,endTime);
			warning_prompt_rl.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			no_record.setVisibility(View.GONE);
			mPullToRefresh.setVisibility(View.GONE);
			title_rl.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Pads values below 10 to two digits: 7 gives 07, while 12 stays 12.
	 */
	private String numberFormate(int num) {
		String result = "" + num;
		if (num < 10) {
			result = "0" + num;
		}
		return result;
	}
	/**
	 * 根据日期格式显示数据
	 */
	private String getTitleTime(int year, int month, int day) {
		// With no stored format, or a stored -1, the title uses the unpadded year/month/day form,
		// as month 3 and day 7 give year/3/7.
		String result = year + "/" + month + "/" + day;
		String mMonth = month + "";
		String mDay = day + "";
		if(month<10){
			mMonth = "0" + month;
		}
		if(day<10){
			mDay = "0" + day;
		}
		List<String> dateList = new ArrayList<String>();
		dateList.add(year + "/" + mMonth + "/" + mDay);//0-YYYY/MM/DD
		dateList.add(mMonth + "/" + mDay + "/" + year);//1-MM/DD/YYYY
		dateList.add(mDay + "/" + mMonth + "/" + year);//2-DD/MM/YYYY
		if(dateFormat!=null&&!dateFormat.isEmpty()){
			// The stored index picks one of the three padded layouts built above, in the order 0,
			// 1, 2.
			int index = Integer.valueOf(dateFormat);
			if(index!=-1){
				result=dateList.get(index);
			}
		}		
		return result;
	}
}
