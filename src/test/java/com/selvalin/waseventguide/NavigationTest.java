/*
 * Checks MainActivity's About texts and its bottom navigation after signing in. Selecting an item
 * on the bar moves the CustomViewPager to the matching page. The toolbar shows the logout item
 * only on page 0, and the pager ignores swipes.
 */
package com.selvalin.waseventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selvalin.waseventguide.widget.CustomViewPager;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The About page and the bottom navigation. */
public class NavigationTest extends AppTestBase {

    @Test
    public void aboutShowsVersionAndBuildDate() throws IOException {
        signIn("anna", "anna-pass");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Version 1.9", ((TextView) main.findViewById(R.id.txtVersion)).getText().toString());
        // The pattern allows either of two final digits for the build date.
        assertTrue(((TextView) main.findViewById(R.id.txtBuildDate)).getText().toString().matches("Build 2017/11/2[34]"));
    }

    @Test
    public void bottomBarSwitchesPagesAndTheProfileMenuFollows() throws IOException {
        signIn("anna", "anna-pass");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        AHBottomNavigation bar = (AHBottomNavigation) main.findViewById(R.id.bottom_navigation);
        CustomViewPager pager = (CustomViewPager) main.findViewById(R.id.view_pager);
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // Lets delayed posts on the main looper run before the first checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, bar.getItemsCount());
        // The pager starts on the middle page, index 1, which has no logout item.
        assertEquals(1, pager.getCurrentItem());
        assertNull(toolbar.getMenu().findItem(R.id.logout));

        bar.setCurrentItem(0);
        assertEquals(0, pager.getCurrentItem());
        // The logout item appears only while page 0 is shown.
        assertNotNull(toolbar.getMenu().findItem(R.id.logout));
        bar.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        assertNull(toolbar.getMenu().findItem(R.id.logout));

        // An ACTION_DOWN at 100,100; both hooks return false because paging is turned off on this
        // pager.
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        assertFalse(pager.onInterceptTouchEvent(swipe));
        assertFalse(pager.onTouchEvent(swipe));
    }
}
