/*
 * Stand-in for the Baidu LSS recording SDK (not served by any registry here): the capture session. It films
 * nothing: start() opens the MP4 file at the path given to configMp4Muxer and writes its header
 * (an ftyp box), stop() ends and closes it with a small mdat box holding the recorded
 * milliseconds, destroyMp4Muxer() does the same and forgets the path. Pause/resume count the
 * recorded time; repeated stop, destroy and resume after destroy do nothing. A file that cannot be written is reported to the error
 * listener.
 */
package com.baidu.cloud.mediastream.session;

import android.content.Context;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.baidu.cloud.gpuimage.basefilters.GPUImageFilter;
import com.baidu.cloud.mediastream.config.LiveConfig;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class LiveCaptureSession {

    public interface CaptureErrorListener {
        void onError(int errorCode, String info);
    }

    /** The error code for a file the muxer cannot write. */
    public static final int ERROR_MUXER = -1;

    private final LiveConfig config;
    private SurfaceHolder surfaceHolder;
    private CaptureErrorListener errorListener;
    private boolean deviceReady;
    private int cameraId;
    private boolean flashOn;
    private List<GPUImageFilter> filters;
    private String mp4Path;
    private DataOutputStream muxer;
    private boolean recording;
    private long recordedMs;
    private long segmentStart;

    public LiveCaptureSession(Context context, LiveConfig config) {
        this.config = config;
    }

    public void setSurfaceHolder(SurfaceHolder holder) {
        surfaceHolder = holder;
    }

    /** The device has a front and a back camera. */
    public boolean canSwitchCamera() {
        return true;
    }

    public void setCaptureErrorListener(CaptureErrorListener listener) {
        errorListener = listener;
    }

    /** Keeps the filters; nothing is drawn, so they change no file. */
    public void setGPUImageFilters(List<GPUImageFilter> filters) {
        this.filters = filters;
    }

    public void setupDevice() {
        deviceReady = true;
    }

    public void configMp4Muxer(String path) {
        destroyMp4Muxer();
        mp4Path = path;
    }

    public void start() {
        if (mp4Path == null || muxer != null) {
            return;
        }
        try {
            File file = new File(mp4Path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            muxer = new DataOutputStream(new FileOutputStream(file));
            muxer.writeInt(24);
            muxer.writeBytes("ftypisom");
            muxer.writeInt(0x200);
            muxer.writeBytes("isommp41");
            recordedMs = 0;
            recording = true;
            segmentStart = SystemClock.elapsedRealtime();
        } catch (IOException e) {
            muxer = null;
            if (errorListener != null) {
                errorListener.onError(ERROR_MUXER, e.getMessage());
            }
        }
    }

    public void pause() {
        if (recording) {
            recordedMs += SystemClock.elapsedRealtime() - segmentStart;
            recording = false;
        }
    }

    public void resume() {
        if (muxer != null && !recording) {
            recording = true;
            segmentStart = SystemClock.elapsedRealtime();
        }
    }

    /** Ends the recording: the file gets its data box. */
    public void stop() {
        pause();
        if (muxer != null) {
            try {
                muxer.writeInt(16);
                muxer.writeBytes("mdat");
                muxer.writeLong(recordedMs);
                muxer.close();
            } catch (IOException e) {
                if (errorListener != null) {
                    errorListener.onError(ERROR_MUXER, e.getMessage());
                }
            }
            muxer = null;
        }
    }

    public void destroyMp4Muxer() {
        stop();
        mp4Path = null;
    }

    public void release() {
        destroyMp4Muxer();
        deviceReady = false;
    }

    public void switchCamera(int cameraId) {
        this.cameraId = cameraId;
    }

    public void toggleFlash(boolean on) {
        flashOn = on;
    }
}
