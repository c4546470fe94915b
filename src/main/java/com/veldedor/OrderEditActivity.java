/*
 * Edits, in place, the products list taken from OrderEdit when the screen is created, addressing a
 * product by its section and a line by its index within that product. Each quantity change
 * recomputes the line's totals and then its product's totals before redrawing the list. onResume
 * recomputes every product's totals when the item screen returns, and Update posts the whole list
 * with the order id, returning RESULT_OK once the server accepts it.
 */
package com.veldedor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daba.users.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.veldedor.adapter.OrderEditAdapter;
import com.veldedor.models.datamodels.CartProductItems;
import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.Order;
import com.veldedor.models.datamodels.ProductDetail;
import com.veldedor.models.datamodels.ProductItem;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.singleton.OrderEdit;
import com.veldedor.parser.ApiClient;
import com.veldedor.parser.ApiInterface;
import com.veldedor.utils.AppUtils;
import com.veldedor.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Changes the items of an order the store asked to change: quantities, removal, and an item's
 * choices through ProductSpecificationActivity in order-change mode. The lines are those in
 * OrderEdit; Update sends them, and the server prices them again.
 */
public class OrderEditActivity extends BaseActivity {

    /**
     * Read once in onCreate; its store name is the title, its store id goes into each item sent to
     * the item screen, and its id goes into the update.
     */
    private Order order;
    /**
     * One CartProducts per product, each holding its lines; the positions in this list are the
     * section numbers the public methods take.
     */
    private ArrayList<CartProducts> products;
    private OrderEditAdapter orderEditAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit);
        setupToolbar();
        order = getIntent().getParcelableExtra("order");
        setTitle(order.getStoreName());
        products = OrderEdit.getInstance().getOrderEditedProductWithSelectedSpecificationList();
        orderEditAdapter = new OrderEditAdapter(this, products);
        RecyclerView itemsRecycler = findViewById(R.id.rcvOrderEditItems);
        itemsRecycler.setLayoutManager(new LinearLayoutManager(this));
        itemsRecycler.setAdapter(orderEditAdapter);
        findViewById(R.id.btnUpdateOrder).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The item screen may have replaced a line.
        for (CartProducts product : products) {
            updateProductTotals(product);
        }
        orderEditAdapter.notifyDataSetChanged();
    }

    /**
     * No upper limit is checked.
     */
    public void increaseItemQuantity(CartProductItems item) {
        item.setQuantity(item.getQuantity() + 1);
        updateItemTotals(item);
    }

    /**
     * A line keeps at least one; Remove takes it away.
     */
    public void decreaseItemQuantity(CartProductItems item) {
        // At quantity 1 nothing changes, so nothing is recomputed or redrawn.
        if (item.getQuantity() > 1) {
            item.setQuantity(item.getQuantity() - 1);
            updateItemTotals(item);
        }
    }

    /**
     * A product left without lines goes too.
     */
    public void removeCartItem(int section, int index) {
        // Both indexes must be valid for the current list. Removing a product shifts the later
        // sections down: with three sections, emptying section 1 moves the old section 2 to
        // position 1.
        products.get(section).getItems().remove(index);
        if (products.get(section).getItems().isEmpty()) {
            products.remove(section);
        } else {
            updateProductTotals(products.get(section));
        }
        orderEditAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the line's item with its choices; ProductSpecificationActivity puts the changed line
     * back at the same place in OrderEdit.
     */
    public void openProductSpecification(int section, int index, CartProductItems item, ProductDetail productDetail) {
        Intent intent = new Intent(this, ProductSpecificationActivity.class);
        // The section and index tell the item screen where the line sits, and is_order_change
        // selects its order-change mode.
        intent.putExtra("product_item", toProductItem(products.get(section), item));
        intent.putExtra("product_detail", productDetail);
        intent.putExtra("update_item_index", index);
        intent.putExtra("update_item_index_section", section);
        intent.putExtra("is_order_change", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * The item as the item screen reads it: the line's item with the line's choices selected,
     * quantity and note.
     */
    private ProductItem toProductItem(CartProducts product, CartProductItems item) {
        // Converts by a JSON round trip: the line is serialised with Gson, its fields are copied
        // under the names ProductItem is parsed from (item_name becomes name, item_note becomes
        // instruction), and the result is parsed back.
        Gson gson = new Gson();
        JsonObject line = gson.toJsonTree(item).getAsJsonObject();
        JsonObject json = new JsonObject();
        json.add("_id", line.get("item_id"));
        json.add("unique_id", line.get("unique_id"));
        json.add("name", line.get("item_name"));
        json.add("details", line.get("details"));
        json.add("price", line.get("item_price"));
        json.add("image_url", line.get("image_url"));
        json.add("specifications", line.get("specifications"));
        json.add("tax", line.get("tax"));
        json.add("quantity", line.get("quantity"));
        json.add("instruction", line.get("item_note"));
        // The line carries neither id, so the store comes from the order and the product from the
        // line's section.
        json.addProperty("store_id", order.getStoreId());
        json.addProperty("product_id", product.getProductId());
        ProductItem productItem = gson.fromJson(json, ProductItem.class);
        // The currency is set after parsing, from OrderEdit.
        productItem.setCurrency(OrderEdit.getInstance().getOrderCurrency());
        return productItem;
    }

    private void updateItemTotals(CartProductItems item) {
        // With item price 10, choices 2.5 and quantity 3, the unit price is 12.5 and the line
        // total 37.5; total price holds the unit price, not the line total.
        double unitPrice = item.getItemPrice() + item.getTotalSpecificationPrice();
        item.setTotalPrice(unitPrice);
        item.setTotalItemAndSpecificationPrice(unitPrice * item.getQuantity());
        // A per-unit tax of 1.2 with quantity 3 gives a line tax of 3.6.
        item.setTotalItemTax(item.getTotalTax() * item.getQuantity());
        // The line does not point to its product, so every product holding it (by equals) is
        // recomputed.
        for (CartProducts product : products) {
            if (product.getItems().contains(item)) {
                updateProductTotals(product);
            }
        }
        orderEditAdapter.notifyDataSetChanged();
    }

    private static void updateProductTotals(CartProducts product) {
        // Sums the line totals, which must already be current; a product with no lines gets 0 for
        // both.
        double price = 0;
        double tax = 0;
        for (CartProductItems item : product.getItems()) {
            price += item.getTotalItemAndSpecificationPrice();
            tax += item.getTotalItemTax();
        }
        product.setTotalProductItemPrice(price);
        product.setTotalItemTax(tax);
    }

    private void updateOrder() {
        AppUtils.showProgressDialog(this, false);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("server_token", userPrefs.getServerToken());
            jsonObject.put("user_id", userPrefs.getUserId());
            jsonObject.put("order_id", order.getId());
            // The whole list is sent, unchanged lines included.
            jsonObject.put("order_details", ApiClient.toJsonArray(products));
        } catch (JSONException e) {
            Logger.logException("ORDER_EDIT_ACTIVITY", e);
        }
        ApiClient.getRetrofit().create(ApiInterface.class).updateOrder(ApiClient
                .jsonObjectToRequestBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                // apiManager.isSuccessful decides whether the body is read at all.
                if (apiManager.isSuccessful(response)) {
                    AppUtils.dismissProgressDialog();
                    if (response.body().isSuccess()) {
                        AppUtils.showMessageCode(response.body().getMessage(), OrderEditActivity.this);
                        // The result is set before leaving so the screen that opened this one
                        // learns the order was changed.
                        setResult(RESULT_OK);
                        onBackPressed();
                    } else {
                        AppUtils.showErrorCode(response.body().getErrorCode(), OrderEditActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                // The edited list stays as it is, so Update can be pressed again.
                Logger.logThrowable("ORDER_EDIT_ACTIVITY", t);
                AppUtils.dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The slide animation runs in reverse of the one used to open screens.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(View view) {
        // Only the Update button is registered with this listener.
        if (view.getId() == R.id.btnUpdateOrder) {
            updateOrder();
        }
    }
}
