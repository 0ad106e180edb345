/*
 * Contract for running a video search with request parameters and reporting the outcome through a
 * listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.SearchVideoListListener;

import java.util.Map;

public interface SearchVideoListModel {

    void searchVideoList(Map<String, String> params, SearchVideoListListener listener);

}
