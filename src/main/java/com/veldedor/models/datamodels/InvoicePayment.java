/*
 * Holds a title, a value text and an int image id for one invoice row, filled through setters,
 * with no constructor arguments and no JSON mapping.
 */
package com.veldedor.models.datamodels;

/**
 * One icon row of an invoice's time, distance and payment blocks.
 */
public class InvoicePayment {

    private String title;
    private String value;
    private int imageId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
