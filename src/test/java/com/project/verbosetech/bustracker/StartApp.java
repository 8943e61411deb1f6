/*
 * Opens MainActivity, waits until guardians are cached, runs the main looper for a second so late
 * updates land, then prints the visible text of the screen depth-first to stdout.
 */
package com.project.verbosetech.bustracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.project.verbosetech.bustracker.activity.MainActivity;
import com.project.verbosetech.bustracker.helper.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/**
 * The README's start (not a test): the main screen as the seed's first guardian, printed.
 */
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        View screen = Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
        waitFor(() -> !Helper.getGuardians(preferences).isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(screen);
    }

    /**
     * A checkbox gets an [x] or [ ] prefix before its own label is printed; text views that are
     * not shown print nothing, and children are visited in order.
     */
    private static void print(View view) {
        if (view instanceof CheckBox) {
            System.out.print(((CheckBox) view).isChecked() ? "[x] " : "[ ] ");
        }
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
