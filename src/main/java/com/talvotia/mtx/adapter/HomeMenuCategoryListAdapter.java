/*
 * Shows menu category titles as boxes, each drawn selected or unselected according to its item's
 * isSelect string. The adapter never changes selection itself. A tap posts an EventItem tagged
 * home_menu_category with the row position on the default EventBus. Any change of selection comes
 * from the subscriber updating isSelect on the items and notifying the adapter so rows are
 * redrawn.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.HomeCategoryItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HomeMenuCategoryListAdapter extends RecyclerView.Adapter<HomeMenuCategoryListAdapter.MyViewHolder> {

    private Context context;
    private List<HomeCategoryItem> items;

    public HomeMenuCategoryListAdapter(Context context, List<HomeCategoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_home_menu_category_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // The left view appears only on the first row. GONE must be set in the else branch because
        // a recycled holder may have last shown position 0.
        if (position == 0) {
            holder.v_left.setVisibility(View.VISIBLE);
        } else {
            holder.v_left.setVisibility(View.GONE);
        }
        holder.tv_msg.setText(items.get(position).getTitle());

        // Compares against the exact string "true", so any other value, including "TRUE", draws
        // the unselected box. A null isSelect throws NullPointerException.
        if (items.get(position).getIsSelect().equals("true")) { // 选中
            holder.tv_msg.setBackgroundResource(R.drawable.img_shopreserve_box_select);
        } else { // 未选中
            holder.tv_msg.setBackgroundResource(R.drawable.img_shopreserve_box_default);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the bind-time position is sent, so the subscriber must index the same list
                // this adapter shows.
                EventItem eventItem = new EventItem("home_menu_category");
                eventItem.setPos(position);
                EventBus.getDefault().post(eventItem);
            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_msg;
        public View v_left;
        public View v_right;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_msg = (TextView) itemView.findViewById(R.id.home_menu_item_msg);
            v_left = itemView.findViewById(R.id.home_menu_item_left);
            v_right = itemView.findViewById(R.id.home_menu_item_right);
        }
    }

}
