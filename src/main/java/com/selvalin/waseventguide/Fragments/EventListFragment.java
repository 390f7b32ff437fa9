/*
 * Shows the agenda items of one event in a list that grows page by page. onCreate reads the event
 * id, and onCreateView sets up the list and requests the current page. The load-more listener
 * raises page and requests the next one. Each successful page is appended to items, which the
 * AgendaAdapter shows. The adapter is created on the first non-empty page, using the location
 * taken from the hosting activity.
 */
package com.selvalin.waseventguide.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.selvalin.waseventguide.ActivityWasDetail;
import com.selvalin.waseventguide.R;
import com.selvalin.waseventguide.adapter.AgendaAdapter;
import com.selvalin.waseventguide.api.ApiClient;
import com.selvalin.waseventguide.api.SessionManager;
import com.selvalin.waseventguide.api2.ApiCallback;
import com.selvalin.waseventguide.api2.ResultListener;
import com.selvalin.waseventguide.model.Agenda;
import com.selvalin.waseventguide.model.AgendaListResponse;
import com.selvalin.waseventguide.model.Delegate;
import com.selvalin.waseventguide.model.Event;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged agenda list for one event. It requests 10 items at a time and loads more when the user
 * scrolls to the end.
 */
public class EventListFragment extends Fragment implements ResultListener{
    private String eventId;
    private UltimateRecyclerView recyclerView;
    /**
     * Null until the first non-empty page arrives; after that, new pages only notify it.
     */
    private AgendaAdapter adapter;
    /**
     * Pages are 1-based. This holds the most recently requested page, or the one before it when
     * that request failed.
     */
    private int page=1;
    /**
     * Grows with each successful page and is never cleared; the adapter reads it directly.
     */
    private List<Agenda> items=new ArrayList<>();


    public static EventListFragment newInstance(String eventId) {
        Bundle args = new Bundle();
        // The event id is stored under "ARG_PAGE", the key that onCreate reads.
        args.putString("ARG_PAGE", eventId);
        EventListFragment fragment = new EventListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container,false);
        recyclerView= (UltimateRecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Load-more starts enabled; each non-empty response decides again from the page size.
        recyclerView.reenableLoadmore();
        recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
            @Override
            public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                // page is raised before the request is sent. For example, if page 3 fails, onError
                // leaves page at 2, so the next scroll asks for 3 again.
                page++;
                loadPage(page);
            }
        });
        loadPage(page);
        return view;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getArguments().getString("ARG_PAGE");
    }

    /**
     * Asks for one page of 10 agendas. page is final so that the error callback can compute page -
     * 1 from the page it requested.
     */
    private void loadPage(final int page){
        ApiClient.createApiService(getContext())
                .getAgendas(SessionManager.getToken(getContext()), eventId, page, 10)
                .enqueue(new ApiCallback<JsonObject>(getContext(), true, true) {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                         AgendaListResponse response=new Gson().fromJson(jsonObject,AgendaListResponse.class);
                         List<Agenda> agendaList=new ArrayList<>();
                        for (int i=0;i<response.getAgendas().size();i++){
                            agendaList.add(response.getAgendas().get(i));
                        }
                        items.addAll(agendaList);

                        if(agendaList.size()>0) {
                            if (adapter == null) {
                                // The host must be an ActivityWasDetail, since the cast here
                                // supplies the location the adapter needs.
                                ActivityWasDetail activityMaster=(ActivityWasDetail)getActivity();
                                adapter = new AgendaAdapter(items, activityMaster.getLocation() ,EventListFragment.this);
                                recyclerView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // For example, 25 agendas arrive as pages of 10, 10 and 5, and the
                            // page of 5 stops load-more. An exact multiple such as 20 leaves
                            // load-more on, and the empty third page then changes nothing.
                            if(agendaList.size()<10){
                                // last page reached
                                recyclerView.disableLoadmore();
                            }
                            else{
                                recyclerView.reenableLoadmore();
                            }
                        }

                    }

                    @Override
                    public void onError(JsonObject jsonObject) {
                        // The failed page is not skipped: the next load-more asks for it again.
                        EventListFragment.this.page = page - 1;
                    }
                });



    }

    @Override
    public void onAgendaClick(Agenda agenda) {

    }

    @Override
    public void onDelegateClick(Delegate del) {

    }

    @Override
    public void onEventClick(Event event, int position) {

    }
}
