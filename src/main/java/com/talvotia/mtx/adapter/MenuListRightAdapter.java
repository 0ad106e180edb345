/*
 * Backs a sticky-header ListView of dishes. Each row shows name, price, image and selected count,
 * with add and subtract buttons, and rows sharing a header id are grouped under one header showing
 * a header title. The adapter keeps no counts of its own. Button taps post dishlist_item_add or
 * dishlist_item_sub with the row position on the default EventBus. The subscriber must change
 * selectNum on the item and notify the adapter for the count to redraw.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuListRightAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private List<MenuRightItem> items;
    private Context context;

    public MenuListRightAdapter(Context context, List<MenuRightItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder = new HeaderViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dishlist_right_header_item, null);
        holder.tv_title = (TextView) view.findViewById(R.id.dishlistright_header_item_tv_title);
        view.setTag(holder);

        // 设置内容
        holder.tv_title.setText(items.get(position).getHeaderTitle());

        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids are grouped under one header. The header id string must parse as a
        // long, or NumberFormatException is thrown.
        return Long.parseLong(items.get(position).getHeaderId());
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dishlist_right_item, null);
        holder.tv_name = (TextView) view.findViewById(R.id.dishlistright_item_tv_name);
        holder.tv_price = (TextView) view.findViewById(R.id.dishlistright_item_tv_price);
        holder.iv_img = (ImageView) view.findViewById(R.id.dishlistright_item_iv_img);
        holder.tv_dishnum = (TextView) view.findViewById(R.id.dishlistright_item_tv_dishnum);
        holder.iv_add = (ImageView) view.findViewById(R.id.dishlistright_item_iv_add);
        holder.iv_sub = (ImageView) view.findViewById(R.id.dishlistright_item_iv_sub);
        view.setTag(holder);

        // 设置内容
        holder.tv_name.setText(items.get(position).getName());
        int price = Integer.parseInt(items.get(position).getPrice());
        holder.tv_price.setText("\uffe5" + new BigDecimal("" + price * 1.0 / 100.0).setScale(2, BigDecimal.ROUND_DOWN).toString());
        UIUtils.setNetImg(context, items.get(position).getImg(), holder.iv_img, -1, -1, true, false);

        // 设置所选中的数量
        if (items.get(position).getSelectNum() > 0) {
            holder.tv_dishnum.setVisibility(View.VISIBLE);
            holder.iv_sub.setVisibility(View.VISIBLE);
        } else {
            holder.tv_dishnum.setVisibility(View.GONE);
            holder.iv_sub.setVisibility(View.GONE);
        }
        holder.tv_dishnum.setText(items.get(position).getSelectNum() + "");

        // Both listeners send the position captured at bind time, so the subscriber must index the
        // same list this adapter shows.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventItem eventItem = new EventItem("dishlist_item_add");
                eventItem.setPos(position);
                EventBus.getDefault().post(eventItem);
            }
        });
        holder.iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventItem eventItem = new EventItem("dishlist_item_sub");
                eventItem.setPos(position);
                EventBus.getDefault().post(eventItem);
            }
        });

        return view;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_price;
        ImageView iv_img;
        TextView tv_dishnum;
        ImageView iv_add;
        ImageView iv_sub;
    }

    class HeaderViewHolder {
        TextView tv_title;
    }

}
