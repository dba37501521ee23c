package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Makes the SDK's REST client; all services share one connection pool, so cancelAll stops every call. */
public final class HttpClient {

    private static HttpClient instance;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    private HttpClient() {
    }

    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    public ApiService createService(String baseUrl, Context context) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                // The answers come on the main thread, as Retrofit does on Android by itself.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }

    public void cancelAll() {
        okHttpClient.dispatcher().cancelAll();
    }
}
