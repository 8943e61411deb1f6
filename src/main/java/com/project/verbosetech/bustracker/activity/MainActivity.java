/*
 * Hosts two tabs, a guardian list and settings, in a ViewPager tied to a TabLayout, and adds a
 * toolbar action that opens AddGuardianActivity. The action stays hidden until a local
 * "ENABLE_ADD" broadcast arrives. The receiver then sets canAdd and invalidates the menu, so
 * onCreateOptionsMenu rebuilds the item as visible. The receiver is registered in onCreate and
 * unregistered in onDestroy, so it only listens while the activity exists.
 */
package com.project.verbosetech.bustracker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.project.verbosetech.bustracker.R;
import com.project.verbosetech.bustracker.adapter.ViewPagerAdapter;
import com.project.verbosetech.bustracker.fragment.ProfileFragment;
import com.project.verbosetech.bustracker.fragment.SettingsFragment;

/**
 * The main screen: the guardians and the settings as tabs, and the "add guardian" action once
 * ProfileFragment has found that the signed-in guardian may add one.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Starts false, so the item is hidden at first; nothing here sets it back to false once the
     * broadcast has arrived.
     */
    private boolean canAdd;
    private final BroadcastReceiver enableAdd = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            canAdd = true;
            // Invalidating makes the system call onCreateOptionsMenu again, which reads the new
            // canAdd; without it the item would stay hidden until the menu is rebuilt for some
            // other reason.
            invalidateOptionsMenu();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // LocalBroadcastManager only delivers broadcasts sent through the same manager inside this
        // process, and this registration must be undone in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(enableAdd, new IntentFilter("ENABLE_ADD"));
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Tab order follows the order of addFrag calls: position 0 is the guardian list and
        // position 1 is settings.
        adapter.addFrag(new ProfileFragment(), getString(R.string.guardians));
        adapter.addFrag(new SettingsFragment(), getString(R.string.settings));
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tab_host)).setupWithViewPager(viewPager);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(enableAdd);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This is the menu's only item, which is why onOptionsItemSelected needs no id check.
        menu.add(R.string.add_guardian).setVisible(canAdd).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        startActivity(new Intent(this, AddGuardianActivity.class));
        return true;
    }
}
