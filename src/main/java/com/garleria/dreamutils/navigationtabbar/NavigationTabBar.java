/*
 * Builds one equal-width TextView tab per Model and keeps their colours in step with a ViewPager.
 * A tap on a tab moves the pager, the pager's onPageSelected recolours the tabs through select,
 * and the badge setters redraw from the pager's current page. setModels recreates all tabs, and
 * select indexes models by child position, so the models and the child views have to stay the same
 * length.
 */
package com.garleria.dreamutils.navigationtabbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar of tabs, an icon over a title each, that follows a ViewPager: a tap selects the page, and
 * the selected tab shows its model's colour.
 */
public class NavigationTabBar extends LinearLayout implements ViewPager.OnPageChangeListener {
    private static final int INACTIVE_COLOR = Color.GRAY;

    private final List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private boolean showAd;
    private boolean adType;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> models) {
        this.models.clear();
        this.models.addAll(models);
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(models.get(i).title);
            // mutate gives this drawable its own state, so the colour filter select sets on
            // model.icon does not spread to other drawables loaded from the same resource.
            tab.setCompoundDrawablesWithIntrinsicBounds(null, models.get(i).icon.mutate(), null, null);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 splits the bar evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // With no pager yet the first tab is highlighted; setViewPager selects again once a pager
        // is set.
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    public void setViewPager(ViewPager viewPager, int index) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
        // Called directly as well, so the tabs are coloured even when the pager is already on
        // index and reports no page change.
        select(index);
    }

    /**
     * Whether the ad tab (the last but one, more apps) carries its badge.
     */
    public void setShowAd(boolean showAd) {
        this.showAd = showAd;
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    /**
     * The badge reads "AD" for an ad type, else "NEW".
     */
    public void setAdType(boolean adType) {
        this.adType = adType;
        select(viewPager == null ? 0 : viewPager.getCurrentItem());
    }

    private void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            Model model = models.get(i);
            // Only the tab at index takes its model's colour; an index outside the tabs leaves
            // every tab grey.
            int color = i == index ? model.color : INACTIVE_COLOR;
            tab.setTextColor(color);
            model.icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            // The badge goes on the last but one child: with five tabs that is child 3, and with
            // fewer than two tabs no child gets it.
            boolean badge = showAd && i == getChildCount() - 2;
            // The text is rebuilt from model.title each time, so badges never stack: "More NEW"
            // turns back into "More" once showAd is false.
            tab.setText(badge ? model.title + (adType ? " AD" : " NEW") : model.title);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public static class Model {
        private final Drawable icon;
        private final int color;
        private final String title;

        private Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private String title;

            /**
             * Icon and colour must be given here; the title is optional and is set through
             * title().
             */
            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
