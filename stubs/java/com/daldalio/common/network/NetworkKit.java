package com.daldalio.common.network;

import android.util.Log;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Stand-in for the maker's common library: the Retrofit service factory (Gson, RxJava 2, OkHttp)
 * with the token error check (outside code no registry serves; see README).
 * <p>
 * The system property {@value #REDIRECT_PROPERTY} (e.g. {@code http://127.0.0.1:8080}) sends every
 * request to that scheme, host and port, keeping path and query; it is read when the client is
 * built, and the client is built again when the value changed.
 */
public class NetworkKit {

    public static final String REDIRECT_PROPERTY = "networkkit.redirect";

    private static final String TAG = "NetworkKit";
    private static final String DEFAULT_BASE_URL = "https://localhost/";

    private static volatile boolean debugMode;
    private static volatile Class<?> baseResponseClass;
    private static volatile int[] tokenErrorCodes = new int[0];

    private static OkHttpClient client;
    private static Retrofit retrofit;
    private static String clientRedirect;

    /**
     * Debug mode logs each request and response line with android.util.Log.
     */
    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * The server's envelope class; its getCode() is checked against the token error codes.
     */
    public static void setBaseResponseClass(Class<?> responseClass) {
        baseResponseClass = responseClass;
    }

    public static void setTokenErrorCode(int... codes) {
        tokenErrorCodes = codes == null ? new int[0] : codes.clone();
    }

    public static <T> T createService(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * The OkHttp client the services use (with the redirect when set).
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        build();
        return client;
    }

    private static synchronized Retrofit getRetrofit() {
        build();
        return retrofit;
    }

    private static void build() {
        String redirect = System.getProperty(REDIRECT_PROPERTY);
        if (redirect != null && redirect.isEmpty()) {
            redirect = null;
        }
        if (client != null && Objects.equals(redirect, clientRedirect)) {
            return;
        }
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        HttpUrl baseUrl = HttpUrl.get(DEFAULT_BASE_URL);
        if (redirect != null) {
            HttpUrl target = HttpUrl.get(redirect);
            baseUrl = new HttpUrl.Builder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            builder.addInterceptor(new RedirectInterceptor(target));
        }
        builder.addInterceptor(new LogInterceptor());
        client = builder.build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(new TokenErrorConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        clientRedirect = redirect;
    }

    private static void checkTokenError(Object value) throws IOException {
        Class<?> responseClass = baseResponseClass;
        if (responseClass == null || !responseClass.isInstance(value)) {
            return;
        }
        Object code;
        try {
            Method getCode = value.getClass().getMethod("getCode");
            code = getCode.invoke(value);
        } catch (ReflectiveOperationException e) {
            throw new IOException("cannot read the response code", e);
        }
        if (!(code instanceof Number)) {
            return;
        }
        int codeValue = ((Number) code).intValue();
        for (int tokenErrorCode : tokenErrorCodes) {
            if (tokenErrorCode == codeValue) {
                throw new TokenErrorException(codeValue);
            }
        }
    }

    /** Rewrites scheme, host and port of every request to the redirect target. */
    private static class RedirectInterceptor implements Interceptor {

        private final HttpUrl target;

        RedirectInterceptor(HttpUrl target) {
            this.target = target;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            return chain.proceed(request.newBuilder().url(url).build());
        }
    }

    /** Logs the request and response lines while debug mode is on. */
    private static class LogInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (!debugMode) {
                return chain.proceed(request);
            }
            Log.d(TAG, "--> " + request.method() + " " + request.url());
            long start = System.nanoTime();
            Response response;
            try {
                response = chain.proceed(request);
            } catch (IOException e) {
                Log.d(TAG, "<-- HTTP FAILED: " + e);
                throw e;
            }
            long tookMs = (System.nanoTime() - start) / 1_000_000;
            Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + response.request().url()
                    + " (" + tookMs + "ms)");
            return response;
        }
    }

    /** Wraps the next (Gson) converter and fails a body that carries a token error code. */
    private static class TokenErrorConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            Converter<ResponseBody, ?> delegate = retrofit.nextResponseBodyConverter(this, type, annotations);
            return (Converter<ResponseBody, Object>) body -> {
                Object value = delegate.convert(body);
                checkTokenError(value);
                return value;
            };
        }
    }
}
