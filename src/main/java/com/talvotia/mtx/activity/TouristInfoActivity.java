/*
 * Shows another user's profile page. It reads the viewer's token from shared preferences, and the
 * profile user's ID, name, avatar URL and entry type from the launching intent. It then builds a
 * two-tab pager of that user's uploaded and liked videos. The collapsing app bar swaps the toolbar
 * title and back icon as it expands or collapses. The back key and the back icon both go through
 * exitActivity, and tapping the avatar opens it full screen in ShowImageActivity.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.OrderFragmentViewPagerAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.fragment.BaseFragment;
import com.talvotia.mtx.fragment.TouristCollectVideoFragment;
import com.talvotia.mtx.fragment.TouristUploadVideoFragment;
import com.talvotia.mtx.listener.AppBarStateChangeListener;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * @explain TA的主页
 */
public class TouristInfoActivity extends BaseActivity implements View.OnClickListener {
    private String userToken;//用户令牌
    private ImageView iv_back;//返回
    private TextView tv_title,tv_username;//标题
    private ImageView iv_userImg;//用户头像
    private AppBarLayout appBarLayout;//滑动布局
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private TabLayout tl_layout;//TABLAYOUT
    private ViewPager vp_pager;//分页

    private BaseFragment videoListFragment,videoCollectFragment;
    private List<BaseFragment> list_fragment;
    private String userHead;//用户头像
    private String userID;//用户ID
    private String userName;//用户昵称
    /**
     * Defaults to 0 when the extra is absent; only the value 2 changes behaviour, in exitActivity.
     */
    private int inType = 0;//从哪个界面进入

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourist_info);
        // The status bar takes the transparent colour with alpha 0, so the header image shows
        // behind it.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.color_transparent),0 );

        // The light status bar flag needs API 23 (M); the layout fullscreen flag lets the content
        // draw under the status bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        // Falls back to an empty string when no token has been saved.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN, "");

        Intent intent = getIntent();
        userID = intent.getStringExtra("userID");
        userName = intent.getStringExtra("userName");
        userHead = intent.getStringExtra("head");
        inType  = getIntent().getIntExtra("inType",0);
        // Must be created before initView, because initFragmentAdapter adds the two fragments to
        // it.
        list_fragment = new ArrayList<>();
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.touristinfo_iv_back);
        iv_userImg = (ImageView) findViewById(R.id.touristinfo_iv_shopimg);
        tv_username = (TextView) findViewById(R.id.touristinfo_tv_shopname);

        appBarLayout= (AppBarLayout) findViewById(R.id.touristinfo_appbar);
        collapsingToolbarLayout =  (CollapsingToolbarLayout) findViewById(R.id.touristinfo_ctl_collaps);
        tl_layout = (TabLayout) findViewById(R.id.touristinfo_tl_tab);
        vp_pager = (ViewPager) findViewById(R.id.touristinfo_vp_viewpager);
        tv_title = (TextView) findViewById(R.id.touristinfo_tv_title);

        tv_username.setText(userName);
        // Loads the avatar URL as a circular image, with the default user icon as placeholder.
        UIUtils.setNetImgCicrle(this,userHead,iv_userImg,R.drawable.img_user_usericon,false);
        initFragmentAdapter();

        collapsingToolbarLayout.setExpandedTitleColor(Color.rgb(255, 255, 255));//展开时标题为白色
        collapsingToolbarLayout.setCollapsedTitleTextColor(Color.rgb(255, 255, 255));//折叠时标题为白色
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout,  AppBarStateChangeListener.State state) {
                // When expanded, the header already shows the name in tv_username, so the toolbar
                // title is cleared and the white back icon sits over the header. When collapsed,
                // the name moves into the toolbar title with the dark icon. Any intermediate state
                // clears the title.
                if(state == AppBarStateChangeListener.State.EXPANDED){
                    //展开状态
                    tv_title.setText("");
                    iv_back.setImageResource(R.drawable.img_white_back);
                }else if(state == AppBarStateChangeListener.State.COLLAPSED){
                    //折叠状态
                    tv_title.setText(userName);
                    iv_back.setImageResource(R.drawable.img_back);
                }else {
                    //中间状态
                    tv_title.setText("");
                    iv_back.setImageResource(R.drawable.img_back);
                }
            }
        });
        iv_back.setOnClickListener(this);
        iv_userImg.setOnClickListener(this);

    }

    /**
     * @explain 初始化FragMent界面
     */
    private void initFragmentAdapter(){
        // Both fragments share this one Bundle, so each receives the same "userID" argument.
        Bundle bundle = new Bundle();
        bundle.putString("userID", userID);

        videoListFragment = new TouristUploadVideoFragment();
        videoCollectFragment = new TouristCollectVideoFragment();
        videoListFragment.setArguments(bundle);
        videoCollectFragment.setArguments(bundle);

        // The order must match list_type: index 0 is the uploads tab "作品", index 1 the likes tab
        // "喜欢".
        list_fragment.add(videoListFragment);
        list_fragment.add(videoCollectFragment);

        List<String> list_type = new ArrayList<>();
        list_type.add("作品");
        list_type.add("喜欢");

        // Sets the tab indicator width to 72 dip.
        UIUtils.reflexTablayoutIndicator(tl_layout, 72);//设置下划线的宽度 //单位：dip
        OrderFragmentViewPagerAdapter adapter = new OrderFragmentViewPagerAdapter(getSupportFragmentManager(), list_type, list_fragment);
        vp_pager.setAdapter(adapter);
        // With two pages, a limit of 1 keeps the other page alive, so neither fragment is rebuilt
        // when switching tabs.
        vp_pager.setOffscreenPageLimit(1);
        // Creates the tabs from the adapter's pages, so this must run after setAdapter.
        tl_layout.setupWithViewPager(vp_pager);
        tl_layout.setTabMode(TabLayout.MODE_FIXED);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Every key returns false, including back, so the event is reported as unhandled after
        // exitActivity runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitActivity();
        }
        return false;
    }

    public void exitActivity(){
        // Only an entry with inType 2 posts "recommendVideoList_back" to EventBus, which notifies
        // subscribers before the page finishes.
        if(inType==2){
            EventItem eventItem = new EventItem("recommendVideoList_back");
            EventBus.getDefault().post(eventItem);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.touristinfo_iv_back:
                exitActivity();
                break;
            case R.id.touristinfo_iv_shopimg:
                // Does nothing when the avatar URL is blank; otherwise the URL is sent as a
                // one-item list opened at page 0.
                if(StringUtils.isNotBlank(userHead)){
                    List<String> list = new ArrayList<>();
                    list.add(userHead);
                    Intent intent = new Intent(this,ShowImageActivity.class);
                    // The cast holds because list was created as an ArrayList.
                    intent.putStringArrayListExtra("items", (ArrayList<String>) list);
                    intent.putExtra("currentPage",0);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }
}
