/*
 * Single method for the cuisine category list: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeCategoryListListener;

import java.util.Map;

/**
 * 描述：获取菜系分类
 */
public interface HomeCategoryListModel {

    void getCategoryList(Map<String, String> map, HomeCategoryListListener listener);

}
