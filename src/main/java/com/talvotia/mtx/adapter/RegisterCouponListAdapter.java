/*
 * Fills a RecyclerView of coupons with a title, a value, and a line of usage conditions for each
 * row. The value is an amount for type "1" and a discount for type "2". The formatting is the same
 * as the payment coupon list, except that the amount has no currency sign and a separate price
 * title view appears only beside amounts. No click handling is set.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.CouponItem;

import java.math.BigDecimal;
import java.util.List;

public class RegisterCouponListAdapter extends RecyclerView.Adapter<RegisterCouponListAdapter.MyViewHolder> {

    private Context context;
    private List<CouponItem> items;

    public RegisterCouponListAdapter(Context context, List<CouponItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_home_register_coupon_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tv_name.setText(items.get(position).getTitle());
        String price = "";
        // Hidden by default on every bind so a reused row does not keep it. INVISIBLE, unlike
        // GONE, keeps its space in the layout so the price does not shift.
        holder.tv_pricetitle.setVisibility(View.INVISIBLE);
        if (items.get(position).getType().equals("1")) {
            holder.tv_pricetitle.setVisibility(View.VISIBLE);
            int money = Integer.parseInt(items.get(position).getMoney());
            // money is in hundredths and rounded down to one decimal, with a trailing .0 trimmed.
            // Example: 300 gives 3.0, then 3, and 350 gives 3.5.
            price = new BigDecimal(money * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
            if (price.contains(".0")){
                price = price.substring(0,price.length()-2);
            }
        }else if (items.get(position).getType().equals("2")){
            holder.tv_pricetitle.setVisibility(View.INVISIBLE);
            int discount = Integer.parseInt(items.get(position).getDiscount());
            // discount is in tenths. Example: 95 gives 9.5折, and 90 gives 9.0, then 9折.
            String discount_price =new BigDecimal(discount * 1d / 10 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
            if (discount_price.contains(".0")){
                discount_price = discount_price.substring(0,discount_price.length()-2);
            }
            price = discount_price + "折";
        }
        // A type other than "1" or "2" leaves price empty and the title hidden.
        holder.tv_price.setText(price);

        String desc;

        // Both limits must be integer strings. Zero in both shows 无限制 (no limit).
        int moneyOff = Integer.parseInt(items.get(position).getMoneyOff());
        int discount_off = Integer.parseInt(items.get(position).getDiscountOff());
        if (moneyOff == 0){
            if (discount_off == 0){
                desc = "(无限制)";
            }else {
                // The cap is divided by 100 and shown to one decimal, rounded down. Example: 1550
                // gives 15.5 and 1000 gives 10.
                String dif_discount = new BigDecimal(discount_off * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (dif_discount.contains(".0")){
                    dif_discount = dif_discount.substring(0,dif_discount.length()-2);
                }
                desc = "(打折上限" + dif_discount + ")";
            }
        }else {
            if (discount_off == 0){
                // Integer division drops the fraction of the threshold. Example: 9999 shows 消费满99.
                desc = "(消费满" + moneyOff /100 + ")";
            }else {
                String dif_discount = new BigDecimal(discount_off * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (dif_discount.contains(".0")){
                    dif_discount = dif_discount.substring(0,dif_discount.length()-2);
                }
                // Both limits on two lines, threshold first.
                desc = "(消费满" + moneyOff /100 + ")\n(打折上限" + dif_discount + ")";
            }
        }

        holder.tv_desc.setText(desc);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_price,tv_desc,tv_pricetitle,tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_pricetitle = (TextView) itemView.findViewById(R.id.registercoupon_item_tv_pricetitle);
            tv_price = (TextView) itemView.findViewById(R.id.registercoupon_item_tv_price);
            tv_desc = (TextView) itemView.findViewById(R.id.registercoupon_item_tv_desc);
            tv_name = (TextView) itemView.findViewById(R.id.registercoupon_item_tv_name);
        }
    }
}
