/*
 * Extends ViewPager so that, as pages scroll, every HorizontalScrollView in scrollViews is
 * scrolled in proportion to how far the pager has moved through all its pages.
 */
package it.vodafone.wallet.mobileticketing.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Class used to extend a ViewPager so as to create a parallax behavior.
 *
 */
public class ParallaxViewPager extends ViewPager {

    private List<HorizontalScrollView> scrollViews;

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollViews();
    }

    private void applyParallax(HorizontalScrollView view, double position) {
        int viewWidth = view.getWidth();
        int scrollWidth = view.getChildAt(0)
            .getWidth();
        // Only the child's overflow beyond the visible width can scroll: a child of 1200 in a view
        // of 400 gives 800, and a position of 0.75 scrolls to 600.
        int singleScrollArea = scrollWidth - viewWidth;
        int scrollTarget = (int) (position * singleScrollArea);
        view.scrollTo(scrollTarget, 0);
    }

    private void initScrollViews() {
        scrollViews = new ArrayList<HorizontalScrollView>();
    }

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        int width = getWidth();
        int maxValue = width * (getAdapter().getCount() - 1);
        double stepValue = (position * width) + positionOffsetPixels;
        // Example: a width of 1000 with 3 pages gives maxValue 2000, and page 1 plus 500 pixels
        // gives 1500/2000 = 0.75.
        double relativeValue = stepValue / maxValue;

        Iterator<HorizontalScrollView> iterator = scrollViews.iterator();
        while (iterator.hasNext()) {
            applyParallax(iterator.next(), relativeValue);
        }
    }

}
