/*
 * Shows a paged, pull-to-refresh list of employees and lets the user add, rename or delete one
 * through dialogs. Each change goes to a model object, which reports back through the listener
 * callbacks this activity implements. The session token and the user's own phone are read once
 * from shared preferences in onCreate; the token is sent with every request, and the phone is
 * checked before a delete. Paging state lives in currentPage plus the isRefresh and isLoadMore
 * flags: the refresh and load-more listeners set a flag and call initData, and
 * onEmployeeListSuccess clears it and finishes the matching animation. The rename dialog opens
 * from an EventBus event carrying a row position, and every token-error callback sends the user to
 * LoginActivity.
 */
package com.talvotia.mtx.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.adapter.EmployeeListAdapter;
import com.talvotia.mtx.domain.EmployeeItem;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.listener.AddEmployeeListener;
import com.talvotia.mtx.listener.DeleteEmployeeListener;
import com.talvotia.mtx.listener.EmployeeListListener;
import com.talvotia.mtx.listener.UpdateEmployeeListener;
import com.talvotia.mtx.model.AddEmployeeModel;
import com.talvotia.mtx.model.DeleteEmployeeModel;
import com.talvotia.mtx.model.EmployeeListModel;
import com.talvotia.mtx.model.UpdateEmployeeModel;
import com.talvotia.mtx.model.impl.AddEmployeeModelImpl;
import com.talvotia.mtx.model.impl.DeleteEmployeeModelImpl;
import com.talvotia.mtx.model.impl.EmployeeListModelImpl;
import com.talvotia.mtx.model.impl.UpdateEmployeeModelImpl;
import com.talvotia.mtx.recyutil.HeaderAndFooterRecyclerViewAdapter;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.jaeger.library.StatusBarUtil;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 员工管理界面
 */
public class EmployeeManagerActivity extends BaseActivity implements
        OnClickListener, AddEmployeeListener, DeleteEmployeeListener, EmployeeListListener,
        UpdateEmployeeListener {

    private ImageView iv_back;
    private TextView tv_none;
    private TextView tv_add;

    private View headerView;

    /**
     * Session token read from shared preferences in onCreate, empty when none is stored, and put
     * unchanged into the userToken entry of all four request maps.
     */
    private String userToken;
    /**
     * The signed-in user's own phone; deleteEmployee compares each target's mobile with it and
     * refuses to delete the matching row.
     */
    private String userPhone;
    private Dialog addEmployeeDialog;//添加员工的对话框
    private Dialog updateEmployeeDialog;

    private EmployeeListModel employeeListModel;
    private AddEmployeeModel addEmployeeModel;
    private UpdateEmployeeModel updateEmployeeModel;
    private DeleteEmployeeModel deleteEmployeeModel;

    /**
     * Rows shown by employeeListAdapter, which receives this list in initView; the callbacks
     * change it in place and then call notifyDataSetChanged.
     */
    private List<EmployeeItem> list_employees;
    private RefreshLayout refreshLayout;
    private RecyclerView rv_lists;
    private EmployeeListAdapter employeeListAdapter;
    /**
     * 1-based page number sent as the page parameter: reset to 1 on refresh, incremented on
     * load-more, and overwritten by the lastPage value each list response reports.
     */
    private int currentPage = 1;
    /**
     * Rows requested per page; a returned page shorter than this keeps the load-more footer
     * collapsed.
     */
    private final int PAGECOUNT = 20;
    /**
     * Set by the refresh listener and cleared when the request succeeds or the network check
     * fails; while set, initData restarts at page 1 and the next success clears the list before
     * appending.
     */
    private boolean isRefresh = false;
    /**
     * Set by the load-more listener and cleared the same way; while set, initData asks for the
     * page after currentPage.
     */
    private boolean isLoadMore = false;
    /**
     * Wraps employeeListAdapter so headerView can sit above the rows; the RecyclerView is given
     * this wrapper, not the inner adapter.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employee_manager);
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorPrimary), 0);
        // The light-status-bar flag exists only from API 23, so older devices get just the status
        // bar colour set above.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        SharedPreferences preferences = getSharedPreferences(ConstantUtil.SPS_NAME, MODE_PRIVATE);
        userToken = preferences.getString(ConstantUtil.SPS_TOKEN, "");
        userPhone = preferences.getString(ConstantUtil.SPS_PHONE, "");
        // The models are created before initData so the first list request at the end of onCreate
        // has a model to call.
        employeeListModel = new EmployeeListModelImpl();
        addEmployeeModel = new AddEmployeeModelImpl();
        updateEmployeeModel = new UpdateEmployeeModelImpl();
        deleteEmployeeModel = new DeleteEmployeeModelImpl();
        list_employees = new ArrayList<>();
        // initHeaderView must run before initView, which adds headerView to the wrapping adapter;
        // initData runs last because it may touch refreshLayout, which initView finds.
        initHeaderView();
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard stops a second registration when onStart runs again after the activity returns
        // from the background, since onDestroy is the only place this subscription is removed.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.employeemanager_iv_back);
        tv_none = (TextView) findViewById(R.id.employeemanager_tv_none);
        tv_add = (TextView) findViewById(R.id.employeemanager_tv_add);
        refreshLayout = (RefreshLayout) findViewById(R.id.employeemanager_srl_lists);
        rv_lists = (RecyclerView) findViewById(R.id.employeemanager_rv_lists);
        // Header and footer use the same light grey background and yellow accent.
        ClassicsHeader header = new ClassicsHeader(this);
        header.setBackgroundColor(Color.rgb(245, 245, 245));
        header.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshHeader(header);
        ClassicsFooter footer = new ClassicsFooter(this);
        footer.setBackgroundColor(Color.rgb(245, 245, 245));
        footer.setAccentColor(Color.rgb(255, 200, 11));
        refreshLayout.setRefreshFooter(footer);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Only flags the mode; initData turns it into a request for page 1.
                isRefresh = true;
                initData();
            }
        });
        refreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshLayout) {
                isLoadMore = true;
                initData();
            }
        });
        // Starts the footer almost zero-high, so load-more stays hidden until a full page arrives.
        refreshLayout.setFooterHeight(0.1f);
        employeeListAdapter = new EmployeeListAdapter(this, list_employees);
        mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(employeeListAdapter);
        rv_lists.setLayoutManager(new LinearLayoutManager(this));
        rv_lists.setItemAnimator(new DefaultItemAnimator());
        rv_lists.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        mHeaderAndFooterRecyclerViewAdapter.addHeaderView(headerView);
        iv_back.setOnClickListener(this);
        tv_add.setOnClickListener(this);
    }

    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.headerview_activity_employeemanager, null);
    }

    @Subscribe
    public void onEventMainThread(EventItem eventItem) {
        if (eventItem.getMsg().equals("updateemployee_msg")) {
            int pos = eventItem.getPos();
            showUpdateEmployeeDialog(list_employees.get(pos));
        }
    }

    /**
     * Builds the list request for currentPage after applying the pending mode, where refresh
     * resets to page 1 and load-more moves one page on; for example, after page 2 has loaded, a
     * load-more sends page=3 with perPage=20.
     */
    private void initData() {
        if (UIUtils.isNetworkAvailable()) {
            if (isRefresh) {
                currentPage = 1;
            }
            if (isLoadMore) {
                currentPage++;
            }
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("page", String.valueOf(currentPage));
            params.put("perPage", String.valueOf(PAGECOUNT));
            employeeListModel.getEmployeeList(params, this);
        } else {
            // Offline, no success callback will come to clear the flags, so they are cleared here
            // and the running animation is stopped so the next gesture starts fresh.
            if (isRefresh) {
                isRefresh = false;
                refreshLayout.finishRefresh();
            }
            if (isLoadMore) {
                isLoadMore = false;
                refreshLayout.finishLoadmore();
            }
        }
    }

    //员工修改、删除的对话框
    private void showUpdateEmployeeDialog(final EmployeeItem employeeItem) {
        // A new dialog is built on every call and stored in updateEmployeeDialog, which the update
        // and delete success callbacks dismiss; the employee is captured final so both buttons act
        // on that row.
        updateEmployeeDialog = new Dialog(this, R.style.dialog);
        updateEmployeeDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_employeemanager_update, null);
        ImageView iv_bg = (ImageView) view.findViewById(R.id.employeemanager_update_iv_bg);//背景图片
        final EditText et_username = (EditText) view.findViewById(R.id.employeemanager_update_et_username);//员工姓名
        TextView tv_phone = (TextView) view.findViewById(R.id.employeemanager_update_tv_phone);//员工手机
        UIUtils.setNetImg(this, R.drawable.img_employeemanager_dialog_bg, iv_bg, R.drawable.img_employeemanager_dialog_bg, R.drawable.img_employeemanager_dialog_bg, false, false);
        TextView tv_delete = (TextView) view.findViewById(R.id.employeemanager_update_tv_delete);//删除
        TextView tv_positive = (TextView) view.findViewById(R.id.employeemanager_update_tv_positive);//修改
        UIUtils.setEditTextInhibitInputSpeChat(et_username);
        et_username.setText(employeeItem.getRealName());
        // Puts the cursor at the end of the trimmed name, e.g. after 5 characters for a 5-letter
        // name; trimming only shortens the text, so the index stays within what was just set.
        et_username.setSelection(employeeItem.getRealName().toString().trim().length());
        tv_phone.setText(employeeItem.getMobile());
        tv_delete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteEmployee(employeeItem);
            }
        });
        tv_positive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // An unchanged name just closes the dialog without a request; a blank name shows a
                // toast and keeps the dialog open.
                String name = et_username.getText().toString().trim();
                if (StringUtils.isNotBlank(name)) {
                    if (name.equals(employeeItem.getRealName())) {
                        updateEmployeeDialog.dismiss();
                    } else {
                        updateEmployee(employeeItem, name);
                    }
                } else {
                    UIUtils.showToast("请输入员工姓名");
                }
            }
        });
        updateEmployeeDialog.setContentView(view);
        updateEmployeeDialog.show();
    }

    //删除员工
    private void deleteEmployee(EmployeeItem employeeItem) {
        if (UIUtils.isNetworkAvailable()) {
            // Comparing the row's mobile with the stored phone keeps users from removing their own
            // record, and no request is sent in that case.
            if (!employeeItem.getMobile().equals(userPhone)) {
                Map<String, String> params = new HashMap<>();
                params.put("userToken", userToken);
                // The server identifies the employee by cuid, which onDeleteEmployeeSuccess later
                // matches to drop the row.
                params.put("id", employeeItem.getCuid());
                deleteEmployeeModel.deleteEmployee(params, this);
            } else {
                UIUtils.showToast("不能删除自己的员工信息");
            }
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //修改员工
    private void updateEmployee(EmployeeItem employeeItem, final String name) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("id", employeeItem.getCuid());
            params.put("name", name);
            // The dialog stays open during the request; onUpdateEmployeeSuccess closes it.
            updateEmployeeModel.updateEmployee(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //添加员工的对话框
    private void showAddEmployeeDialog() {
        // As with the update dialog, a fresh dialog is built on each call; onAddEmployeeSuccess
        // dismisses the one stored here.
        addEmployeeDialog = new Dialog(this, R.style.dialog);
        addEmployeeDialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_activity_employeemanager_add, null);
        ImageView iv_bg = (ImageView) view.findViewById(R.id.employeemanager_add_iv_bg);//背景图片
        final EditText et_username = (EditText) view.findViewById(R.id.employeemanager_add_et_username);//员工姓名
        final EditText et_phone = (EditText) view.findViewById(R.id.employeemanager_add_et_phone);
        UIUtils.setNetImg(this, R.drawable.img_employeemanager_dialog_bg, iv_bg, R.drawable.img_employeemanager_dialog_bg, R.drawable.img_employeemanager_dialog_bg, false, false);//背景图片
        TextView tv_cancel = (TextView) view.findViewById(R.id.employeemanager_add_tv_cancel);//取消
        TextView tv_positive = (TextView) view.findViewById(R.id.employeemanager_add_tv_positive);//确定
        UIUtils.setEditTextInhibitInputSpeChat(et_username);
        UIUtils.setEditTextInhibitInputSpeChat(et_phone);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                addEmployeeDialog.dismiss();
            }
        });
        tv_positive.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String name = et_username.getText().toString().trim();
                String phone = et_phone.getText().toString().trim();
                if (StringUtils.isNotBlank(name)) {
                    if (StringUtils.isNotBlank(phone)) {
                        // When UIUtils.isPhone rejects the number, no request is sent and this
                        // handler shows no toast of its own.
                        if (UIUtils.isPhone(phone)) {
                            addEmployee(name, phone);
                        }
                    } else {
                        UIUtils.showToast("请输入员工手机");
                    }
                } else {
                    UIUtils.showToast("请输入员工姓名");
                }
            }
        });
        addEmployeeDialog.setContentView(view);
        addEmployeeDialog.show();
    }

    //添加员工
    private void addEmployee(final String name, String phone) {
        if (UIUtils.isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("userToken", userToken);
            params.put("mobile", phone);
            params.put("name", name);
            // The name and phone are sent after the trimming and blank checks done in the dialog.
            addEmployeeModel.addEmployee(params, this);
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either dialog may still be showing when the activity ends, so both are dismissed here.
        if (addEmployeeDialog != null) {
            addEmployeeDialog.dismiss();
        }
        if (updateEmployeeDialog != null) {
            updateEmployeeDialog.dismiss();
        }
        // Pairs with the registration in onStart.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.employeemanager_iv_back:
                onBackPressed();
                break;
            case R.id.employeemanager_tv_add:
                // The network is checked before the dialog opens, so the user does not fill it in
                // while offline; addEmployee checks again before sending.
                if (UIUtils.isNetworkAvailable()) {
                    showAddEmployeeDialog();
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
                break;
        }
    }

    //获取员工列表回调
    @Override
    public void onEmployeeListSuccess(List<EmployeeItem> employeeItemList, int lastPage) {
        // A refresh clears the old rows only now, when the new page has arrived, so the previous
        // rows stay visible during the request.
        if (isRefresh) {
            list_employees.clear();
            isRefresh = false;
            refreshLayout.finishRefresh();
        }
        if (isLoadMore) {
            isLoadMore = false;
            refreshLayout.finishLoadmore();
        }
        // currentPage takes the lastPage value the model reports, and the next load-more adds one
        // to it.
        currentPage = lastPage;
        if (null != employeeItemList) {
            for (EmployeeItem employeeItem : employeeItemList) {
                list_employees.add(employeeItem);
            }
            // This measures this page, not the whole list. For example, a page of 15 rows keeps
            // the footer hidden, while a full page of 20 shows the 60-high footer. A null page
            // leaves the footer height as it was.
            if (employeeItemList.size() < PAGECOUNT) {
                refreshLayout.setFooterHeight(0.1f);
            } else {
                refreshLayout.setFooterHeight(60f);
            }
        }
        // The empty-state switch looks at the whole accumulated list, so an empty load-more page
        // keeps the existing rows visible.
        if (list_employees.size() > 0) {
            rv_lists.setVisibility(View.VISIBLE);
            tv_none.setVisibility(View.GONE);
        } else {
            rv_lists.setVisibility(View.GONE);
            tv_none.setVisibility(View.VISIBLE);
        }
        employeeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEmployeeListTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    //添加员工回调
    @Override
    public void onAddEmployeeSuccess(EmployeeItem employeeItem) {
        // The add dialog is closed here rather than when the button is tapped, so it stays open
        // while the request runs.
        if (addEmployeeDialog != null) {
            addEmployeeDialog.dismiss();
        }
        if (null != employeeItem) {
            // The new employee goes to the top of the list instead of to its paged position.
            list_employees.add(0, employeeItem);
            employeeListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAddEmployeeTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }

    /**
     * 删除员工回调
     *
     * @param cuid 员工id
     */
    @Override
    public void onDeleteEmployeeSuccess(String cuid) {
        if (updateEmployeeDialog != null) {
            updateEmployeeDialog.dismiss();
        }
        // Removes the first row whose cuid equals the returned one; if none matches, the list is
        // unchanged but still redrawn.
        for (int i = 0; i < list_employees.size(); i++) {
            if (list_employees.get(i).getCuid().equals(cuid)) {
                list_employees.remove(i);
                break;
            }
        }
        employeeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDeleteEmployeeTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
    @Override
    public void onUpdateEmployeeSuccess(EmployeeItem employeeItem) {
        if (updateEmployeeDialog != null) {
            updateEmployeeDialog.dismiss();
        }
        // The renamed employee is removed from its old position and reinserted at index 0, so it
        // moves to the top; if its cuid is not in the list, it is simply added there.
        if (null != employeeItem) {
            for (int i = 0; i < list_employees.size(); i++) {
                if (list_employees.get(i).getCuid().equals(employeeItem.getCuid())) {
                    list_employees.remove(i);
                    break;
                }
            }
            list_employees.add(0, employeeItem);
            employeeListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onUpdateEmployeeTokenError() {
        if (UIUtils.isNetworkAvailable()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
        }
    }
}
