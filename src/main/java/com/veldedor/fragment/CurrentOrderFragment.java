/*
 * Shows the signed-in user's current orders in a pull-to-refresh list and opens a completion,
 * courier-tracking or order-tracking screen when an order is tapped. loadOrders posts the server
 * token and user id to getOrders, refills the shared orders list sorted newest first, then toggles
 * the empty view and binds the list through setupList. A reload starts from onResume, from a
 * swipe, or from the host activity's order-status callback, which is registered only between
 * onResume and onPause. The adapter and the click handler both read the single orders list, so it
 * is changed in place and never replaced.
 */
package com.veldedor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daba.users.R;
import com.veldedor.CourierTrackActivity;
import com.veldedor.OrderCompleteActivity;
import com.veldedor.OrderTrackActivity;
import com.veldedor.OrdersActivity;
import com.veldedor.adapter.OrdersAdapter;
import com.veldedor.BaseActivity.OrderStatusListener;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.responsemodels.OrdersResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.ui.RecyclerItemClickListener;
import com.veldedor.ui.RecyclerItemListener;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CurrentOrderFragment extends Fragment implements View.OnClickListener,
        OrderStatusListener {


    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;

    /**
     * Host activity that supplies userPrefs, apiManager and the order-status listener slot. It is
     * set in onCreate, so every later method relies on the host being an OrdersActivity.
     */
    private OrdersActivity activity;
    private OrdersAdapter adapter;
    /**
     * The one list instance handed to the adapter and read by the click handler. loadOrders clears
     * and refills it instead of assigning a new list, which keeps the adapter and the handler in
     * step.
     */
    private ArrayList<Order> orders;
    private LinearLayout emptyView;



    //******************************************************************
    //****************** CURRENT ORDER FRAGMENT *************************
    //******************************************************************


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (OrdersActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_current_order, container, false);
        swipeRefresh = view.findViewById(R.id.srlCurrentOrders);
        recyclerView = view.findViewById(R.id.rcvCurrentOrder);
        emptyView = view.findViewById(R.id.ivEmpty);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, before onResume's first load, so the response callback always has a list
        // to clear.
        orders = new ArrayList<>();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadOrders();
            }
        });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registering only while resumed means status changes trigger a reload just while this
        // fragment is in the foreground.
        activity.setOrderStatusListener(this);
        // Shows the spinner for the load started on resume. The response or failure callback turns
        // it off again.
        swipeRefresh.setRefreshing(true);
        loadOrders();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes both steps taken in onResume, so a paused fragment receives no status callbacks.
        activity.setOrderStatusListener(null);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onOrderStatusChanged() {
        loadOrders();
    }


    //******************************************************************
    //****************** PRIVATE METHODS *************************
    //******************************************************************

    /**
     * method to compare two order dates, newest first
     */
    private int compareDates(String date1, String date2) {
        try {
            SimpleDateFormat dateFormat = activity.apiManager.dateFormat;
            Date second = dateFormat.parse(date2);
            Date first = dateFormat.parse(date1);
            // Comparing second to first reverses natural order. If date1 is one day earlier than
            // date2, second.compareTo(first) is positive, so the earlier order sorts after the
            // later one.
            return second.compareTo(first);
        } catch (ParseException e) {
            Logger.logException(OrderHistoryFragment.class.getName(), e);
        }
        // A date that fails to parse is logged and the pair is reported as equal (0), so the sort
        // is not aborted.
        return 0;
    }

    /**
     * method to load all Current Orders
     */
    private void loadOrders() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Both values come from userPrefs. A JSONException is only logged, so the request is
            // still sent with whatever fields were added.
            jsonObject.put("server_token", activity.userPrefs.getServerToken());
            jsonObject.put("user_id", activity.userPrefs.getUserId());

        } catch (JSONException e) {
            Logger.logThrowable("CURRENT_ORDER_FRAGMENT", e);
        }
        RequestBody requestBody = ApiClient.jsonObjectToRequestBody(jsonObject);
        ApiInterface apiInterface = ApiClient.getRetrofit().create(ApiInterface.class);

        Call<OrdersResponse> ordersCall = apiInterface.getOrders(requestBody);
        ordersCall.enqueue(new Callback<OrdersResponse>() {
            @Override
            public void onResponse(@NotNull Call<OrdersResponse> call,
                                   @NotNull Response<OrdersResponse> response) {
                // Nothing on screen changes unless apiManager accepts the response. Once it does,
                // the old list is dropped even when the body reports failure, which leaves an
                // empty list and the empty view.
                if (activity.apiManager.isSuccessful(response)) {
                    orders.clear();

                    if (response.body().isSuccess()) {
                        orders.addAll(response.body().getOrderList());
                        // Sorted before binding so that positions in the click handler match the
                        // order shown on screen.
                        Collections.sort(orders, new Comparator<Order>() {
                            @Override
                            public int compare(Order o1, Order o2) {
                                return compareDates(o1.getCreatedAt(), o2.getCreatedAt());
                            }
                        });
                    }

                    // Visibility is set from the refilled list before the adapter is created or
                    // notified.
                    updateEmptyState();
                    setupList(orders);
                    swipeRefresh.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(@NotNull Call<OrdersResponse> call, @NotNull Throwable t) {
                Logger.logThrowable("CURRENT_ORDER_FRAGMENT", t);
                // Also dismisses any shared progress dialog and stops the spinner. The list
                // already on screen is left as it was.
                AppUtils.dismissProgressDialog();
                swipeRefresh.setRefreshing(false);

            }
        });
    }

    /**
     * method to open courier tracking
     */
    private void openCourierTrack(Order order) {
        Intent intent = new Intent(activity, CourierTrackActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * method to open order complete
     */
   private void openOrderComplete(Order order, boolean isGoToInvoice, boolean isGoToHome) {
        Intent intent = new Intent(activity, OrderCompleteActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("order_id", order.getId());
        // The id is sent alongside the full order, and the two flags go under GO_TO_INVOICE and
        // GO_TO_HOME for the completion screen to read.
        intent.putExtra("GO_TO_INVOICE", isGoToInvoice);
        intent.putExtra("GO_TO_HOME", isGoToHome);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * method to open order track
     */
    private void openOrderTrack(Order order) {
        Intent intent = new Intent(activity, OrderTrackActivity.class);
        intent.putExtra("order", order);
        startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    private void setupList(final ArrayList<Order> orders) {
        // After the first call the adapter already holds this same list, so a refresh only needs
        // notifyDataSetChanged. Returning early also stops a second touch listener from being
        // added.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }
        adapter = new OrdersAdapter(this, orders);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(activity,
                recyclerView, new RecyclerItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reads the tapped row from the shared list by its adapter position.
                Order order = orders.get(position);
                // Status 25 opens the completion screen with both flags true. Otherwise delivery
                // type 2 opens courier tracking, and every other order opens order tracking.
                // Because status is checked first, a status-25 order with delivery type 2 still
                // goes to completion.
                if (order.getOrderStatus() == 25) {
                    openOrderComplete(order, true, true);
                    return;
                }
                if (order.getDeliveryType() == 2) {
                    openCourierTrack(order);
                    return;
                }
                openOrderTrack(order);

            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


    }

    private void updateEmptyState() {
        // Exactly one of the empty view and the list is visible at any time.
        if (orders.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }
}
