package com.talvotia.mtx.view;

/**
 * Holds a StatusType through a getter and a setter.
 */
public interface ExpandableStatusFix {

	// 获取status
	public StatusType getStatus();

	// 写入status
	public void setStatus(StatusType status);
}
