/*
 * Pages through a shop's media in a ViewPager, one page per ShopInfoPicItem. Items typed "true"
 * show a play icon and open the shop's video list. Items typed "false" open an image viewer over
 * every image url, which the constructor collects once. Every tap first checks the network.
 */
package com.talvotia.mtx.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talvotia.mtx.R;
import com.talvotia.mtx.activity.ShopVideoListActivity;
import com.talvotia.mtx.activity.ShowImageActivity;
import com.talvotia.mtx.domain.ShopInfoPicItem;
import com.talvotia.mtx.utils.ConstantUtil;
import com.talvotia.mtx.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoViewPagerAdapter extends PagerAdapter {

    private Context context;
    private List<ShopInfoPicItem> items;
    /**
     * Built only in the constructor, from items typed "false", in order. Later changes to items do
     * not reach it.
     */
    private List<String> list_imgs = new ArrayList<>();
    /**
     * Marks whether the pager holds a video item, which moves image positions by one when mapping
     * into list_imgs.
     */
    private boolean isVideo;

    public ShopInfoViewPagerAdapter(Context context, List<ShopInfoPicItem> items, boolean isVideo) {
        this.context = context;
        this.items = items;
        this.isVideo = isVideo;

        for (ShopInfoPicItem item : items){
            if (item.getType().equals("false")){
                list_imgs.add(item.getImgurl());
            }
        }
    }

    @Override
    public int getCount() {
        // The count includes video items, so page positions and list_imgs indexes differ when a
        // video is present.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are the inflated views themselves, returned from instantiateItem, so identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // Inflated with no parent and then added to the container by hand below, which is what
        // destroyItem undoes.
        View view = LayoutInflater.from(context).inflate(R.layout.shopinfo_vp_item, null);
        ImageView iv_img = (ImageView) view.findViewById(R.id.shopinfo_vp_item_img);
        ImageView iv_play = (ImageView) view.findViewById(R.id.shopinfo_vp_item_play);

        if (items.get(position).getType().equals("true")){
            iv_play.setVisibility(View.VISIBLE);
        }else {
            iv_play.setVisibility(View.GONE);
        }

        UIUtils.setNetImg(context, items.get(position).getImgurl(), iv_img, R.drawable.img_showimage_default, R.drawable.img_showimage_default, false, false);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UIUtils.isNetworkAvailable()){
                    // A video page opens the video list for its store, with inType 0.
                    if (items.get(position).getType().equals("true")){
                        Intent intent = new Intent(context, ShopVideoListActivity.class);
                        intent.putExtra("inType", 0);
                        intent.putExtra("storeID", items.get(position).getStoreID());
                        context.startActivity(intent);
                    }else {
                        Intent intent = new Intent(context, ShowImageActivity.class);
                        // Turns a page position into an index in list_imgs. Example: for items
                        // [video, image, image], tapping page 2 sends 1, the second image url. The
                        // offset matches only when the video page comes before the images.
                        if (isVideo) {
                            intent.putExtra("currentPage", position - 1);
                        } else {
                            intent.putExtra("currentPage", position);
                        }
                        // The cast holds because list_imgs is always created as an ArrayList.
                        intent.putStringArrayListExtra("items", (ArrayList<String>) list_imgs);
                        context.startActivity(intent);
                    }
                }else {
                    UIUtils.showToast(ConstantUtil.NET_NOT_CONNECTED);
                }
            }
        });

        // The view is attached before it is returned, since isViewFromObject expects that same
        // view as the page key.
        container.addView(view);
        return view;
    }
}
