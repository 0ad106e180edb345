/*
 * Lists map search suggestions by their key text. On tap it posts the suggestion's coordinates on
 * the default EventBus with the tag mapsearch_loc. A divider line separates the rows.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.search.sug.SuggestionResult;
import com.talvotia.mtx.R;
import com.talvotia.mtx.domain.EventItem;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MapSearchPoiAdapter extends RecyclerView.Adapter<MapSearchPoiAdapter.MyViewHolder> {

    private Context context;
    private List<SuggestionResult.SuggestionInfo> items;

    public MapSearchPoiAdapter(Context context, List<SuggestionResult.SuggestionInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_mapsearchpoi_recyitem, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        // 设置内容
        holder.tv_name.setText(items.get(position).key);

        // The divider is hidden only under the last row, so a one-item list shows none.
        if (position == items.size() - 1) {
            holder.v_line.setVisibility(View.GONE);
        } else {
            holder.v_line.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position was captured at bind time, so this guard skips the tap if the list
                // has since shrunk below it.
                if (items.size() > position) {
                    EventItem eventItem = new EventItem("mapsearch_loc");
                    // Latitude travels in the id field and longitude in hint, both as decimal
                    // strings. A subscriber must parse them back from those two fields.
                    eventItem.setId(items.get(position).pt.latitude + "");
                    eventItem.setHint(items.get(position).pt.longitude + "");
                    EventBus.getDefault().post(eventItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name;
        public View v_line;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv_name = (TextView) itemView.findViewById(R.id.mapsearchpoi_item_tv_name);
            v_line = itemView.findViewById(R.id.mapsearchpoi_item_line);
        }
    }

}
