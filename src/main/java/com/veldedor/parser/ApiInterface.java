/*
 * Declares the shop and map endpoints as Retrofit calls; nothing is sent until the caller runs the
 * returned Call with execute or enqueue. Shop replies are converted into the typed response
 * models, while the two Google lookups return a raw ResponseBody that
 * CurrencyFormatter.parseGoogleGeocode and parseDistanceMatrix read as JSON, taking only the first
 * result or element. CurrencyFormatter has checks matching several of these reply types:
 * parseAppSettings for getAppSettingDetail, parseUserData for login, register and updateProfile,
 * parseDeliveryStore for getDeliveryStoreList and parseCart for getCart. parseDeliveryStore reads
 * back the JSON body of the request it answers, taking country, country_code, country_code_2,
 * latitude, longitude, city1 to city3 and city_code, so those keys in the getDeliveryStoreList
 * request decide what location gets stored.
 */
package com.veldedor.parser;

import com.veldedor.models.responsemodels.ActiveOrderResponse;
import com.veldedor.models.responsemodels.AddCartResponse;
import com.veldedor.models.responsemodels.AppSettingDetailResponse;
import com.veldedor.models.responsemodels.CardsResponse;
import com.veldedor.models.responsemodels.CartResponse;
import com.veldedor.models.responsemodels.DeliveryStoreResponse;
import com.veldedor.models.responsemodels.DocumentsResponse;
import com.veldedor.models.responsemodels.ForgotPasswordOTPVerificationResponse;
import com.veldedor.models.responsemodels.InvoiceResponse;
import com.veldedor.models.responsemodels.IsSuccessResponse;
import com.veldedor.models.responsemodels.OrderHistoryDetailResponse;
import com.veldedor.models.responsemodels.OrderHistoryResponse;
import com.veldedor.models.responsemodels.OrdersResponse;
import com.veldedor.models.responsemodels.OtpResponse;
import com.veldedor.models.responsemodels.PaymentGatewayResponse;
import com.veldedor.models.responsemodels.ProviderLocationResponse;
import com.veldedor.models.responsemodels.ReviewResponse;
import com.veldedor.models.responsemodels.SetFavouriteResponse;
import com.veldedor.models.responsemodels.SpecificationsResponse;
import com.veldedor.models.responsemodels.StoreProductResponse;
import com.veldedor.models.responsemodels.StoreResponse;
import com.veldedor.models.responsemodels.UserDataResponse;
import com.veldedor.models.responsemodels.VehiclesResponse;
import com.veldedor.models.responsemodels.WalletHistoryResponse;
import com.veldedor.models.responsemodels.WalletResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * The shop's web API. JSON requests go as a text body ({@link ApiClient#jsonObjectToRequestBody});
 * register, updateProfile and createOrder are multipart. The two GET calls are Google web
 * services, made on a Retrofit whose base URL is "https://maps.googleapis.com/maps/".
 */
public interface ApiInterface {

    // Settings and account

    @POST("api/admin/get_setting_detail")
    Call<AppSettingDetailResponse> getAppSettingDetail(@Body RequestBody requestBody);

    /**
     * The reply type is the one parseUserData takes; on success it stores the user as the
     * logged-in user and replaces the favourite stores in CurrentBooking, otherwise it shows the
     * server's error code.
     */
    @POST("api/user/login")
    Call<UserDataResponse> login(@Body RequestBody requestBody);

    /**
     * Each map key becomes the name of a form part; Retrofit skips a null image, so a sign-up
     * without a photo sends the map fields alone.
     */
    @Multipart
    @POST("api/user/register")
    Call<UserDataResponse> register(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> partMap);

    /**
     * Same multipart shape as register; a successful reply read by parseUserData overwrites the
     * stored user and clears and refills the favourite stores from that user.
     */
    @Multipart
    @POST("api/user/update")
    Call<UserDataResponse> updateProfile(@Part MultipartBody.Part image, @PartMap Map<String, RequestBody> partMap);

    @POST("api/user/otp_verification")
    Call<OtpResponse> getOtpVerify(@Body RequestBody requestBody);

    @POST("api/admin/check_referral")
    Call<IsSuccessResponse> getCheckReferral(@Body RequestBody requestBody);

    @POST("api/admin/forgot_password")
    Call<IsSuccessResponse> forgotPassword(@Body RequestBody requestBody);

    @POST("api/admin/forgot_password_verify")
    Call<ForgotPasswordOTPVerificationResponse> verifyForgotPasswordOTP(@Body RequestBody requestBody);

    @POST("api/admin/new_password")
    Call<IsSuccessResponse> resetPassword(@Body RequestBody requestBody);

    @POST("api/user/logout")
    Call<IsSuccessResponse> logOut(@Body RequestBody requestBody);

    // Deliveries, stores and cart

    @POST("api/user/get_delivery_list_for_nearest_city")
    Call<DeliveryStoreResponse> getDeliveryStoreList(@Body RequestBody requestBody);

    /**
     * Returns a StoreResponse, the same type as getFavouriteStoreList, so one store model serves
     * both lists.
     */
    @POST("api/user/get_store_list")
    Call<StoreResponse> getSelectedStoreList(@Body RequestBody requestBody);

    @POST("api/user/add_favourite_store")
    Call<SetFavouriteResponse> setFavouriteStore(@Body RequestBody requestBody);

    @POST("api/user/remove_favourite_store")
    Call<SetFavouriteResponse> removeAsFavouriteStore(@Body RequestBody requestBody);

    @POST("api/user/get_favourite_store_list")
    Call<StoreResponse> getFavouriteStoreList(@Body RequestBody requestBody);

    @POST("api/user/get_store_product_item_list")
    Call<StoreProductResponse> getStoreProductList(@Body RequestBody requestBody);

    @POST("api/user/get_specification_list")
    Call<SpecificationsResponse> getItemSpecificationlist(@Body RequestBody requestBody);

    @POST("api/user/add_item_in_cart")
    Call<AddCartResponse> addItemInCart(@Body RequestBody requestBody);

    /**
     * With parseCart, a successful cart replaces the cart id, city, store, currency, lines and
     * pickup and destination addresses in CurrentBooking; a reply whose success flag is false
     * empties the local cart, and an HTTP failure leaves it untouched.
     */
    @POST("api/user/get_cart")
    Call<CartResponse> getCart(@Body RequestBody requestBody);

    @POST("api/user/clear_cart")
    Call<IsSuccessResponse> clearCart(@Body RequestBody requestBody);

    @POST("api/user/get_cart_invoice")
    Call<InvoiceResponse> getCartInvoice(@Body RequestBody requestBody);

    @POST("api/user/change_delivery_address")
    Call<IsSuccessResponse> changeDeliveryAddress(@Body RequestBody requestBody);

    // Google web services (base "https://maps.googleapis.com/maps/")

    @GET("api/geocode/json")
    Call<ResponseBody> getGoogleGeocode(@QueryMap Map<String, String> params);

    /**
     * Every map entry becomes a query parameter; Retrofit URL-encodes the values and throws on a
     * null key or value. parseDistanceMatrix reads only the first element of the first row and
     * turns metres and seconds into kilometres and rounded minutes, e.g. 12345 m and 1620 s give
     * "12.345" and "27".
     */
    @GET("api/distancematrix/json")
    Call<ResponseBody> getGoogleDistanceMatrix(@QueryMap Map<String, String> params);

    // Payment, wallet and cards

    @POST("api/user/get_payment_gateway")
    Call<PaymentGatewayResponse> getPaymentGateway(@Body RequestBody requestBody);

    @POST("api/user/change_user_wallet_status")
    Call<IsSuccessResponse> toggleWalletUse(@Body RequestBody requestBody);

    @POST("api/user/add_wallet_amount")
    Call<WalletResponse> getAddWalletAmount(@Body RequestBody requestBody);

    /**
     * The wallet and order payment intents share CardsResponse with the card calls below, so the
     * intent data arrives in the card reply model.
     */
    @POST("api/user/get_stripe_payment_intent_wallet")
    Call<CardsResponse> getStripPaymentIntentWallet(@Body RequestBody requestBody);

    @POST("api/user/get_stripe_payment_intent")
    Call<CardsResponse> getStripPaymentIntent(@Body RequestBody requestBody);

    @POST("api/user/pay_order_payment")
    Call<IsSuccessResponse> payOrderPayment(@Body RequestBody requestBody);

    /**
     * parts holds the courier item photos; it is null for other orders, and Retrofit then sends
     * no file part.
     */
    @Multipart
    @POST("api/user/create_order")
    Call<IsSuccessResponse> createOrder(@PartMap Map<String, RequestBody> partMap, @Part MultipartBody.Part[] parts);

    @POST("api/user/get_stripe_setup_intent")
    Call<CardsResponse> getStripSetupIntent(@Body RequestBody requestBody);

    @POST("api/user/add_card")
    Call<CardsResponse> getAddCreditCard(@Body RequestBody requestBody);

    @POST("api/user/delete_card")
    Call<IsSuccessResponse> deleteCreditCard(@Body RequestBody requestBody);

    @POST("api/user/get_card_list")
    Call<CardsResponse> getAllCreditCards(@Body RequestBody requestBody);

    @POST("api/user/select_card")
    Call<CardsResponse> selectCreditCard(@Body RequestBody requestBody);

    @POST("api/admin/get_wallet_history")
    Call<WalletHistoryResponse> getWalletHistory(@Body RequestBody requestBody);

    // Orders

    @POST("api/user/get_orders")
    Call<OrdersResponse> getOrders(@Body RequestBody requestBody);

    @POST("api/user/order_history")
    Call<OrderHistoryResponse> getOrdersHistory(@Body RequestBody requestBody);

    @POST("api/user/order_history_detail")
    Call<OrderHistoryDetailResponse> getOrderHistoryDetail(@Body RequestBody requestBody);

    /**
     * Returns an InvoiceResponse, the same type as getCartInvoice and getCourierOrderInvoice, so
     * one model carries the cart, placed-order and courier invoices.
     */
    @POST("api/user/get_invoice")
    Call<InvoiceResponse> getInvoice(@Body RequestBody requestBody);

    @POST("api/user/show_invoice")
    Call<IsSuccessResponse> setShowInvoice(@Body RequestBody requestBody);

    @POST("api/user/user_cancel_order")
    Call<IsSuccessResponse> cancelOrder(@Body RequestBody requestBody);

    @POST("api/user/get_order_status")
    Call<ActiveOrderResponse> getActiveOrderStatus(@Body RequestBody requestBody);

    @POST("api/user/get_provider_location")
    Call<ProviderLocationResponse> getProviderLocation(@Body RequestBody requestBody);

    @POST("api/user/update_order")
    Call<IsSuccessResponse> updateOrder(@Body RequestBody requestBody);

    @POST("api/user/rating_to_provider")
    Call<IsSuccessResponse> setFeedbackProvider(@Body RequestBody requestBody);

    @POST("api/user/rating_to_store")
    Call<IsSuccessResponse> setFeedbackStore(@Body RequestBody requestBody);

    @POST("api/user/get_store_review_list")
    Call<ReviewResponse> getStoreReviewList(@Body RequestBody requestBody);

    @POST("api/user/user_like_dislike_store_review")
    Call<IsSuccessResponse> setLikeDislikeStoreReview(@Body RequestBody requestBody);

    // Courier

    @POST("api/user/check_delivery_available")
    Call<IsSuccessResponse> checkCourierDeliveryAvailable(@Body RequestBody requestBody);

    @POST("api/user/get_vehicles_list")
    Call<VehiclesResponse> getVehiclesList(@Body RequestBody requestBody);

    @POST("api/user/get_courier_order_invoice")
    Call<InvoiceResponse> getCourierOrderInvoice(@Body RequestBody requestBody);

    /**
     * Like every shop endpoint here, a list request is a POST with the JSON body rather than a
     * GET, so its filters travel in the body.
     */
    @POST("api/user/get_document_list")
    Call<DocumentsResponse> getDocumentList(@Body RequestBody requestBody);
}
