/*
 * Single method for the reservation status request: string parameter map plus listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.HomeReserveStatusListener;

import java.util.Map;

/**
 * 描述：获取订座状态
 */
public interface HomeReserveStatusModel {

    void getReserveStatus(Map<String, String> map, HomeReserveStatusListener listener);

}
