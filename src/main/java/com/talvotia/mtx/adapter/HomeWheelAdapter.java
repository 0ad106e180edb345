/*
 * Builds the row views of a wheel picker of strings. It reuses the convertView passed back by the
 * wheel and keeps the row's TextView in a ViewHolder stored as the view's tag. findViewById
 * therefore runs only once per inflated view.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.wx.wheelview.adapter.BaseWheelAdapter;

public class HomeWheelAdapter extends BaseWheelAdapter<String> {

    private Context context;

    public HomeWheelAdapter(Context context) {
        this.context = context;
    }

    @Override
    protected View bindView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout params from the XML are not
            // applied at inflate time.
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_home_wheelview_item, null);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.home_wheelview_item_tv_msg);
            convertView.setTag(holder);
        } else {
            // On reuse, the holder comes from the tag set when this view was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_msg.setText(a.get(position));
        return convertView;
    }

    static class ViewHolder {
        TextView tv_msg;
    }

}
