package com.veldedor.models.singleton;

import com.veldedor.models.datamodels.CartProducts;
import com.veldedor.models.datamodels.ProductItem;

import java.util.ArrayList;

/**
 * The changes to a placed order's items while the user edits it: the edited lines and the items
 * with all their specifications.
 */
public class OrderEdit {
    /**
     * One shared instance, made on the first getInstance call. The lists are final, so an edit is
     * changed through the returned lists and never by replacing them.
     */
    private static OrderEdit instance;

    private String orderCurrency = "";
    private final ArrayList<CartProducts> orderEditedProductWithSelectedSpecificationList = new ArrayList<>();
    private final ArrayList<ProductItem> orderEditedProductItemWithAllSpecificationList = new ArrayList<>();

    private OrderEdit() {
    }

    public static OrderEdit getInstance() {
        if (instance == null) {
            instance = new OrderEdit();
        }
        return instance;
    }

    /**
     * Currency sign of the order being edited.
     */
    public String getOrderCurrency() {
        return orderCurrency;
    }

    public void setOrderCurrency(String orderCurrency) {
        this.orderCurrency = orderCurrency;
    }

    /**
     * The list itself, not a copy: whatever the caller adds or removes is the edit's state.
     */
    public ArrayList<CartProducts> getOrderEditedProductWithSelectedSpecificationList() {
        return orderEditedProductWithSelectedSpecificationList;
    }

    public ArrayList<ProductItem> getOrderEditedProductItemWithAllSpecificationList() {
        return orderEditedProductItemWithAllSpecificationList;
    }

    /**
     * Appends one item each call. Nothing here replaces or clears the list.
     */
    public void setOrderEditedProductItemWithAllSpecificationList(ProductItem productItem) {
        orderEditedProductItemWithAllSpecificationList.add(productItem);
    }
}
