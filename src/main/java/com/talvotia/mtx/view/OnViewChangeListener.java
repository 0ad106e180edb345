package com.talvotia.mtx.view;

/**
 * Notified with a child index. No range is enforced here.
 */
public interface OnViewChangeListener {

	/**
	 * 获取子控件的索引下标
	 * 
	 * @param index
	 */
	public void OnViewChange(int index);

}
