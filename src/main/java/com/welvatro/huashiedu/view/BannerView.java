/*
 * Shows a self-advancing image carousel with a page indicator and click reporting. initView
 * inflates the pager layout, and setScreenRatio attaches it sized to the screen. loadData turns
 * each map's thumbnail field into a URL list, builds the adapter, sizes the indicator and starts a
 * repeating Timer. Each tick posts a message to mHandlerMain, which moves the pager forward;
 * onPageSelected then records the shown position, redraws the indicator and notifies the change
 * listener. Touching the pager stops the timer until release, and a near-stationary release
 * reports a click on the current page.
 */
package com.welvatro.huashiedu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.utils.GlideApp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**********************************
 * 功能描述: 底部全局图片轮播控件类
 **********************************/
public class BannerView extends RelativeLayout implements ViewPager.OnPageChangeListener {
	private static final int MSG_PAGER_SCROLL_CONTROLL = 0;
	private static final int BannerRequestCode = 0;
	Context mContext;
	View mView = null;
	MyViewPagerAdapter mPagerAdapter;
	BannerSelectPointView mPoints = null;

	Timer mTimer = null;
	TimerTask mTask = null;
	/**
	 * Used in milliseconds as both the first delay and the period of the auto-scroll Timer.
	 */
	int mTimerDuration = 3000;   //默认定时器间隔时间;
	/**
	 * Read by the timer task on the Timer thread; when false, ticks still fire but send no
	 * message.
	 */
	boolean mIsBannerScroll = true;  //是否允许轮播;

	/**
	 * Also the position reported on a click and the starting point for the handler's next step.
	 */
	int mCurrPagerItemPosition = 0;  //当前pagerView显示的位置;
	LoopViewPager mViewpagerBanner;
	int mScreenRatio = 4;   //1--1:1  2--2:1;
	float startX = 0;
	float startY = 0;
	float endX, endY, dx, dy;
	ArrayList<Map<String, String>> mCurrBannerList = new ArrayList<>();
	boolean mIsVideo = false;  //是否需要加入视频列表;
	private String mThumbField = "";    //thumb字段;

	private boolean isCenterCropImage=true;   //是否取中间裁剪图片;

	public BannerView(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	/**
	 * The inflated layout is attached only here: every call removes all children and re-adds mView
	 * at the new size, so this must be called at least once before the banner shows. Ratio 4
	 * subtracts the status and navigation bar heights. An unknown ratio gives a height of 5/12 of
	 * the width, for example 1080 → 450. Returns this for chaining.
	 */
	public BannerView setScreenRatio(int ratio) {
		mScreenRatio = ratio;
		RelativeLayout.LayoutParams layoutParams;
		if (mScreenRatio == 1) {
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth);
		} else if (mScreenRatio == 2) {
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth / 2);
		} else if (mScreenRatio == 3) {
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth / 3);
		} else if (mScreenRatio == 4) {
			//全屏高度;
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, (Global.screenHeight - Global.statusBarHeight - Global.bottomNavigationBarHeight));
		} else if (mScreenRatio == 5) {
			//全屏;
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenHeight);
		} else {
			layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 5 / 12);
		}
		removeAllViews();
		addView(mView, layoutParams);
		return this;
	}

	public void setHasVideo(boolean hasvideo) {
		mIsVideo = hasvideo;
	}

	public void initView() {
		// Inflated without a parent; setScreenRatio adds it to this layout.
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_banner, null);
		mViewpagerBanner = mView.findViewById(R.id.viewpager_banner);
		mPoints = mView.findViewById(R.id.viewpage_banner_point);
		mViewpagerBanner.addOnPageChangeListener(this);
		mViewpagerBanner.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A touch pauses auto-scroll until the finger lifts or the gesture is
						// cancelled. A horizontal move of 8 px or less counts as a tap on the
						// current page.
						startX = Math.abs(event.getX());
						startY = Math.abs(event.getY());
						mIsBannerScroll = false;
						cancelTimer();
						break;
					case MotionEvent.ACTION_UP:
						endX = Math.abs(event.getX());
						endY = Math.abs(event.getY());
						dx = (startX - endX) > 0 ? (startX - endX) : (endX - startX);
						dy = (startY - endY) > 0 ? (startY - endY) : (endY - startY);
						if (dx > 8) {
							//do nothing ;
						} else if (mCurrBannerList != null && mCurrBannerList.size() > 0) {
							//click;
							pageClick(mCurrPagerItemPosition);
						}
						mIsBannerScroll = true;
						initTimer();
						break;
					case MotionEvent.ACTION_CANCEL:
						mIsBannerScroll = true;
						initTimer();
						break;
					default:
						break;
				}
				// Returning false leaves the event unconsumed, so the ViewPager still handles
				// swipes.
				return false;
			}
		});
	}

	//取消轮播;
	public void stopScroll() {
		// Only stops ticks from sending messages; the Timer itself keeps running until
		// cancelTimer.
		mIsBannerScroll = false;
	}

	public void setPointHeight(int dHeight) {
		mPoints.setPointHeight(dHeight);
	}

	/**
	 * 加载BannerView数据;
	 */
	public void loadData(ArrayList<Map<String, String>> bannerList, String thumbField) {
		// A null or empty list is ignored and the previous pages stay in place.
		if (bannerList == null || bannerList.size() <= 0) {
			return;
		}
		this.mCurrBannerList = bannerList;
		this.mThumbField = thumbField;
		fillData();
	}

	public void loadData(ArrayList<Map<String, String>> bannerList, String thumbField,boolean isCenterCropImage) {
		if (bannerList == null || bannerList.size() <= 0) {
			return;
		}
		// Set before fillData so that the new adapter's pages use this crop setting.
		this.isCenterCropImage = isCenterCropImage;
		this.mCurrBannerList = bannerList;
		this.mThumbField = thumbField;
		fillData();
	}


	public ArrayList<Map<String, String>> getData() {
		return mCurrBannerList;
	}

	/**
	 * 加载视频监测 pageview video
	 */
	public void setList(final String videoimg, final String videourl, String videoid, final List<String> picurls) {
		// The indicator count covers only picurls, not the optional video page. The adapter is
		// attached after a 200 ms delay on the calling thread's looper, while the first timer tick
		// comes only after mTimerDuration.
		mPoints.setPointNum(picurls.size());
		mPoints.setSelectIndex(mCurrPagerItemPosition);
		mIsBannerScroll = true;
		initTimer();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mPagerAdapter = new MyViewPagerAdapter(videoimg, videourl, picurls);
				mViewpagerBanner.setAdapter(mPagerAdapter);
			}
		}, 200);
	}

	public ArrayList<Map<String, String>> getList() {
		return mCurrBannerList;
	}

	/**
	 * 清空数据列表
	 */
	public void clearList() {
		// The adapter keeps the list object it was given, so this empties that same list;
		// mCurrBannerList is left as is. Resetting the position to 0 makes the next fillData start
		// its indicator at the first page.
		if (mPagerAdapter != null) {
			mPagerAdapter.clearList();
		}
		mIsBannerScroll = false;
		cancelTimer();
		mCurrPagerItemPosition = 0;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// ViewPager 第一页的position=0，第二页的position=1
		mCurrPagerItemPosition = position;
		if (mPoints != null) {
			mPoints.setSelectIndex(mCurrPagerItemPosition);
			pageChange(mCurrPagerItemPosition);
		}
	}

	/**
	 * Each call cancels the previous Timer before making a new one, so only one runs.
	 */
	public void initTimer() {
		cancelTimer();
		mTimer = new Timer();
		mTask = new TimerTask() {
			@Override
			public void run() {
				if (mIsBannerScroll) {
					Message msg = new Message();
					msg.what = MSG_PAGER_SCROLL_CONTROLL;
					mHandlerMain.sendMessage(msg);
				}
			}
		};
		// The task runs on the Timer's own thread, which is why it hands off to mHandlerMain
		// instead of touching the pager directly.
		mTimer.schedule(mTask, mTimerDuration, mTimerDuration);
	}

	public void cancelTimer() {
		// Both references are nulled, so repeated calls do nothing and the next initTimer starts
		// afresh.
		if (mTimer != null && mTask != null) {
			mTimer.cancel();
			mTask.cancel();
			mTask = null;
			mTimer = null;
		}
	}

	class MyViewPagerAdapter extends PagerAdapter {
		private List<String> mListDatas;
		String videoimg, videourl;

		public MyViewPagerAdapter(String videoimg, String videourl, List<String> listDatas) {
			mListDatas = listDatas;
			this.videoimg = videoimg;
			this.videourl = videourl;
		}

		public void clearList() {
			if (mListDatas != null) {
				mListDatas.clear();
				notifyDataSetChanged();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages made by instantiateItem are ImageViews, so each destroyed page is removed from
			// the container.
			if (!(object instanceof SurfaceView)) {
				container.removeView((View) object);
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			// One extra page, the last, showing videoimg, is counted only when video is enabled and
			// both video strings are non-empty; fillData passes "", so its adapter never adds one.
			if (mIsVideo && !TextUtils.isEmpty(videoimg) && !TextUtils.isEmpty(videourl)) {
				return mListDatas.size() + 1;
			} else {
				return mListDatas.size();
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(mContext);
			LayoutParams layoutParams;
			if (mScreenRatio == 1) {
				layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth);
			} else if (mScreenRatio == 2) {
				layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth / 2);
			} else if (mScreenRatio == 3) {
				layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth / 3);
			} else if (mScreenRatio == 4) {
				//全屏高度;
				layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, (Global.screenHeight - Global.statusBarHeight - Global.bottomNavigationBarHeight));
			} else if (mScreenRatio == 5) {
				//全屏;
				layoutParams = new LayoutParams(Global.screenWidth, Global.screenHeight);
			} else {
				layoutParams = new RelativeLayout.LayoutParams(Global.screenWidth, Global.screenWidth * 5 / 12);
			}
			imageView.setLayoutParams(layoutParams);
			if(isCenterCropImage){
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			// The default icon shows until Glide finishes; Glide also uses it as the placeholder
			// and on load error.
			imageView.setImageResource(R.mipmap.pic_default_icon);
			// Positions past the URL list load videoimg, which is reachable only when getCount
			// adds the video page.
			GlideApp.with(mContext)
					.load(position < mListDatas.size() ? mListDatas.get(position) : videoimg)
					.error(R.mipmap.pic_default_icon)
					.placeholder(R.mipmap.pic_default_icon)
					.into(imageView);
			// The same view is added and returned so that isViewFromObject can match it by
			// identity.
			container.addView(imageView, 0);
			return imageView;
		}
	}

	/**
	 * 定时器
	 */
	Handler mHandlerMain = new Handler() {
		// Created with the view on the creating thread's looper; this is where timer ticks change
		// the pager.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_PAGER_SCROLL_CONTROLL:
					// In video mode ticks are ignored, so the banner does not auto-advance.
					if (!mIsVideo) {
						mCurrPagerItemPosition++;
						// Wraps after the last page: with 3 pages at position 2, 3 % 3 = 0, so the
						// pager jumps to the first page. onPageSelected then stores the position
						// actually shown.
						mCurrPagerItemPosition = mCurrPagerItemPosition % mPagerAdapter.getCount();
						mViewpagerBanner.setCurrentItem(mCurrPagerItemPosition++);
					}
					break;

				default:
					break;
			}
		}

	};

	private void fillData() {
		if (mCurrBannerList == null || mCurrBannerList.size() == 0) {
			return;
		}
		ArrayList<String> pictureList = new ArrayList<>();
		for (int i = 0; i < mCurrBannerList.size(); i++) {
			// Each map contributes its value for mThumbField; a map without that key adds null.
			pictureList.add(mCurrBannerList.get(i).get(mThumbField));
		}
		// Empty video strings mean getCount never adds a video page here.
		mPagerAdapter = new MyViewPagerAdapter("", "", pictureList);
		mViewpagerBanner.setAdapter(mPagerAdapter);
		mPoints.setPointNum(pictureList.size());
		mPoints.setSelectIndex(mCurrPagerItemPosition);
		mIsBannerScroll = true;
		initTimer();
	}

	/**
	 * Optional; while null, page changes are not reported.
	 */
	PageChangeListener pagechangelistener;

	public interface PageChangeListener {
		public void pageChangeListener(int position);
	}

	public void setOnPageChangeListener(PageChangeListener pagechangelistener) {
		this.pagechangelistener = pagechangelistener;
	}

	private void pageChange(int position) {
		if (pagechangelistener != null)
			pagechangelistener.pageChangeListener(position);
	}

	private PageClickListener pageclicklistener;

	public interface PageClickListener {
		public void pageclicklistener(int position);
	}

	public void setOnPageClickListener(PageClickListener pageclicklistener) {
		this.pageclicklistener = pageclicklistener;
	}

	/**
	 * The position passed is the pager index at touch release, counted from 0.
	 */
	private void pageClick(int position) {
		if (pageclicklistener != null)
			pageclicklistener.pageclicklistener(position);
	}
}
