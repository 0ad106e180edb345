/*
 * Shows the dishes chosen for an order for confirmation, each row with image, name, quantity and
 * line total. getView inflates a fresh row on every call. It computes the total from the integer
 * price in hundredths times the selected count, then truncates it to two decimals.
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
import com.talvotia.mtx.domain.MenuRightItem;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 类描述： 已选菜品确认
 */
public class DishCertainAdapter extends BaseAdapter {
    private Context context;
    private List<MenuRightItem> items;

    public DishCertainAdapter(Context context, List<MenuRightItem> items) {
        this.context = context;
        this.items = items;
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
        // Positions serve as ids, so an id changes when items before it are added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder = new ViewHolder();
        // convertView is not reused: a new row is inflated on every call, and the holder stored
        // with setTag is never read back.
        convertView = LayoutInflater.from(context).inflate(R.layout.activity_dishcertain_recyitem, null);
        viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.dishcertain_item_iv_img);
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.dishcertain_item_tv_name);
        viewHolder.tvNum = (TextView) convertView.findViewById(R.id.dishcertain_item_tv_num);
        viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.dishcertain_item_tv_price);
        convertView.setTag(viewHolder);
        UIUtils.setNetImg(context, items.get(position).getImg(), viewHolder.ivImg, -1, -1, true, false);
        viewHolder.tvName.setText(items.get(position).getName());
        viewHolder.tvNum.setText("x" + items.get(position).getSelectNum());
        // The price string must parse as an int, or parseInt throws NumberFormatException. Price
        // times quantity is int arithmetic.
        int price = Integer.parseInt(items.get(position).getPrice());
        int totalPrice = price * items.get(position).getSelectNum();//总价格
        // Converts hundredths to yuan and cuts to two decimals. Price "1250" with 3 selected gives
        // 3750, then 37.5 as a double, then 37.50 after setScale, shown as ￥37.50.
        BigDecimal bd = new BigDecimal("" + 1.0 * totalPrice / 100);
        bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
        viewHolder.tvPrice.setText("￥" + bd.toString());

        return convertView;
    }

    class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvNum;
        TextView tvPrice;
    }
}
