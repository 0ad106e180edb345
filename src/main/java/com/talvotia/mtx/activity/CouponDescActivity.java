/*
 * Coupon detail screen that renders a CouponItem passed as the "couponItem" parcelable extra. The
 * stored amounts are integers divided by 100 before being shown with ￥ or 元, and the discount is
 * divided by 10. Each value is converted with BigDecimal truncation to one decimal, and a trailing
 * ".0" is stripped. The face value depends on the coupon type, and the spending threshold and
 * discount cap decide which of the two usage lines show.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.math.BigDecimal;

public class CouponDescActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private CouponItem couponItem;
    private TextView tv_price;
    private TextView tv_desc;
    private TextView tv_name;
    private TextView tv_time;
    private TextView tv_usemsg1;
    private TextView tv_usemsg2;
    private ImageView iv_couponbg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_desc);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        // A missing extra leaves couponItem null, and initView then skips all text filling.
        couponItem = getIntent().getParcelableExtra("couponItem");
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.coupondesc_iv_back);
        iv_couponbg = (ImageView) findViewById(R.id.coupondesc_iv_bg);
        tv_price = (TextView) findViewById(R.id.coupondesc_tv_price);
        tv_desc = (TextView) findViewById(R.id.coupondesc_tv_desc);
        tv_name = (TextView) findViewById(R.id.coupondesc_tv_name);
        tv_time = (TextView) findViewById(R.id.coupondesc_tv_time);
        tv_usemsg1 = (TextView) findViewById(R.id.coupondesc_tv_use_msg1);
        tv_usemsg2 = (TextView) findViewById(R.id.coupondesc_tv_use_msg2);
        // The same local drawable is passed in all three drawable arguments.
        UIUtils.setNetImg(this, R.drawable.img_mycoupon_item_bg, iv_couponbg,
                R.drawable.img_mycoupon_item_bg, R.drawable.img_mycoupon_item_bg,
                false, false);
        if (couponItem != null) {
            String couponprice = "";
            // Type "1" is a fixed amount: 1250 becomes 12.5 and shows ￥12.5, while 1200 becomes
            // 12.0, is cut to 12 and shows ￥12. A type other than "1" or "2" leaves the price
            // empty.
            if (couponItem.getType().equals("1")) {
                int price = Integer.parseInt(couponItem.getMoney());
                String money = new BigDecimal("" + price * 1.0 / 100.0).setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (money.contains(".0")) {
                    money = money.substring(0, money.length() - 2);
                }
                couponprice = "￥" + money;
            } else if (couponItem.getType().equals("2")) {
                // Type "2" is a discount in tenths: 85 gives 8.5折, and 80 gives 8.0, shown as 8折.
                int discount = Integer.parseInt(couponItem.getDiscount());
                String discountstr = new BigDecimal("" + discount * 1.0 / 10.0).setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (discountstr.contains(".0")) {
                    discountstr = discountstr.substring(0, discountstr.length() - 2);
                }
                couponprice = discountstr + "折";
            }
            tv_price.setText(couponprice);
            String couponDesc = "";
            // Both values must parse as integers, or parseInt throws; zero means that limit is
            // absent.
            int moneyOff = Integer.parseInt(couponItem.getMoneyOff());
            int discountOff = Integer.parseInt(couponItem.getDiscountOff());
            // There are four cases: no threshold and no cap show 无限制; only a cap shows one cap
            // line; only a threshold shows one threshold line; both show two lines, and tv_usemsg2
            // is made visible again.
            if (moneyOff == 0) {
                tv_usemsg2.setVisibility(View.GONE);
                if (discountOff == 0) {
                    couponDesc = "(无限制)";
                    tv_usemsg1.setText("无限制；");
                } else {
                    String discountoffstr = new BigDecimal("" + discountOff * 1.0 / 100.0).setScale(1, BigDecimal.ROUND_DOWN).toString();
                    if (discountoffstr.contains(".0")) {
                        discountoffstr = discountoffstr.substring(0, discountoffstr.length() - 2);
                    }
                    tv_usemsg1.setText("打折上限" + discountoffstr + "元；");
                    couponDesc = "(打折上限" + discountoffstr + ")";
                }
            } else {
                if (discountOff == 0) {
                    tv_usemsg2.setVisibility(View.GONE);
                    // The threshold uses integer division, so 15050 is shown as 150, while the cap
                    // keeps one truncated decimal.
                    couponDesc = "(消费满" + (moneyOff / 100) + ")";
                    tv_usemsg1.setText("消费满" + (moneyOff / 100) + "元；");
                } else {
                    String discountoffstr = new BigDecimal("" + discountOff * 1.0 / 100.0).setScale(1, BigDecimal.ROUND_DOWN).toString();
                    if (discountoffstr.contains(".0")) {
                        discountoffstr = discountoffstr.substring(0, discountoffstr.length() - 2);
                    }
                    tv_usemsg2.setVisibility(View.VISIBLE);
                    tv_usemsg1.setText("消费满" + (moneyOff / 100) + "元；");
                    tv_usemsg2.setText("打折上限" + discountoffstr + "元；");
                    couponDesc = "(消费满" + (moneyOff / 100) + ")\n(打折上限" + discountoffstr + ")";
                }
            }
            tv_desc.setText(couponDesc);
            tv_name.setText(couponItem.getTitle());
            // The last nine characters are dropped before the expiry suffix, so the value must be
            // at least nine characters long.
            String time = couponItem.getExpireAt();
            tv_time.setText(time.substring(0, time.length() - 9) + "到期");
        }
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.coupondesc_iv_back://返回
                onBackPressed();
                break;
        }
    }
}
