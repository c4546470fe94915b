/*
 * Lists stored notifications from NotificationRepository, queried with 0, in a list with
 * pull-to-refresh and an empty-state view. The adapter and the refresh listener are set up in
 * onActivityCreated. Every resume and every swipe then calls loadNotifications, which hands the
 * query result to the adapter and picks between the list and the empty view. Apart from that
 * argument it behaves like NotificationListFragment, which queries with 1.
 */
package com.veldedor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daba.users.R;
import com.veldedor.NotificationActivity;
import com.veldedor.adapter.NotificationAdapter;
import com.veldedor.persistentroomdata.notification.Notification;
import com.veldedor.persistentroomdata.notification.NotificationRepository;
import com.veldedor.persistentroomdata.notification.callback.NotificationQueryCallback;

import java.util.List;

public class OrderNotificationFragment extends Fragment {

    private RecyclerView recyclerView;
    /**
     * Cast from the host in onCreate, so this fragment only works inside NotificationActivity. The
     * repository lookup receives it.
     */
    private NotificationActivity activity;
    private NotificationAdapter adapter;
    private LinearLayout emptyView;
    private SwipeRefreshLayout swipeRefresh;


    //************************************************************************
    //**************** ORDER NOTIFICATION FRAGMENT ***************************
    //************************************************************************

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (NotificationActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_notification, container, false);
        recyclerView = view.findViewById(R.id.rcvOrderNotification);
        emptyView = view.findViewById(R.id.ivEmpty);
        swipeRefresh = view.findViewById(R.id.srlNotification);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter exists before the first load in onResume, so the callback can always call
        // setItems.
        adapter = new NotificationAdapter();
        recyclerView.setAdapter(adapter);
        swipeRefresh.setOnRefreshListener(() -> loadNotifications());
    }


    @Override
    public void onResume() {
        super.onResume();
        loadNotifications();
    }

    private void loadNotifications() {
        // 0 is the only value that differs from NotificationListFragment's query.
        NotificationRepository.getInstance(activity).getNotifications(0, new NotificationQueryCallback() {
            @Override
            public void onEmpty() {
                // An empty result becomes onLoaded(null), so the adapter still gets setItems and
                // the empty view and spinner are handled in one place.
                onLoaded(null);
            }

            @Override
            public void onLoaded(List<Notification> list) {
                adapter.setItems(list);
                // The list is shown only when items arrived. Null or empty shows the empty view.
                if (list != null && !list.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                // Reached on both the empty and the loaded path, so the spinner never stays on
                // after a query completes.
                swipeRefresh.setRefreshing(false);
            }
        });
    }


}
