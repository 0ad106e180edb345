package com.talvotia.mtx.model;

/**
 * 描述：查询订单支付状态（代码中只创建、从未调用）
 */
public interface InquireOrderStatusModel {
}
