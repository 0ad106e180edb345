/*
 * Shows one store's details, fetched by store ID each time the screen resumes, and lets the user
 * collect or uncollect the store, open its location in a map app, dial it, or reserve. onResume
 * rereads the login token and calls initData, whose request answers in onShopInfoSuccess; that
 * callback keeps the store in shopItem, fills the views and rebuilds the picture list. It then
 * asks for recommended dishes and, when the store has a related video, for video info; those
 * answers arrive in onDishListSuccess and onVideoInfoSuccess. shopItem stays null until the first
 * successful load, so click handlers check it first. All token-error callbacks send the user to
 * LoginActivity and close this screen when the network is up.
 */
package com.talvotia.mtx.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.RecommendListAdapter;
import com.talvotia.mtx.adapter.ShopInfoViewPagerAdapter;
import com.talvotia.mtx.domain.DishItem;
import com.talvotia.mtx.domain.ShopInfoItem;
import com.talvotia.mtx.domain.ShopInfoPicItem;
import com.talvotia.mtx.domain.VideoItem;
import com.talvotia.mtx.listener.CancelShopCollectListener;
import com.talvotia.mtx.listener.CollectStoreListener;
import com.talvotia.mtx.listener.DishListListener;
import com.talvotia.mtx.listener.ShopInfoByIdListener;
import com.talvotia.mtx.listener.UserAcceptShopListener;
import com.talvotia.mtx.listener.VideoInfoListener;
import com.talvotia.mtx.model.CancelShopCollectModel;
import com.talvotia.mtx.model.CollectStoreModel;
import com.talvotia.mtx.model.DishListModel;
import com.talvotia.mtx.model.ShopInfoByIdModel;
import com.talvotia.mtx.model.UserAcceptShopModel;
import com.talvotia.mtx.model.VideoInfoModel;
import com.talvotia.mtx.model.impl.CancelShopCollcetModelImpl;
import com.talvotia.mtx.model.impl.CollectStoreModelImpl;
import com.talvotia.mtx.model.impl.DishListModelImpl;
import com.talvotia.mtx.model.impl.ShopInfoByIdModelImpl;
import com.talvotia.mtx.model.impl.UserAcceptShopModelImpl;
import com.talvotia.mtx.model.impl.VideoInfoModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The activity is its own listener for every model, so each model call passes this and the result
 * comes back through the matching on...Success or on...TokenError method below.
 */
public class ShopInfoActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		CancelShopCollectListener, CollectStoreListener, DishListListener, ShopInfoByIdListener,
		UserAcceptShopListener, VideoInfoListener {

	private ShopInfoViewPagerAdapter shopInfoViewPagerAdapter;
	private RecommendListAdapter recommendListAdapter;
	private ScrollView sv_view;
	private ViewPager vp_topimg;
	private TextView tv_topindex;
	private TextView tv_shopName, tv_shopType, tv_shopPrice, tv_shopAddress, tv_shopTime, tv_shopAnnounce, tv_roominfo,
			tv_serviceinfo, tv_roomMinPrice, tv_shopCarinfo;
	private RelativeLayout rl_address, rl_phone, rl_recommendTitle;
	private RecyclerView rv_recommend;
	private ImageView iv_back, iv_collect;
	private TextView tv_reserve;
	/**
	 * Backing list shared with the pager adapter: it is cleared and refilled on each store load,
	 * and a video cover is inserted at index 0 when one arrives.
	 */
	private List<ShopInfoPicItem> list_shopimgs;
	private View v_recommendLine;
	/**
	 * Store ID from the "sid" extra, sent as storeID in the fetch and stamped on every picture
	 * item and on the reservation-success intent.
	 */
	private String sid;
	private String userToken;
	/**
	 * Read from the "ishome" extra with a default of true; it picks which reserve path onClick
	 * takes.
	 */
	private boolean isHome;
	/**
	 * Sent as "serial" only in the accept-shop request.
	 */
	private String serial;
	/**
	 * Null until onShopInfoSuccess receives a non-null item; later reloads replace it.
	 */
	private ShopInfoItem shopItem;
	private UserAcceptShopModel userAcceptShopModel;
	private CollectStoreModel collectStoreModel;
	private ShopInfoByIdModel shopInfoByIdModel;
	private DishListModel dishListModel;
	private CancelShopCollectModel cancelShopCollectModel;
	private VideoInfoModel videoInfoModel;
	/**
	 * Zero-based pager index kept across reloads so the same page is reselected; the indicator
	 * shows it plus one, e.g. index 0 of 3 pictures gives "1/3".
	 */
	private int topImgCurrentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_info);
		StatusBarUtil.setColor(ShopInfoActivity.this, getResources().getColor(R.color.colorPrimary), 0);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
		UILApplication.getInstance().addActivity(this);
		// An empty string marks a user who is not logged in; the collect click tests for exactly
		// that.
		userToken = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN,
				"");
		// Without the "ishome" extra the reserve button takes the accept-shop path.
		isHome = getIntent().getBooleanExtra("ishome", true);
		sid = getIntent().getStringExtra("sid");
		serial = getIntent().getStringExtra("serial");
		userAcceptShopModel = new UserAcceptShopModelImpl();
		collectStoreModel = new CollectStoreModelImpl();
		shopInfoByIdModel = new ShopInfoByIdModelImpl();
		dishListModel = new DishListModelImpl();
		cancelShopCollectModel = new CancelShopCollcetModelImpl();
		videoInfoModel = new VideoInfoModelImpl();
		list_shopimgs = new ArrayList<ShopInfoPicItem>();
		// Only views are bound here; the first data request comes from onResume, which always
		// follows onCreate.
		initView();
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.shopinfo_iv_back);
		tv_shopName = (TextView) findViewById(R.id.shopinfo_tv_shopname);
		tv_shopType = (TextView) findViewById(R.id.shopinfo_tv_shoptype);
		tv_shopPrice = (TextView) findViewById(R.id.shopinfo_tv_shopprice);
		tv_shopAddress = (TextView) findViewById(R.id.shopinfo_tv_shopaddressinfo);
		rl_address = (RelativeLayout) findViewById(R.id.shopinfo_rl_address);
		tv_shopTime = (TextView) findViewById(R.id.shopinfo_tv_shoptime);
		tv_shopAnnounce = (TextView) findViewById(R.id.shopinfo_tv_shopanounce);
		tv_roominfo = (TextView) findViewById(R.id.shopinfo_tv_shoproom);
		tv_serviceinfo = (TextView) findViewById(R.id.shopinfo_tv_shopserviceprice);
		tv_roomMinPrice = (TextView) findViewById(R.id.shopinfo_tv_shoproomminprice);
		tv_shopCarinfo = (TextView) findViewById(R.id.shopinfo_tv_shopcarinfo);
		tv_reserve = (TextView) findViewById(R.id.shopinfo_tv_reserve);
		vp_topimg = (ViewPager) findViewById(R.id.shopinfo_vp_imgs);
		tv_topindex = (TextView) findViewById(R.id.shopinfo_tv_topimg_index);
		iv_collect = (ImageView) findViewById(R.id.shopinfo_iv_collect);
		rl_phone = (RelativeLayout) findViewById(R.id.shopinfo_rl_shopphone);
		rl_recommendTitle = (RelativeLayout) findViewById(R.id.shopinfo_rl_recommenddish);
		rv_recommend = (RecyclerView) findViewById(R.id.shopinfo_rv_recommenddish);
		v_recommendLine = findViewById(R.id.shopinfo_line3);
		sv_view = (ScrollView) findViewById(R.id.shopinfo_sv_view);
		rv_recommend.setFocusable(false);
		// The recommended-dish section starts hidden and appears only when onDishListSuccess gets
		// a non-empty list.
		v_recommendLine.setVisibility(View.GONE);
		rl_recommendTitle.setVisibility(View.GONE);
		rv_recommend.setVisibility(View.GONE);
		iv_back.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_reserve.setOnClickListener(this);
		rl_phone.setOnClickListener(this);
		iv_collect.setOnClickListener(this);
	}

	/**
	 * Sends the token and store ID to the store-info model when the network is up, otherwise only
	 * shows a toast and loads nothing.
	 */
	private void initData() {
		if (UIUtils.isNetworkAvailable()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userToken", userToken);
			params.put("storeID", sid);
			shopInfoByIdModel.getShopInfo(params, this);
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The token is read again so that a login made in LoginActivity, started from this screen,
		// applies when the user comes back; the reload also refreshes the collect state.
		userToken = getSharedPreferences(ConstantUtil.SPS_NAME, Context.MODE_PRIVATE).getString(ConstantUtil.SPS_TOKEN,
				"");
		initData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopinfo_iv_back:
			onBackPressed();
			break;
		case R.id.shopinfo_iv_collect:
			if (UIUtils.isNetworkAvailable()) {
				// With no token the user is sent to login, flagged with isNotLogin, instead of
				// sending a request.
				if (!userToken.equals("")) {
					if (shopItem != null) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("userToken", userToken);
						params.put("storeID", shopItem.getSid());
						// The collect flag is a string; only "true" cancels, any other value
						// collects. The success callbacks flip the flag so the next tap does the
						// opposite.
						if (shopItem.getCollect().equals("true")) {
							cancelShopCollectModel.cancelCollect(params, this);
						} else {
							collectStoreModel.collectStore(params, this);
						}
					}
				} else {
					Intent toLogin = new Intent(ShopInfoActivity.this, LoginActivity.class);
					toLogin.putExtra("isNotLogin", true);
					startActivity(toLogin);
				}
			} else {
				UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
			}
			break;
		case R.id.shopinfo_rl_address:
			if (shopItem == null) {
				break;
			}
			if (UIUtils.isNetworkAvailable()) {
				// Converts the stored coordinates from BD09LL; the converted point is used only
				// for the second map app, while the first app gets the stored values unchanged.
				CoordinateConverter converter = new CoordinateConverter();
				converter.from(CoordinateConverter.CoordType.BD09LL);
				// The stored latitude and longitude must parse as decimal numbers.
				LatLng sourceLatLng = new LatLng(Double.parseDouble(shopItem.getLatitude()),
						Double.parseDouble(shopItem.getLongitude()));
				converter.coord(sourceLatLng);
				LatLng desLatLng = converter.convert();
				// 百度地图
				if (UIUtils.checkMapAppsIsExist(ShopInfoActivity.this, "com.baidu.BaiduMap")) {
					try {
						Intent intent = new Intent();
						intent.setData(Uri.parse("baidumap://map/marker?location=" + shopItem.getLatitude() + ","
								+ shopItem.getLongitude() + "&title=" + Uri.encode(shopItem.getStoreName()) + "&content="
								+ Uri.encode(shopItem.getCategory_title()) + "&traffic=on&src=andr.baidu.openAPIdemo"));
						startActivity(intent);
					} catch (Exception e) {
						UIUtils.showToast("百度地图异常");
					}
				} else if (UIUtils.checkMapAppsIsExist(ShopInfoActivity.this, "com.autonavi.minimap")) {
					// 高德地图
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setPackage("com.autonavi.minimap");
						intent.addCategory("android.intent.category.DEFAULT");
						intent.setData(Uri
								.parse("androidamap://viewMap?sourceApplication=mtx&poiname=" + Uri.encode(shopItem.getStoreName())
										+ "&lat=" + desLatLng.latitude + "&lon=" + desLatLng.longitude + "&dev=0"));
						startActivity(intent);
					} catch (Exception e) {
						UIUtils.showToast("高德地图异常");
					}
				} else {
					UIUtils.showToast("本机还没有安装相关地图应用");
				}
			} else {
				UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
			}
			break;
		case R.id.shopinfo_rl_shopphone:
			if (shopItem == null) {
				break;
			}
			// The DIAL action only opens the dialer with the number filled in; the user still
			// places the call.
			Intent phoneIntent = new Intent("android.intent.action.DIAL",
					Uri.parse("tel:" + shopItem.getReceptionNumber()));
			startActivity(phoneIntent);
			break;
		case R.id.shopinfo_tv_reserve:
			if (UIUtils.isNetworkAvailable()) {
				// On the accept-shop path the result comes back in onAcceptSuccess; otherwise the
				// reservation screen is opened with the store fields as extras.
				if (isHome && shopItem != null) {
					Map<String, String> params = new HashMap<String, String>();
					params.put("userToken", userToken);
					params.put("serial", serial);
					params.put("storeID", shopItem.getSid());
					userAcceptShopModel.getAcceptShop(params, this);
				} else {
					if (shopItem != null) {
						Intent reserveIntent = new Intent(ShopInfoActivity.this, ShopReserveActivity.class);
						reserveIntent.putExtra("sid", shopItem.getSid());
						// The first facade photo is read, so the store's facade photo list needs
						// at least one entry.
						reserveIntent.putExtra("shopImg", shopItem.getFacadePhoto().get(0));
						reserveIntent.putExtra("shopName", shopItem.getStoreName());
						reserveIntent.putExtra("shopCategory", shopItem.getCategory_title());
						reserveIntent.putExtra("shopPrice", shopItem.getCapitaConsume());
						reserveIntent.putExtra("shopAddress", shopItem.getAddress());
						reserveIntent.putExtra("shopLat", shopItem.getLatitude());
						reserveIntent.putExtra("shopLon", shopItem.getLongitude());
						reserveIntent.putExtra("ismenu", shopItem.getIs_menu());
						startActivity(reserveIntent);
					}
				}
			} else {
				UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
			}
			break;
		}
	}

	@Override
	public void onAcceptSuccess(String result, String state, String msg) {
		if (UIUtils.isNetworkAvailable()) {
			Intent intent = new Intent(ShopInfoActivity.this, ReserveSuccessActivity.class);
			intent.putExtra("id", state);
			intent.putExtra("isMap", true);
			intent.putExtra("shopid", sid);
			intent.putExtra("ismenu", shopItem.getIs_menu());
			startActivity(intent);
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onAcceptTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Keeps the index so a later reload can reselect this page, and updates the
		// "current/total" indicator.
		topImgCurrentPage = arg0;
		tv_topindex.setText((topImgCurrentPage + 1) + "/" + list_shopimgs.size());
	}

	@Override
	public void onCollectStoreSuccess() {
		UIUtils.showToast("收藏成功");
		shopItem.setCollect("true");
		iv_collect.setImageResource(R.drawable.img_shopinfo_collect_select);
	}

	@Override
	public void onCollectStoreTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onShopInfoSuccess(ShopInfoItem info) {
		if (info != null) {
			shopItem = info;
			tv_shopName.setText(shopItem.getStoreName());
			tv_shopType.setText(shopItem.getCategory_title());
			tv_shopPrice.setText("人均￥" + shopItem.getCapitaConsume());
			tv_shopAddress.setText(shopItem.getAddress());
			// The last three characters of each time are dropped, e.g. "09:00:00" and "22:00:00"
			// give "09:00--22:00"; each value needs at least three characters.
			String stateT = shopItem.getOpenStartTime().toString().trim();
			String endT = shopItem.getOpenEndTime().toString().trim();
			tv_shopTime.setText(stateT.substring(0, stateT.length() - 3) + "--"
					+ endT.substring(0, endT.length() - 3));
			// Blank optional fields show a fixed placeholder text instead of an empty view.
			if (StringUtils.isNotBlank(shopItem.getAnnouncement())) {
				tv_shopAnnounce.setText(shopItem.getAnnouncement());
			} else {
				tv_shopAnnounce.setText("无");
			}
			tv_roominfo.setText(shopItem.getBoxAmount() + "间");
			if (StringUtils.isNotBlank(shopItem.getServiceFee())) {
				tv_serviceinfo.setText(shopItem.getServiceFee());
			} else {
				tv_serviceinfo.setText("无服务费");
			}
			if (StringUtils.isNotBlank(shopItem.getBoxBaseline())) {
				tv_roomMinPrice.setText(shopItem.getBoxBaseline());
			} else {
				tv_roomMinPrice.setText("无最低包厢费");
			}
			if (StringUtils.isNotBlank(shopItem.getParkingInfo())) {
				tv_shopCarinfo.setText(shopItem.getParkingInfo());
			} else {
				tv_shopCarinfo.setText("无");
			}
			if (shopItem.getCollect().equals("true")) {
				iv_collect.setImageResource(R.drawable.img_shopinfo_collect_select);
			} else {
				iv_collect.setImageResource(R.drawable.img_shopinfo_collect_default);
			}
			// The list is cleared and refilled in place because the existing adapter holds this
			// same list object, so notifyDataSetChanged shows the new contents.
			list_shopimgs.clear();
			for (int i = 0; i < shopItem.getInstorePhoto().size(); i++) {
				ShopInfoPicItem item = new ShopInfoPicItem();
				item.setImgurl(shopItem.getInstorePhoto().get(i));
				// Type "false" marks a plain photo; the video cover added in onVideoInfoSuccess
				// uses "true".
				item.setType("false");
				item.setStoreID(sid);
				list_shopimgs.add(item);
			}
			if (UIUtils.isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userToken", userToken);
				// Dishes are requested only when the store names recommended dish IDs; with none,
				// the section stays as it was.
				if (StringUtils.isNotBlank(shopItem.getRecommend_dishes())) {
					params.put("dishID", shopItem.getRecommend_dishes());
					dishListModel.getDishList(params, this);
				}
				// With a related video the pager is rebuilt in onVideoInfoSuccess after the cover
				// is added; until then an existing adapter only shows the refilled photo list.
				if (StringUtils.isNotBlank(shopItem.getRelate_id())) {
					if (shopInfoViewPagerAdapter != null) {
						shopInfoViewPagerAdapter.notifyDataSetChanged();
					}
					params.put("relateID", shopItem.getRelate_id());
					params.put("currPos", "0");
					videoInfoModel.getVideoInfo(params, this);
				} else {
					// Without a video the adapter is created once and reused on later reloads,
					// which only notify it.
					tv_topindex.setText((topImgCurrentPage + 1) + "/" + list_shopimgs.size());
					if (shopInfoViewPagerAdapter == null) {
						shopInfoViewPagerAdapter = new ShopInfoViewPagerAdapter(ShopInfoActivity.this, list_shopimgs,
								false);
						vp_topimg.setAdapter(shopInfoViewPagerAdapter);
					} else {
						shopInfoViewPagerAdapter.notifyDataSetChanged();
					}
					vp_topimg.setCurrentItem(topImgCurrentPage);
					vp_topimg.addOnPageChangeListener(ShopInfoActivity.this);
				}
			} else {
				tv_topindex.setText((topImgCurrentPage + 1) + "/" + list_shopimgs.size());
				if (shopInfoViewPagerAdapter == null) {
					shopInfoViewPagerAdapter = new ShopInfoViewPagerAdapter(ShopInfoActivity.this, list_shopimgs, false);
					vp_topimg.setAdapter(shopInfoViewPagerAdapter);
				} else {
					shopInfoViewPagerAdapter.notifyDataSetChanged();
				}
				vp_topimg.setCurrentItem(topImgCurrentPage);
				vp_topimg.addOnPageChangeListener(ShopInfoActivity.this);
			}
		}
	}

	@Override
	public void onShopInfoTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onCancelCollectSuccess() {
		UIUtils.showToast("取消收藏成功");
		shopItem.setCollect("false");
		iv_collect.setImageResource(R.drawable.img_shopinfo_collect_default);
	}

	@Override
	public void onCancelCollectTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onDishListSuccess(List<DishItem> dishlist) {
		// A null or empty list hides all three parts of the recommended-dish section again.
		if (dishlist != null && dishlist.size() > 0) {
			v_recommendLine.setVisibility(View.VISIBLE);
			rl_recommendTitle.setVisibility(View.VISIBLE);
			rv_recommend.setVisibility(View.VISIBLE);
			recommendListAdapter = new RecommendListAdapter(ShopInfoActivity.this, dishlist);
			rv_recommend.setItemAnimator(new DefaultItemAnimator());
			// The dishes scroll sideways in a single row.
			LinearLayoutManager manager = new LinearLayoutManager(this);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			rv_recommend.setLayoutManager(manager);
			rv_recommend.setAdapter(recommendListAdapter);
		} else {
			v_recommendLine.setVisibility(View.GONE);
			rl_recommendTitle.setVisibility(View.GONE);
			rv_recommend.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDishListTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}

	@Override
	public void onVideoInfoSuccess(VideoItem videoItem, String currPos) {
		// The cover goes to index 0, shifting the photos by one, e.g. three photos plus the cover
		// give "1/4". A new adapter with the video flag replaces any old one; when videoItem is
		// null nothing changes.
		if (videoItem != null) {
			ShopInfoPicItem item = new ShopInfoPicItem();
			item.setImgurl(videoItem.getCover());
			item.setType("true");
			item.setStoreID(sid);
			list_shopimgs.add(0, item);
			tv_topindex.setText((topImgCurrentPage + 1) + "/" + list_shopimgs.size());
			shopInfoViewPagerAdapter = new ShopInfoViewPagerAdapter(ShopInfoActivity.this, list_shopimgs, true);
			vp_topimg.setAdapter(shopInfoViewPagerAdapter);
			vp_topimg.setCurrentItem(topImgCurrentPage);
			vp_topimg.addOnPageChangeListener(ShopInfoActivity.this);
		}
	}

	@Override
	public void onVideoInfoTokenError() {
		if (UIUtils.isNetworkAvailable()) {
			startActivity(new Intent(ShopInfoActivity.this, LoginActivity.class));
			finish();
		} else {
			UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
		}
	}
}
