/*
 * Builds a full-screen guide pager in code, with no layout resource. A ViewPager shows one page
 * per GFConstant.PIC_LIST image, and a row of dots at the bottom marks the current page. Pages are
 * created when the pager asks for them. The last page also gets a button whose tap is forwarded to
 * the listener. The page-change listener recolors the dots through showDot, which is also called
 * once at start because no page-selected event fires for the first page.
 */
package com.lx.lib.lxguidepage_lib;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 引导页：GFConstant.PIC_LIST 的图片逐页显示，底部圆点标出当前页，最后一页有进入按钮
 */
public class GuideFragment extends Fragment {
    public interface guidePageListener {
        public void btClick();
    }

    private guidePageListener listener;
    private LinearLayout dots;

    public void setListener(guidePageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = getActivity();
        // Scale factor for converting dp to pixels; at density 2.0, a 10 dp dot is 20 px and the 5
        // dp side margins are 10 px.
        final float dp = getResources().getDisplayMetrics().density;
        FrameLayout root = new FrameLayout(context);
        ViewPager pager = new ViewPager(context);
        root.addView(pager);
        dots = new LinearLayout(context);
        // One 10 dp square dot per image; with an empty PIC_LIST there are no dots and no pages.
        for (int i = 0; i < GFConstant.PIC_LIST.length; i++) {
            LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams((int) (10 * dp), (int) (10 * dp));
            dlp.setMargins((int) (5 * dp), 0, (int) (5 * dp), 0);
            dots.addView(new View(context), dlp);
        }
        // The dot row sits centered at the bottom, 20 dp above the edge, over the pager.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (20 * dp);
        root.addView(dots, lp);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return GFConstant.PIC_LIST.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object returned by instantiateItem is the view itself, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is an image stretched to fill the page (FIT_XY), built fresh whenever
                // the pager needs it.
                FrameLayout page = new FrameLayout(context);
                ImageView iv = new ImageView(context);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                iv.setImageResource(GFConstant.PIC_LIST[position]);
                page.addView(iv);
                // Only the final page gets the button; it sits centered 50 dp from the bottom.
                if (position == getCount() - 1) {
                    Button bt = new Button(context);
                    bt.setBackgroundResource(GFConstant.BT_PIC);
                    bt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.btClick();
                            }
                        }
                    });
                    FrameLayout.LayoutParams blp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    blp.bottomMargin = (int) (50 * dp);
                    page.addView(bt, blp);
                }
                // The page must be added to the container here and returned, so that destroyItem
                // can later remove the same view.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDot(position);
            }
        });
        // Colors the first dot at start, since onPageSelected does not fire for the initial page.
        showDot(0);
        return root;
    }

    /**
     * F_COLOR and S_COLOR are color resource IDs resolved through getColor; the dot whose index
     * equals position gets F_COLOR and all others get S_COLOR.
     */
    private void showDot(int position) {
        for (int i = 0; i < dots.getChildCount(); i++) {
            dots.getChildAt(i).setBackgroundColor(getResources().getColor(
                    i == position ? GFConstant.F_COLOR : GFConstant.S_COLOR));
        }
    }
}
