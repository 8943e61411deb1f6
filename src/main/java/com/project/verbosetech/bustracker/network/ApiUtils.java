package com.project.verbosetech.bustracker.network;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The servers (both on this machine, where the bus server's stand-in answers) and the app's modes.
 */
public class ApiUtils {
    public static final String BASE_URL = "http://localhost:8090/api/";
    public static final String DIRECTIONS_URL = "http://localhost:8090/maps/api/directions/json";
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            // Callbacks run on the main thread, since every caller touches views.
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                    .build();
        }
        return retrofit;
    }

    // On when the system property "single_school" is true.
    public static boolean isSingleSchool() {
        return Boolean.getBoolean("single_school");
    }

    // This build is the demo.
    public static boolean isDemoMode() {
        return true;
    }
}
