/*
 * Plays one local video file and lets the user reject it. The file path and the isRecord flag come
 * from the launching intent, and in record mode the delete action is hidden. Delete does not touch
 * the file: it posts a localvideo_delete EventItem on EventBus and then closes this screen.
 */
package com.talvotia.mtx.activity;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.utils.UILApplication;
import com.jaeger.library.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoPlayerActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_back;
    private TextView tv_delelte;
    private VideoView vv_video;
    private String path;
    private boolean isRecord = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video_player);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        UILApplication.getInstance().addActivity(this);
        // A missing selectVideoPath extra leaves path null, and it is handed to the VideoView as
        // is.
        path = getIntent().getStringExtra("selectVideoPath");
        isRecord = getIntent().getBooleanExtra("isRecord",false);
        initView();
    }

    private void initView(){
        iv_back = findViewById(R.id.localvideoplayer_iv_back);
        tv_delelte = findViewById(R.id.localvideoplayer_tv_delete);
        vv_video = findViewById(R.id.localvideoplayer_vv_video);

        // With isRecord false, the default, the delete action is shown.
        if (isRecord){
            tv_delelte.setVisibility(View.GONE);
        }else{
            tv_delelte.setVisibility(View.VISIBLE);
        }
        initPlayer();
        iv_back.setOnClickListener(this);
        tv_delelte.setOnClickListener(this);
    }

    private void initPlayer(){
        vv_video.setVideoPath(path);
        vv_video.start();
        // The first pass plays once without looping. At its completion the player is set to loop
        // and restarted, so every later pass repeats on its own.
        vv_video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.setLooping(true);
                mp.start();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.localvideoplayer_iv_back:
                onBackPressed();
                break;
            case R.id.localvideoplayer_tv_delete:
                // Only posts the message and closes; no file is removed here.
                EventItem eventItem = new EventItem("localvideo_delete");
                EventBus.getDefault().post(eventItem);
                finish();
                break;
        }
    }
}
