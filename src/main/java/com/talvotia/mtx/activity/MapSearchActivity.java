/*
 * Lets the user type a place name and shows Baidu map suggestions for one city in a list. Each
 * text change sends requestSuggestion. The SDK answers asynchronously in onGetSuggestionResult,
 * which refills the shared list_sugges that the adapter was built on and switches the empty-state
 * views on or off. The city comes from the launching intent and stays fixed for the screen's life.
 * An EventBus "mapsearch_loc" message closes the screen, and onDestroy releases the suggestion
 * search and unregisters from the bus.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.MapSearchPoiAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 地图搜索
 */

public class MapSearchActivity extends BaseActivity implements TextWatcher,View.OnClickListener,OnGetSuggestionResultListener{
    private ImageView iv_back;
    private ImageView iv_clear;
    private EditText et_search;
    private RecyclerView rv_lists;
    private ImageView iv_none;
    private TextView tv_none;

    private MapSearchPoiAdapter mapSearchPoiAdapter;

    /**
     * Created in initView, so onTextChanged and onDestroy both rely on initView having run first.
     */
    private SuggestionSearch mSuggestionSearch=null;

    private List<SuggestionResult.SuggestionInfo> list_sugges;

    /**
     * Sent with every suggestion request so that results are limited to this one city.
     */
    private String city;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_search);
        //状态栏
        StatusBarUtil.setColor(MapSearchActivity.this, getResources().getColor(R.color.colorPrimaryHome), 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //注册activity至堆栈，以便全部关闭
        UILApplication.getInstance().addActivity(this);

        // A missing or blank extra (null, empty, or only spaces) falls back to a fixed default
        // city, so every request carries a non-blank city.
        city=getIntent().getStringExtra("city");
        if (StringUtils.isBlank(city)){
            city="上海";
        }

        //搜索建议列表
        list_sugges=new ArrayList<>();
        // list_sugges must exist before initView, because the adapter is built around this same
        // list instance and sees every later change to it.
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isRegistered check keeps a repeated onStart, such as after returning from another
        // screen, from registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }
    @Subscribe
    public void onEventMainThread(EventItem event) {
        String msg = event.getMsg();
        switch (msg){
            case "mapsearch_loc":
                //定位
                finish();
                break;
        }
    }

    private void initView() {
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Registering this activity routes every asynchronous suggestion reply to
        // onGetSuggestionResult.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);
        iv_back= (ImageView) findViewById(R.id.mapsearch_iv_back);
        iv_clear= (ImageView) findViewById(R.id.mapsearch_iv_clear);

        et_search= (EditText) findViewById(R.id.mapsearch_et_search);
        rv_lists= (RecyclerView) findViewById(R.id.mapsearch_rv_lists);
        iv_none= (ImageView) findViewById(R.id.mapsearch_iv_none);
        tv_none= (TextView) findViewById(R.id.mapsearch_tv_none);

        UIUtils.setNetImg(MapSearchActivity.this,R.drawable.img_mapsearch_none,iv_none,R.drawable.img_mapsearch_none,R.drawable.img_mapsearch_none,false,false);

        // Both empty-state views start hidden so that nothing shows before the first reply.
        iv_none.setVisibility(View.GONE);
        tv_none.setVisibility(View.GONE);
        mapSearchPoiAdapter=new MapSearchPoiAdapter(MapSearchActivity.this,list_sugges);
        rv_lists.setLayoutManager(new LinearLayoutManager(MapSearchActivity.this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(mapSearchPoiAdapter);
        //监听EditText改变事件
        et_search.addTextChangedListener(this);

        iv_back.setOnClickListener(this);
        iv_clear.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSuggestionSearch.destroy();//不用时，记得注销,否则可能内存泄露
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.mapsearch_iv_back:
                onBackPressed();
                break;
            case R.id.mapsearch_iv_clear:
                // Setting empty text fires onTextChanged, which hides the clear button and sends a
                // request with an empty keyword.
                et_search.setText("");
                break;
        }
    }

    //et_search正在改变
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The clear button is visible only while the field holds at least one character.
        if (s.length()<=0){
            iv_clear.setVisibility(View.GONE);
        }else {
            iv_clear.setVisibility(View.VISIBLE);
        }
        /**
         * 使用建议搜索服务获取建议列表，结果在onGetSuggestionResult()中更新
         */

        mSuggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(s.toString())
                .city(city));
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void afterTextChanged(Editable s) {}

    //关键字搜索结果返回
    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // Clearing first means a null reply, or one with no usable entries, ends with an empty
        // list and the empty-state views shown.
        list_sugges.clear();
        if (res != null && res.getAllSuggestions() != null) {
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                // Entries without a key or a location point are dropped. For example, a reply of
                // three suggestions where one has no pt leaves two rows.
                if (info.key != null && info.pt != null) {
                    list_sugges.add(info);
                }
            }
        }
        if (list_sugges.size()>0){
            iv_none.setVisibility(View.GONE);
            tv_none.setVisibility(View.GONE);
        }else {
            tv_none.setText("没有找到这个地点哦~");
            iv_none.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.VISIBLE);
        }
        // The adapter holds list_sugges itself, so this notification alone redraws the new
        // contents.
        mapSearchPoiAdapter.notifyDataSetChanged();
    }
}
