/*
 * Builds Retrofit clients and OkHttp request bodies for the app's HTTP API. getRetrofit lazily
 * builds one shared client that adds a "lang" header taken from a static value. setLanguage
 * changes that value and drops the cached client, so the next getRetrofit call rebuilds it. The
 * other helpers turn objects, JSON objects and file paths into request bodies or multipart parts,
 * sharing one lazily created Gson, and every base URL passes through atHost.
 */
package com.veldedor.parser;

import android.content.Context;

import com.daba.users.R;
import com.veldedor.utils.Logger;

import com.google.gson.Gson;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Cached shared client; null before the first getRetrofit call and again after each
     * setLanguage call.
     */
    private static Retrofit retrofit = null;
    public static MediaType anyMediaType = MediaType.parse("placeholder/*");

    private static MediaType multipartMediaType = MediaType.parse("multipart/form-data");

    /**
     * Header value for the shared client, written only by setLanguage as decimal text, such as "2"
     * for index 2.
     */
    private static String language;

    /**
     * Gson shared by the serializing helpers, created on first use by whichever of them runs
     * first.
     */
    private static Gson jsonConverter;

    /**
     * Serializes through a Gson tree and reparses that text with org.json. The tree must be a JSON
     * array, or Gson's getAsJsonArray throws. An org.json parse failure is logged and yields null.
     */
    public static JSONArray toJsonArray(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new Gson();
        }
        try {
            return new JSONArray(String.valueOf(jsonConverter.toJsonTree(object).getAsJsonArray()));
        } catch (JSONException e) {
            Logger.logException("ApiClient", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new Gson();
        }
        return jsonConverter.toJson(object);
    }

    /**
     * Returns one part per path, in list order, so an empty list yields an empty array. The form
     * field name and the file name are both the file's last path segment.
     */
    public static MultipartBody.Part[] buildMultipartParts(ArrayList<String> files) {
        MultipartBody.Part[] parts = new MultipartBody.Part[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Each part is named after its file
            parts[i] = MultipartBody.Part.createFormData(file.getName(), file.getName(), requestBody);
        }
        return parts;
    }

    /**
     * Builds the client only when the cache is empty, then returns the same instance until
     * setLanguage clears it.
     */
    public static Retrofit getRetrofit() {

        if (retrofit == null) {
            OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
            clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            clientBuilder.readTimeout(20, TimeUnit.SECONDS);
            clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

            // Adds the selected language as a header to every request
            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    // The static field is read on each request, not when the client is built, so a
                    // client built earlier also sends a later language.
                    requestBuilder.addHeader("lang", language);
                    return chain.proceed(requestBuilder.build());
                }
            });

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.client(clientBuilder.build());
            // Retrofit asks converters in the order they were added: the scalars one takes String
            // and primitive types, and Gson handles the rest.
            retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.baseUrl(atHost("https://api.shop.example/"));

            retrofit = retrofitBuilder.build();
        }
        return retrofit;
    }

    public static RequestBody toJsonRequestBody(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new Gson();
        }
        // The Gson JSON text goes out under the shared form-data media type.
        return RequestBody.create(multipartMediaType, jsonConverter.toJson(object));
    }

    public static RequestBody jsonObjectToRequestBody(JSONObject jsonObject) {
        return RequestBody.create(multipartMediaType, jsonObject.toString());
    }

    /**
     * The part's file name is the app_name string resource, not the file's own name. A null path
     * makes File throw NullPointerException, which is logged and returns null.
     */
    public static MultipartBody.Part createFilePart(Context context, String filePath, String fieldName) {
        try {
            File file = new File(filePath );
            RequestBody requestFile = RequestBody.create(anyMediaType, file);
            return MultipartBody.Part.createFormData(fieldName, context.getResources().getString(R.string.app_name), requestFile);

        } catch (NullPointerException e) {
            Logger.logException("ApiClient", e);
            return null;
        }

    }

    public static RequestBody toPlainRequestBody(Object object) {
        // String.valueOf turns a null argument into the text "null" instead of failing.
        return RequestBody.create(multipartMediaType, String.valueOf(object));
    }


    /**
     * The system property api.host (scheme, host and port, e.g. http://127.0.0.1:8080) takes the
     * place of the host of a fixed service URL, so a run or a test reaches a local server.
     */
    static String atHost(String url) {
        String host = System.getProperty("api.host");
        return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public static void setLanguage(int languageIndex) {
        language = String.valueOf(languageIndex);
        // Clearing the cache makes the next getRetrofit call build a new client.
        retrofit = null;
    }

    /**
     * Builds a new, uncached client on each call, with only the Gson converter. Its logging
     * interceptor is set to level NONE, so it records nothing.
     */
    public Retrofit createRetrofit(String baseUrl) {

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

        clientBuilder.addInterceptor(logging);

        OkHttpClient client = clientBuilder.build();

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(client);
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.baseUrl(atHost(baseUrl));

        return retrofitBuilder.build();
    }

    /**
     * Builds a new, uncached client whose header is fixed to the argument and ignores the static
     * language. It uses the same converters and base URL as getRetrofit.
     */
    public Retrofit createRetrofitWithLanguage(final int lang) {

        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder();
        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(20, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(20, TimeUnit.SECONDS);

            clientBuilder.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                    Request.Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.addHeader("lang", String.valueOf(lang));
                    return chain.proceed(requestBuilder.build());
                }
            });


        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(clientBuilder.build());
        retrofitBuilder.addConverterFactory(ScalarsConverterFactory.create());
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        retrofitBuilder.baseUrl(atHost("https://api.shop.example/"));

        return retrofitBuilder.build();
    }
}
