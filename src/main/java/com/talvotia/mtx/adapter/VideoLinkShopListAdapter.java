/*
 * Shows a list of shops in a RecyclerView, each row with a facade image, store name, address and a
 * divider line. addItems replaces the backing list, getItemCount reports its size, and
 * onBindViewHolder fills a row from the entry at that position. Tapping a row posts an EventItem
 * on the default EventBus if the network is available, carrying the shop's sid, name and first
 * facade photo; without a network it shows a toast instead.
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
import com.talvotia.mtx.domain.VideoLinkShopItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoLinkShopListAdapter extends RecyclerView.Adapter<VideoLinkShopListAdapter.MyViewHolder> {
	/**
	 * Backing list read by every bind and by getItemCount; it starts empty, so no rows appear
	 * until addItems fills it.
	 */
	private List<VideoLinkShopItem> items = new ArrayList<>();
	private Context context;
	
	public VideoLinkShopListAdapter(Context context){
		this.context = context;
	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		// The row is inflated against the parent for layout params but not attached (false),
		// because RecyclerView attaches it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_videolinkshop_recyitem, arg0, false);
		MyViewHolder holder = new MyViewHolder(view);
		return holder;
	}
	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		// The divider is hidden only under the last item
		if (position == items.size()-1) {
			holder.v_line.setVisibility(View.GONE);
		} else {
			holder.v_line.setVisibility(View.VISIBLE);
		}
		holder.tv_name.setText(items.get(position).getStoreName());
		holder.tv_address.setText(items.get(position).getAddress());

		// With no facade photo the default shop image is set directly; the same drawable also
		// serves as the placeholder and error image for the network load.
		if (items.get(position).getFacadePhoto().size()>0) {
			UIUtils.setNetImg(context, items.get(position).getFacadePhoto().get(0), holder.iv_img, R.drawable.img_shopimg_default, R.drawable.img_shopimg_default, false, false);
		}else {
			holder.iv_img.setImageResource(R.drawable.img_shopimg_default);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (UIUtils.isNetworkAvailable()) {
					// The event reuses generic fields: duration carries the shop sid, hint the
					// store name, and id the first facade photo, or an empty string when the list
					// is empty.
					EventItem item = new EventItem("videolinkshop_select");
					item.setDuration(items.get(position).getSid());
					item.setHint(items.get(position).getStoreName());
					if (items.get(position).getFacadePhoto().size()>0) {
						item.setId(items.get(position).getFacadePhoto().get(0));
					}else {
						item.setId("");
					}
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
	
	/**
	 * Clears the list and then copies the given entries, so later adds or removes on the caller's
	 * list do not change the rows.
	 */
	public void addItems(ArrayList<VideoLinkShopItem> items) {
		this.items.clear();
		for (VideoLinkShopItem item :items) {
			this.items.add(item);
		}		
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder{
		public ImageView iv_img;
		public TextView tv_name;
		public TextView tv_address;
		public View v_line;
		public MyViewHolder(View v) {
			super(v);
			iv_img = (ImageView)v.findViewById(R.id.videolinkshop_item_iv_shopimg);
			tv_name = (TextView)v.findViewById(R.id.videolinkshop_item_tv_shopname);
			tv_address = (TextView)v.findViewById(R.id.videolinkshop_item_tv_address);
			v_line = v.findViewById(R.id.videolinkshop_item_line);
		}
		
	}
}
