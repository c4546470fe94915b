package com.veldedor.models.datamodels;

/**
 * Whether a store is closed now and, if so, when it opens again (a display text); worked out
 * on the client from the store's opening hours.
 */
public class StoreClosedResult {

    /**
     * Both values are set only by the constructor; there are no setters, so a result cannot change
     * after it is built.
     */
    private boolean isStoreClosed;
    /**
     * Display text of the next opening, read only when isStoreClosed is true.
     */
    private String reOpenAt;

    public StoreClosedResult(boolean isStoreClosed, String reOpenAt) {
        this.isStoreClosed = isStoreClosed;
        this.reOpenAt = reOpenAt;
    }

    public boolean isStoreClosed() {
        return isStoreClosed;
    }

    public String getReOpenAt() {
        return reOpenAt;
    }
}
