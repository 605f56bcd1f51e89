/*
 * Builds the home screen: a recycler list whose header holds a banner carousel, eight category
 * shortcut slots and two promotional thumbnails, filled by two network requests. On creation it
 * restores a city name and code saved by saveLocation, or, when none is stored, starts a location
 * lookup after a short delay. Once a code is known, the recommendation list is fetched for that
 * area and a broadcast asks the find list to refresh. Picking a city in the chooser comes back
 * through onActivityResult with request code 233 and runs the same save, fetch and broadcast
 * steps. mCity and mCityCode are the shared state read by the category click handlers, the school
 * thumbnail and the recommendation request.
 */
package com.welvatro.huashiedu.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.dalnoren.jasonnetlibs.data.BaseDataBean;
import com.dalnoren.jasonnetlibs.net.BaseListener;
import com.dalnoren.jasonnetlibs.net.MyBasePresenter;
import com.dalnoren.jasonnetlibs.utils.DalnorenBroadcastUtils;
import com.dalnoren.jasonnetlibs.utils.SerializeUtil;
import com.welvatro.huashiedu.Global;
import com.welvatro.huashiedu.R;
import com.welvatro.huashiedu.activity.CitiesChooseActivity;
import com.welvatro.huashiedu.activity.CourseCategoryActivity;
import com.welvatro.huashiedu.activity.GoodsSchoolActivity;
import com.welvatro.huashiedu.activity.SearchActivity;
import com.welvatro.huashiedu.activity.StarTeacherActivity;
import com.welvatro.huashiedu.activity.WebActivity;
import com.welvatro.huashiedu.adapter.HomeAdapter;
import com.welvatro.huashiedu.bean.CourseCategoryItemBean;
import com.welvatro.huashiedu.bean.JsonBean;
import com.welvatro.huashiedu.utils.CityJsonDatauUtil;
import com.welvatro.huashiedu.utils.GlideApp;
import com.welvatro.huashiedu.utils.GlideRoundTransform;
import com.welvatro.huashiedu.utils.RequestPermissionUtils;
import com.welvatro.huashiedu.utils.TencentLocationUtils;
import com.welvatro.huashiedu.view.BannerView;
import com.welvatro.huashiedu.view.BottomNavImageTitleView;
import com.welvatro.huashiedu.view.MyRecyclerView;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements View.OnClickListener{
    private View mView;
    //----------------------------------------------------------------
    private TextView mTxtLocation;
    private TextView mTxtSearch;
    //----------------------------------------------------------------
    private MyRecyclerView mMyRecyclerView;
    private HomeAdapter mAdapter;
    private View mHeaderView;
    private BannerView mBannerHeader;
    //----------------------------------------------------------------
    private BottomNavImageTitleView mImageHeaderMenu11;
    private BottomNavImageTitleView mImageHeaderMenu12;
    private BottomNavImageTitleView mImageHeaderMenu13;
    private BottomNavImageTitleView mImageHeaderMenu14;
    private BottomNavImageTitleView mImageHeaderMenu21;
    private BottomNavImageTitleView mImageHeaderMenu22;
    private BottomNavImageTitleView mImageHeaderMenu23;
    private BottomNavImageTitleView mImageHeaderMenu24;
    /**
     * Header slots in display order; slot i pairs with icon mHeaderMenuResID[i] and title
     * mHeaderMenuTitles[i].
     */
    private BottomNavImageTitleView mImageHeaderMenuRes[];
    /**
     * Icons for the eight header slots, in the same order as mImageHeaderMenuRes.
     */
    private int mHeaderMenuResID[]={
            R.mipmap.pic_home_header_menu_11 ,
            R.mipmap.pic_home_header_menu_12 ,
            R.mipmap.pic_home_header_menu_13 ,
            R.mipmap.pic_home_header_menu_14 ,
            R.mipmap.pic_home_header_menu_21 ,
            R.mipmap.pic_home_header_menu_22 ,
            R.mipmap.pic_home_header_menu_23 ,
            R.mipmap.pic_home_header_menu_24 ,
    };
    /**
     * Starts empty so the slot loop in initView does nothing when no category list is loaded;
     * onCreateView replaces it before initView runs when the global list has entries.
     */
    protected CourseCategoryItemBean mHeaderMenuTitles[]=new CourseCategoryItemBean[]{
    };
    //----------------------------------------------------------------
    private ImageView mImageHeaderThumb1;
    private ImageView mImageHeaderThumb2;
    //----------------------------------------------------------------
    private String mCity="";
    private String mCityCode="";
    private TencentLocationUtils mLocationUtils;
    /**
     * Banner entries from the last banner response; a banner click uses its page position as an
     * index into this list.
     */
    private ArrayList<Map<String, String>> mBannerList = new ArrayList<>();
    private InputMethodManager imm = null;
    //----------------------------------------------------------------

    public static HomeFragment newInstance(){
        return new HomeFragment();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.fragment_home,container,false);
        mLocationUtils=new TencentLocationUtils(getActivity());
        // Entry 0 of the global list is skipped, since position 0 is treated as all categories, so
        // title k comes from list entry k+1. The array has one slot per list entry, which leaves
        // the last slot null: 9 entries fill titles 0 to 7 and leave titles[8] null.
        if (Global.AllCourseCategoryList != null && Global.AllCourseCategoryList.size() > 0) {
            mHeaderMenuTitles=new CourseCategoryItemBean[Global.AllCourseCategoryList.size()];
            for (int i = 1; i < Global.AllCourseCategoryList.size(); i++) {
                CourseCategoryItemBean item=new CourseCategoryItemBean();
                item.id=Global.AllCourseCategoryList.get(i).id;
                item.name=Global.AllCourseCategoryList.get(i).name;
                mHeaderMenuTitles[i-1]=item;
            }
        }
        // initView must run after the titles are built, because it copies them into the header
        // slots, and before any fetch, because the fetch callbacks write to the views it looks up.
        initView();
        fetchHomeBanner();
        //---------------------------
        HashMap<String,String> locationmap= (HashMap<String, String>) SerializeUtil.readSerializeData(getActivity(),"com_welvatro_huashiedu_location_dir");
        if(locationmap==null||locationmap.size()<=0){
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    location();
                }
            },300);
        }else{
            // The stored code is used right away to load recommendations and notify the find list;
            // any exception here falls back to a fresh location lookup.
            try {
                mCityCode=locationmap.get("code");
                mCity=locationmap.get("city");
                mTxtLocation.setText(mCity);
                mTxtLocation.setTag(mCityCode);
                fetchHomeRecommandList();
                updateFindList();
            }catch (Exception e){
                e.printStackTrace();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        location();
                    }
                },300);
            }
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Location permissions are requested on every resume, with request codes 10004 and 10005.
        requestPermission();
    }

    private void initView() {
        mTxtLocation= mView.findViewById(R.id.tv_home_topbar_location);
        mTxtSearch= mView.findViewById(R.id.tv_home_topbar_search);
        //------------------------------------
        mMyRecyclerView= mView.findViewById(R.id.recycler_home);
        LinearLayoutManager ll=new LinearLayoutManager(getActivity());
        mMyRecyclerView.setLayoutManager(ll);
        mAdapter=new HomeAdapter(getActivity());
        // The 'more' control carries an Integer category id as its tag, matched against the parsed
        // ids of Global.AllCourseCategoryList to find the list index sent as position. A missing
        // tag, a non-numeric id or no match all leave index at 0.
        mAdapter.setOnClickMoreListener(new HomeAdapter.OnClickMore() {
            @Override
            public void onClickMore(View view) {
                Intent intent=new Intent(getActivity(),CourseCategoryActivity.class);
                int index=0;// 默认全部分类，position=0;
                try {
                    int tagid=(Integer)view.getTag();
                    for (int i = 0; i < Global.AllCourseCategoryList.size(); i++) {
                        if(tagid==Integer.parseInt(Global.AllCourseCategoryList.get(i).id)){
                            index=i;
                            break;
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                //-----------------------------------------------
                intent.putExtra("position",index);
                // City extras are added only when a code is known, so the category screen gets
                // both or neither.
                if (!TextUtils.isEmpty(mCityCode)) {
                    intent.putExtra("city", mCity);
                    intent.putExtra("citycode", mCityCode);
                }
                startActivity(intent);
            }
        });
        mMyRecyclerView.setAdapter(mAdapter);
        //------------
        mHeaderView=LayoutInflater.from(getActivity()).inflate(R.layout.view_home_header,null);
        mMyRecyclerView.addHeaderView(mHeaderView);
        mBannerHeader= mHeaderView.findViewById(R.id.banner_home_header);
        mBannerHeader.setScreenRatio(2);
        mBannerHeader.setOnPageClickListener(new BannerView.PageClickListener() {
            @Override
            public void pageclicklistener(int position) {
                // An out-of-range position or a missing entry is caught here; an entry with an
                // empty link does nothing on click.
                try {
                    Map<String, String> banner = mBannerList.get(position);
                    String path = banner.get("link");
                    if (!TextUtils.isEmpty(path)) {
                        Intent intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", path);
                        startActivity(intent);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        mImageHeaderMenu11= mHeaderView.findViewById(R.id.view_home_header_menu_11);
        mImageHeaderMenu12= mHeaderView.findViewById(R.id.view_home_header_menu_12);
        mImageHeaderMenu13= mHeaderView.findViewById(R.id.view_home_header_menu_13);
        mImageHeaderMenu14= mHeaderView.findViewById(R.id.view_home_header_menu_14);
        mImageHeaderMenu21= mHeaderView.findViewById(R.id.view_home_header_menu_21);
        mImageHeaderMenu22= mHeaderView.findViewById(R.id.view_home_header_menu_22);
        mImageHeaderMenu23= mHeaderView.findViewById(R.id.view_home_header_menu_23);
        mImageHeaderMenu24= mHeaderView.findViewById(R.id.view_home_header_menu_24);
        mImageHeaderMenuRes=new BottomNavImageTitleView[]{
                mImageHeaderMenu11,
                mImageHeaderMenu12,
                mImageHeaderMenu13,
                mImageHeaderMenu14,
                mImageHeaderMenu21,
                mImageHeaderMenu22,
                mImageHeaderMenu23,
                mImageHeaderMenu24,
        };
        for (int i = 0; i < mImageHeaderMenuRes.length && i < mHeaderMenuTitles.length && mHeaderMenuTitles[i] != null; i++) {
            // Slot i pairs icon mHeaderMenuResID[i] with title mHeaderMenuTitles[i]. The loop
            // stops at the first slot without a category, so with fewer than nine entries in
            // Global.AllCourseCategoryList the later slots stay blank.
            mImageHeaderMenuRes[i].setIcon(mHeaderMenuResID[i],mHeaderMenuTitles[i].name);
            mImageHeaderMenuRes[i].setTag(mHeaderMenuTitles[i].id);
            mImageHeaderMenuRes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Header tags are String ids, compared case-insensitively with the global
                    // list. Because titles start at list entry 1, slot i normally resolves to
                    // position i+1; no match leaves position 0.
                    Intent intent=new Intent(getActivity(),CourseCategoryActivity.class);
                    int index=0;// 默认全部分类，position=0;
                    try {
                        String tagid=(String)v.getTag();
                        for (int i = 0; i < Global.AllCourseCategoryList.size(); i++) {
                            if(tagid.equalsIgnoreCase(Global.AllCourseCategoryList.get(i).id)){
                                index=i;
                                break;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    //-----------------------------------------------
                    intent.putExtra("position",index);
                    if (!TextUtils.isEmpty(mCityCode)) {
                        intent.putExtra("city", mCity);
                        intent.putExtra("citycode", mCityCode);
                    }
                    startActivity(intent);
                }
            });
        }
        //------------
        mImageHeaderThumb1= mHeaderView.findViewById(R.id.image_home_header_thumb1);
        mImageHeaderThumb2= mHeaderView.findViewById(R.id.image_home_header_thumb2);
        //------------------------------------
        mMyRecyclerView.setEnabled(false);
        // Load-more is turned off; fetchHomeRecommandList replaces the whole list at once rather
        // than paging.
        mMyRecyclerView.setLoadingMoreEnabled(false);
        //------------
        mTxtLocation.setOnClickListener(this);
        mTxtSearch.setOnClickListener(this);
        mImageHeaderThumb1.setOnClickListener(this);
        mImageHeaderThumb2.setOnClickListener(this);
    }
    private void location() {
        // The listener is attached before startLocation so the result reaches it. The result fills
        // the Global location fields, and the district name and code, not the city, become the
        // current area; it is then saved, the list refetched and the find list notified.
        mLocationUtils.setOnLoactionListener(new TencentLocationUtils.OnLocationComplete() {
            @Override
            public void onComplete(double latitude, double longitude, String city, String districtCode, String district, String address) {
                try {
                    //定位部分
                    Log.e("location", latitude + "--" + longitude + "--" + city + "--" + districtCode + "--" + address);
                    Global.LATLNG = new LatLng(latitude, longitude);
                    Global.locationAddress= address;
                    Global.locationCityAdcode =districtCode;
                    mCity=district;
                    mCityCode=districtCode;
                    mTxtLocation.setText(mCity);
                    //保存定位信息
                    saveLocation(mCity,mCityCode);
                    fetchHomeRecommandList();
                    updateFindList();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).startLocation();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without a data intent, such as leaving the chooser without picking, changes
        // nothing.
        if (data == null)
            return;
        // 233 is the request code used when opening CitiesChooseActivity in onClick; the result
        // code is not checked, only the presence of data.
        if(requestCode==233) {
            mCity = data.getStringExtra("city");
            mCityCode = data.getStringExtra("citycode");
            mTxtLocation.setText(mCity);
            mTxtLocation.setTag(mCityCode);
            saveLocation(mCity,mCityCode);
            fetchHomeRecommandList();
            updateFindList();
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_home_header_thumb1:
                Intent intent0= new Intent(getActivity(), GoodsSchoolActivity.class);
                // The current area code is passed as areaid, empty if none is known yet.
                intent0.putExtra("areaid",mCityCode);
                startActivity(intent0);
                break;
            case R.id.image_home_header_thumb2:
                Intent intent= new Intent(getActivity(), StarTeacherActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_home_topbar_search:
                Intent intent2=new Intent(getActivity(),SearchActivity.class);
                intent2.putExtra("action","course");//搜索课程
                startActivity(intent2);
                break;
            case R.id.tv_home_topbar_location:
                //选择城市
                try {
                    Intent intent4=new Intent(getActivity(),CitiesChooseActivity.class);
                    // The chooser is given the current city only when its code is found in the city
                    // lookup table. With an empty or unknown code, it opens without one.
                    JsonBean.ChildrenBeanCity cityobj= CityJsonDatauUtil.options3AreaIDCode2City.get(mCityCode);
                    if(cityobj!=null){
                        intent4.putExtra("city",cityobj.getLabel());
                        intent4.putExtra("citycode",cityobj.getValue());
                    }
                    // Opening it for a result routes the picked city back through
                    // onActivityResult.
                    startActivityForResult(intent4,233);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }
    //通知刷新发现列表
    private void updateFindList(){
        // Area changes reach the find list as a broadcast with this flag string and the area code
        // under areaid, so a receiver must listen for the same flag.
        Bundle bundle=new Bundle();
        bundle.putString("areaid",mCityCode);
        new DalnorenBroadcastUtils(getActivity()).sendBroadcast("refresh_find_list_flag",bundle);
    }
    /*
    获取首页banner
     */
    public void fetchHomeBanner() {
        HashMap<String, String> map = new HashMap<>();
        // The banner request sends no parameters and, unlike the recommendation request, asks for
        // a progress indicator.
        MyBasePresenter.getInstance(getActivity()).progressShow(true,"正在加载...").addRequestParams(map).fetchHomeBanner(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                try {
                    // The response data is read as a map with a 'broadcast' list for the carousel
                    // and a 'recommend' list for the two thumbnails; each entry's image URL sits
                    // under 'thumb'.
                    Map<String, Object> data = (Map<String, Object>) baseDataBean.data;
                    ArrayList<Map<String, String>> broadcast = (ArrayList<Map<String, String>>) data.get("broadcast");
                    mBannerList=broadcast;
                    mBannerHeader.stopScroll();
                    mBannerHeader.loadData(broadcast, "thumb", true);
                    //---------------------------------
                    ArrayList<Map<String, String>> recommend = (ArrayList<Map<String, String>>) data.get("recommend");
                    // Both thumbnails share one options object: center crop plus rounded corners
                    // via GlideRoundTransform with 5, and the default icon while loading or on
                    // error.
                    RequestOptions options = new RequestOptions()
                            .centerCrop()
                            .transform(new GlideRoundTransform(getActivity(),5));
                    // Only entries 0 and 1 of recommend are used; with fewer than two, get throws,
                    // the catch ends the handler, and the thumbnail not reached keeps its layout
                    // image.
                    GlideApp.with(getActivity())
                            .load(recommend.get(0).get("thumb"))
                            .apply(options)
                            .error(R.mipmap.pic_default_icon)
                            .placeholder(R.mipmap.pic_default_icon)
                            .into(mImageHeaderThumb1);
                    GlideApp.with(getActivity())
                            .load(recommend.get(1).get("thumb"))
                            .apply(options)
                            .error(R.mipmap.pic_default_icon)
                            .placeholder(R.mipmap.pic_default_icon)
                            .into(mImageHeaderThumb2);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Failures and errors leave the banner and thumbnails as they were.
            @Override
            public void onFailure(BaseDataBean baseDataBean) {

            }

            @Override
            public void onError(String msg) {

            }
        });
    }
    /*
    获取首页推荐数据
     */
    public void fetchHomeRecommandList() {
        HashMap<String, String> map = new HashMap<>();
        // Called only after mCityCode has been set by restore, location or the chooser, so results
        // follow the current area.
        map.put("area",mCityCode);
        MyBasePresenter.getInstance(getActivity()).progressShow(false,"正在加载...").addRequestParams(map).fetchHomeRecommandList(new BaseListener() {
            @Override
            public void onSuccess(BaseDataBean baseDataBean) {
                try {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) baseDataBean.data;
                    // The adapter list is cleared and replaced, so each area change shows only
                    // that area's sections.
                    mAdapter.clearList();
                    mAdapter.setList(list);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // onLoadComplete runs on success, failure and error alike, and also after a cast
                // failure, since it sits outside the try.
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onFailure(BaseDataBean baseDataBean) {
                mMyRecyclerView.onLoadComplete();
            }

            @Override
            public void onError(String msg) {
                mMyRecyclerView.onLoadComplete();
            }
        });
    }
    //保存定位信息
    private void saveLocation(String city,String citycode){
        // The keys 'city' and 'code' and the storage name match what onCreateView reads back.
        HashMap<String,String> locationmap=new HashMap<>();
        locationmap.put("city",city);
        locationmap.put("code",citycode);
        SerializeUtil.serializeData(getActivity(),locationmap,"com_welvatro_huashiedu_location_dir");
    }
    private void requestPermission(){
        new RequestPermissionUtils(getActivity()).requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,10004);
        new RequestPermissionUtils(getActivity()).requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION,10005);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the banner's timer when the views are torn down.
        mBannerHeader.cancelTimer();
    }
}
