package com.veldedor.models.datamodels;

import com.google.gson.annotations.SerializedName;

/**
 * A document the user has uploaded, with the admin's rules for that document type.
 */
public class Documents {

    @SerializedName("document_details")
    private DocumentDetails documentDetails;

    /**
     * Pairs with isIsUniqueCode of the document type, just as expiredDate pairs with
     * isIsExpiredDate.
     */
    @SerializedName("unique_code")
    private String uniqueCode;

    /**
     * In the server's date format (CurrencyFormatter.apiDateFormat).
     */
    @SerializedName("expired_date")
    private String expiredDate;

    @SerializedName("image_url")
    private String imageUrl;

    public DocumentDetails getDocumentDetails() {
        return documentDetails;
    }

    public String getUniqueCode() {
        return uniqueCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The document type: its name and which of id number and expiry date it asks for.
     */
    public static class DocumentDetails {

        @SerializedName("document_name")
        private String documentName;

        @SerializedName("is_unique_code")
        private boolean isUniqueCode;

        @SerializedName("is_expired_date")
        private boolean isExpiredDate;

        /**
         * A server flag. Nothing in this class checks it or stops an upload without it.
         */
        @SerializedName("is_mandatory")
        private boolean isMandatory;

        public String getDocumentName() {
            return documentName;
        }

        public boolean isIsUniqueCode() {
            return isUniqueCode;
        }

        public boolean isIsExpiredDate() {
            return isExpiredDate;
        }

        public boolean isIsMandatory() {
            return isMandatory;
        }
    }
}
