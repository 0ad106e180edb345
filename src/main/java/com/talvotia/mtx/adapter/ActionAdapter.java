/*
 * Shows promotion banners in a RecyclerView and sends a tap on each banner to a screen chosen by
 * the item's type. The adapter keeps the caller's list and context. onBindViewHolder loads each
 * item's image from its URL, shows a bottom spacer only under the last row, and sets a click
 * listener. On a tap it first checks the network. It then opens a detail screen for types "1" and
 * "2". For type "3" it opens the share page only when a login token is stored, and otherwise opens
 * the login screen.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.ActionNewUserDescActivity;
import com.talvotia.mtx.activity.ActionShareH5Activity;
import com.talvotia.mtx.activity.ActionTodayCouponDescActivity;
import com.talvotia.mtx.activity.LoginActivity;
import com.talvotia.mtx.domain.ActionItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 类描述：活动的Adapter
 */
public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.MyViewHolder> {
    /**
     * Used to inflate rows, read shared preferences and start activities.
     */
    private Context context;
    /**
     * Stored by reference, not copied, so changes the caller makes to this list show up after the
     * adapter is notified.
     */
    private List<ActionItem> items;


    public ActionAdapter(Context context, List<ActionItem> items) {
        this.context = context;
        this.items = items;

    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_img;
        public View v_bottom;

        public MyViewHolder(View view) {
            super(view);
            iv_img = (ImageView) view.findViewById(R.id.action_recyitem_iv_img);
            v_bottom = view.findViewById(R.id.action_recyitem_bottom);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_action_recyitem, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Only the row at index size-1 shows the bottom view, so with 4 items only position 3
        // shows it. The else branch hides it again on a recycled holder that showed it before.
        if (position == items.size() - 1) {
            holder.v_bottom.setVisibility(View.VISIBLE);
        } else {
            holder.v_bottom.setVisibility(View.GONE);
        }
        UIUtils.setNetImg(context, items.get(position).getUrl(), holder.iv_img, R.drawable.img_action_item_default, R.drawable.img_action_item_default, false, false);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network nothing is opened and only a toast is shown.
                if (UIUtils.isNetworkAvailable()) {
                    // Types are compared as strings, and any type other than "1", "2" or "3" makes
                    // the tap do nothing.
                    if (items.get(position).getType().equals("1")) {
                        Intent intent = new Intent(context, ActionNewUserDescActivity.class);
                        intent.putExtra("actionItem", items.get(position));
                        context.startActivity(intent);
                    } else if (items.get(position).getType().equals("2")) {
                        Intent intent = new Intent(context, ActionTodayCouponDescActivity.class);
                        intent.putExtra("actionItem", items.get(position));
                        context.startActivity(intent);
                    } else if (items.get(position).getType().equals("3")) {
                        // Logged-in state is judged only by a stored token in the app's shared
                        // preferences, opened with mode 0 (private).
                        SharedPreferences sps = context.getSharedPreferences(ConstantUtil.SPS_NAME, 0);
                        String token = sps.getString(ConstantUtil.SPS_TOKEN, "");
                        // isNotBlank treats null, empty and whitespace-only tokens alike, so any
                        // of them sends the user to the login screen.
                        if (StringUtils.isNotBlank(token)) {
                            Intent intent = new Intent(context, ActionShareH5Activity.class);
                            intent.putExtra("actionItem", items.get(position));
                            context.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, LoginActivity.class);
                            // The login screen gets isNotLogin=true instead of the action item.
                            intent.putExtra("isNotLogin", true);
                            context.startActivity(intent);
                        }

                    }

                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }

            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


}
