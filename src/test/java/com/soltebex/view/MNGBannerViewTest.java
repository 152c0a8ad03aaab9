/*
 * Inflates a layout holding three banner views of different sizes, checks the size each banner's
 * ad child gets, and checks that the banners empty themselves when detached. Loading starts from
 * the inflated views alone, so the dispatcher is kept first.
 */
package com.soltebex.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.soltebex.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNGBannerViewTest {

    private ViewGroup fixed;
    private ViewGroup wrap;
    private ViewGroup match;

    /** Shows src/test/res/layout/banners.xml: a fixed, a wrap_content and a match_parent banner. */
    @Before
    public void showLayout() throws Exception {
        TestHost.keepDispatcher();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(activity.getResources().getIdentifier("banners", "layout", activity.getPackageName()));
        View root = activity.findViewById(android.R.id.content);
        fixed = root.findViewWithTag("fixed");
        wrap = root.findViewWithTag("wrap");
        match = root.findViewWithTag("match");
    }

    private static void assertSize(int width, int height, ViewGroup banner) {
        ViewGroup.LayoutParams params = banner.getChildAt(0).getLayoutParams();
        assertEquals(width, params.width);
        assertEquals(height, params.height);
    }

    @Test
    public void eachSizeGetsItsBanner() throws Exception {
        // The fixed banner keeps its 300x250, wrap_content gets 320x50, and match_parent gets the
        // banner's laid-out width with a height of 100.
        TestHost.await(() -> fixed.getChildCount() == 1 && wrap.getChildCount() == 1 && match.getChildCount() == 1);
        assertSize(300, 250, fixed);
        assertSize(320, 50, wrap);
        assertSize(match.getWidth(), 100, match);
    }

    @Test
    public void bannerIsReleasedOnDetach() throws Exception {
        ((ViewGroup) fixed.getParent()).removeAllViews();
        Thread.sleep(300);
        TestHost.await(() -> true);
        assertEquals(0, fixed.getChildCount() + wrap.getChildCount() + match.getChildCount());
    }
}
