/*
 * An image carousel: a ViewPager filling the frame, and a tip line pinned bottom-right. The
 * BannerAdapter supplies the page count, each page's image and the tip text of the page shown.
 * setBannerAdapter must come before notifyDataHasChanged, which builds the pages, and before the
 * user swipes, since every page change calls into the adapter. Item clicks go to the listener by
 * position.
 */
package com.oblerix.sanrenxing.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 广告轮播: pages of images the user swipes through, with a tip line and item clicks.
 */
public class Banner extends FrameLayout {
    private ViewPager mViewPager;
    private TextView mTvTips;
    private BannerAdapter mBannerAdapter;
    /**
     * Read when a page is clicked, not when it is built, so it can be set or replaced after the
     * pages exist.
     */
    private OnBannerItemClickListener mOnBannerItemClickListener;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTvTips = new TextView(context);
        addView(mTvTips, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
        // Keeps the tip in step with swipes. It dereferences mBannerAdapter, so it depends on an
        // adapter having been set.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mBannerAdapter.selectTips(mTvTips, position);
            }
        });
    }

    public void setBannerAdapter(BannerAdapter adapter) {
        // Storing the adapter shows nothing yet. Only notifyDataHasChanged builds the pages.
        mBannerAdapter = adapter;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        mOnBannerItemClickListener = listener;
    }

    /**
     * Rebuilds the pages from the adapter and shows the first.
     */
    public void notifyDataHasChanged() {
        // A new PagerAdapter each call drops the old pages and starts again from the first, which
        // re-reads the adapter's data.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read from the BannerAdapter each time, so the count matches its list as it
                // stands.
                return mBannerAdapter.getCount();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                // FIT_XY stretches the image to the page without keeping its proportions.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                mBannerAdapter.setImageViewSource(imageView, position);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnBannerItemClickListener != null) {
                            // The position is captured when the page is built, which is also its
                            // index in the adapter's list.
                            mOnBannerItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The ViewPager calls this for pages outside its kept range. They are rebuilt
                // through instantiateItem when they come back.
                container.removeView((View) object);
            }
        });
        // The first page is never swiped to, so its tip is set here. On an empty list selectTips
        // does nothing and the old tip text stays.
        mBannerAdapter.selectTips(mTvTips, 0);
    }

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
