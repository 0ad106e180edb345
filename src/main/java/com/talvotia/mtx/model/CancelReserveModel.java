/*
 * Single method for cancelling a seat reservation: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.CancelReserveListener;

import java.util.Map;

/**
 * 描述：取消订座申请
 */
public interface CancelReserveModel {

    void cancelReserve(Map<String, String> map, CancelReserveListener listener);

}
