/*
 * Shows the cart of a dish list in a RecyclerView: name, selected count and line price for each
 * dish, plus add and subtract buttons. The adapter never changes counts itself. Each button posts
 * an EventBus event carrying the row position. Whatever subscribes to "dishlist_cartitem_add" and
 * "dishlist_cartitem_sub" changes the shared list and refreshes the view.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.domain.MenuRightItem;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DishListCartAdapter extends RecyclerView.Adapter<DishListCartAdapter.MyViewHolder> {
    private Context context;
    /**
     * Held by reference and shared with the code that handles the add and subtract events.
     */
    private List<MenuRightItem> items;

    public DishListCartAdapter(Context context, List<MenuRightItem> items) {
        this.context = context;
        this.items = items;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_name;
        public TextView tv_num;
        public TextView tv_price;
        public ImageView iv_add;
        public ImageView iv_sub;

        public MyViewHolder(View view) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.dishlist_cartitem_tv_name);
            tv_num = (TextView) view.findViewById(R.id.dishlist_cartitem_tv_dishnum);
            tv_price = (TextView) view.findViewById(R.id.dishlist_cartitem_tv_price);
            iv_add = (ImageView) view.findViewById(R.id.dishlist_cartitem_iv_add);
            iv_sub = (ImageView) view.findViewById(R.id.dishlist_cartitem_iv_sub);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.activity_dishlist_cart_recyitem, parent,
                false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_name.setText(items.get(position).getName());
        // Concatenating with "" turns the count into text. Passing the int directly to setText
        // would make it be read as a string resource id.
        holder.tv_num.setText("" + items.get(position).getSelectNum());
        // The same price math as the confirm list: price in hundredths times count, truncated to
        // two decimals. For example 199 × 2 = 398, which becomes 3.98 and shows as ￥3.98.
        int price = Integer.parseInt(items.get(position).getPrice());
        int totalPrice = price * items.get(position).getSelectNum();//总价格
        BigDecimal bd = new BigDecimal("" + 1.0 * totalPrice / 100);
        bd = bd.setScale(2, BigDecimal.ROUND_DOWN);
        holder.tv_price.setText("￥" + bd.toString());
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured when the row is bound, so the event names the row as it was
                // at bind time.
                EventItem msgEvent = new EventItem("dishlist_cartitem_add");
                msgEvent.setPos(position);
                EventBus.getDefault().post(msgEvent);
            }
        });
        holder.iv_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventItem msgEvent = new EventItem("dishlist_cartitem_sub");
                msgEvent.setPos(position);
                EventBus.getDefault().post(msgEvent);
            }
        });

    }


    @Override
    public int getItemCount() {
        return items.size();
    }


}
