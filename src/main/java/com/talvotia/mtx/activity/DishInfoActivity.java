/*
 * Shows the dishes of an existing order read-only through DishCertainAdapter, along with the
 * order's remark when one is given. The cancel button is visible only when the launching intent
 * sets isMine. Tapping it opens a confirmation dialog, and its positive button sends the token and
 * order id to CancelMenuListModel. The model answers through the CancelMenuListListener callbacks:
 * success closes this screen, and a token error opens LoginActivity.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.DishCertainAdapter;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.listener.CancelMenuListListener;
import com.talvotia.mtx.model.CancelMenuListModel;
import com.talvotia.mtx.model.impl.CancelMenuListModelImpl;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.ListViewForScrollView;
import com.jaeger.library.StatusBarUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DishInfoActivity extends BaseActivity implements View.OnClickListener, CancelMenuListListener {
    private ImageView iv_back;
    private TextView tv_cancel;
    private ListViewForScrollView lv_lists;
    private DishCertainAdapter dishCertainAdapter;
    private RelativeLayout rl_remark;
    private TextView tv_remarkDesc;

    private boolean isMine;
    private List<MenuRightItem> list_dishs;
    private String menuDesc;
    private String orderId;

    /**
     * The dialog is kept in a field so onDestroy can dismiss it if it is still showing. A new
     * dialog is built on every tap of cancel.
     */
    private Dialog deleteDialog;
    private String userToken;
    private CancelMenuListModel cancelMenuListModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_info);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        //获取用户token
        SharedPreferences SPS = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = SPS.getString(ConstantUtil.SPS_TOKEN, "");
        cancelMenuListModel = new CancelMenuListModelImpl();

        Intent intent = getIntent();
        isMine = intent.getBooleanExtra("isMine", false);
        orderId = intent.getStringExtra("orderId");
        menuDesc = intent.getStringExtra("menuDesc");
        list_dishs = intent.getParcelableArrayListExtra("lists");
        // A missing "lists" extra leaves an empty list instead of null, and the adapter is given
        // that list.
        if (null == list_dishs) {
            list_dishs = new ArrayList<>();
        }
        initView();
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.dishinfo_iv_back);
        tv_cancel = (TextView) findViewById(R.id.dishinfo_tv_cancel);
        lv_lists = (ListViewForScrollView) findViewById(R.id.dishinfo_lv_lists);
        rl_remark = (RelativeLayout) findViewById(R.id.dishinfo_rl_remark);
        tv_remarkDesc = (TextView) findViewById(R.id.dishinfo_tv_remarkdesc);

        //数据填充
        if (StringUtils.isNotBlank(menuDesc)) {
            tv_remarkDesc.setText(menuDesc);
        }
        // The isMine extra defaults to false, so the cancel button stays hidden unless the caller
        // sets it.
        if (isMine) {
            tv_cancel.setVisibility(View.VISIBLE);
        } else {
            tv_cancel.setVisibility(View.GONE);
        }
        dishCertainAdapter = new DishCertainAdapter(DishInfoActivity.this, list_dishs);
        lv_lists.setAdapter(dishCertainAdapter);

        //监听
        iv_back.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    private void showDeleteDialog() {
        deleteDialog = new Dialog(this, R.style.dialog);
        // Tapping outside the dialog only closes it and does not cancel the order.
        deleteDialog.setCanceledOnTouchOutside(true);
        View root = View.inflate(this, R.layout.activity_dishinfo_cancel_dialog, null);
        TextView tv_cancel = (TextView) root.findViewById(R.id.dishinfo_dialog_tv_cancel);
        TextView tv_positive = (TextView) root.findViewById(R.id.dishinfo_dialog_tv_positive);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before cancelDish runs. If the network is down, cancelDish
                // only shows a toast, so the user has to tap cancel again to retry.
                deleteDialog.dismiss();
                cancelDish();
            }
        });
        deleteDialog.setContentView(root);
        deleteDialog.show();
    }

    private void cancelDish() {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("userToken", userToken);
            map.put("orderID", orderId);

            // Only the token and order id are sent, with no dish data. The outcome comes back
            // through onCancelMenuListSuccess or onCancelMenuListTokenError.
            cancelMenuListModel.cancelMenuList(map, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops the dialog from outliving the activity's window, which Android
        // reports as a leaked window.
        if (null != deleteDialog) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dishinfo_iv_back:
                onBackPressed();
                break;
            case R.id.dishinfo_tv_cancel:
                showDeleteDialog();
                break;
        }
    }

    @Override
    public void onCancelMenuListSuccess() {
        // Finishing returns to the previous screen without setting a result.
        finish();
    }

    @Override
    public void onCancelMenuListTokenError() {
        // A token error opens LoginActivity and closes this screen only when the network is
        // available. Otherwise a toast appears and the screen stays.
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
