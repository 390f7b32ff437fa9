/*
 * Reads the title and event id from the launching Intent, shows the title on the toolbar, then
 * requests the event with the saved token. The three tabs are built only once that answer arrives:
 * the about page from the event's text, then the agenda and delegates fragments given the same id,
 * added in that order so positions 0, 1 and 2 stay fixed. The toolbar search drives the kept
 * delegates fragment: a submit searches from page 1 and jumps to tab 2, while collapsing reloads
 * page 1 of the full list. Until the event has loaded, event and delegateListFragment are null.
 */
package com.selvalin.waseventguide;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.Fragments.DelegateListFragment;
import com.selvalin.waseventguide.Fragments.EventListFragment;
import com.selvalin.waseventguide.Fragments.WebPageFragment;
import com.selvalin.waseventguide.adapter.FragmentTabsAdapter;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.model.Event;

/**
 * One event: loads it, then shows its about page, agenda and delegates as tabs. The toolbar's
 * search looks up the event's delegates.
 */
public class ActivityWasDetail extends AppCompatActivity {
    /**
     * Assigned only in onSuccess; getLocation depends on it.
     */
    private Event event;
    private ViewPager pager;
    /**
     * Kept as a field so the search handlers can call it directly rather than look it up in the
     * pager.
     */
    private DelegateListFragment delegateListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_was_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(toolbar);
        pager = (ViewPager) findViewById(R.id.view_pager);
        final String id = getIntent().getStringExtra("id");

        ApiClient.createApiService(this)
                .getEvent(SessionManager.getToken(this), id)
                .enqueue(new ApiCallback<JsonObject>(this, true, true) {
                    @Override
                    public void onSuccess(JsonObject result) {
                        // The event object sits under the answer's "result" key, not at its top
                        // level.
                        event = new Gson().fromJson(result.get("result"), Event.class);
                        // Gets the same id as the agenda, so both lists belong to the event that
                        // was just loaded.
                        delegateListFragment = DelegateListFragment.newInstance(id);
                        FragmentTabsAdapter adapter = new FragmentTabsAdapter(getSupportFragmentManager());
                        adapter.addFragment(WebPageFragment.newInstance(event.getAbout()), getString(R.string.tab_about));
                        adapter.addFragment(EventListFragment.newInstance(id), getString(R.string.tab_agenda));
                        adapter.addFragment(delegateListFragment, getString(R.string.tab_delegates));
                        // All three stay created, so a search reaches the delegates at once.
                        pager.setOffscreenPageLimit(2);
                        // The offscreen limit is set before the adapter, so all three pages are
                        // created as soon as the adapter is attached.
                        pager.setAdapter(adapter);
                        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
                    }

                    @Override
                    public void onError(JsonObject result) {
                    }
                });
    }

    /**
     * The event's place, used as the location of calendar entries made from its agenda.
     */
    public String getLocation() {
        // Valid only after the event has loaded; before that, event is null.
        return event.getPlace();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        ((SearchView) searchItem.getActionView()).setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Each submit restarts at page 1, so results from an earlier query are replaced
                // rather than added to.
                delegateListFragment.search(1, query, true);
                // Index 2 is the delegates tab, because it was added third.
                pager.setCurrentItem(2);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; nothing is
                // searched until submit.
                return false;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Returning true lets the search view expand.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search replaces the results with page 1 of all delegates; returning
                // true lets the view collapse.
                delegateListFragment.loadPage(1, true);
                return true;
            }
        });
        return true;
    }
}
