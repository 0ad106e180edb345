/*
 * Shows the outcome of a withdrawal from the extras sent by PickupMoneyActivity: the server time
 * reformatted, the amount converted from hundredths to two decimals, a channel label chosen by the
 * account type, and the real name. Nothing is filled in when the account extra is missing, and
 * both the back icon and the close button call onBackPressed.
 */
package com.talvotia.mtx.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.ThirdLoginInfoItem;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

public class PickupMoneyResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_close;
    private TextView tv_time, tv_money, tv_type, tv_nickname;

    private ThirdLoginInfoItem infoItem;
    private String time, money;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickup_money_result);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= 23) {
            //6.0 StatusBar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);

        // All three extras may be null; initView only fills the labels when infoItem is present
        // and each string is non-blank.
        infoItem = getIntent().getParcelableExtra("infoItem");
        time = getIntent().getStringExtra("time");
        money = getIntent().getStringExtra("money");
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.pickupmoneyresult_iv_back);
        tv_close = (TextView) findViewById(R.id.pickupmoneyresult_tv_close);
        tv_time = (TextView) findViewById(R.id.pickupmoneyresult_tv_time);
        tv_money = (TextView) findViewById(R.id.pickupmoneyresult_tv_money);
        tv_type = (TextView) findViewById(R.id.pickupmoneyresult_tv_type);
        tv_nickname = (TextView) findViewById(R.id.pickupmoneyresult_tv_nickname);

        if (infoItem != null){
            if (StringUtils.isNotBlank(time)) {
                // Parses the time with pattern yyyy-MM-dd HH:mm:ss and reprints it as month-day,
                // three spaces, hour:minute.
                tv_time.setText(UIUtils.date2Str(UIUtils.str2Date(time, "yyyy-MM-dd HH:mm:ss"), "MM-dd   HH:mm"));
            }
            if (StringUtils.isNotBlank(money)) {
                // Same conversion as the withdraw screen: "250" becomes 2.5 and is shown as
                // "2.50"; ROUND_DOWN truncates any extra digits.
                tv_money.setText(new BigDecimal((Integer.parseInt(money) * 1.0) / 100.0 + "").setScale(2, BigDecimal.ROUND_DOWN).toString());
            }
            // getType must not be null here; "1" and "2" pick a label, and any other value leaves
            // the layout's own text.
            if (infoItem.getType().equals("1")){
                tv_type.setText("微信");
            }else if (infoItem.getType().equals("2")){
                tv_type.setText("支付宝");
            }
            tv_nickname.setText(infoItem.getReal_name());
        }

        iv_back.setOnClickListener(this);
        tv_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pickupmoneyresult_iv_back:
                onBackPressed();
                break;

            case R.id.pickupmoneyresult_tv_close:
                onBackPressed();
                break;
        }
    }
}
