/*
 * Lists invoice titles for choosing one during an order. When the network is available, a tap
 * posts an "orderselectinvoice_msg" EventItem carrying the invoice id and title on the default
 * EventBus; without a network it shows a toast. The adapter only reads the list it was given.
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
import com.talvotia.mtx.domain.InvoiceListItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OrderSelectInvoiceAdapter extends RecyclerView.Adapter<OrderSelectInvoiceAdapter.MyViewHolder> {

    private Context context;
    private List<InvoiceListItem> items;

    public OrderSelectInvoiceAdapter(Context context, List<InvoiceListItem> items) {
        this.context=context;
        this.items=items;
    }

    class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView tv_invoicename;
        public ImageView iv_next;
        public MyViewHolder(View itemView) {
            super(itemView);
            tv_invoicename=(TextView)itemView.findViewById(R.id.invoicelist_recy_tv_invoicename);
            iv_next=(ImageView)itemView.findViewById(R.id.invoicelist_recy_iv_next);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.activity_invoicelist_recyitem,parent,false);
        MyViewHolder holder=new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Hidden on every bind, so rows in this list never show the arrow, whatever the layout's
        // default.
        holder.iv_next.setVisibility(View.GONE);
        holder.tv_invoicename.setText(items.get(position).getTitle());

        // The position is captured at bind time, so the event carries whichever invoice is at that
        // index when tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(UIUtils.isNetworkAvailable()){
                    //id,hint
                    EventItem item=new EventItem("orderselectinvoice_msg");
                    item.setId(items.get(position).getId());
                    // The title travels in the hint field of EventItem next to the id.
                    item.setHint(items.get(position).getTitle());
                    EventBus.getDefault().post(item);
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
}
