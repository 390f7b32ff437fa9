/*
 * Checks MainActivity's home list of events and the event detail screen against the seeded server
 * after signing in. The home test pages through the list, reads the first card and follows its
 * click to the detail intent. The detail test waits for the tabs, then checks their titles, the
 * event's location and how the about WebView handles links.
 */
package com.selvalin.waseventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The home list of events and the event detail. */
public class EventsTest extends AppTestBase {

    @Test
    public void homeListsTenEventsAPageAndStopsAfterAShortPage() throws IOException {
        signIn("anna", "anna-pass");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        UltimateRecyclerView list = (UltimateRecyclerView) main.findViewById(R.id.list);
        await(() -> list.getAdapter() != null);
        // The first page holds 10 events; scrolling to row 9 loads a second page of 3, giving 13.
        // Being shorter than 10, that page turns load-more off.
        assertEquals(10, list.getAdapter().getItemCount());
        RecyclerView rows = list.mRecyclerView;
        rows.scrollToPosition(9);
        await(() -> list.getAdapter().getItemCount() == 13);
        assertFalse(list.isLoadMoreEnabled());

        // Scrolled back because row 0 may have been recycled while the list sat at its end.
        rows.scrollToPosition(0);
        await(() -> rows.findViewHolderForAdapterPosition(0) != null);
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        assertEquals("Dubai Water Summit", ((TextView) row.itemView.findViewById(R.id.txtTitle)).getText().toString());
        // The start and end dates are joined over three lines, with To on the middle line.
        assertEquals("2027-01-10\n To \n2027-01-12", ((TextView) row.itemView.findViewById(R.id.txtDate)).getText().toString());
        // The thumbnail arrives through Picasso, so the looper has to run before it is set.
        await(() -> ((ImageView) row.itemView.findViewById(R.id.imgThumb)).getDrawable() != null);
        row.itemView.findViewById(R.id.card_view).performClick();
        // The click starts the detail with title and id extras, the same ones openDetail passes.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityWasDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals("Dubai Water Summit", detail.getStringExtra("title"));
        assertEquals("1", detail.getStringExtra("id"));
    }

    @Test
    public void detailLoadsTheEventAndShowsItsTabs() throws IOException {
        signIn("anna", "anna-pass");
        ActivityWasDetail detail = openDetail();
        assertEquals("Dubai Water Summit", ((Toolbar) detail.findViewById(R.id.toolbar)).getTitle().toString());
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("About", tabs.getTabAt(0).getText().toString());
        assertEquals("Agenda", tabs.getTabAt(1).getText().toString());
        assertEquals("Delegates", tabs.getTabAt(2).getText().toString());
        // getLocation returns the loaded event's place.
        assertEquals("Dubai Convention Centre, Dubai", detail.getLocation());

        WebView about = (WebView) detail.findViewById(R.id.webView);
        // The about tab loads the event's HTML as data rather than from a URL.
        assertTrue(shadowOf(about).getLastLoadData().data.contains("<h1>Dubai Water Summit</h1>"));
        WebViewClient client = shadowOf(about).getWebViewClient();
        // For a web link shouldOverrideUrlLoading returns true and starts an ACTION_VIEW intent,
        // so the page opens outside the WebView.
        assertTrue(client.shouldOverrideUrlLoading(about, "https://example.org/events/1"));
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/events/1", browser.getDataString());
        // A mailto link returns false and is left to the WebView itself.
        assertFalse(client.shouldOverrideUrlLoading(about, "mailto:info@example.org"));
    }
}
