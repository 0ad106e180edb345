/*
 * Binds a list of coupons into cards and draws each one as an active or an expired coupon,
 * depending on the flag fixed at construction. Active cards show the expiry text and, when the
 * network is available, open CouponDescActivity with the tapped coupon. Expired cards get their
 * own background, a fixed "已过期" label and no click handler. The face value and the usage limits
 * come from integer string fields in hundredths or tenths, truncated to one decimal place with any
 * trailing ".0" removed.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.CouponDescActivity;
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

public class MyCouponListAdapter extends RecyclerView.Adapter<MyCouponListAdapter.MyViewHolder> {

    private Context context;
    private List<CouponItem> items;
    /**
     * Set once per adapter, so every row in one list takes the same branch of onBindViewHolder.
     */
    private boolean isHistory;

    public MyCouponListAdapter(Context context,List<CouponItem> items,boolean isHistory) {
        this.context=context;
        // Only the reference is stored, so the caller's later changes to the list appear at the
        // next bind.
        this.items=items;
        this.isHistory=isHistory;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_bg;
        public TextView tv_price, tv_desc, tv_name, tv_time;
        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.mycoupon_item_iv_bg);
            tv_price = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_price);
            tv_desc = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_desc);
            tv_name = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_time);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_mycoupon_recyitem,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        if(isHistory){
            UIUtils.setNetImg(context,R.drawable.img_historycoupon_item_bg,
                    holder.iv_bg,R.drawable.img_historycoupon_item_bg,
                    R.drawable.img_historycoupon_item_bg,false,false);
            holder.tv_time.setText("已过期");
        }else {
            UIUtils.setNetImg(context,R.drawable.img_mycoupon_item_bg,
                    holder.iv_bg,R.drawable.img_mycoupon_item_bg,
                    R.drawable.img_mycoupon_item_bg,false,false);
            String expire=items.get(position).getExpireAt();
            // Drops the last nine characters of the expiry string before appending "到期"; a value
            // shorter than nine characters makes substring throw.
            holder.tv_time.setText(expire.substring(0,expire.length()-9)+"到期");

            //点击进入详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(UIUtils.isNetworkAvailable()){
                        Intent intent=new Intent(context,CouponDescActivity.class);
                        // The cast is checked at runtime, so CouponItem has to implement
                        // Parcelable or the tap throws ClassCastException.
                        intent.putExtra("couponItem",(Parcelable) items.get(position));
                        context.startActivity(intent);
                    }else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
            });

        }

        String price="";
        // Type "1" is cash in hundredths: "1250" gives 12.5, shown as "￥12.5". "1200" gives
        // "12.0", which the ".0" check cuts to "￥12". Any type other than "1" or "2" leaves price
        // empty.
        if(items.get(position).getType().equals("1")){
            int money= Integer.parseInt(items.get(position).getMoney());
            BigDecimal bigDecimal=new BigDecimal(""+money*1.0/100);
            price="￥"+bigDecimal.setScale(1, BigDecimal.ROUND_DOWN ).toString();
            // With one decimal place the text can only contain ".0" when that digit is zero, so
            // removing the last two characters leaves the whole number.
            if(price.contains(".0")){
                price=price.substring(0,price.length()-2);
            }
        }else if(items.get(position).getType().equals("2")){
            // Type "2" is a discount in tenths: "85" becomes "8.5折" and "80" becomes "8折".
            int discount=Integer.parseInt(items.get(position).getDiscount());
            BigDecimal bigDecimal=new BigDecimal(""+discount*1.0/10);
            price=bigDecimal.setScale(1, BigDecimal.ROUND_DOWN ).toString();
            if(price.contains(".0")){
                price=price.substring(0,price.length()-2);
            }
            price=price+"折";
        }
        holder.tv_price.setText(price);

        String desc="";
        // Both limits are parsed as integer strings in hundredths; a non-numeric value throws
        // NumberFormatException and the bind fails.
        int moneyOff= Integer.parseInt(items.get(position).getMoneyOff());
        int discountOff=Integer.parseInt(items.get(position).getDiscountOff());
        // There are four cases. With no limits the text is "(无限制)". With only discountOff it shows
        // the cap, and with only moneyOff the minimum spend. With both, the two appear on separate
        // lines.
        if(moneyOff==0){
            if(discountOff==0) {
                desc="(无限制)";
            }else {
                // A discountOff of 2050 gives 20.5, shown as "(打折上限20.5)"; 2000 gives "20.0",
                // trimmed to "20".
                BigDecimal bigDecimal_ = new BigDecimal("" + discountOff * 1.0 / 100);
                String max=bigDecimal_.setScale(1, BigDecimal.ROUND_DOWN ).toString();
                if(max.contains(".0")){
                    max=max.substring(0,max.length()-2);
                }
                desc="(打折上限"+max+")";
            }
        }else{
            if(discountOff==0){
                // Integer division truncates the minimum spend: a moneyOff of 5099 shows
                // "(消费满50)".
                desc="(消费满"+moneyOff/100+")";
            }else {
                BigDecimal bigDecimal_ = new BigDecimal("" + discountOff * 1.0 / 100);
                String max=bigDecimal_.setScale(1, BigDecimal.ROUND_DOWN ).toString();
                if(max.contains(".0")){
                    max=max.substring(0,max.length()-2);
                }
                desc="(消费满"+moneyOff/100+")\n(打折上限"+max+")";
            }
        }
        holder.tv_desc.setText(desc);
        holder.tv_name.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
