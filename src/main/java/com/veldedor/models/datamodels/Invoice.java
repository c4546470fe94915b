package com.veldedor.models.datamodels;

/**
 * One row of an invoice list: title, optional sub title and the formatted price text. Built on
 * the client from an OrderPayment.
 */
public class Invoice {

    private String title;
    private String subTitle;
    private String price;

    /**
     * All three values are display text, and price is not a number. There are no setters, so a row
     * is fixed once built.
     */
    public Invoice(String title, String subTitle, String price) {
        this.title = title;
        this.subTitle = subTitle;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getPrice() {
        return price;
    }
}
