/*
 * Hosts the app's four bottom-navigation tabs (home, find, message, mine) and swaps their
 * fragments inside one content frame. onCreate builds the nav bar and shows tab 0, requests the H5
 * configuration map, and registers five broadcast listeners for IM connection state, unread
 * counts, logout, login requests and area changes; onDestroy unregisters them. Each fragment is
 * created on its first selection and afterwards only hidden and shown, so it keeps its state while
 * the activity lives. mCurrNavIndex records the visible tab and turns reselection into a no-op.
 * The back key either closes the find tab's comment view or runs a double-press exit.
 */
package com.welvatro.huashiedu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.MyToast;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.fragment.FindFragment;
import com.welvatro.huashiedu.fragment.HomeFragment;
import com.welvatro.huashiedu.fragment.MessageFragment;
import com.welvatro.huashiedu.fragment.MimeFragment;
import com.welvatro.huashiedu.utils.GetStartBGUtils;
import com.welvatro.huashiedu.view.BottomNavImageTitleView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Context MAINCONTEXT;
	private FragmentManager mFragManager = null;

	// 导航栏四个图片和标题
	private BottomNavImageTitleView mImageHome, mImageFind, mImageMessage, mImageMime;
	/**
	 * The four nav views in tab order; an index here is the same index passed to setTabSelection
	 * and used in mNavIconResID and mNavTitles.
	 */
	private BottomNavImageTitleView[] mImageRes;
	private int[] mNavIconResID = {
			R.drawable.pic_nav_home_icon, R.drawable.pic_nav_find_icon, R.drawable.pic_nav_message_icon, R.drawable.pic_nav_mime_icon
	};
	protected String[] mNavTitles;

	// 各导航页对应的Fragment
	private HomeFragment mHomeFragment;
	private FindFragment mFindFragment;
	private MessageFragment mMessageFragment;
	private MimeFragment mMimeFragment;
	/**
	 * Starts at -1 so the first setTabSelection(0) from initView is not skipped by the equality
	 * check.
	 */
	private int mCurrNavIndex = -1;

	/**
	 * One broadcast helper per action; each is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private DalnorenBroadcastUtils mDalnorenRongDisconnection, mDalnorenUnreadCount, mDalnorenLogout, mDalnorenUpdateList, mDalnorenLogin;

	private String mCurrAreaID = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MAINCONTEXT = this;

		// initView runs before the receivers are registered, so the nav views and fragment manager
		// they touch are already set.
		initView();

		// If this request fails or errors, the activity finishes.
		fetchH5Web();

		// 连接状态消息
		mDalnorenRongDisconnection = new DalnorenBroadcastUtils(this);
		mDalnorenRongDisconnection.receiveBroadcast("rongim_disconnection_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
			@Override
			public void receiveReturn(Intent intent) {
				if (intent == null) {
					return;
				}
				Bundle mBundle = intent.getBundleExtra("data");
				if (mBundle == null) {
					return;
				}

				int tempResultState = mBundle.getInt("connection_state");

				// Kicked offline: stored data is cleared and LoginActivity is opened, but this
				// activity is not finished. The network-unavailable and connected branches do
				// nothing.
				if (RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT.getValue() == tempResultState) {
					MyToast.showToast("用户账户在其他设备登录",MainActivity.this);
					Global.clearAllData(MainActivity.this);
					Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
					startActivity(loginIntent);
				} else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE.getValue() == tempResultState) {

				} else if (RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue() == tempResultState) {

				}
			}
		});

		// 未读消息
		mDalnorenUnreadCount = new DalnorenBroadcastUtils(this);
		mDalnorenUnreadCount.receiveBroadcast("rong_unread_msg").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
			@Override
			public void receiveReturn(Intent intent) {
				if (intent != null) {
					// The count defaults to 0 when the key is absent; it is kept in Global and
					// also pushed to the message tab's badge.
					int unreadcount = intent.getBundleExtra("data").getInt("unreadcount", 0);
					Global.mUnreadMsgCount = unreadcount;
					if (mImageMessage != null) {
						mImageMessage.setUnReadCount(unreadcount);
					}
				}
			}
		});

		// 退出广播
		mDalnorenLogout = new DalnorenBroadcastUtils(this);
		mDalnorenLogout.receiveBroadcast("logout").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
			@Override
			public void receiveReturn(Intent intent) {
				// Returns to the home tab; if home is already current, setTabSelection exits
				// early.
				setTabSelection(0);
			}
		});

		mDalnorenLogin = new DalnorenBroadcastUtils(this);
		mDalnorenLogin.receiveBroadcast("goto_login").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
			@Override
			public void receiveReturn(Intent intent) {
				Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
				startActivity(loginIntent);
			}
		});

		// 发现列表刷新
		mDalnorenUpdateList = new DalnorenBroadcastUtils(this);
		mDalnorenUpdateList.receiveBroadcast("refresh_find_list_flag").setOnReceivebroadcastListener(new DalnorenBroadcastUtils.OnReceiveBroadcastListener() {
			@Override
			public void receiveReturn(Intent intent) {
				if (intent != null) {
					// The area id is stored both here and on the application instance, so a find
					// fragment created later picks it up in setTabSelection; an existing fragment
					// gets it at once and reloads its list.
					mCurrAreaID = intent.getBundleExtra("data").getString("areaid");
					APPAplication.getInstance().setCurrAreaid(mCurrAreaID);

					if (mFindFragment != null) {
						mFindFragment.setAreaID(mCurrAreaID);
						mFindFragment.fetchFindList();
					}
				}
			}
		});

		new GetStartBGUtils(this).startPic();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Global.getScreenWH(MainActivity.this);
	}

	private void initView() {
		// Same order as mNavIconResID, so icon and title pair up by index.
		mNavTitles = new String[]{"首页", "发现", "消息", "我的"};
		mImageHome = findViewById(R.id.view_nav_home);
		mImageFind = findViewById(R.id.view_nav_find);
		mImageMessage = findViewById(R.id.view_nav_message);
		mImageMime = findViewById(R.id.view_nav_mime);

		mImageHome.setOnClickListener(this);
		mImageFind.setOnClickListener(this);
		mImageMessage.setOnClickListener(this);
		mImageMime.setOnClickListener(this);

		mImageRes = new BottomNavImageTitleView[]{mImageHome, mImageFind, mImageMessage, mImageMime};
		for (int i = 0; i < mImageRes.length; i++) {
			mImageRes[i].setIcon(mNavIconResID[i], mNavTitles[i]);
		}

		mFragManager = getSupportFragmentManager();
		// mFragManager must be assigned before this call, because setTabSelection begins a
		// transaction on it.
		setTabSelection(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_nav_home:
				setTabSelection(0);
				break;
			case R.id.view_nav_find:
				setTabSelection(1);
				break;
			case R.id.view_nav_message:
				// 首先判断用户是否登陆
				if (!Global.checkoutLogin(MainActivity.this)) {
					return;
				}
				setTabSelection(2);
				break;
			case R.id.view_nav_mime:
				setTabSelection(3);
				break;

			default:
				break;
		}
	}

	/**
	 * Hides every created fragment, then adds the chosen one on first use or shows it, commits,
	 * and updates the nav highlight. Example: going from tab 0 to tab 1 the first time hides home,
	 * creates FindFragment with the application's area id, adds it, and marks index 1 selected.
	 */
	private void setTabSelection(int index) {
		if (mCurrNavIndex == index) {
			return;
		}

		FragmentTransaction transaction = mFragManager.beginTransaction();
		// Hiding first leaves only the fragment added or shown below visible.
		hideFragments(transaction);
		// Set after the hide operations, so only the add or show that follows carries this
		// animation.
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_in_right);
		switch (index) {
			case 0:
				if (mHomeFragment == null) {
					mHomeFragment = HomeFragment.newInstance();
					transaction.add(R.id.frame_main_content, mHomeFragment);
				} else {
					transaction.show(mHomeFragment);
				}
				break;
			case 1:
				if (mFindFragment == null) {
					mFindFragment = FindFragment.newInstance();

					// Reads the area id from the application, so an area change broadcast before
					// this tab was ever opened still applies.
					mCurrAreaID = APPAplication.getInstance().getCurrAreaid();
					mFindFragment.setAreaID(mCurrAreaID);

					transaction.add(R.id.frame_main_content, mFindFragment);
				} else {
					transaction.show(mFindFragment);
				}
				break;
			case 2:
				if (mMessageFragment == null) {
					mMessageFragment = MessageFragment.newInstance();
					transaction.add(R.id.frame_main_content, mMessageFragment);
				} else {
					transaction.show(mMessageFragment);
				}
				break;
			case 3:
				if (mMimeFragment == null) {
					mMimeFragment = MimeFragment.newInstance();
					transaction.add(R.id.frame_main_content, mMimeFragment);
				} else {
					transaction.show(mMimeFragment);
				}
				break;
			default:
				break;

		}

		// Allows the commit even after the activity's state has been saved, instead of throwing;
		// such a transaction may be lost if the state is restored.
		transaction.commitAllowingStateLoss();
		mCurrNavIndex = index;
		int tempSize = mImageRes.length;
		// Each view receives its own index and whether it is the chosen tab.
		for (int i = 0; i < tempSize; i++) {
			if (i == index) {
				mImageRes[i].setSelected(i, true);
			} else {
				mImageRes[i].setSelected(i, false);
			}
		}
	}

	/**
	 * Fragments that have not been created yet are skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mFindFragment != null) {
			transaction.hide(mFindFragment);
		}
		if (mMessageFragment != null) {
			transaction.hide(mMessageFragment);
		}
		if (mMimeFragment != null) {
			transaction.hide(mMimeFragment);
		}
	}

	// H5拉取接口
	public void fetchH5Web() {
		HashMap<String, String> tempMap = new HashMap<>();
		// On success the response data becomes Global.H5Map; on failure or error a toast tells the
		// user to close and retry and the activity finishes.
		MyBasePresenter.getInstance(this).progressShow(false, "").addRequestParams(tempMap).getH5List(new BaseListener() {
			@Override
			public void onSuccess(BaseDataBean bean) {
				Global.H5Map = (Map) bean.data;
			}

			@Override
			public void onFailure(BaseDataBean bean) {
				MyToast.showToast("配置文件错误，请关闭重试", MainActivity.this);
				MainActivity.this.finish();
			}

			@Override
			public void onError(String desc) {
				MyToast.showToast("配置文件错误，请关闭重试", MainActivity.this);
				MainActivity.this.finish();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While the find fragment's comment view is open, back only closes it; otherwise it
			// goes to the double-press exit. Every branch returns false.
			if (mFindFragment != null && mFindFragment.getCommentViewState()) {
				mFindFragment.hideCommentView();
				return false;
			} else {
				exitAPPFromBack();
				return false;
			}
		}

		return false;
	}

	/**
	 * Static flag shared by all instances; true for two seconds after the first back press.
	 */
	private static Boolean isExit = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mDalnorenLogout != null) {
			mDalnorenLogout.unregisterBroadcast();
		}
		if (mDalnorenRongDisconnection != null) {
			mDalnorenRongDisconnection.unregisterBroadcast();
		}
		if (mDalnorenUnreadCount != null) {
			mDalnorenUnreadCount.unregisterBroadcast();
		}
		if (mDalnorenUpdateList != null) {
			mDalnorenUpdateList.unregisterBroadcast();
		}
		if (mDalnorenLogin != null) {
			mDalnorenLogin.unregisterBroadcast();
		}
	}

	/**
	 * The first press sets isExit, shows a tip and schedules a reset after 2000 ms on a Timer
	 * thread; a press while isExit is true disconnects RongIM and finishes. Example: presses at 0
	 * s and 1.5 s exit, while presses at 0 s and 2.5 s just show the tip again.
	 */
	private void exitAPPFromBack() {
		if (!isExit) {
			isExit = true;
			MyToast.showToast(getResources().getString(R.string.exit_app_tip),MainActivity.this);
			Timer tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false;
				}
			}, 2000); // 2秒后重置退出标志，需再次连按两次返回键才退出
		} else {
			RongIM.getInstance().disconnect();
			finish();
		}
	}

	/**
	 * Resets Global fields and clears CONTEXTLIST before nulling it; any exception, such as from a
	 * list that is already null, is caught and printed.
	 */
	private void realeaseData() {
		try {
			Global.screenWidth = 0;
			Global.screenHeight = 0;
			Global.mSystemMsgNum = 0;
			Global.USERINFOMAP = null;
			Global.IMEI = null;
			Global.MODEL = null;
			BaseActivity.CONTEXTLIST.clear();
			BaseActivity.CONTEXTLIST = null;

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
