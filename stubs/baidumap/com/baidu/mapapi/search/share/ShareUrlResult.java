/*
 * Stand-in for the Baidu map SDK (not served by any registry here): a share link answer.
 */
package com.baidu.mapapi.search.share;

import com.baidu.mapapi.search.core.SearchResult;

public class ShareUrlResult extends SearchResult {

    private final String url;

    ShareUrlResult(String url) {
        this.error = ERRORNO.NO_ERROR;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
