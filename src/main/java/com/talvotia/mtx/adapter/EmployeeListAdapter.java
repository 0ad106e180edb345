/*
 * Lists employees with a two-digit running number, name and mobile, and draws a divider under
 * every row except the last. A long press posts an "updateemployee_msg" EventBus event with the
 * row position. The update is left to a subscriber that holds the same list.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EmployeeItem;
import com.talvotia.mtx.domain.EventItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类描述：员工列表
 */
public class EmployeeListAdapter extends RecyclerView.Adapter<EmployeeListAdapter.MyViewHolder> {
    private Context context;
    private List<EmployeeItem> items;

    public EmployeeListAdapter(Context context, List<EmployeeItem> items) {
        this.context = context;
        this.items = items;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_index;
        public TextView tv_name;
        public TextView tv_phone;
        public View line;

        public MyViewHolder(View view) {
            super(view);
            tv_index = (TextView) view.findViewById(R.id.employeelist_recy_tv_index);
            tv_name = (TextView) view.findViewById(R.id.employeelist_recy_tv_name);
            tv_phone = (TextView) view.findViewById(R.id.employeelist_recy_tv_phone);
            line = view.findViewById(R.id.employeelist_recy_line);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_employeelist_recyitem, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Pads single-digit numbers: position 0 shows 01, position 8 shows 09 and position 9 shows
        // 10. Numbers past 99 get three digits.
        if (position < 9) {
            holder.tv_index.setText("0" + (position + 1));
        } else {
            holder.tv_index.setText("" + (position + 1));
        }
        // With 5 employees, positions 0 to 3 show the divider and position 4 hides it. Both
        // branches set visibility because holders are recycled.
        if (position < items.size() - 1) {
            holder.line.setVisibility(View.VISIBLE);
        } else {
            holder.line.setVisibility(View.GONE);
        }

        holder.tv_name.setText(items.get(position).getRealName());
        holder.tv_phone.setText(items.get(position).getMobile());

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventItem msgEvent = new EventItem("updateemployee_msg");
                msgEvent.setPos(position);
                EventBus.getDefault().post(msgEvent);

                // Returning false leaves the long press unconsumed, so the view's default handling
                // still runs after the event is posted.
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


}
