/*
 * Full-screen image gallery. The launching intent supplies a list of image URLs under "imgs" and a
 * starting position under "index". A ViewPager creates one ImageView per page and loads it with
 * Picasso, and a page-change listener keeps the "current/total" label in step with the pager.
 */
package com.renbelia.newsapp.plugins.imgviewer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbelia.newsapp.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 大图浏览：左右滑动查看，显示 当前/总数
 */
public class ImageViewerActivity extends Activity {

    private ArrayList<String> imgs;
    private TextView tvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);
        // The list must be present, since getCount and showIndex both call size on it.
        imgs = getIntent().getStringArrayListExtra("imgs");
        int index = getIntent().getIntExtra("index", 0);

        tvIndex = (TextView) findViewById(R.id.tv_img_index);
        ViewPager viewPager = (ViewPager) findViewById(R.id.vp_img_viewer);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imgs.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView itself, so identity comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(ImageViewerActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Picasso.with(ImageViewerActivity.this).load(imgs.get(position)).into(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the page's view when the pager drops it, undoing the addView in
                // instantiateItem.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        viewPager.setCurrentItem(index);
        // If index equals the pager's current item, for example 0 on a new pager, setCurrentItem
        // changes nothing and onPageSelected does not fire, so the label is set here directly.
        showIndex(viewPager.getCurrentItem());
    }

    private void showIndex(int position) {
        // Position is zero-based, so page 0 of 5 shows "1/5".
        tvIndex.setText((position + 1) + "/" + imgs.size());
    }
}
