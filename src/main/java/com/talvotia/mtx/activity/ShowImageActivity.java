/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the launching Intent as the
 * string list "items", opening at the index "currentPage". initView builds one dot per image in
 * the bottom bar, then attaches MyPagerAdapter, which creates a zoomable TouchImageView for each
 * page and closes the screen on tap. onPageSelected moves the highlighted dot from the old
 * currentPage to the new one and resets the zoom of every TouchImageView the pager still holds.
 * currentPage and the tips array must therefore stay index-aligned with items.
 */
package com.talvotia.mtx.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talvotia.mtx.R;
import com.talvotia.mtx.utils.UILApplication;
import com.talvotia.mtx.utils.UIUtils;
import com.talvotia.mtx.view.TouchImageView;
import com.jaeger.library.StatusBarUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 图片查看
 */
public class ShowImageActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ViewPager vp_imgs;//ViewPager,显示图片
    private LinearLayout ll_bottom;//底部父View，图片点
    private MyPagerAdapter pagerAdapter;
    //图片集
    private List<String> items;
    /**
     * Starts as the Intent's index (default 0) and afterwards tracks the last page reported by
     * onPageSelected. It indexes tips, so it must lie in 0..items.size()-1.
     */
    private int currentPage;//记录ViewPager当前页码
    /**
     * One dot view per image, in the same order as items.
     */
    private ImageView[] tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 0, null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        UILApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        items = intent.getStringArrayListExtra("items");
        currentPage = intent.getIntExtra("currentPage",0);
        initView();
    }

    private void initView() {
        vp_imgs = (ViewPager) findViewById(R.id.showimg_vp_viewpager);
        ll_bottom = (LinearLayout) findViewById(R.id.showimg_ll_bottom);
        initPointView();
        pagerAdapter = new MyPagerAdapter();
        vp_imgs.setAdapter(pagerAdapter);
        // The listener is added after jumping to the start page, so this first move does not
        // trigger onPageSelected. initPointView has already highlighted that dot.
        vp_imgs.setCurrentItem(currentPage);
        vp_imgs.addOnPageChangeListener(this);
    }

    private void initPointView() {
        tips = new ImageView[items.size()];
        // The dot bar is shown only with two or more images. With one image or none it is hidden,
        // but the tips array is still built.
        if(items.size()>1){
            ll_bottom.setVisibility(View.VISIBLE);
        }else{
            ll_bottom.setVisibility(View.GONE);
        }
        for(int i=0;i<tips.length;i++){
            ImageView iv = new ImageView(this);
            iv.setLayoutParams(new LinearLayout.LayoutParams(UIUtils.dip2px(4),UIUtils.dip2px(4)));
            tips[i] = iv;
            if(i == currentPage){
                iv.setImageResource(R.drawable.img_activity_showimage_select_point);
            }else{
                iv.setImageResource(R.drawable.img_activity_showimage_default_point);
            }
            // These 6dp params, passed to addView, replace the 4dp ones set on the view above.
            // Each dot is therefore laid out at 6dp with 4dp margins on both sides.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(UIUtils.dip2px(6),UIUtils.dip2px(6));
            params.leftMargin = UIUtils.dip2px(4);
            params.rightMargin = UIUtils.dip2px(4);
            ll_bottom.addView(iv,params);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Clears the previous dot before recording the new page. For example, moving from page 0
        // to 2 un-highlights tips[0] and highlights tips[2].
        tips[currentPage].setImageResource(R.drawable.img_activity_showimage_default_point);
        currentPage = position;
        tips[position].setImageResource(R.drawable.img_activity_showimage_select_point);
        //缩放为正常图片
        int childCount = vp_imgs.getChildCount();
        for(int i = 0;i < childCount; i++){
            View view = vp_imgs.getChildAt(i);
            if(view!=null){
                try {
                    if (view instanceof TouchImageView) {
                        ((TouchImageView) view).setZoom(1.0f);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager)container).removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView itemView = new TouchImageView(getApplicationContext());
            itemView.setMaxZoom(2.5f);//设置最大缩放值
            // A blank or empty URL leaves the page as an empty zoomable view and starts no load.
            if(StringUtils.isNotBlank(items.get(position))){
                UIUtils.setNetImg2TouchImage(ShowImageActivity.this, items.get(position),itemView );
            }
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping anywhere on an image leaves the viewer.
                    onBackPressed();
                }
            });
            container.addView(itemView);
            return itemView;
        }
    }
}
