package com.talvotia.mtx.view;

import android.os.CountDownTimer;
import android.widget.TextView;

public class MyCountTimer extends CountDownTimer{
	
	/**
	 * The first tick sees just under 31000 ms, and the shown seconds are truncated, so the count
	 * starts at "30 s".
	 */
	public final static int TIME_COUNT =1000* 31;//倒计时总数  单位为毫秒
	
	
	private TextView btn;
	private String endStrRid;
	/** @param millisInFuture		倒计时总数  单位为 毫秒
	 * @param countDownInterval 	刷新间隔   单位为毫秒
	 * @param btn				显示倒计时的控件
	 * @param endStrRid			计时结束后显示的文字
	 */
	public MyCountTimer(long millisInFuture, long countDownInterval,TextView btn,String endStrRid) {
		super(millisInFuture, countDownInterval);
		this.btn=btn;
		this.endStrRid=endStrRid;
	}
	
	
	public MyCountTimer(TextView btn,String endStrRid) {
		super(TIME_COUNT, 1000);
		this.btn=btn;
		this.endStrRid=endStrRid;
	}

	//计时完毕时触发
	@Override
	public void onFinish() {
		btn.setText(endStrRid);
	}
	//计时过程显示
	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 4999 ms shows "4 s".
		btn.setText((millisUntilFinished / 1000) + " s");
	}

}
