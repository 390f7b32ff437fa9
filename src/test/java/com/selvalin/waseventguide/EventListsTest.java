/*
 * Drives one event's detail screen against the server started by AppTestBase: it signs in, opens
 * the event and reads the agenda and delegates lists through their UltimateRecyclerViews. The
 * helpers find a tab's list, scroll a row into existence before reading it, and identify icons by
 * the drawable resource they were created from. The bookmark tests check that the icon flips at
 * once, that accepting the offer starts a calendar or contacts insert intent, that the server then
 * reports the item as bookmarked, and that the flip is rolled back when the server cannot be
 * reached. Further tests cover search paging and the delegate dialog across a recreate.
 */
package com.selvalin.waseventguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.selvalin.waseventguide.Fragments.DelegateListFragment;
import com.selvalin.waseventguide.Fragments.DialogDelegateDetail;
import com.selvalin.waseventguide.Fragments.EventListFragment;
import com.selvalin.waseventguide.api.ApiClient;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Agenda, delegates, delegate search and the delegate dialog of one event. */
public class EventListsTest extends AppTestBase {

    /**
     * Takes the first attached fragment of the given class and waits until its list has an
     * adapter, since that may not be set yet when the tab appears; no match fails the test.
     */
    private static UltimateRecyclerView list(ActivityWasDetail detail, Class<? extends Fragment> tab) {
        for (Fragment fragment : detail.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                UltimateRecyclerView list = (UltimateRecyclerView) fragment.getView().findViewById(R.id.list);
                await(() -> list.getAdapter() != null);
                return list;
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    private static View row(UltimateRecyclerView list, int position) {
        // RecyclerView binds only rows near the visible area, so the row is scrolled to and the
        // looper is run until its holder exists. Scrolling to the last row of a page is also what
        // makes the lists below load their next page.
        list.mRecyclerView.scrollToPosition(position);
        await(() -> list.mRecyclerView.findViewHolderForAdapterPosition(position) != null);
        return list.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Reads every adapter position through row, so reading a column scrolls across the whole list
     * and can itself trigger loading another page.
     */
    private static List<String> column(UltimateRecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), id));
        }
        return texts;
    }

    private static int icon(ImageView view) {
        // Robolectric's shadow records the resource id a drawable came from, so icons are compared
        // by id rather than by bitmap.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Taps the bookmark of an unmarked item: it fills at once and the offer's "Yes" starts an intent. */
    private Intent bookmarkAndAccept(ActivityWasDetail detail, ImageView bookmark) {
        // Precondition: the item starts without a bookmark. Seeing the filled icon straight after
        // the click, before any answer, shows that the change is applied before the call returns.
        assertEquals(R.drawable.ic_bookmark_border_black_36dp, icon(bookmark));
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark_black_36dp, icon(bookmark));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast is awaited so that the server's answer has arrived before the intent is read.
        await(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
        // Returns the intent started by the dialog's Yes button.
        return shadowOf(detail).getNextStartedActivity();
    }

    /** With the server gone, a tap flips the bookmark and the failed call flips it back. */
    private static void tapWhileServerIsDown(ImageView bookmark) throws IOException {
        // Port 0 yields a free port, and closing the socket at the end of the try leaves that port
        // unused, so connections to it should be refused.
        try (ServerSocket dead = new ServerSocket(0)) {
            System.setProperty("api.base.url", "http://127.0.0.1:" + dead.getLocalPort() + "/admin/");
        }
        bookmark.performClick();
        // A tap on a filled bookmark shows the empty icon at once; the await then waits for the
        // failed call to restore the filled icon.
        assertEquals(R.drawable.ic_bookmark_border_black_36dp, icon(bookmark));
        await(() -> icon(bookmark) == R.drawable.ic_bookmark_black_36dp);
    }

    /**
     * The first element of the answer's "result" array.
     */
    private static JsonObject first(JsonObject answer) {
        return answer.getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void agendaBookmarkOffersTheCalendarAndRollsBackOnFailure() throws IOException {
        // The token is kept so the test can later ask the server directly whether the bookmark was
        // stored.
        String token = signIn("anna", "anna-pass");
        ActivityWasDetail detail = openDetail();
        UltimateRecyclerView agenda = list(detail, EventListFragment.class);
        assertEquals(4, agenda.getAdapter().getItemCount());
        View row = row(agenda, 0);
        assertEquals("09:00 - 10:30", text(row, R.id.txtTime));
        assertEquals(View.GONE, row(agenda, 1).findViewById(R.id.txtTitle).getVisibility());

        ImageView bookmark = (ImageView) row.findViewById(R.id.imgBookmark);
        // The calendar title is cut short with an ellipsis, while the full text goes into the
        // description extra.
        Intent calendar = bookmarkAndAccept(detail, bookmark);
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Welcome address and ...", calendar.getStringExtra("title"));
        // This matches detail.getLocation, the loaded event's place.
        assertEquals("Dubai Convention Centre, Dubai", calendar.getStringExtra("eventLocation"));
        assertEquals("Welcome address and keynote on regional water security", calendar.getStringExtra("description"));
        // Calendar months count from zero, so month 0 is the first month; begin and end match the
        // row's time text.
        assertEquals(new GregorianCalendar(2027, 0, 10, 9, 0).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(new GregorianCalendar(2027, 0, 10, 10, 30).getTimeInMillis(), calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // A fresh service asks the server again, proving the bookmark was stored there and not
        // only shown.
        assertEquals(1, first(ApiClient.createApiService(context).getAgendas(token, "1", 1, 10).execute().body()).get("isbookmark").getAsInt());

        tapWhileServerIsDown(bookmark);
    }

    @Test
    public void delegatesPageBookmarkOfferThePhoneBookAndRollBack() throws IOException {
        String token = signIn("anna", "anna-pass");
        ActivityWasDetail detail = openDetail();
        UltimateRecyclerView delegates = list(detail, DelegateListFragment.class);
        // The first page holds 10 rows; scrolling to row 9 loads a second page of 4, for 14 in
        // all. A page shorter than 10 turns load-more off.
        assertEquals(10, delegates.getAdapter().getItemCount());
        row(delegates, 9);
        await(() -> delegates.getAdapter().getItemCount() == 14);
        assertFalse(delegates.isLoadMoreEnabled());

        View row = row(delegates, 0);
        assertEquals("Lina Saleh", text(row, R.id.txtName));
        // The contact intent carries all of the delegate's fields, with the two phone numbers as
        // primary and secondary.
        Intent contact = bookmarkAndAccept(detail, (ImageView) row.findViewById(R.id.imgBookmark));
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals("Lina Saleh", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+971 50 100 0001", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("+971 4 300 0001", contact.getStringExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE));
        assertEquals("lina.saleh@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Hydro Systems", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("Process Engineer", contact.getStringExtra(ContactsContract.Intents.Insert.JOB_TITLE));
        assertEquals(1, first(ApiClient.createApiService(context).getDelegates(token, "1", 1, 10).execute().body()).get("isbookmark").getAsInt());

        tapWhileServerIsDown((ImageView) row.findViewById(R.id.imgBookmark));
    }

    @Test
    public void searchShowsMatchingDelegatesAndClosingBringsBackAll() throws IOException {
        signIn("anna", "anna-pass");
        ActivityWasDetail detail = openDetail();
        UltimateRecyclerView delegates = list(detail, DelegateListFragment.class);
        MenuItem search = ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanded first so that the later collapse runs onMenuItemActionCollapse; setQuery with
        // submit true runs onQueryTextSubmit.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("engineer", true);
        // The lowercase query matches job titles ending in Engineer; the first page of matches
        // holds 10 rows.
        await(() -> delegates.getAdapter().getItemCount() == 10 && text(row(delegates, 0), R.id.txtName).equals("Lina Saleh")
                && text(row(delegates, 1), R.id.txtName).equals("Priya Nair"));
        // Scrolling to row 9 fetches a second page of matches, which holds 1 more row, giving 11.
        row(delegates, 9);
        await(() -> delegates.getAdapter().getItemCount() == 11);
        for (String job : column(delegates, R.id.txtJob)) {
            assertTrue(job, job.endsWith("Engineer"));
        }

        ((SearchView) search.getActionView()).setQuery("nobody", true);
        // With no match the test checks the rows on screen rather than the adapter's item count.
        await(() -> delegates.mRecyclerView.getChildCount() == 0);

        // Collapsing reloads page 1 of all delegates, so a non-engineer job title comes back.
        search.collapseActionView();
        await(() -> delegates.getAdapter().getItemCount() == 10 && column(delegates, R.id.txtJob).contains("Sales Director"));
    }

    @Test
    public void delegateDialogShowsDetailsHidesAnEmptyPhoneAndToggles() throws IOException {
        String token = signIn("anna", "anna-pass");
        ActivityWasDetail detail = openDetail();
        // Clicking row 1's card opens the dialog under the tag fragment_edit_name.
        row(list(detail, DelegateListFragment.class), 1).findViewById(R.id.card_view).performClick();
        await(() -> detail.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null);
        DialogDelegateDetail dialog = (DialogDelegateDetail) detail.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        View view = dialog.getView();
        assertEquals("Marco Rossi", text(view, R.id.txtName));
        assertEquals("marco.rossi@example.com", text(view, R.id.txtEmail));
        assertEquals("AquaTech", text(view, R.id.txtCompany));
        assertEquals("Sales Director", text(view, R.id.txtPosition));
        assertEquals("+39 333 100 0002", text(view, R.id.txtMobilePhone));
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutMobilePhone).getVisibility());
        // This delegate has no work phone, so its row is hidden while the mobile row stays
        // visible.
        assertEquals(View.GONE, view.findViewById(R.id.layoutWorkPhone).getVisibility());
        assertEquals(3f, ((AppCompatRatingBar) view.findViewById(R.id.rating)).getRating(), 0f);
        // The profile photo comes through Picasso, so the test waits for it on the looper.
        await(() -> ((ImageView) view.findViewById(R.id.profile_image)).getDrawable() != null);

        ImageView bookmark = (ImageView) view.findViewById(R.id.imgBookmark);
        // In the dialog a bookmark click makes no offer: only the icon and a toast follow.
        bookmark.performClick();
        assertEquals(R.drawable.ic_bookmark_black_36dp, icon(bookmark));
        await(() -> "Bookmark added".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, marco(token).get("isbookmark").getAsInt());

        // Turned, the screen brings the dialog back; closed before the answer, the toast still shows.
        detailScreen.recreate();
        ActivityWasDetail turned = detailScreen.get();
        // Looked up through the new activity's fragment manager, because the old activity's views
        // are gone.
        View again = turned.getSupportFragmentManager().findFragmentByTag("fragment_edit_name").getView();
        assertEquals("Marco Rossi", text(again, R.id.txtName));
        again.findViewById(R.id.imgBookmark).performClick();
        // Closed straight after the click, before the answer arrives; executePendingTransactions
        // applies the dismissal, so the null check below holds.
        again.findViewById(R.id.imgClose).performClick();
        turned.getSupportFragmentManager().executePendingTransactions();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));
        await(() -> "Bookmark removed".equals(ShadowToast.getTextOfLatestToast()));
        // The server shows the second click took effect even though the dialog was already gone.
        assertEquals(0, marco(token).get("isbookmark").getAsInt());
    }

    /**
     * Reads item 1 of the first delegates page straight from the server, the same delegate whose
     * dialog the test opens.
     */
    private JsonObject marco(String token) throws IOException {
        return ApiClient.createApiService(context).getDelegates(token, "1", 1, 10).execute().body()
                .getAsJsonArray("result").get(1).getAsJsonObject();
    }
}
