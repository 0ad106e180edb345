/*
 * Lists the device's short MP4 videos, read from MediaStore and shown in a three-column grid.
 * onCreate builds the views, and initView runs the whole scan in initData on the same thread,
 * keeping only files that pass a size, type and duration filter. The isRecord extra is handed to
 * the list adapter. EventBus messages received between onStart and onDestroy either close the
 * screen or, for the record-mode message, forward a chosen file to the upload screen and then
 * close.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.LocalVideoListAdapter;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.LocalVideoItem;
import com.talvotia.mtx.recyutil.HeaderAndFooterRecyclerViewAdapter;
import com.talvotia.mtx.recyutil.HeaderSpanSizeLookup;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalVideoListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back,iv_none;
    private TextView tv_none;
    private RecyclerView rv_lists;
    private List<LocalVideoItem> list_localVideos;
    private LinearLayout ll_loading;
    private LocalVideoListAdapter localVideoListAdapter;
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;
    /**
     * Taken from the launching intent's isRecord extra, false when absent. Here it is only passed
     * on to the adapter.
     */
    private boolean isRecord = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        isRecord = getIntent().getBooleanExtra("isRecord",false);
        list_localVideos = new ArrayList<>();
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on each return to the foreground, and EventBus rejects registering the same
        // subscriber twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        if (eventItem.getMsg().equals("localvideo_select")){
            finish();
        }else if (eventItem.getMsg().equals("localvideo_isrecord_select")){
            // The event's hint, duration and id become the filePath, videoDuration and videoHash
            // extras, and isRecord is always true on this path.
            Intent intent = new Intent(LocalVideoListActivity.this,VideoUploadActivity.class);
            intent.putExtra("isRecord",true);
            intent.putExtra("filePath",eventItem.getHint());
            intent.putExtra("videoDuration",eventItem.getDuration());
            intent.putExtra("videoHash",eventItem.getId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the guarded register in onStart, so events stop arriving once the activity is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initView(){
        iv_back = findViewById(R.id.localvideo_iv_back);
        rv_lists = findViewById(R.id.localvideo_rv_lists);
        iv_none = findViewById(R.id.localvideo_iv_none);
        tv_none = findViewById(R.id.localvideo_tv_none);
        ll_loading = findViewById(R.id.localvideo_ll_loading);
        // Shown here and hidden again by initData within this same call, since the scan runs
        // synchronously.
        ll_loading.setVisibility(View.VISIBLE);
        localVideoListAdapter = new LocalVideoListAdapter(this,list_localVideos,isRecord);
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(localVideoListAdapter);
        rv_lists.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        final GridLayoutManager manager = new GridLayoutManager(this, 3);
        // The span lookup is built from the wrapping adapter set on the RecyclerView, not the
        // inner list adapter, with the grid's span count of 3.
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup((HeaderAndFooterRecyclerViewAdapter) rv_lists.getAdapter(), manager.getSpanCount()));
        rv_lists.setLayoutManager(manager);
        initData();
        iv_back.setOnClickListener(this);
    }

    private void initData(){
        // Asks for every column of every external video row, in MediaStore's default sort order.
        Cursor cursor = getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null,
                null, MediaStore.Video.Media.DEFAULT_SORT_ORDER);
        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                int id            = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                String title      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                String album      = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                String albumArt   = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String artist     = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));
                String displayName= cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                String mimeType   = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));
                String path       = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                // DURATION is in milliseconds; it is read as an int and widened to long.
                long duration     = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));
                long size     = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                String resolution =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.RESOLUTION));
                String width =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.WIDTH));
                String height =  cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.HEIGHT));
                // Example: 12500 ms gives total_second 12, so the text becomes 00:12, each part
                // zero-padded below 10. Kept items are under 16 seconds, so the first part is
                // always 00.
                int total_second = (int) duration / 1000;
                String hour = null;
                String second = null;
                if (total_second/60<10) {
                    hour = "0" + total_second/60;
                }else{
                    hour = total_second/60+"";
                }
                if (total_second%60<10) {
                    second = "0" + total_second%60;
                }else{
                    second = total_second%60+"";
                }

                File file = path != null ? new File(path) : null;
                // A row is kept only if its path is non-null, the file is over 200,000 bytes, the
                // MIME type is exactly video/mp4, and the duration is at least 3000 ms and below
                // 16000 ms. Example: a 1 MB MP4 of 15.9 s is kept, while ones of 16.0 s or 2.5 s
                // are not. File.length gives 0 for a missing file, so missing files are dropped
                // too.
                if (file!=null && file.length()>200*1000 && "video/mp4".equals(mimeType) && duration<16*1000 && duration>=3*1000) {
                    LocalVideoItem localVideoItem = new LocalVideoItem();
                    // The item id is derived from the row id text by UIUtils.stringToMD5, not kept
                    // as the raw number.
                    localVideoItem.setId(UIUtils.stringToMD5(id + ""));
                    // The image is the DATA column, the same file path that is stored as path.
                    localVideoItem.setImg(albumArt);
                    localVideoItem.setPath(path);
                    localVideoItem.setDuration(hour + ":" + second);
                    // The raw millisecond duration is kept as text next to the formatted one, with
                    // the byte size taken from MediaStore.
                    localVideoItem.setDuration_size(duration + "");
                    localVideoItem.setSize(size + "");
                    list_localVideos.add(localVideoItem);
                }

                cursor.moveToNext();
            }
            ll_loading.setVisibility(View.GONE);
            // The empty-state image and text appear only when no row passed the filter.
            if (list_localVideos.size() > 0) {
                iv_none.setVisibility(View.GONE);
                tv_none.setVisibility(View.GONE);
            } else {
                iv_none.setVisibility(View.VISIBLE);
                tv_none.setVisibility(View.VISIBLE);
                UIUtils.setNetImg(this, R.drawable.img_orderlist_none, iv_none, R.drawable.img_orderlist_none, R.drawable.img_orderlist_none, false, false);
            }
            localVideoListAdapter.notifyDataSetChanged();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.localvideo_iv_back:
                onBackPressed();
                break;
        }
    }
}
