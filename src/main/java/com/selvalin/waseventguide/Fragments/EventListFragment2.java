/*
 * Shows a paged list of events from the API, ten per page, in a recycler view that asks for more
 * as the user scrolls. onCreateView sets up the list and loads page 1; each load-more then
 * advances pageNumber and calls loadPage, whose success callback appends the page to the shared
 * items list. On the first non-empty page it creates the adapter, and on later pages it only
 * notifies it. A page shorter than ten turns load-more off, and tapping an event opens a detail
 * screen with that event's title and id.
 */
package com.selvalin.waseventguide.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.ActivityWasDetail;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.adapter.EventAdapter;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.model.Agenda;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.model.Event;
import com.selvalin.waseventguide.model.EventListResponse;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.api2.ResultListener;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.rey.material.widget.ProgressView;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment2 extends Fragment implements ResultListener {

    /**
     * Read from the ARG_PAGE argument in onCreate.
     */
    private int page;
    private UltimateRecyclerView recyclerView;
    /**
     * Created once in the constructor and handed to the adapter, so every page is appended here
     * and the adapter is notified instead of rebuilt.
     */
    private List<Event> items;
    private EventAdapter adapter;
    private ProgressView progressView;
    /**
     * Holds the last page requested. It starts at 1 and is incremented before each load-more
     * request, so the first load-more asks for page 2. A failed request sets it back by one.
     */
    private int pageNumber = 1;

    /**
     * Putting the page in the arguments bundle lets the framework hand it back when it recreates
     * the fragment, since only the no-argument constructor is used then.
     */
    public static EventListFragment2 newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        EventListFragment2 fragment = new EventListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    public EventListFragment2() {
        this.items = new ArrayList<>();
    }

    /**
     * Asks for page pageN with a page size of 10; the size must match the 10 used below to decide
     * whether more pages remain.
     */
    private void loadPage(int pageN) {

        ApiClient.createApiService(getContext()).getEvents(
                SessionManager.getToken(getContext()), pageN, 10).enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
            @Override
            public void onSuccess(JsonObject result) {
                progressView.setVisibility(View.GONE);
                // The raw JSON body is mapped onto EventListResponse here, not by the Retrofit
                // converter, because the call is typed as JsonObject.
                EventListResponse response = new Gson().fromJson(result, EventListResponse.class);

                ArrayList<Event> pageItems = new ArrayList<>();

                for (int i = 0; i < response.getEvents().size(); i++) {
                    pageItems.add(response.getEvents().get(i));
                }

                // Items are appended before the size check, but an empty page adds nothing and
                // leaves both the adapter and the load-more state untouched.
                items.addAll(pageItems);
                if (pageItems.size() > 0) {
                    // The adapter is created on the first page that has events, because the
                    // recycler view has no adapter before that.
                    if (adapter == null) {
                        adapter = new EventAdapter(items, EventListFragment2.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // For example, a page of 7 events means no page follows, so load-more is
                    // turned off; a full page of 10 keeps it on even if it is the last one.
                    if (pageItems.size() < 10) {
                        recyclerView.disableLoadmore();
                    } else {
                        recyclerView.reenableLoadmore();
                    }
                }

            }

            @Override
            public void onError(JsonObject result) {
                // The spinner is hidden on failure as well, so it never stays on screen after a
                // request ends.
                progressView.setVisibility(View.GONE);
                // The failed page is not skipped: the next load-more asks for it again.
                pageNumber = pageN - 1;
            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        recyclerView = (UltimateRecyclerView) view.findViewById(R.id.list);
        progressView = (ProgressView) view.findViewById(R.id.progressView);

        progressView.setVisibility(View.VISIBLE);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        // Load-more is turned on before the first page arrives; the first result then decides
        // whether it stays on.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int i, int i1) {
                // Pre-increment: pageNumber is advanced before the request, so it equals the page
                // just asked for unless that request fails.
                loadPage(++pageNumber);
            }
        });
        // The first load uses pageNumber as it is (1), with no increment.
        loadPage(pageNumber);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = getArguments().getInt("ARG_PAGE");
    }

    @Override
    public void onDelegateClick(Delegate delegate) {

    }

    @Override
    public void onAgendaClick(Agenda agenda) {

    }

    @Override
    public void onEventClick(Event event, int pos) {
        // The detail screen receives the title under "title" and the event id under "id".
        Intent intent = new Intent(getContext(), ActivityWasDetail.class);
        intent.putExtra("title", event.getTitle());
        intent.putExtra("id", event.getEventId());
        getContext().startActivity(intent);
    }


}
