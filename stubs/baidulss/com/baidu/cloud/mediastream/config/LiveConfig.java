/*
 * Stand-in for the Baidu LSS recording SDK (not served by any registry here): the capture configuration
 * (camera, orientation, video size).
 */
package com.baidu.cloud.mediastream.config;

/**
 * Builder collects camera, orientation and video-size settings, and build() copies them into a
 * config whose fields cannot change afterwards; any setting never set stays 0.
 */
public class LiveConfig {

    private final int cameraOrientation;
    private final int outputOrientation;
    private final int cameraId;
    private final int videoWidth;
    private final int videoHeight;

    private LiveConfig(Builder b) {
        cameraOrientation = b.cameraOrientation;
        outputOrientation = b.outputOrientation;
        cameraId = b.cameraId;
        videoWidth = b.videoWidth;
        videoHeight = b.videoHeight;
    }

    public static class Builder {

        private int cameraOrientation;
        private int outputOrientation;
        private int cameraId;
        private int videoWidth;
        private int videoHeight;

        public Builder setCameraOrientation(int cameraOrientation) {
            this.cameraOrientation = cameraOrientation;
            return this;
        }

        public Builder setOutputOrientation(int outputOrientation) {
            this.outputOrientation = outputOrientation;
            return this;
        }

        public Builder setCameraId(int cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
            return this;
        }

        public Builder setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
            return this;
        }

        public LiveConfig build() {
            return new LiveConfig(this);
        }
    }
}
