/*
 * Base for Robolectric tests. Before each test it starts a BusServer from the seed file, on the
 * same port number the app's clients use, and stores an api key and a seeded guardian in
 * preferences. After each test it stops the server. Subclasses can read seed records directly,
 * call the server over HTTP with call, and wait on asynchronous work with waitFor, which drains
 * the main looper so callbacks posted there can run.
 */
package com.project.verbosetech.bustracker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.*;
import com.project.verbosetech.bustracker.helper.Helper;
import com.project.verbosetech.bustracker.helper.SharedPreferenceUtil;
import com.project.verbosetech.bustracker.model.Guardian;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.net.*;
import java.util.function.BooleanSupplier;

import busserver.BusServer;

/**
 * Runs the bus-server stand-in with its seed and signs in as its first guardian.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String SEED = "stubs/busserver/seed.json";
    final SharedPreferenceUtil preferences = new SharedPreferenceUtil(RuntimeEnvironment.getApplication());
    BusServer server;

    @Before
    public void startServerAndSignIn() throws Exception {
        server = new BusServer(8090, SEED);
        // The key saved under "api key" matches the Authorization value that call sends, and index
        // 0 picks the first seeded guardian.
        signIn(0, "demo-key");
    }

    @After
    public void stopServer() {
        // The null check covers a setup that failed before server was assigned, as well as
        // repeated calls.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    void signIn(int index, String apiKey) throws Exception {
        preferences.setStringPreference("api key", apiKey);
        // index selects from the seed's "guardians" array, and an index out of range throws
        // IndexOutOfBoundsException.
        Helper.setGuardian(preferences, new Gson().fromJson(seed("guardians").get(index), Guardian.class));
    }

    static JsonArray seed(String records) throws Exception {
        // The seed file is reread on every call, and its path is resolved against the directory
        // the tests run in.
        return JsonParser.parseReader(new FileReader(SEED)).getAsJsonObject().getAsJsonArray(records);
    }

    // An empty PUT reads a record back unchanged.
    static JsonObject call(String method, String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8090/api/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "demo-key");
        if (method.equals("PUT")) {
            // setDoOutput must be set before getOutputStream, or the connection refuses to write a
            // body.
            connection.setDoOutput(true);
            connection.getOutputStream().write("{}".getBytes());
        }
        // A non-2xx status makes getInputStream throw an IOException, which fails the calling
        // test.
        return JsonParser.parseReader(new InputStreamReader(connection.getInputStream())).getAsJsonObject();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 tries with 20 ms sleeps give roughly ten seconds before the test fails, plus the
        // time each idle takes.
        for (int i = 0; i < 500; i++) {
            // Idling first runs the callbacks already posted to the main looper, so the condition
            // sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }
}
