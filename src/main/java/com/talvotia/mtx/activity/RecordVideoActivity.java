/*
 * Records a camera clip into an MP4 file, with an optional three-second countdown, pause and
 * resume, and a hard stop after 15 seconds, then sends the file to an upload screen or to login.
 * initView builds the capture session once. onClick drives the buttons, and startRecord decides
 * whether to open a new file, pause or resume. Two Timers post messages to the handler, which runs
 * the countdown and the progress bar on the main thread and finalizes the file when time runs out.
 * isPlaying, isRecorded and currentRecordTime are shared by all these paths, and currentRecordTime
 * returns to zero only in deleteView.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.cloud.gpuimage.GPUImageNaturalBeautyFilter;
import com.baidu.cloud.gpuimage.basefilters.GPUImageFilter;
import com.baidu.cloud.mediaprocess.AuthManager;
import com.baidu.cloud.mediastream.config.LiveConfig;
import com.baidu.cloud.mediastream.session.LiveCaptureSession;
import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class RecordVideoActivity extends BaseActivity implements View.OnClickListener{
    private LiveCaptureSession mLiveCaptureSession;
    private ImageView iv_back;
    private ImageView iv_delete;
    private ImageView iv_upload;
    private LinearLayout ll_camera;
    private LinearLayout ll_light;
    private LinearLayout ll_time;
    private LinearLayout ll_localVideo;
    private LinearLayout ll_start;
    private LinearLayout ll_successinfo;
    private SurfaceView sv_view;
    private TextView tv_timenum;
    private TextView tv_startMsg;
    private ProgressBar pb_bar;
    // 0: 后置摄像头, 1: 前置摄像头
    public int mCurrentCamera;
    /**
     * Cap on clip length. initView divides it by 1000 to give the progress bar a maximum of 15,
     * one step per second. The handler and startRecord compare against the literal 15, not this
     * field, so changing this value alone leaves those checks at 15.
     */
    public int captureTimeInMs = 15 * 1000;
    /**
     * Flash state last requested from the session. It is flipped on each light click, but only
     * while the camera id is 0.
     */
    private boolean mCurrentLight = false;
    /**
     * True while the countdown option is armed. The start button then runs the countdown instead
     * of recording at once.
     */
    private boolean mCurrentTime = false;
    /**
     * Countdown counter. It is reset to 3 when the option is armed and lowered by one on each
     * countdown tick.
     */
    private int timeNum = 3;
    private Timer timeNumTimer;
    private static final int UPDATE_TIMENUM_CODE = 2001;
    private static final int UPDATE_RECORD_TIMENUM_CODE = 2002;
    private String userToken;
    /**
     * isPlaying is true while frames are being written. isRecorded is true once a file has been
     * configured and started, so the next start resumes that file instead of opening a new one.
     */
    private boolean isPlaying = false;
    private boolean isRecorded = false;
    private Timer recordTimer;
    /**
     * Whole seconds recorded so far, advanced by one on each recordTimer tick.
     */
    private int currentRecordTime = 0;
    /**
     * Path of the current file. It is set only when a fresh recording starts, and the delete and
     * upload paths reuse it.
     */
    private String mp4SavedPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);
        StatusBarUtil.setColor(this,getResources().getColor(R.color.color_transparent),0);;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //状态栏浅色模式，布局延伸到状态栏
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        UILApplication.getInstance().addActivity(this);
        // Empty string when no token is stored. The success button uses this to choose between the
        // upload screen and login.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN,"");
        initView();
    }
    private void initView(){
        iv_back = (ImageView)findViewById(R.id.recordvideo_iv_back);
        iv_delete = (ImageView)findViewById(R.id.recordvideo_iv_delete);
        iv_upload = (ImageView)findViewById(R.id.recordvideo_iv_success);
        ll_camera = (LinearLayout)findViewById(R.id.recordvideo_ll_camera);
        ll_light = (LinearLayout)findViewById(R.id.recordvideo_ll_light);
        ll_time = (LinearLayout)findViewById(R.id.recordvideo_ll_time);
        ll_localVideo = (LinearLayout)findViewById(R.id.recordvideo_ll_localvideo);
        ll_start = (LinearLayout)findViewById(R.id.recordvideo_ll_start);
        ll_successinfo = (LinearLayout)findViewById(R.id.recordvideo_ll_sucessinfo);
        tv_timenum = (TextView)findViewById(R.id.recordvideo_tv_timenum);
        tv_startMsg = (TextView)findViewById(R.id.recordvideo_tv_startmsg);
        sv_view = (SurfaceView)findViewById(R.id.recordvideo_surface);
        pb_bar = (ProgressBar)findViewById(R.id.recordvideo_pb_progress);
        // 15000 / 1000 gives a maximum of 15, so each one-second tick fills one step.
        pb_bar.setMax(captureTimeInMs/1000);
        AuthManager.setAK("YOUR_BAIDU_AK");
        //第二步：构造直播配置对象
        LiveConfig.Builder builder = new LiveConfig.Builder();
        // Portrait 1080x1920 output from camera id 0, which matches mCurrentCamera being set to 0
        // below.
        builder.setCameraOrientation(90)//摄像头的朝向
                .setOutputOrientation(0)//输出的朝向,一般手机正放是0
                .setCameraId(0)
                .setVideoWidth(1080)
                .setVideoHeight(1920);
        //第三步：初始化直播会话
        mLiveCaptureSession = new LiveCaptureSession(this, builder.build());
        //第四步：将控件添加到会话中
        mLiveCaptureSession.setSurfaceHolder(sv_view.getHolder());
        mLiveCaptureSession.canSwitchCamera();
        mCurrentCamera = 0;
        // Capture errors are only logged; the recording flags are not changed here.
        mLiveCaptureSession.setCaptureErrorListener(new LiveCaptureSession.CaptureErrorListener() {
            @Override
            public void onError(int errorCode, String info) {
                Log.e("eeee", "Error! id=" + errorCode + ";info=" + info);
            }
        });
        GPUImageNaturalBeautyFilter filter = new GPUImageNaturalBeautyFilter();
        // filterList is a field initializer, so it already exists when onCreate runs, even though
        // it is declared further down.
        filterList.add(filter);
        mLiveCaptureSession.setGPUImageFilters(filterList);
        //第十步：准备摄像头
        mLiveCaptureSession.setupDevice();

        iv_back.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        ll_camera.setOnClickListener(this);
        ll_light.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_localVideo.setOnClickListener(this);
        ll_start.setOnClickListener(this);
        iv_upload.setOnClickListener(this);
    }
    /**
     * The Handler is built during construction on the main thread. Messages posted from the Timer
     * threads are therefore handled on the main thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case UPDATE_TIMENUM_CODE:
                    // Trace from timeNum = 3: the ticks leave 2, 1 and 0 and show "3", "2" and
                    // "1". The fourth tick leaves -1 and starts recording, so recording begins
                    // about three seconds after the first tick.
                    timeNum = timeNum - 1;
                    if(timeNum<0){
                        if(timeNumTimer!=null){
                            timeNumTimer.cancel();
                            timeNumTimer = null;
                        }
                        mCurrentTime = false;
                        tv_timenum.setVisibility(View.GONE);
                        // Re-enables the start button, which was disabled while the countdown ran.
                        ll_start.setClickable(true);
                        ll_start.setEnabled(true);
                        //开始录制
                        startRecord();
                    }else{
                        tv_timenum.setText("" + (timeNum + 1));
                        Animation anim = AnimationUtils.loadAnimation(RecordVideoActivity.this,R.anim.recordvideo_timenum_anim);
                        tv_timenum.setAnimation(anim);
                        anim.start();
                    }
                    break;
                case UPDATE_RECORD_TIMENUM_CODE:
                    // Ticks 1 to 15 only move the bar. The 16th tick takes the else branch, which
                    // stops the session and finalizes the file.
                    currentRecordTime = currentRecordTime+1;
                    if(currentRecordTime<=15){
                        pb_bar.setProgress(currentRecordTime);
                    }else{
                        recordTimer.cancel();
                        recordTimer = null;
                        stopView();
                        isPlaying = false;
                        // currentRecordTime stays at 16 here, so any later startRecord only shows
                        // the finished message until deleteView resets it.
                        isRecorded = false;
                        try{
                            mLiveCaptureSession.stop();
                            mLiveCaptureSession.destroyMp4Muxer();
                        }catch (Exception e){
                            UIUtils.showToast("合成视频异常");
                        }
                    }
                    break;
            }
        }
    };
    private List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();

    @Override
    public void onResume() {
        super.onResume();
        // Reads the token again on each resume, so a login completed on another screen is picked
        // up when the user returns.
        userToken = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN,"");
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is released and cleared before the timers are cancelled, so no further ticks
        // are scheduled after destruction.
        mLiveCaptureSession.destroyMp4Muxer();
        mLiveCaptureSession.release();
        mLiveCaptureSession = null;
        if(timeNumTimer!=null){
            timeNumTimer.cancel();
            timeNumTimer = null;
        }
        if(recordTimer!=null){
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * 开始录制
     */
    private void startRecord() {
        //录制视频
        if(currentRecordTime<=15){
            // There are three cases: recording, which pauses and stops the tick timer; paused with
            // a file open, which resumes with a new timer; and no file yet, which opens a new MP4
            // and starts.
            if(isPlaying){
                pauseView();
                if(mLiveCaptureSession!=null){
                    mLiveCaptureSession.pause();
                }
                isPlaying = false;
                if(recordTimer!=null){
                    recordTimer.cancel();
                    recordTimer = null;
                }
            }else{
                isPlaying = true;
                if(isRecorded){
                    playingView();
                    if(mLiveCaptureSession!=null){
                        mLiveCaptureSession.resume();
                    }
                    // Cancels any existing timer before creating a new one, so only one timer
                    // posts ticks to the handler.
                    if(recordTimer!=null){
                        recordTimer.cancel();
                        recordTimer = null;
                    }
                    recordTimer = new Timer();
                    recordTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = UPDATE_RECORD_TIMENUM_CODE;
                            handler.sendMessage(msg);
                        }
                    },1000,1000);
                }else{
                    Log.e("eeee", "start");
                    playingView();
                    //第十一步：设置生成MP4文件的保存路径（手机本地路径）
                    mp4SavedPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getPath()+ "/sdk-capture-" + System.currentTimeMillis() + ".mp4";
                    // The muxer is configured with the path before start, so captured frames go
                    // into this file.
                    mLiveCaptureSession.configMp4Muxer(mp4SavedPath);
                    mLiveCaptureSession.start();
                    isRecorded = true;
                    recordTimer = new Timer();
                    recordTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = UPDATE_RECORD_TIMENUM_CODE;
                            handler.sendMessage(msg);
                        }
                    },1000,1000);
                }
            }
        }else{
            // Reached when currentRecordTime is over 15, which means the clip already hit its
            // limit.
            stopView();
            UIUtils.showToast("已经录制完成");
        }
    }

    /**
     * 播放录制状态UI
     */
    private void playingView() {
        // Hides every control except the start and delete ones while recording, and clears the
        // prompt text.
        iv_back.setVisibility(View.GONE);
        ll_localVideo.setVisibility(View.GONE);
        ll_camera.setVisibility(View.GONE);
        ll_light.setVisibility(View.GONE);
        ll_time.setVisibility(View.GONE);
        ll_successinfo.setVisibility(View.GONE);
        tv_startMsg.setText("");
    }

    /**
     * 暂停录制状态UI
     */
    private void pauseView(){
        // Brings the controls back after a pause, keeps the local video entry hidden, and shows
        // the tap-to-shoot prompt again.
        iv_back.setVisibility(View.VISIBLE);
        ll_localVideo.setVisibility(View.GONE);
        ll_camera.setVisibility(View.VISIBLE);
        ll_light.setVisibility(View.VISIBLE);
        ll_time.setVisibility(View.VISIBLE);
        ll_successinfo.setVisibility(View.VISIBLE);
        tv_startMsg.setText("点击拍摄");
    }

    /**
     * 停止录制状态UI
     */
    private void stopView(){
        // Shows the same controls as pauseView but leaves the prompt empty, for a clip that has
        // been finalized.
        iv_back.setVisibility(View.VISIBLE);
        ll_localVideo.setVisibility(View.GONE);
        ll_camera.setVisibility(View.VISIBLE);
        ll_light.setVisibility(View.VISIBLE);
        ll_time.setVisibility(View.VISIBLE);
        ll_successinfo.setVisibility(View.VISIBLE);
        tv_startMsg.setText("");
    }
    /**
     * 删除状态UI
     */
    private void deleteView(){
        // This is the only state that shows the local video entry again. It also resets the timer
        // count, flags and progress bar so that the next start opens a new file.
        iv_back.setVisibility(View.VISIBLE);
        ll_localVideo.setVisibility(View.VISIBLE);
        ll_camera.setVisibility(View.VISIBLE);
        ll_light.setVisibility(View.VISIBLE);
        ll_time.setVisibility(View.VISIBLE);
        ll_successinfo.setVisibility(View.GONE);
        tv_startMsg.setText("点击拍摄");
        mCurrentTime = false;
        currentRecordTime = 0;
        isPlaying = false;
        isRecorded = false;
        pb_bar.setProgress(0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.recordvideo_iv_back://返回
                onBackPressed();
                break;
            case R.id.recordvideo_iv_delete://删除
                // Deletion is refused while recording. State is reset first, then the file is
                // removed and the session is stopped.
                if(!isPlaying){
                    deleteView();
                    File recordFile = new File(mp4SavedPath);
                    if(recordFile!=null&&recordFile.exists()){
                        recordFile.delete();
                    }
                    mLiveCaptureSession.stop();
                }else{
                    UIUtils.showToast("正在录制");
                }
                break;
            case R.id.recordvideo_iv_success://完成
                // At least one one-second tick must have been recorded before the clip can be
                // finished.
                if(currentRecordTime>0){
                    // The length check comes first, so a clip rejected as under 3 s keeps its
                    // muxer open and recording can go on into the same file.
                    if(currentRecordTime<3){
                        UIUtils.showToast("视频时长不够，请继续拍摄");
                        return;
                    }
                    // A failure to stop or finalize only shows a message, and the flow still goes
                    // on to the upload or login screen.
                    try{
                        mLiveCaptureSession.stop();
                        mLiveCaptureSession.destroyMp4Muxer();
                    }catch (Exception e){
                        UIUtils.showToast("合成视频异常");
                    }
                    if(recordTimer!=null){
                        recordTimer.cancel();
                        recordTimer = null;
                    }
                    isPlaying = false;
                    isRecorded = false;
                    // With a token, the upload screen receives the path, duration and hash.
                    // Without one, login opens with the isNotLogin flag.
                    if(StringUtils.isNotBlank(userToken)){
                        Intent intent = new Intent(RecordVideoActivity.this,VideoUploadActivity.class);
                        intent.putExtra("isRecord",true);
                        intent.putExtra("filePath",mp4SavedPath);

                        // A clip cut at the 16th tick is reported as 15 seconds, so the duration
                        // extra becomes "15000".
                        if(currentRecordTime>15){
                            currentRecordTime = 15;
                        }
                        intent.putExtra("videoDuration",""+(currentRecordTime*1000));
                        // The hash is derived from the path string by UIUtils.stringToMD5, not
                        // from the file contents.
                        intent.putExtra("videoHash", UIUtils.stringToMD5(""+mp4SavedPath));
                        startActivity(intent);
                    }else{
                        Intent intent = new Intent(this, LoginActivity.class);
                        intent.putExtra("isNotLogin",true);
                        startActivity(intent);
                    }
                }else{
                    UIUtils.showToast("请先拍摄视频");
                }
                break;
            case R.id.recordvideo_ll_camera://切换摄像头
                // Switches between camera ids 0 and 1 and keeps mCurrentCamera in step with the
                // session.
                if (mCurrentCamera == 0) {
                    mLiveCaptureSession.switchCamera(1);
                    mCurrentCamera = 1;
                } else {
                    mLiveCaptureSession.switchCamera(0);
                    mCurrentCamera = 0;
                }
                break;
            case R.id.recordvideo_ll_light://闪光灯
                // The flash is refused while the camera id is 1.
                if(mCurrentCamera == 1){
                    UIUtils.showToast("使用前置摄像头不能开启闪光灯");
                }else{
                    if(mCurrentLight){
                        mLiveCaptureSession.toggleFlash(false);
                        mCurrentLight = false;
                    }else{
                        mLiveCaptureSession.toggleFlash(true);
                        mCurrentLight = true;
                    }
                }
                break;
            case R.id.recordvideo_ll_time://倒计时
                // The first tap arms the countdown, resets it to 3 and shows "3"; the next tap
                // disarms it and hides the number.
                if(!mCurrentTime){
                    mCurrentTime = true;
                    timeNum = 3;
                    tv_timenum.setVisibility(View.VISIBLE);
                    tv_timenum.setText(""+timeNum);
                }else{
                    mCurrentTime = false;
                    tv_timenum.setVisibility(View.GONE);
                }
                break;
            case R.id.recordvideo_ll_localvideo://本地视频
                Intent intent = new Intent(RecordVideoActivity.this,LocalVideoListActivity.class);
                intent.putExtra("isRecord",true);
                startActivity(intent);
                break;
            case R.id.recordvideo_ll_start://开始录制
                // Controls are hidden before either path, so they are already hidden during the
                // countdown.
                playingView();
                if(mCurrentTime){
                    // The start button is disabled so that a second tap cannot start a second
                    // countdown timer; the handler enables it again when the count ends.
                    ll_start.setClickable(false);
                    ll_start.setEnabled(false);
                    timeNumTimer = new Timer();
                    // The zero delay makes the first tick, which shows "3", arrive at once, with
                    // each later tick one second apart.
                    timeNumTimer.schedule(new TimerTask() {
                        public void run() {
                            Message msg = Message.obtain();
                            msg.what = UPDATE_TIMENUM_CODE;
                            handler.sendMessage(msg);
                        }
                    }, 0, 1000);// 1s
                }else{
                    //开始录制
                    startRecord();
                }
                break;
        }
    }
}
