/*
 * Shows each referred friend's name, the amount they spent and the reward earned from it. Both
 * amounts are converted from integer strings in hundredths to two-decimal text, truncated with
 * ROUND_DOWN. The divider under a row is hidden only on the last row.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.IncomeFriendItem;

import java.math.BigDecimal;
import java.util.List;

public class MyIncomeFriendAdapter extends RecyclerView.Adapter<MyIncomeFriendAdapter.MyViewHolder> {

    private Context context;
    private List<IncomeFriendItem> items;

    public MyIncomeFriendAdapter(Context context, List<IncomeFriendItem> items) {
        this.context=context;
        this.items=items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_myincome_friend_recyitem,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // Both branches set visibility because a recycled holder may still carry GONE from an
        // earlier last row.
        if(position==items.size()-1){
            holder.v_bot.setVisibility(View.GONE);
        }else {
            holder.v_bot.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(items.get(position).getName());
        // Both values are integer strings in hundredths: an order_price of "12345" shows "123.45",
        // and a price of "5" shows "+0.05".
        int consume=Integer.parseInt(items.get(position).getOrder_price());
        int reward=Integer.parseInt(items.get(position).getPrice());
        BigDecimal consumeBig=new BigDecimal(""+consume*1.0/100);
        // setScale(2) pads whole amounts to two places, so "100" shows "1.00"; a non-numeric
        // string throws NumberFormatException from parseInt above.
        holder.tv_consume.setText(consumeBig.setScale(2, BigDecimal.ROUND_DOWN ).toString());
        BigDecimal rewardBig=new BigDecimal(""+reward*1.0/100);
        holder.tv_reward.setText("+"+rewardBig.setScale(2, BigDecimal.ROUND_DOWN ).toString());

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_name,tv_consume,tv_reward;
        public View v_bot;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name=(TextView)itemView.findViewById(R.id.income_friend_recyitem_tv_name);
            tv_consume=(TextView)itemView.findViewById(R.id.income_friend_recyitem_tv_consume);
            tv_reward=(TextView)itemView.findViewById(R.id.income_friend_recyitem_tv_reward);
            // This is the divider that onBindViewHolder hides on the last row.
            v_bot=(View)itemView.findViewById(R.id.income_friend_recyitem_bot);
        }
    }

}
