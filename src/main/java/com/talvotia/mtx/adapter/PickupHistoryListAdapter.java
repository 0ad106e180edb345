/*
 * Lists withdrawal records in a RecyclerView, one IncomeHistoryItem per row. Each row shows the
 * creation date, a time one day later, the amount with a leading plus sign, and a status label
 * chosen from a status code.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.IncomeHistoryItem;
import com.talvotia.mtx.utils.UIUtils;

import java.math.BigDecimal;
import java.util.List;

public class PickupHistoryListAdapter extends RecyclerView.Adapter<PickupHistoryListAdapter.MyViewHolder> {

    private Context context;
    private List<IncomeHistoryItem> items;

    public PickupHistoryListAdapter(Context context, List<IncomeHistoryItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_pickuphistory_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // create_at must match yyyy-MM-dd HH:mm:ss. It becomes epoch milliseconds, which feeds
        // both the date label and the one-day-later label.
        long create_time = UIUtils.str2Date(items.get(position).getCreate_at(), "yyyy-MM-dd HH:mm:ss");
        holder.tv_time.setText(UIUtils.date2Str(create_time, "yyyy-MM-dd"));

        // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, added to the creation time and shown as
        // month-day hour:minute. The product fits in an int, and it is widened when added to the
        // long.
        String exchange_day =  UIUtils.date2Str(create_time + 24 * 60 * 60 * 1000, "MM-dd HH:mm");
        holder.tv_endtime.setText(exchange_day);

        int amount = Integer.parseInt(items.get(position).getAmount());
        // amount is in hundredths and is shown with two decimals, rounded down. Example: 1999
        // gives +19.99 and 500 gives +5.00.
        String price = new BigDecimal(amount * 1d / 100 + "").setScale(2, BigDecimal.ROUND_DOWN).toString();
        holder.tv_price.setText("+" + price);

        // Codes 0 to 3 map to in progress, succeeded, rejected at review, and failed. Any other
        // code sets no status text.
        if (items.get(position).getStatus().equals("0")){
            holder.tv_status.setText("提现中");
        }else if (items.get(position).getStatus().equals("1")){
            holder.tv_status.setText("提现成功");
        }else if (items.get(position).getStatus().equals("2")){
            holder.tv_status.setText("审核未通过");
        }else if (items.get(position).getStatus().equals("3")){
            holder.tv_status.setText("提现失败");
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder{

        public TextView tv_time,tv_status,tv_price,tv_endtime;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.pickuphistory_item_time);
            tv_price = (TextView) itemView.findViewById(R.id.pickuphistory_item_price);
            tv_endtime = (TextView) itemView.findViewById(R.id.pickuphistory_item_endtime);
            tv_status = (TextView) itemView.findViewById(R.id.pickuphistory_item_status);
        }
    }
}
