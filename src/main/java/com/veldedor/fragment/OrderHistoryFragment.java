/*
 * Lists the orders of the user stored in userPrefs, fetched from the order-history API and grouped
 * under date headers, with a from/to date filter and pull-to-refresh. onActivityCreated wires the
 * click listeners, creates the collections, requests the unfiltered list and builds the two
 * date-picker listeners. On a successful response, setupList calls buildGroupedList to refill
 * displayList and headerPositions in place, then creates or notifies the adapter. The pickers
 * store start-of-day millis, Apply sends both as formatted dates, and Reset clears them and
 * fetches everything again. The host must be an OrdersActivity, which supplies apiManager,
 * userPrefs and rightIcon3.
 */
package com.veldedor.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daba.users.R;
import com.veldedor.HistoryDetailActivity;
import com.veldedor.OrdersActivity;
import com.veldedor.adapter.OrderHistoryAdapter;
import com.veldedor.component.CustomFontTextView;
import com.veldedor.models.datamodels.OrderHistory;
import com.veldedor.models.responsemodels.OrderHistoryResponse;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.ItemSpacingDecoration;
import com.veldedor.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Displays the order history screen with date filtering capabilities.
 */
public class OrderHistoryFragment extends Fragment implements View.OnClickListener {

    /**
     * Midnight times of the picked dates; 0 means not picked, which Apply rejects.
     */
    private long fromMillis, toMillis;
    private boolean fromSelected, toSelected;
    private DatePickerDialog.OnDateSetListener fromDateListener, toDateListener;
    private Calendar calendar;
    /**
     * Today's date, captured once in onActivityCreated. The lambdas' parameters of the same names
     * shadow these fields, so picking a date never updates them, and both dialogs always open on
     * this date.
     */
    private int year, month, dayOfMonth;
    private CustomFontTextView fromDateText, toDateText, resetButton, applyButton;
    private RecyclerView ordersRecycler;
    public LinearLayout dateFilterLayout;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    /**
     * orderList holds the orders as received; displayList holds those orders plus one header item
     * per date, in display order.
     */
    private ArrayList<OrderHistory> orderList, displayList;
    private ArrayList<Date> dates;
    /**
     * Indices in displayList that hold header items, for example {0, 3} for a header, two orders,
     * a header and one order.
     */
    private TreeSet<Integer> headerPositions;
    private ItemSpacingDecoration itemDecoration;
    private OrderHistoryAdapter ordersAdapter;
    private OrdersActivity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every later use of apiManager, userPrefs and rightIcon3 goes through this cast field.
        activity = (OrdersActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        dateFilterLayout = view.findViewById(R.id.llDateFilter);
        applyButton = view.findViewById(R.id.tvApply);
        resetButton = view.findViewById(R.id.tvReset);
        fromDateText = view.findViewById(R.id.tvFromDate);
        toDateText = view.findViewById(R.id.tvToDate);
        ordersRecycler = view.findViewById(R.id.rcvOrderHistory);
        emptyView = view.findViewById(R.id.ivEmpty);
        refreshLayout = view.findViewById(R.id.srlOrdersHistory);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fromDateText.setOnClickListener(this);
        toDateText.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);

        // These must exist before fetchOrders' callback fills them. The adapter is built once from
        // displayList and headerPositions and later only notified, so these collections are
        // refilled rather than replaced.
        dates = new ArrayList<>();
        headerPositions = new TreeSet<>();
        displayList = new ArrayList<>();
        orderList = new ArrayList<>();
        fetchOrders("", "");

        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);

        fromDateListener = (view, year, month, dayOfMonth) -> {
            // clear resets every field, including the time of day, so the stored millis are
            // midnight local time of the picked day.
            calendar.clear();
            calendar.set(year, month, dayOfMonth);

            fromMillis = calendar.getTimeInMillis();
            fromSelected = true;
            fromDateText.setText(activity.apiManager.dateFormat.format(calendar.getTime()));
        };

        toDateListener = (view, year, month, dayOfMonth) -> {
            calendar.clear();
            calendar.set(year, month, dayOfMonth);

            toMillis = calendar.getTimeInMillis();
            toSelected = true;
            toDateText.setText(activity.apiManager.dateFormat.format(calendar.getTime()));
        };

        // Pull-to-refresh always fetches unfiltered, even while a filter is applied, and keeps the
        // picked dates.
        refreshLayout.setOnRefreshListener(() -> fetchOrders("", ""));
    }

    /**
     * Fetches order history from the server with optional date filtering.
     * @param startDate Start date for filtering (empty for no filter).
     * @param endDate End date for filtering (empty for no filter).
     */
    private void fetchOrders(String startDate, String endDate) {
        refreshLayout.setRefreshing(true);

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("start_date", startDate);
            jsonObj.put("end_date", endDate);
            jsonObj.put("user_id", activity.userPrefs.getUserId());
            jsonObj.put("server_token", activity.userPrefs.getServerToken());
        } catch (JSONException e) {
            // A failed put is only logged, and the request is still sent with the fields added so
            // far.
            Logger.logException(OrderHistoryFragment.class.getName(), e);
        }

        ApiInterface apiService = ApiClient.getRetrofit().create(ApiInterface.class);
        Call<OrderHistoryResponse> jsonResponseCall = apiService.getOrdersHistory(
                ApiClient.jsonObjectToRequestBody(jsonObj));
        jsonResponseCall.enqueue(new Callback<OrderHistoryResponse>() {
            @Override
            public void onResponse(Call<OrderHistoryResponse> call, Response<OrderHistoryResponse> response) {
                // The list is rebuilt only when isSuccessful accepts the response. If the body
                // reports isSuccess false, the error code is shown and the list is rebuilt from
                // the unchanged previous orderList.
                if (activity.apiManager.isSuccessful(response)) {
                    refreshLayout.setRefreshing(false);
                    if(response.body().isSuccess()){
                        orderList.clear();
                        orderList.addAll(response.body().getOrderList());
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), activity);
                    }

                    updateEmptyView();
                    setupList();
                }
            }

            @Override
            public void onFailure(Call<OrderHistoryResponse> call, Throwable t) {
                // On a network failure, orderList and the screen keep their previous content.
                Logger.logThrowable(OrderHistoryFragment.class.getName(), t);
                AppUtils.dismissProgressDialog();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void updateEmptyView() {
        if(orderList.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            ordersRecycler.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            ordersRecycler.setVisibility(View.VISIBLE);
        }
    }

    private void resetFilter() {
        fromSelected = false;
        toSelected = false;
        toDateText.setText(getResources().getString(R.string.text_to));
        fromDateText.setText(getResources().getString(R.string.text_from));
        // Zero marks both dates as not picked, so Apply shows the invalid-date toast until both
        // are picked again.
        fromMillis = 0;
        toMillis = 0;

        calendar.setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * Sets up the order list display with grouped headers.
     */
    private void setupList() {
        buildGroupedList();

        // The first call creates the layout manager, adapter and spacing decoration; later calls
        // reset the decoration and notify the adapter of the refilled collections.
        if (ordersAdapter != null) {
            itemDecoration.reset();
            ordersAdapter.notifyDataSetChanged();
        } else {
            ordersRecycler.setLayoutManager(new LinearLayoutManager(activity));
            ordersAdapter = new OrderHistoryAdapter(this, headerPositions, displayList);
            ordersRecycler.setAdapter(ordersAdapter);
            itemDecoration = new ItemSpacingDecoration();
            ordersRecycler.addItemDecoration(itemDecoration);
        }
    }

    /**
     * Builds a grouped list with date headers.
     */
    private void buildGroupedList() {
        // All three outputs are cleared first, so an empty orderList gives an empty displayList
        // with no headers.
        displayList.clear();
        dates.clear();
        headerPositions.clear();

        try {
            SimpleDateFormat formatter = activity.apiManager.dateFormat;

            Calendar cal = Calendar.getInstance();

            // The orders are sorted newest first. compareDates compares formatted strings, so the
            // order is only chronological if compareFormat sorts that way as text.
            Collections.sort(orderList, new Comparator<OrderHistory>() {
                @Override
                public int compare(OrderHistory lhs, OrderHistory rhs) {
                    return compareDates(lhs.getCreatedAt(), rhs.getCreatedAt());
                }
            });

            // HashSet.add returns false for a Date already seen, so dates gets each distinct
            // parsed time once, in sorted order of first appearance. Dates are equal only when
            // their millis match, so grouping follows the precision dateFormat keeps.
            HashSet<Date> dateHashSet = new HashSet<>();
            for (int i = 0; i < orderList.size(); i++) {
                Logger.log(OrderHistoryFragment.class.getName(), "" + orderList.get(i).getCreatedAt());
                if (dateHashSet.add(formatter.parse(orderList.get(i).getCreatedAt()))) {
                    dates.add(formatter.parse(orderList.get(i).getCreatedAt()));
                }
            }

            // Example: orders parsing to D1, D1, D2 give dates [D1, D2], displayList [header D1,
            // order, order, header D2, order] and headerPositions {0, 3}.
            for (int i = 0; i < dates.size(); i++) {
                cal.setTime(dates.get(i));

                // A header is an otherwise empty OrderHistory whose createdAt holds the formatted
                // date.
                OrderHistory orderItem = new OrderHistory();
                orderItem.setCreatedAt(formatter.format(dates.get(i)));
                displayList.add(orderItem);
                headerPositions.add(displayList.size() - 1);

                for (int m = 0; m < orderList.size(); m++) {
                    Calendar objCalendar = Calendar.getInstance();
                    objCalendar.setTime(formatter.parse(orderList.get(m).getCreatedAt()));

                    // An order goes under this header when its millis are equal; orders keep their
                    // sorted order within a group.
                    if (cal.getTime().compareTo(objCalendar.getTime()) == 0) {
                        displayList.add(orderList.get(m));
                    }
                }
            }
        } catch (ParseException e) {
            // A parse failure stops the build where it is, leaving displayList with the rows added
            // so far.
            Logger.logException(OrderHistoryFragment.class.getName(), e);
        }
    }

    private int compareDates(String date1, String date2) {
        try {
            SimpleDateFormat apiDateFormat = activity.apiManager.apiDateFormat;
            SimpleDateFormat compareFormat = activity.apiManager.compareFormat;
            String first = compareFormat.format(apiDateFormat.parse(date1));
            String second = compareFormat.format(apiDateFormat.parse(date2));
            // Comparing second to first gives newest first, provided compareFormat text sorts
            // chronologically. An unparsable date compares as equal to everything.
            return second.compareTo(first);
        } catch (ParseException e) {
            Logger.logException(OrderHistoryFragment.class.getName(), e);
            return 0;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivToolbarRightIcon3:
                toggleDateFilter();
                break;
            case R.id.tvFromDate:
                showFromDatePicker();
                break;
            case R.id.tvToDate:
                showToDatePicker();
                break;
            case R.id.tvApply:
                // Both dates must be picked (non-zero). They are sent as dateFormat text, and the
                // panel closes only when the request is made.
                if (!((toMillis <= 0) || (fromMillis <= 0))) {
                    fetchOrders(activity.apiManager.dateFormat.format(new Date(fromMillis)),
                            activity.apiManager.dateFormat.format(new Date(toMillis)));
                    hideDateFilter();
                } else {
                    AppUtils.showToast(activity.getResources().getString(R.string.msg_plz_select_valid_date), activity);
                }
                break;
            case R.id.tvReset:
                resetFilter();
                // Fetch all orders
                fetchOrders("", "");
                break;
            default:
                break;
        }
    }

    private void showFromDatePicker() {
        DatePickerDialog dpd = new DatePickerDialog(activity,
                fromDateListener, year, month, dayOfMonth);
        dpd.setTitle(getResources().getString(R.string.text_select_from_date));
        // The from date cannot be later than the picked to date, or later than now if no to date
        // is picked.
        dpd.getDatePicker().setMaxDate(toSelected ? toMillis : Calendar.getInstance().getTimeInMillis());
        dpd.show();
    }

    private void showToDatePicker() {
        DatePickerDialog dpd = new DatePickerDialog(activity,
                toDateListener, year, month, dayOfMonth);
        dpd.setTitle(getResources().getString(R.string.text_select_to_date));
        // Both branches cap the to date at now; a picked from date also becomes the lower bound.
        if (fromSelected) {
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
            dpd.getDatePicker().setMinDate(fromMillis);
        } else {
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis());
        }
        dpd.show();
    }

    private void toggleDateFilter() {
        // Opening the panel swaps the activity's toolbar icon to a cancel icon, and hideDateFilter
        // swaps it back to the filter icon.
        if (dateFilterLayout.getVisibility() == View.VISIBLE) {
            hideDateFilter();
        } else {
            dateFilterLayout.setVisibility(View.VISIBLE);
            activity.rightIcon3.setImageDrawable(
                    AppCompatResources.getDrawable(activity, R.drawable.ic_cancel));
        }
    }

    private void hideDateFilter() {
        dateFilterLayout.setVisibility(View.GONE);
        activity.rightIcon3.setImageDrawable(
                AppCompatResources.getDrawable(activity, R.drawable.filter_store));
    }

    /**
     * Opens the order history detail screen for a specific order.
     * @param orderId The order ID to display.
     */
    public void openOrderDetail(String orderId) {
        Intent intentHistory = new Intent(activity, HistoryDetailActivity.class);
        // The detail screen receives the id under the "order_id" extra.
        intentHistory.putExtra("order_id", orderId);
        activity.startActivity(intentHistory);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
