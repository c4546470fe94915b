/*
 * A reply decoded by Gson, holding a success flag, an error code and the documents list.
 */
package com.veldedor.models.responsemodels;

import com.google.gson.annotations.SerializedName;
import com.veldedor.models.datamodels.Documents;

import java.util.ArrayList;

/**
 * The user's documents.
 */
public class DocumentsResponse {

    @SerializedName("success")
    private boolean success;

    @SerializedName("error_code")
    private int errorCode;

    /**
     * Stays null, not empty, when the reply has no "documents" key; the getter returns this list
     * itself.
     */
    @SerializedName("documents")
    private ArrayList<Documents> documents;

    public boolean isSuccess() {
        return success;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public ArrayList<Documents> getDocuments() {
        return documents;
    }
}
