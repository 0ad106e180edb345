/*
 * Feeds a ListView of menu categories in which the row at selectPosition is highlighted. That row
 * gets a visible left marker, a white background and bold text; the others get a grey background
 * and normal text. setSelectPosition moves the highlight and redraws the list only when the index
 * changes.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.MenuLeftItem;

import java.util.List;

public class MenuListLeftAdapter extends BaseAdapter {

    private Context context;
    private List<MenuLeftItem> items;
    /**
     * Defaults to 0, so the first row is highlighted until setSelectPosition is called. The value
     * is not checked against the list size.
     */
    private int selectPosition;

    public MenuListLeftAdapter(Context context, List<MenuLeftItem> items) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // convertView is ignored, so every row is built anew. No styling carries over from an
        // earlier row, and each call costs a full inflate.
        ViewHolder holder = new ViewHolder();
        View view = LayoutInflater.from(context).inflate(R.layout.activity_dishlist_left_item, null);
        holder.tv_title = (TextView) view.findViewById(R.id.dishlistleft_item_tv_title);
        holder.v_left = view.findViewById(R.id.dishlistleft_item_left);
        view.setTag(holder);

        // 处理选中的选项
        if (position == selectPosition) {
            holder.v_left.setVisibility(View.VISIBLE);
            holder.tv_title.setBackgroundColor(Color.WHITE);
            holder.tv_title.setTextColor(Color.parseColor("#666666"));
            holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.v_left.setVisibility(View.GONE);
            holder.tv_title.setBackgroundColor(Color.parseColor("#f8f8f8"));
            holder.tv_title.setTextColor(Color.parseColor("#666666"));
            holder.tv_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        holder.tv_title.setText(items.get(position).getTitle());

        return view;
    }

    class ViewHolder {
        TextView tv_title;
        View v_left;
    }

    /**
     * Returning early for the same index avoids a full notifyDataSetChanged on repeated calls with
     * an unchanged selection.
     */
    public void setSelectPosition(int selectPosition) {
        if (this.selectPosition == selectPosition) {
            return;
        } else {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }
    }

}
