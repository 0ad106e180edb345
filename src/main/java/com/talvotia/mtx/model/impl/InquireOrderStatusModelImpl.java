package com.talvotia.mtx.model.impl;

import com.talvotia.mtx.model.InquireOrderStatusModel;

/**
 * 查询订单支付状态：PayActivity、PayH5Activity 只创建它，没有调用任何方法
 */
public class InquireOrderStatusModelImpl implements InquireOrderStatusModel
{
}
