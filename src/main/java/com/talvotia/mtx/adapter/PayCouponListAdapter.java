/*
 * Shows the coupons offered at payment as a RecyclerView list, one row per CouponItem, and reports
 * a tap on a usable coupon to the rest of the app through EventBus instead of changing its own
 * selection. The screen sets the chosen coupon's id with setSelectCouponId; rows compare their own
 * id against it to show or hide the tick. Each bind fills in the background, the expiry or
 * unavailable label, the price or discount text, the usage conditions and the title. Money fields
 * arrive as integer strings and are divided by 100, or by 10 for discounts, before display.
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
import com.talvotia.mtx.domain.CouponItem;
import com.talvotia.mtx.domain.EventItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PayCouponListAdapter extends RecyclerView.Adapter<PayCouponListAdapter.MyViewHolder> {

    private Context context;
    private List<CouponItem> items;
    /**
     * Id of the ticked coupon as a string. equals is called on it for every row whose isUse is not
     * 0, so it must be set before such rows bind.
     */
    private String selectCouponId;

    public PayCouponListAdapter(Context context, List<CouponItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_mycoupon_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // An isUse of 0 gets the history background and the "unavailable" label. This branch sets
        // no tick and no click listener, so both are cleared from a reused row.
        if (items.get(position).getIsUse() == 0){
            // The same drawable is passed as the image and both fallbacks, so the row always shows
            // the local history background.
            UIUtils.setNetImg(context, R.drawable.img_historycoupon_item_bg, holder.iv_bg, R.drawable.img_historycoupon_item_bg, R.drawable.img_historycoupon_item_bg, false, false);
            holder.tv_time.setText("不可用");
            holder.iv_select.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }else {
            UIUtils.setNetImg(context, R.drawable.img_mycoupon_item_bg, holder.iv_bg, R.drawable.img_mycoupon_item_bg, R.drawable.img_mycoupon_item_bg, false, false);
            String expireAt = items.get(position).getExpireAt();
            // The last nine characters of expireAt are cut off and 到期 (expires) is added. expireAt
            // must be at least nine characters long, or substring throws.
            holder.tv_time.setText(expireAt.substring(0, expireAt.length() - 9) + "到期");

            // The numeric id gets + "" to become a string that can be compared with
            // selectCouponId.
            if (selectCouponId.equals(items.get(position).getId() + "")){
                holder.iv_select.setVisibility(View.VISIBLE);
            }else {
                holder.iv_select.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping does not move the tick here. It posts a payCouponSelect_id event
                    // carrying the coupon id and its disPrice, and the receiver is expected to
                    // call setSelectCouponId and refresh. With no network only a toast is shown.
                    if (UIUtils.isNetworkAvailable()) {
                        EventItem eventItem = new EventItem("payCouponSelect_id");
                        eventItem.setId(items.get(position).getId() + "");
                        eventItem.setHint(items.get(position).getDisPrice());
                        EventBus.getDefault().post(eventItem);
                    } else {
                        UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                    }
                }
            });
        }
        // Starts empty, so a type other than "1" or "2" shows no price.
        String price = "";
        if (items.get(position).getType().equals("1")) {
            int money = Integer.parseInt(items.get(position).getMoney());
            // money is in hundredths and is cut to one decimal, rounding down. Example: 1250 gives
            // ￥12.5, and 1200 gives ￥12.0, which the next step trims to ￥12.
            price = "￥" + (new BigDecimal(money * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString());
            // With scale 1 the only ".0" possible is a zero tenth, so taking off the last two
            // characters removes exactly ".0".
            if (price.contains(".0")){
                price = price.substring(0,price.length()-2);
            }
        }else if (items.get(position).getType().equals("2")){
            int discount = Integer.parseInt(items.get(position).getDiscount());
            // discount is in tenths. Example: 85 gives 8.5折, and 80 gives 8.0, which is trimmed to
            // 8折.
            String discount_price =new BigDecimal(discount * 1d / 10 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
            if (discount_price.contains(".0")){
                discount_price = discount_price.substring(0,discount_price.length()-2);
            }
            price = discount_price + "折";
        }
        holder.tv_price.setText(price);

        String desc;

        // Both conditions are integer strings, and parseInt throws on null or non-numeric text.
        // Zero in both gives 无限制 (no limit).
        int moneyOff = Integer.parseInt(items.get(position).getMoneyOff());
        int discount_off = Integer.parseInt(items.get(position).getDiscountOff());
        if (moneyOff == 0){
            if (discount_off == 0){
                desc = "(无限制)";
            }else {
                // The discount cap is divided by 100 and shown with one decimal, trimmed like the
                // price. Example: 2000 gives 20.
                String dif_discount = new BigDecimal(discount_off * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (dif_discount.contains(".0")){
                    dif_discount = dif_discount.substring(0,dif_discount.length()-2);
                }
                desc = "(打折上限" + dif_discount + ")";
            }
        }else {
            if (discount_off == 0){
                // The spend threshold uses integer division, so any fraction is dropped. Example:
                // 5050 shows 消费满50.
                desc = "(消费满" + moneyOff /100 + ")";
            }else {
                String dif_discount = new BigDecimal(discount_off * 1d / 100 + "").setScale(1, BigDecimal.ROUND_DOWN).toString();
                if (dif_discount.contains(".0")){
                    dif_discount = dif_discount.substring(0,dif_discount.length()-2);
                }
                // When both limits apply, they are shown on two lines.
                desc = "(消费满" + moneyOff /100 + ")\n(打折上限" + dif_discount + ")";
            }
        }

        holder.tv_desc.setText(desc);
        holder.tv_name.setText(items.get(position).getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public ImageView iv_bg,iv_select;
        public TextView tv_price,tv_desc,tv_time,tv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_bg = (ImageView) itemView.findViewById(R.id.mycoupon_item_iv_bg);
            iv_select = (ImageView) itemView.findViewById(R.id.mycoupon_item_iv_select);
            tv_price = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_price);
            tv_desc = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_desc);
            tv_name = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_name);
            tv_time = (TextView) itemView.findViewById(R.id.mycoupon_item_tv_time);
        }
    }

    /**
     * Only stores the id. The caller must refresh the list for rows already bound to show the new
     * tick.
     */
    public void setSelectCouponId(String selectCouponId) {
        this.selectCouponId = selectCouponId;
    }
}
