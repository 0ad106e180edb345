/*
 * Shows the account page: the user's name, avatar and income total, plus rows that each open
 * another screen. On every onResume the saved token is read from shared preferences. An empty
 * token counts as signed out and resets the views; any other token makes initData request the
 * profile and income through the two model objects. Those results come back through onSuccess,
 * onMyIncomeInfoSuccess and the two token-error callbacks. Between onStart and onStop the fragment
 * is registered on the default EventBus, so a "userrefresh" message reloads the data.
 */
package com.talvotia.mtx.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.CollectActivity;
import com.talvotia.mtx.activity.FeedBackActivity;
import com.talvotia.mtx.activity.IncomeActivity;
import com.talvotia.mtx.activity.InviteActivity;
import com.talvotia.mtx.activity.InvoiceListActivity;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.activity.MyCouponActivity;
import com.talvotia.mtx.activity.MyVideoActivity;
import com.talvotia.mtx.activity.PriviewImageActivity;
import com.talvotia.mtx.activity.PromotionActivity;
import com.talvotia.mtx.activity.SettingActivity;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MyIncomeInfoItem;
import com.talvotia.mtx.domain.UserInfoItem;
import com.talvotia.mtx.listener.MyIncomeInfoListener;
import com.talvotia.mtx.listener.UserInfoListener;
import com.talvotia.mtx.model.MyIncomeInfoModel;
import com.talvotia.mtx.model.UserInfoModel;
import com.talvotia.mtx.model.impl.MyIncomeInfoModelImpl;
import com.talvotia.mtx.model.impl.UserinfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the click listener for its own views and as the result listener for both data models,
 * so every callback reads and writes this instance's fields.
 */
public class UserFragment extends BaseFragment implements View.OnClickListener, MyIncomeInfoListener, UserInfoListener {
	// 意见反馈
	private RelativeLayout rl_feedback;
	// 设置
	private RelativeLayout rl_setting;
	// 发票
	private RelativeLayout rl_invoice;
	// 客服
	private RelativeLayout rl_service;
	// 收款公司
	private RelativeLayout rl_company;
	// 我的优惠券
	private RelativeLayout rl_coupon;
	// 我的收藏
	private RelativeLayout rl_collect;
	//我的推广
	private RelativeLayout rl_promotion;
	//我的收益
	private RelativeLayout rl_income;
	/**
	 * Set to a fixed zero text when signed out, and to the yuan amount computed in
	 * onMyIncomeInfoSuccess once income arrives.
	 */
	private TextView tv_income;
	// 邀请好友
	private RelativeLayout rl_invite;
	//用户名
	private TextView tv_name;
	//用户头像
	private ImageView iv_userimg;

	//客服对话框
	private Dialog serviceDialog;
	/**
	 * The empty string means signed out. initData and onClick call equals on this field, so they
	 * rely on onResume having set it first.
	 */
	private String userToken;
	/**
	 * Stays null until the first successful profile fetch. Only onSuccess assigns it, and only
	 * with a non-null item.
	 */
	private UserInfoItem userInfo;
	/**
	 * Both models are created in onCreateView and get this fragment as the listener on each
	 * request.
	 */
	private UserInfoModel userInfoModel;
	private MyIncomeInfoModel myIncomeInfoModel;


	@Override
	protected void onCreateView(Bundle savedInstanceState) {
		super.onCreateView(savedInstanceState);
		// The content view must be set before initView, because initView finds every widget by id
		// in this layout.
		setContentView(R.layout.fragment_user);
		userInfoModel=new UserinfoModelImpl();
		myIncomeInfoModel=new MyIncomeInfoModelImpl();
		initView();
	}
	private void initView() {
		// 用户名
		tv_name = (TextView) findViewById(R.id.fragment_user_tv_name);
		//意见反馈
		rl_feedback = (RelativeLayout) findViewById(R.id.fragment_user_rl_feedback);
		//设置
		rl_setting = (RelativeLayout) findViewById(R.id.fragment_user_rl_setting);
		//发票
		rl_invoice = (RelativeLayout) findViewById(R.id.fragment_user_rl_invoice);
		// 客服
		rl_service = (RelativeLayout) findViewById(R.id.fragment_user_rl_service);
		// 收款公司
		rl_company = (RelativeLayout) findViewById(R.id.fragment_user_rl_company);
		// 我的优惠券
		rl_coupon = (RelativeLayout) findViewById(R.id.fragment_user_rl_coupon);
		// 我的收藏
		rl_collect = (RelativeLayout) findViewById(R.id.fragment_user_rl_collect);
		//我的收益
		rl_income = (RelativeLayout) findViewById(R.id.fragment_user_rl_income);
		//显示我的收益
		tv_income=(TextView) findViewById(R.id.fragment_user_tv_income);
		// 邀请好友
		rl_invite = (RelativeLayout) findViewById(R.id.fragment_user_rl_invite);
		//头像
		iv_userimg = (ImageView) findViewById(R.id.fragment_user_iv_userimg);
		//我的推广
		rl_promotion=(RelativeLayout) findViewById(R.id.fragment_user_rl_promotion);

		// Every clickable view shares this fragment as its listener, and onClick tells them apart
		// by view id.
		rl_feedback.setOnClickListener(this);
		rl_setting.setOnClickListener(this);
		rl_invoice.setOnClickListener(this);
		rl_service.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		rl_coupon.setOnClickListener(this);
		rl_collect.setOnClickListener(this);
		tv_name.setOnClickListener(this);
		rl_income.setOnClickListener(this);
		rl_invite.setOnClickListener(this);
		iv_userimg.setOnClickListener(this);
		rl_promotion.setOnClickListener(this);
	}
	@Override
	public void onResume() {
		super.onResume();
		// Mode 0 is private mode. Reading the token on each resume, not once at creation, picks up
		// logins and logouts made in other screens while this one was paused.
		SharedPreferences sp = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, 0);
		userToken = sp.getString(ConstantUtil.SPS_TOKEN, "");
		// Only the signed-out case resets the views. When signed in, the old values stay until the
		// fetch callbacks replace them.
		if (userToken.equals("")) {
			tv_name.setText("点击登录");
			tv_income.setText("收益:0");
			iv_userimg.setImageResource(R.drawable.img_user_usericon);
			rl_promotion.setVisibility(View.GONE);
		}
		// Runs in both cases. With an empty token it only checks the network, so a signed-out user
		// who is offline still sees the no-network toast.
		initData();
	}
	@Override
	public void onStart() {
		super.onStart();
		// The check avoids registering twice, which EventBus rejects with an exception.
		// Registration lasts until onStop, so refresh events posted while the fragment is stopped
		// are not received.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	@Subscribe
	public void onEventMainThread(EventItem event) {
		// Any other message text is ignored. A refresh reuses the token read at the last onResume.
		if (event.getMsg().equals("userrefresh")) {
			//刷新用户信息
			initData();
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the registration in onStart.
		EventBus.getDefault().unregister(this);
	}
	private void initData() {
		if (UIUtils.isNetworkAvailable()) {
			// 有网络
			if (!userToken.equals("")) {
				//判断是否登录
				Map<String, String> params = new HashMap<>();
				// The same one-entry map is passed to both requests.
				params.put("userToken", userToken);
				userInfoModel.getUserInfo(params,this);//获取用户信息
				myIncomeInfoModel.getIncomeInfo(params,this);//获取我的收益信息

			}
		} else {
			// 网络未连接时
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}
	//显示客服中心对话框
	private void showServiceDialog() {
		// A new dialog is built on each tap and stored in this field, so onDestroy can dismiss
		// only the most recent one.
		serviceDialog = new Dialog(getActivity(), R.style.dialog);
		serviceDialog.setCanceledOnTouchOutside(true);
		View view = View
				.inflate(getContext(), R.layout.fragment_user_service_dialog, null);
		TextView tv_cancle = (TextView) view.findViewById(R.id.service_dialog_tv_cancel);
		TextView tv_positive = (TextView) view.findViewById(R.id.service_dialog_tv_positive);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceDialog.dismiss();
			}
		});
		tv_positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				serviceDialog.dismiss();
				// ACTION_DIAL opens the dialer with the number filled in. The user still has to
				// place the call, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		serviceDialog.setContentView(view);
		serviceDialog.show();
	}


	//释放资源
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Null when the service dialog was never opened. Dismissing it here keeps its window from
		// outliving the fragment.
		if (serviceDialog!=null){
			serviceDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		// Most rows follow one pattern: offline they show a toast, and online, rows that need an
		// account check the token and open LoginActivity with isNotLogin set to true when it is
		// empty. Feedback, settings, service and promotion skip the token check, and the name and
		// avatar skip the network check.
		switch (v.getId()) {
			case R.id.fragment_user_rl_feedback:
				// 意见反馈
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					Intent intentF = new Intent(getContext(), FeedBackActivity.class);
					startActivity(intentF);
				} else {
					// 网络未连接时
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_setting:
				// 设置
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					Intent intentSet = new Intent(getContext(), SettingActivity.class);
					startActivity(intentSet);
				} else {
					// 网络未连接时
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_invoice:
				// 发票
				if (UIUtils.isNetworkAvailable()) {
					// 有网络时
					if (!userToken.equals("")) {
						Intent intentIn = new Intent(getContext(), InvoiceListActivity.class);
						startActivity(intentIn);
					} else {
						Intent intentNLo = new Intent(getContext(), LoginActivity.class);
						intentNLo.putExtra("isNotLogin", true);
						startActivity(intentNLo);
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_service:
				// 客服
				if (UIUtils.isNetworkAvailable()) {
					// 有网络时
					showServiceDialog();
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_company:
				// 收款公司
				if (UIUtils.isNetworkAvailable()) {
					// 有网络时
					if (!userToken.equals("")) {
						// When signed in but no profile has arrived yet, the tap does nothing.
						if (userInfo!=null){
							Intent intent=new Intent(getContext(),MyVideoActivity.class);
							startActivity(intent);
						}
					} else {
						Intent intentNLo = new Intent(getContext(), LoginActivity.class);
						intentNLo.putExtra("isNotLogin", true);
						startActivity(intentNLo);
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_coupon:
				//我的优惠券
				if (UIUtils.isNetworkAvailable()){
					//有网络时
					if (!userToken.equals("")) {
						Intent intent = new Intent(getContext(), MyCouponActivity.class);
						startActivity(intent);
					} else {
						Intent intentNLo = new Intent(getContext(), LoginActivity.class);
						intentNLo.putExtra("isNotLogin", true);
						startActivity(intentNLo);
					}
				}else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_collect:
				// 我的收藏
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					if (!userToken.equals("")) {
						Intent intentCol = new Intent(getContext(), CollectActivity.class);
						startActivity(intentCol);
					} else {
						Intent intentNLl = new Intent(getContext(), LoginActivity.class);
						intentNLl.putExtra("isNotLogin", true);
						startActivity(intentNLl);
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_tv_name:
				// Once signed in, tapping the name does nothing.
				if (userToken.equals("")){
					//没登录跳到登录界面
					Intent intent=new Intent(getContext(), LoginActivity.class);
					intent.putExtra("isNotLogin", true);
					startActivity(intent);
				}
				break;
			case R.id.fragment_user_iv_userimg:
				if (userToken.equals("")) {
					Intent intent=new Intent(getContext(), LoginActivity.class);
					intent.putExtra("isNotLogin", true);
					startActivity(intent);
				}else {
					//进入图片预览
					Intent intent = new Intent(getContext(), PriviewImageActivity.class);
					// The preview screen always gets a "userimg" extra; a missing or blank head
					// value is sent as an empty string.
					if (userInfo!=null&&StringUtils.isNotBlank(userInfo.getHead())){
						intent.putExtra("userimg", userInfo.getHead());
					}else {
						intent.putExtra("userimg", "");
					}
					startActivity(intent);
				}
				break;
			case R.id.fragment_user_rl_invite:
				// 邀请好友
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					if (!userToken.equals("")) {
						Intent intentCol = new Intent(getContext(), InviteActivity.class);
						startActivity(intentCol);
					} else {
						Intent intentNLl = new Intent(getContext(), LoginActivity.class);
						intentNLl.putExtra("isNotLogin", true);
						startActivity(intentNLl);
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			// There is no token check here. The row is made visible only by onSuccess for a
			// promoter, and it is hidden on resume when signed out.
			case R.id.fragment_user_rl_promotion:
				//我的推广
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					Intent intentCol = new Intent(getContext(), PromotionActivity.class);
					startActivity(intentCol);
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
			case R.id.fragment_user_rl_income:
				//我的收益
				if (UIUtils.isNetworkAvailable()) {
					// 有网络
					if (!userToken.equals("")) {
						Intent intentCol = new Intent(getContext(), IncomeActivity.class);
						startActivity(intentCol);
					} else {
						Intent intentNLl = new Intent(getContext(), LoginActivity.class);
						intentNLl.putExtra("isNotLogin", true);
						startActivity(intentNLl);
					}
				} else {
					UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
				}
				break;
		}
	}

	@Override
	public void onSuccess(UserInfoItem item) {
		if (item!=null){
			userInfo=item;
			// The promoter flag arrives as text, and only the exact lowercase string "true" shows
			// the row; any other value hides it.
			if (userInfo.getIsPromoter().equals("true")){
				rl_promotion.setVisibility(View.VISIBLE);
			}else {
				rl_promotion.setVisibility(View.GONE);
			}
			tv_name.setText(userInfo.getUserName());//昵称
			if (StringUtils.isNotBlank(userInfo.getHead())){
				// A non-blank head value is handed to UIUtils.setNetImgCicrle along with the
				// default icon; otherwise the default icon is set directly.
				UIUtils.setNetImgCicrle(getContext(),userInfo.getHead(),iv_userimg, R.drawable.img_user_usericon,false);
			}else {
				iv_userimg.setImageResource(R.drawable.img_user_usericon);
			}
			// Phone, name and user id are stored in the same preferences file as the token. apply
			// updates memory at once and writes to disk asynchronously.
			SharedPreferences sp = getContext().getSharedPreferences(ConstantUtil.SPS_NAME, 0);
			SharedPreferences.Editor edit = sp.edit();
			edit.putString(ConstantUtil.SPS_PHONE, userInfo.getMobile());
			edit.putString(ConstantUtil.SPS_UERNAME, userInfo.getUserName());
			//保存用户id
			edit.putString(ConstantUtil.SPS_UERID, userInfo.getUserId());
			edit.apply();
		}
	}

	/**
	 * Called when the profile request reports a bad token. Unlike the row taps, it opens
	 * LoginActivity without the isNotLogin extra.
	 */
	@Override
	public void onTokenError() {
		//token过期
		if (UIUtils.isNetworkAvailable()){
			//有网络
			Intent intent=new Intent(getContext(),LoginActivity.class);
			startActivity(intent);
		}else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	/**
	 * The total arrives as a string of whole fen. Integer.parseInt throws NumberFormatException if
	 * it is not a plain integer within int range.
	 */
	@Override
	public void onMyIncomeInfoSuccess(MyIncomeInfoItem item) {
		//总收益单位为分
		int totalMoney = Integer.parseInt(item.getTotalMoney());
		//转换为元
		BigDecimal bigDecimal = new BigDecimal("" + totalMoney * 1.0 / 100);
		// For "12345": 12345 * 1.0 / 100 gives 123.45, the string "123.45", and setScale keeps
		// "123.45". "0" gives 0.0, shown as "0.00", and "7" gives "0.07". ROUND_DOWN truncates
		// extra digits toward zero instead of rounding.
		BigDecimal bigDecimal1 = bigDecimal.setScale(2, BigDecimal.ROUND_DOWN);
		tv_income.setText("收益:"+bigDecimal1.toString());
	}

	/**
	 * Same handling as onTokenError, but for a bad token on the income request.
	 */
	@Override
	public void onMyIncomeInfoTokenError() {
		//token过期
		if (UIUtils.isNetworkAvailable()){
			//有网络
			Intent intent=new Intent(getContext(),LoginActivity.class);
			startActivity(intent);
		}else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}
}
