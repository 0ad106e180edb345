/*
 * Lists the videos the signed-in user uploaded, page by page, with pull-to-refresh, load-more,
 * delete and an entry to the upload screen. Every onResume resets to page 1 and asks
 * MyVideoListModel for a page. onMyVideoListSuccess appends that page to list_videos and hands the
 * whole list to the adapter. The isRefresh and isLoadMore flags tie a gesture to its reply, so the
 * right animation is stopped and the page is reset or advanced. A delete starts from an EventBus
 * message carrying an id and position, goes through a confirmation dialog and DeleteMyVideoModel,
 * and on success removes that position from the list.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.MyVideoListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.DeleteMyVideoListener;
import com.talvotia.mtx.listener.MyVideoListListener;
import com.talvotia.mtx.model.DeleteMyVideoModel;
import com.talvotia.mtx.model.MyVideoListModel;
import com.talvotia.mtx.model.impl.DeleteMyVideoModelImpl;
import com.talvotia.mtx.model.impl.MyVideoListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的视频
 */

public class MyVideoActivity extends BaseActivity implements View.OnClickListener,DeleteMyVideoListener,MyVideoListListener{
    private ImageView iv_back;
    private ImageView iv_none;
    private TextView tv_none;
    private TextView tv_upload;
    //下拉刷新
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;

    //跑马灯+
    private LinearLayout ll_loading;
    //适配器
    private MyVideoListAdapter myVideoListAdapter;
    //数据源
    private List<VideoItem> list_videos;
    //model
    private MyVideoListModel myVideoListModel;

    /**
     * Sends delete requests; its reply comes back to onDeleteMyVideoSuccess or
     * onDeleteMyVideoTokenError.
     */
    private DeleteMyVideoModel deleteMyVideoModel;


    /**
     * Read once in onCreate and sent with both list and delete requests.
     */
    private String userToken;

    //请求视频首页提交数据
    private int currentPage=1;
    /**
     * Sent as perPage. A reply page shorter than this is treated as the last page, and the
     * load-more footer is collapsed.
     */
    private final int PAGECOUNT=20;
    /**
     * Set by the pull listener. initData reads it to go back to page 1, and it is cleared by
     * whichever reply or offline branch ends the refresh animation.
     */
    private boolean isRefresh=false;
    /**
     * Set by the load-more listener. initData reads it to advance one page, and it is cleared the
     * same way as isRefresh.
     */
    private boolean isLoadMore=false;

    //删除
    private Dialog deleteDialog;
    //删除的item位置
    private int deletePos=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_my_video );

        //状态栏
        StatusBarUtil.setColor(MyVideoActivity.this, getResources().getColor(R.color.colorPrimary), 0);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        //注册activity至堆栈，以便全部关闭
        UILApplication.getInstance().addActivity(this);

        SharedPreferences preferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        // Read only here, so a token saved later, for example after the login screen opened from a
        // token error, is not seen by this instance.
        userToken = preferences.getString(ConstantUtil.SPS_TOKEN, "");

        //我的视频列表
        myVideoListModel=new MyVideoListModelImpl();
        //删除我上传的视频
        deleteMyVideoModel=new DeleteMyVideoModelImpl();

        //数据集合
        list_videos=new ArrayList<>();
        
        //初始化控件
        iniView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The guard keeps a repeated onStart from registering this subscriber twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem event) {
        String msg = event.getMsg();
        switch (msg){
            case "myvideolist_delete":
                String relateId = event.getId();
                // Kept in a field because onDeleteMyVideoSuccess receives no position and reads it
                // from here.
                deletePos=event.getPos();
                //删除
                showDeleteVideoDialog(relateId);
                break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);


        // Dismissing here keeps an open confirmation dialog from outliving the activity's window.
        if (deleteDialog!=null){
            deleteDialog.dismiss();
            deleteDialog=null;
        }
    }

    private void iniView() {
        iv_back= (ImageView) findViewById( R.id.myvideo_iv_back);
        refreshLayout = (RefreshLayout) findViewById( R.id.myvideo_srl_lists);
        rv_lists = (RecyclerView) findViewById( R.id.myvideo_rv_lists);
        iv_none = (ImageView) findViewById( R.id.myvideo_iv_none);
        tv_none = (TextView) findViewById( R.id.myvideo_tv_none);
        tv_upload=(TextView) findViewById(R.id.myvideo_tv_upload);
        //跑马灯+
        ll_loading = (LinearLayout) findViewById( R.id.myvideo_ll_loading);
        // The loading view stays up until the first list reply, a token error, or the offline
        // branch of initData hides it.
        ll_loading.setVisibility( View.VISIBLE );

        //下拉刷新
        ClassicsHeader classicsHeader = new ClassicsHeader(MyVideoActivity.this);
        classicsHeader.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsHeader.setAccentColor(Color.rgb(0XFF, 0XC8, 0X0B));
        refreshLayout.setRefreshHeader(classicsHeader);
        ClassicsFooter classicsFooter = new ClassicsFooter(MyVideoActivity.this);
        classicsFooter.setBackgroundColor(Color.rgb(242, 242, 242));
        classicsFooter.setAccentColor(Color.rgb(0XFF, 0XC8, 0X0B));
        refreshLayout.setRefreshFooter(classicsFooter);
        //设置SRL监听器
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                isRefresh=true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                isLoadMore=true;
                initData();
            }
        });
        // Starts collapsed; onMyVideoListSuccess raises it to 60 after a full page so that
        // load-more can be pulled.
        refreshLayout.setFooterHeight(0.1f);

        //我的视频列表
        myVideoListAdapter = new MyVideoListAdapter(MyVideoActivity.this);
        // The list is still empty at this point; the real contents arrive when
        // onMyVideoListSuccess calls addItems again. The cast holds because onCreate creates
        // list_videos as an ArrayList.
        myVideoListAdapter.addItems((ArrayList<VideoItem>) list_videos);
        rv_lists.setLayoutManager(new LinearLayoutManager(MyVideoActivity.this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(myVideoListAdapter);
        
        iv_back.setOnClickListener(this);
        tv_upload.setOnClickListener(this);
    }



    private void showDeleteVideoDialog(final String relateId) {
        // A new dialog is built for each delete message and kept in deleteDialog so the button
        // listeners and onDestroy can dismiss it.
        deleteDialog=new Dialog(MyVideoActivity.this, R.style.dialog);
        deleteDialog.setCanceledOnTouchOutside(true);

        View v = View.inflate(MyVideoActivity.this, R.layout.dialog_activity_myvideo_deletevideo, null);

        TextView tv_cancel = (TextView) v.findViewById(R.id.myvideo_delete_dialog_tv_cancel);
        TextView tv_positive = (TextView) v.findViewById(R.id.myvideo_delete_dialog_tv_positive);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, and relateId reaches this listener
                // as a captured final parameter.
                deleteDialog.dismiss();
                //删除
                deleteVideoItem(relateId);
            }
        });
        deleteDialog.setContentView(v);
        deleteDialog.show();
    }

    private void deleteVideoItem(String relateId) {
        //网络检测
        if (UIUtils.isNetworkAvailable()){
            Map<String,String> map=new HashMap<>();
            map.put("userToken",userToken);
            // The server key is spelled "relateID", unlike the other keys.
            map.put("relateID",relateId);
            //删除我上传的视频
            deleteMyVideoModel.deleteMyVideo(map ,this);

        }else {
            // When offline, the dialog is already closed and nothing is removed from the list.
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate. Returning from the upload
        // screen therefore reloads from page 1 instead of appending to the old list.
        list_videos.clear();
        //初始化参数
        currentPage=1;
        isRefresh=false;
        isLoadMore=false;
        //请求数据
        initData();
    }

    private void initData() {
        if (UIUtils.isNetworkAvailable()){
            // Shown again before the request so that a previous offline attempt does not leave the
            // list hidden.
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);

            //刷新，当前页数恢复默认值
            if (isRefresh){
                // A pull always asks for page 1, and its reply then replaces the list.
                currentPage=1;
            }
            //加载更多，当前页数+1
            if (isLoadMore){
                // Example: after page 2 is shown, a load-more asks for page 3. The page the reply
                // reports then becomes current in onMyVideoListSuccess.
                currentPage=currentPage+1;
            }
            Map<String,String> map = new HashMap<>();
            map.put("userToken",userToken);
            map.put("page",currentPage+"");
            map.put("perPage",PAGECOUNT+"");
            map.put("userID","");

            // The model replies asynchronously through this activity's MyVideoListListener
            // methods.
            myVideoListModel.getVideoList(map,MyVideoActivity.this);

        }else {
            //暂无网络
            ll_loading.setVisibility(View.GONE);
            // When offline no reply will arrive, so any pending pull or load-more animation must
            // be stopped here.
            if (isRefresh){
                isRefresh=false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore){
                isLoadMore=false;
                refreshLayout.finishLoadmore();
            }
            // The offline state replaces the list with the no-network text and image until a later
            // request succeeds.
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            //网络繁忙，请稍后再试
            tv_none.setText("网络繁忙，请稍后再试");
            UIUtils.setNetImg(MyVideoActivity.this,R.drawable.img_orderlist_nonet,iv_none,R.drawable.img_orderlist_nonet,R.drawable.img_orderlist_nonet,false,false);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //退出
            case R.id.myvideo_iv_back:
                onBackPressed();
                break;
            case R.id.myvideo_tv_upload:
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(this, VideoUploadActivity.class);
                    // The extras open the upload screen without a recorded file: isRecord false,
                    // an empty path and hash, and a duration of 1.
                    intent.putExtra("isRecord",false);
                    intent.putExtra("filePath","");
                    intent.putExtra("videoDuration",1);
                    intent.putExtra("videoHash", "");

                    startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED );
                }
                break;
        }
    }

    @Override
    public void onMyVideoListSuccess(List<VideoItem> list_video,int currentPage) {

        ll_loading.setVisibility(View.GONE);
        // A refresh reply clears the list before the page is appended; a load-more reply only
        // appends.
        if (isRefresh){
            list_videos.clear();
            //结束刷新动画
            isRefresh=false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore){
            //结束刷新动画
            isLoadMore=false;
            refreshLayout.finishLoadmore();
        }

        // The reported page becomes current, so the next load-more asks for that page plus one.
        this.currentPage=currentPage;
        //需要加载的数据
        if (list_video!=null){
            for (VideoItem item:list_video){
                list_videos.add(item);
            }
            // Compares this page, not the accumulated total, to 20. For example, a page of 15 items
            // collapses the footer to 0.1, while a full page of 20 gives it 60.
            if (list_video.size()<PAGECOUNT){
                refreshLayout.setFooterHeight(0.1f);
            }else {
                refreshLayout.setFooterHeight(60f);
            }
        }

        // The empty state depends on the accumulated list. For example, an empty page 3 after two
        // full pages still shows the list.
        if (list_videos.size()>0){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        }else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            //朋友，你还没有上传视频哦~
            tv_none.setText("朋友，你还没有上传视频哦~");
            UIUtils.setNetImg(MyVideoActivity.this,R.drawable.img_orderlist_none,iv_none,R.drawable.img_orderlist_none,R.drawable.img_orderlist_none,false,false);;
        }
        // The adapter gets the whole accumulated list each time, not only the new page.
        myVideoListAdapter.addItems((ArrayList<VideoItem>) list_videos);
        myVideoListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMyVideoListTokenError() {
        // A token error ends loading and any pending animation, because no list reply will follow
        // it.
        ll_loading.setVisibility(View.GONE);
        if (isRefresh){
            isRefresh=false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore){
            isLoadMore=false;
            refreshLayout.finishLoadmore();
        }
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this,LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    public void onDeleteMyVideoSuccess() {
        // deletePos indexes list_videos as it stood when the delete message arrived. Removing it
        // shifts every later item down by one.
        list_videos.remove(deletePos);
        // The shortened list is passed to the adapter again so its rows match list_videos.
        myVideoListAdapter.addItems((ArrayList<VideoItem>) list_videos);
        myVideoListAdapter.notifyDataSetChanged();

        if (list_videos.size()>0){
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
            iv_none.setVisibility(View.GONE);
        }else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
            iv_none.setVisibility(View.VISIBLE);
            //朋友，你还没有上传视频哦~
            tv_none.setText("朋友，你还没有上传视频哦~");
            UIUtils.setNetImg(MyVideoActivity.this,R.drawable.img_orderlist_none,iv_none,R.drawable.img_orderlist_none,R.drawable.img_orderlist_none,false,false);;
        }
    }

    @Override
    public void onDeleteMyVideoTokenError() {
        // With the network up, a delete token error opens the login screen; when offline, it only
        // shows the no-network toast.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this,LoginActivity.class));
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
