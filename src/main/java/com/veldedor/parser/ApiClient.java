package com.veldedor.parser;

import android.content.Context;

import com.daba.users.R;
import com.veldedor.utils.Logger;

import e.c.c.f_2;

import j.a0;
import j.d0;
import j.e0;
import j.f0;
import j.x;
import j.y;
import j.z;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import l.u;
import l.z.b.k_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Built lazily by getRetrofit and reused afterwards; setLanguage clears it so the next call
     * rebuilds it.
     */
    private static u retrofit = null;
    public static y anyMediaType = y.f("placeholder/*");

    private static y multipartMediaType = y.f("multipart/form-data");

    private static String language;

    /**
     * Created on first use by any of the three conversion helpers and then shared by all of them.
     */
    private static f_2 jsonConverter;

    /**
     * Returns null, after logging, when the converter's output text cannot be parsed as a JSON
     * array.
     */
    public static JSONArray toJsonArray(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new f_2();
        }
        try {
            return new JSONArray(String.valueOf(jsonConverter.z(object).a()));
        } catch (JSONException e) {
            Logger.logException("ApiClient", e);
            return null;
        }
    }

    public static String toJson(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new f_2();
        }
        return jsonConverter.t(object);
    }

    /**
     * Produces one part per path, in list order; an empty list gives an empty array. The paths are
     * not checked for existence here.
     */
    public static z.c_2[] buildMultipartParts(ArrayList<String> files) {
        z.c_2[] parts = new z.c_2[files.size()];
        for (int i = 0; i < files.size(); i++) {
            File file = new File(files.get(i));
            e0 requestBody = e0.c(y.f("multipart/form-data"), file);
            // The part name is the service base URL
            parts[i] = z.c_2.b("https://api.shop.example/", file.getName(), requestBody);
        }
        return parts;
    }

    public static u getRetrofit() {

        // Built only on the first call, or on the first call after setLanguage resets the field.
        if (retrofit == null) {
            a0.a clientBuilder = new a0().G();
            clientBuilder.g(30, TimeUnit.SECONDS);
            clientBuilder.J(20, TimeUnit.SECONDS);
            clientBuilder.K(20, TimeUnit.SECONDS);

            // Adds the selected language as a header to every request
            clientBuilder.a(new x() {
                @Override
                public f0 a(x.a chain) throws IOException {
                    d0.a requestBuilder = chain.d().h();
                    // The static language field is read each time a request is made, not when the
                    // client is built.
                    requestBuilder.a("lang", language);
                    return chain.f(requestBuilder.b());
                }
            });

            u.b retrofitBuilder = new u.b();
            retrofitBuilder.f(clientBuilder.d());
            retrofitBuilder.a(k_2.f());
            retrofitBuilder.a(l.z.a.a.f());
            retrofitBuilder.b("https://api.shop.example/");

            retrofit = retrofitBuilder.d();
        }
        return retrofit;
    }

    public static e0 toJsonRequestBody(Object object) {
        if (jsonConverter == null) {
            jsonConverter = new f_2();
        }
        return e0.d(multipartMediaType, jsonConverter.t(object));
    }

    public static e0 jsonObjectToRequestBody(JSONObject jsonObject) {
        String jsonString = jsonObject.toString();
        return e0.d(multipartMediaType, jsonString);
    }

    /**
     * Returns null only if a NullPointerException is thrown, for example for a null path. The file
     * name sent with the part is the app_name string resource, not the file's own name.
     */
    public static z.c_2 createFilePart(Context mContext, String filePath, String fieldName) {
        try {
            File file = new File(filePath );
            e0 requestFile = e0.c(anyMediaType, file);
            return z.c_2.b(fieldName, mContext.getResources().getString(R.string.app_name), requestFile);

        } catch (NullPointerException e) {
            Logger.logException("ApiClient", e);
            return null;
        }

    }

    public static e0 toPlainRequestBody(Object object) {
        String valueString = String.valueOf(object);
        return e0.d(multipartMediaType, valueString);
    }


    /**
     * Stores the number as decimal text, so 2 becomes "2", and drops the cached instance so the
     * next getRetrofit builds a new one.
     */
    public static void setLanguage(int mLanguage) {
        language = String.valueOf(mLanguage);
        retrofit = null;
    }

    /**
     * Builds a new instance with the given base URL on every call. Nothing is cached, and only one
     * converter is added.
     */
    public u createRetrofit(String baseUrl) {

        j.k0.a logging = new j.k0.a();
        logging.c(j.k0.a.a_2.NONE);
        a0.a clientBuilder = new a0().G();
        clientBuilder.g(30, TimeUnit.SECONDS);
        clientBuilder.J(20, TimeUnit.SECONDS);
        clientBuilder.K(20, TimeUnit.SECONDS);

        clientBuilder.a(logging);

        a0 client = clientBuilder.d();

        u.b retrofitBuilder = new u.b();
        retrofitBuilder.f(client);
        retrofitBuilder.a(l.z.a.a.f());
        retrofitBuilder.b(baseUrl);

        return retrofitBuilder.d();
    }

    /**
     * Unlike getRetrofit, the header value is fixed for this instance, and the result is not
     * cached.
     */
    public u createRetrofitWithLanguage(final int lang) {

        a0.a clientBuilder = new a0().G();
        clientBuilder.g(30, TimeUnit.SECONDS);
        clientBuilder.J(20, TimeUnit.SECONDS);
        clientBuilder.K(20, TimeUnit.SECONDS);

            clientBuilder.a(new x() {
                @Override
                public f0 a(x.a chain) throws IOException {
                    d0.a requestBuilder = chain.d().h();
                    requestBuilder.a("lang", String.valueOf(lang));
                    return chain.f(requestBuilder.b());
                }
            });


        u.b retrofitBuilder = new u.b();
        retrofitBuilder.f(clientBuilder.d());
        retrofitBuilder.a(k_2.f());
        retrofitBuilder.a(l.z.a.a.f());
        retrofitBuilder.b("https://api.shop.example/");

        u retrofit = retrofitBuilder.d();
        return retrofit;
    }
}
