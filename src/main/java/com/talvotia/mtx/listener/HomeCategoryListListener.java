/*
 * Success receives a HomeCategoryItem list; the token-error callback takes no arguments.
 */
package com.talvotia.mtx.listener;

import com.talvotia.mtx.domain.HomeCategoryItem;

import java.util.List;

public interface HomeCategoryListListener {
    void onCategoryListSuccess(List<HomeCategoryItem> list);
    void onCategoryListTokenError();
}
