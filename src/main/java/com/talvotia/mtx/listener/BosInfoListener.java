package com.talvotia.mtx.listener;

public interface BosInfoListener {
    /**
     * AK, SK, then the video bucket and the image bucket.
     */
    void onBosInfoSuccess(String AK, String SK, String videoBucket, String imageBucket);
    void onBosInfoTokenError();

}
