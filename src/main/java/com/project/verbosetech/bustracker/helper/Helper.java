/*
 * Stores the signed-in guardian, the guardian list, a polyline cache and the server settings as
 * JSON strings under fixed preference keys, converting them with one shared Gson instance. Each
 * getter parses the stored string back, and each setter overwrites it. The guardian and settings
 * getters return null when nothing is stored, while the list and map getters fall back to an empty
 * collection. The class also decodes encoded polylines into LatLng points and holds small keyboard
 * and navigation helpers.
 */
package com.project.verbosetech.bustracker.helper;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.project.verbosetech.bustracker.activity.BuyPromtActivity;
import com.project.verbosetech.bustracker.model.Guardian;
import com.project.verbosetech.bustracker.model.SettingResponse;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's caches, kept as JSON in preferences, and small shared tasks.
 */
public class Helper {
    public static final String queryWhatsapp = "https://api.whatsapp.com/send?text=I%20would%20like%20the%20full%20bus%20tracker%20app.";
    /**
     * These are the preference keys; renaming one leaves the data already saved under the old key
     * unread.
     */
    private static final String GUARDIAN = "guardian", GUARDIANS = "guardians", POLYLINES = "polyline_cache", SETTINGS = "settings";
    private static final Gson gson = new Gson();

    public static void closeKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Guardian getGuardian(SharedPreferenceUtil preferences) {
        // Gson.fromJson returns null for null input, so this returns null until setGuardian has
        // run.
        return gson.fromJson(preferences.getStringPreference(GUARDIAN, null), Guardian.class);
    }

    public static void setGuardian(SharedPreferenceUtil preferences, Guardian guardian) {
        preferences.setStringPreference(GUARDIAN, gson.toJson(guardian));
    }

    public static ArrayList<Guardian> getGuardians(SharedPreferenceUtil preferences) {
        // The TypeToken carries the generic type, so Gson builds Guardian elements rather than
        // plain maps.
        ArrayList<Guardian> guardians = gson.fromJson(preferences.getStringPreference(GUARDIANS, null), new TypeToken<ArrayList<Guardian>>() {
        }.getType());
        // The fallback list is new and not stored; changes to it are kept only once they are
        // passed to setGuardians.
        return guardians == null ? new ArrayList<Guardian>() : guardians;
    }

    public static void setGuardians(SharedPreferenceUtil preferences, ArrayList<Guardian> guardians) {
        preferences.setStringPreference(GUARDIANS, gson.toJson(guardians));
    }

    public static HashMap<String, String> getPolyLineCache(SharedPreferenceUtil preferences) {
        // Keys and values are both plain strings; an absent cache comes back as an empty, unsaved
        // map.
        HashMap<String, String> cache = gson.fromJson(preferences.getStringPreference(POLYLINES, null), new TypeToken<HashMap<String, String>>() {
        }.getType());
        return cache == null ? new HashMap<String, String>() : cache;
    }

    public static void setPolyLineCache(SharedPreferenceUtil preferences, HashMap<String, String> cache) {
        preferences.setStringPreference(POLYLINES, gson.toJson(cache));
    }

    public static SettingResponse getSettings(SharedPreferenceUtil preferences) {
        return gson.fromJson(preferences.getStringPreference(SETTINGS, null), SettingResponse.class);
    }

    // Google's polyline encoding: deltas in 1e-5 degrees, in 5-bit chunks offset by 63.
    public static ArrayList<LatLng> decodePoly(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        // lat and lng accumulate across points, because every pair is a delta from the point
        // before, starting from 0,0.
        int index = 0, lat = 0, lng = 0;
        // An empty string gives an empty list; a string that ends in the middle of a chunk makes
        // charAt throw StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] deltas = new int[2];
            for (int i = 0; i < 2; i++) {
                int b, shift = 0, result = 0;
                do {
                    // Each character minus 63 gives 6 bits: the low 5 carry data and bit 0x20 says
                    // another chunk follows.
                    b = encoded.charAt(index++) - 63;
                    // Chunks arrive least significant first, so each one is shifted 5 bits further
                    // left than the last.
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit marks the sign. For example, result 3 (binary 11) gives ~1 = -2, and
                // result 4 gives 4 >> 1 = 2.
                deltas[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += deltas[0];
            lng += deltas[1];
            // Dividing by 1E5 turns the integer units back into degrees, so an accumulated lat of
            // 3850000 becomes 38.5.
            points.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return points;
    }

    public static void launchDemoPromt(Context context) {
        context.startActivity(new Intent(context, BuyPromtActivity.class));
    }
}
