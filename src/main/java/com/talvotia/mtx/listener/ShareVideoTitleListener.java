/*
 * Single success callback: four strings then an int status; no error callback.
 */
package com.talvotia.mtx.listener;

public interface ShareVideoTitleListener {

    void  onShareVideoTitleSuccess(String title, String cover, String intro, String shareTitle,int status);
}
