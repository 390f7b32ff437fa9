/*
 * Shows a paged, searchable list of delegates for one event. The event id arrives through
 * newInstance's arguments and is read in onCreate, and onCreateView sets up the list and requests
 * the current page. loadPage and search each ask for 10 delegates per page and append them to the
 * shared items list. The ContactAdapter is created on the first non-empty page. The load-more
 * listener continues whichever mode the searching flag marks. A tap on a row comes back through
 * onDelegateClick and opens the detail dialog.
 */
package com.selvalin.waseventguide.Fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.adapter.ContactAdapter;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.api2.ResultListener;
import com.selvalin.waseventguide.model.Agenda;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.model.DelegateListResponse;
import com.selvalin.waseventguide.model.Event;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged delegate list for one event with a search mode. Both modes request 10 per page and
 * append to the same items list.
 */
public class DelegateListFragment extends Fragment implements ResultListener {
    /**
     * The 1-based page last requested. Load-more pre-increments it, so after page 1 the next
     * request is for page 2.
     */
    private int page = 1;
    private String eventId;
    private UltimateRecyclerView recyclerView;
    private ContactAdapter adapter;
    /**
     * The backing list handed to the adapter. A new search or reload starts over by clearing it
     * and dropping the adapter.
     */
    private List<Delegate> items = new ArrayList<>();
    /**
     * True while load-more should page through search results. search sets it and loadPage clears
     * it.
     */
    private boolean searching;
    /**
     * The search text that load-more repeats for later pages.
     */
    private String query;


    public static DelegateListFragment newInstance(String eventId) {
        Bundle args = new Bundle();
        // The event id is stored under the "ARG_PAGE" key, which onCreate reads back.
        args.putString("ARG_PAGE", eventId);
        DelegateListFragment fragment = new DelegateListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Load-more starts enabled. Each non-empty response then turns it off or on, depending on
        // whether the page held fewer than 10 rows.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {

            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // In case of search is active, search more items, not normal load more
                if (DelegateListFragment.this.searching)
                    search(++page, query, false);
                else
                    loadPage(++page, false);
            }
        });
        // Requests the current page, which is 1 on first creation, without clearing items.
        loadPage(page, false);
        return view;
    }

    @Override
    public void onAgendaClick(Agenda agenda) {

    }

    @Override
    public void onDelegateClick(Delegate del) {
        FragmentManager fm = getFragmentManager();
        // Opens the detail dialog for the tapped delegate. newInstance keeps it in the dialog's
        // arguments.
        DialogFragment dialog = DialogDelegateDetail.newInstance(del);
        dialog.show(fm, "fragment_edit_name");

    }

    @Override
    public void onEventClick(Event event, int position) {

    }

    /**
     * Requests one page of delegates that match query. With isNewSearch the old rows are cleared
     * first; otherwise the results are appended, as load-more does with the next page. On failure
     * the list view is given an empty adapter and the field is nulled.
     */
    public void search(int page, String query, boolean isNewSearch) {
        this.page = page;
        this.query = query;
        this.searching = true;
        if (isNewSearch) {
            items.clear();
            // The old rows go at once, as in onError; the next page builds a fresh adapter.
            recyclerView.setAdapter(new ContactAdapter(new ArrayList<Delegate>(), DelegateListFragment.this));
            adapter = null;
        }

        ApiClient.createApiService(getContext())
                .searchDelegates(SessionManager.getToken(getContext()), query, eventId, page, 10)
                .enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        // Gson maps the response into DelegateListResponse, and the loop copies
                        // its delegates into a fresh list before they are appended.
                        DelegateListResponse response = new Gson().fromJson(jsonObject, DelegateListResponse.class);
                        List<Delegate> delegateList = new ArrayList<>();
                        for (int i = 0; i < response.getDelegates().size(); i++) {
                            delegateList.add(response.getDelegates().get(i));
                        }
                        items.addAll(delegateList);

                        // An empty page changes nothing: the adapter, the empty view and the
                        // load-more state stay as they were.
                        if (delegateList.size() > 0) {
                            if (adapter == null) {
                                // The adapter is built over items itself, so later pages only need
                                // notifyDataSetChanged.
                                adapter = new ContactAdapter(items, DelegateListFragment.this);
                                recyclerView.setAdapter(adapter);
                                recyclerView.hideEmptyView();
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // A short page ends paging. For example, 23 matches come back as pages
                            // of 10, 10 and 3, and the page of 3 turns load-more off.
                            if (delegateList.size() < 10) {
                                // last page reached
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.reenableLoadmore();
                            }
                        }
                    }

                    @Override
                    public void onError(JsonObject jsonObject) {
                        // Shows an empty list, then nulls the field so that the next successful
                        // page attaches a new adapter over items.
                        adapter = new ContactAdapter(new ArrayList<Delegate>(), DelegateListFragment.this);
                        recyclerView.setAdapter(adapter);
                        adapter = null;
                    }
                });
    }

    /**
     * page is the page number to load. Calling this leaves search mode, so load-more pages the
     * plain list.
     */
    public void loadPage(int page, boolean isNewSearch){
        this.searching = false;
        if (isNewSearch) {
            items.clear();
            // The old rows go at once, as in onError; the next page builds a fresh adapter.
            recyclerView.setAdapter(new ContactAdapter(new ArrayList<Delegate>(), DelegateListFragment.this));
            adapter = null;
        }

        // Stored so that load-more continues from this page; a failure sets it back by one.
        this.page = page;

        ApiClient.createApiService(getContext())
                .getDelegates(SessionManager.getToken(getContext()), eventId, page, 10)
                .enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        DelegateListResponse response = new Gson().fromJson(jsonObject, DelegateListResponse.class);
                        List<Delegate> delList = new ArrayList<>();
                        for (int i = 0; i < response.getDelegates().size(); i++) {
                            delList.add(response.getDelegates().get(i));
                        }
                        items.addAll(delList);

                        // Same rules as in search: the first non-empty page creates the adapter,
                        // and a page under 10 stops load-more.
                        if (delList.size() > 0) {
                            if (adapter == null) {
                                adapter = new ContactAdapter(items, DelegateListFragment.this);
                                recyclerView.setAdapter(adapter);
                                recyclerView.hideEmptyView();
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            if (delList.size() < 10) {
                                // last page reached
                                recyclerView.disableLoadmore();
                            } else {
                                recyclerView.reenableLoadmore();
                            }
                        }

                    }

                    @Override
                    public void onError(JsonObject jsonObject) {
                        // The failed page is not skipped: the next load-more asks for it again.
                        DelegateListFragment.this.page = page - 1;
                    }
                });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event id travels under the "ARG_PAGE" key that newInstance sets.
        eventId = getArguments().getString("ARG_PAGE");
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

}
