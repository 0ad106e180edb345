/*
 * Contract for a withdrawal request whose result is reported to a listener.
 */
package com.talvotia.mtx.model;

import com.talvotia.mtx.listener.PickupMoneyListener;

import java.util.Map;

/**
 * 描述：提现
 */
public interface PickupMoneyModel {

    void pickupMoney(Map<String, String> map, PickupMoneyListener listener);
}
