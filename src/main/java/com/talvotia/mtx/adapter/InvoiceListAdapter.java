/*
 * Lists invoice titles in a RecyclerView; each row shows only the title. Tapping a row opens
 * InvoiceInfoActivity with that invoice's id if the network is available; otherwise it shows the
 * no-connection toast. Rows are read from the caller's list by reference, so the caller must
 * notify the adapter after changing that list.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.InvoiceInfoActivity;
import com.talvotia.mtx.domain.InvoiceListItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

public class InvoiceListAdapter extends RecyclerView.Adapter<InvoiceListAdapter.MyViewHolder> {

    private List<InvoiceListItem> items;
    private Context context;

    public InvoiceListAdapter(Context context, List<InvoiceListItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_invoicelist_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // 设置内容
        holder.tv_invoicename.setText(items.get(position).getTitle());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs on each tap, so a row bound while offline still opens the detail
                // screen once the network is back.
                if (UIUtils.isNetworkAvailable()) {
                    Intent intent = new Intent(context, InvoiceInfoActivity.class);
                    // The id comes from the position captured at bind time and reaches the detail
                    // screen under the key invoiceId.
                    intent.putExtra("invoiceId", items.get(position).getId());
                    context.startActivity(intent);
                } else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_invoicename;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_invoicename = (TextView) itemView.findViewById(R.id.invoicelist_recy_tv_invoicename);
        }
    }

}
