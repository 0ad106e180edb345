/*
 * Shows a user's orders as cards. The shop or sender name, the payment text and the help-pay label
 * depend on the order status string and on whether userId equals sendId. Paid amounts come from
 * payCount, an integer string in hundredths, shown after "￥" with two decimals. Tapping any row
 * opens OrderInfoActivity with that order's id when the network is available. addItems replaces
 * the list contents.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.OrderInfoActivity;
import com.talvotia.mtx.domain.OrderListItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.MyViewHolder> {

    private Context context;
    /**
     * Empty until addItems fills it.
     */
    private List<OrderListItem> items= new ArrayList<>();

    public OrderListAdapter(Context context) {
        this.context=context;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_bg;
        public TextView tv_name, tv_payinfo, tv_time, tv_helppay_title;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bg=(ImageView)itemView.findViewById(R.id.orderlist_recy_iv_bg);
            tv_name=(TextView)itemView.findViewById(R.id.orderlist_recy_tv_shopname);
            tv_payinfo=(TextView)itemView.findViewById(R.id.orderlist_recy_tv_payinfo);
            tv_time=(TextView)itemView.findViewById(R.id.orderlist_recy_tv_time);
            tv_helppay_title=(TextView)itemView.findViewById(R.id.orderlist_recy_tv_helppay_title);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_orderlist_recyitem,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        UIUtils.setNetImg(context,R.drawable.img_fragment_order_item_bg,
                holder.iv_bg,R.drawable.img_fragment_order_item_bg,
                R.drawable.img_fragment_order_item_bg,false,false);

        // Trims the creation time and drops its last three characters; a value shorter than three
        // characters after trimming makes substring throw.
        String oldTime=items.get(position).getCreateAt().trim();
        holder.tv_time.setText(oldTime.substring(0,oldTime.length()-3));
        // Reset to visible on every bind because the refund branch hides it and the holder may be
        // reused.
        holder.tv_payinfo.setVisibility(View.VISIBLE);
        // Statuses "0", "3" and "5" show the store name with "未付款" and hide the help-pay title.
        if(items.get(position).getStatus().equals("0")||items.get(position).getStatus().equals("3")
                ||items.get(position).getStatus().equals("5")){//显示商家名字，未支付
            holder.tv_name.setText(items.get(position).getStoreName());
            holder.tv_payinfo.setText("未付款");
            holder.tv_helppay_title.setVisibility(View.GONE);
        }else if(items.get(position).getStatus().equals("7")){
            holder.tv_name.setText(items.get(position).getStoreName());
            int payCount=Integer.parseInt(items.get(position).getPayCount());
            BigDecimal bigDecimal =new BigDecimal(""+payCount*1.0/100);
            holder.tv_payinfo.setText("￥"+bigDecimal.setScale(2, BigDecimal.ROUND_DOWN ).toString());
            holder.tv_helppay_title.setVisibility(View.GONE);
        }else if(items.get(position).getStatus().equals("2")
                ||items.get(position).getStatus().equals("4")||items.get(position).getStatus().equals("6")){
            // equals is called on the user id, so a null user id throws NullPointerException.
            if(items.get(position).getUserId().equals(items.get(position).getSendId())){//商家名字，代支付中
                holder.tv_name.setText(items.get(position).getStoreName());
                holder.tv_payinfo.setText("代支付中");
                holder.tv_helppay_title.setVisibility(View.GONE);
            }else {//别人的名字，未付款
                holder.tv_name.setText(items.get(position).getSendMobile()+"的订单");
                holder.tv_payinfo.setText("未付款");
                holder.tv_helppay_title.setVisibility(View.VISIBLE);
            }
        }else if(items.get(position).getStatus().equals("8")){
            if(items.get(position).getUserId().equals(items.get(position).getSendId())){//自己的订单，已付款
                holder.tv_name.setText(items.get(position).getStoreName());
                int payCount=Integer.parseInt(items.get(position).getPayCount());
                BigDecimal bigDecimal =new BigDecimal(""+payCount*1.0/100);
                holder.tv_payinfo.setText("￥"+bigDecimal.setScale(2, BigDecimal.ROUND_DOWN ).toString());
                holder.tv_helppay_title.setVisibility(View.GONE);
            }else {//别人的名字，已付款
                holder.tv_name.setText(items.get(position).getSendMobile()+"的订单");
                int payCount=Integer.parseInt(items.get(position).getPayCount());
                BigDecimal bigDecimal =new BigDecimal(""+payCount*1.0/100);
                holder.tv_payinfo.setText("￥"+bigDecimal.setScale(2, BigDecimal.ROUND_DOWN ).toString());
                holder.tv_helppay_title.setVisibility(View.VISIBLE);
            }
        }else if(items.get(position).getStatus().equals("9")||items.get(position).getStatus().equals("10")){
            holder.tv_name.setText(items.get(position).getStoreName());
            holder.tv_payinfo.setText("退款");
            holder.tv_payinfo.setVisibility(View.GONE);
            holder.tv_helppay_title.setVisibility(View.GONE);
        }

        // A status matching none of the branches above sets none of the three text views, while
        // this click handler is attached for every status.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UIUtils.isNetworkAvailable()){
                    Intent intent=new Intent(context,OrderInfoActivity.class);
                    // The position is fixed at bind time, so the id comes from whichever item sits
                    // at that index when the row is tapped.
                    intent.putExtra("orderId",items.get(position).getId());
                    context.startActivity(intent);
                }else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The parameter shadows the field, so this.items is the adapter's own list and items is the
     * input; the adapter's list is cleared and refilled in input order.
     */
    public void addItems(ArrayList<OrderListItem> items){
        this.items.clear();
        for(OrderListItem item:items){
            this.items.add(item);
        }
    }
}
