/*
 * Hosts the live wallpaper download list. It sets a tinted status bar and a toolbar, and places
 * MyLWPFragment in the download_mainlayout container. Tapping the toolbar closes the screen.
 */
package com.garleria.widget.mul_store.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.garleria.dreamstore.R;
import com.garleria.dreamutils.StatusBarUtils;
import com.garleria.widget.mul_store.lwp.MyLWPFragment;

public class DownloadActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MyLWPFragment lwpFragment;

    /**
     * No new-task flag is added, so the context passed in should be an Activity.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, DownloadActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.store_action_bar_bg));
        toolbar = (Toolbar) findViewById(R.id.toolbar_download);
        // The listener is set on the whole toolbar, so a tap anywhere on it finishes the activity.
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A recreated activity keeps the fragment the system restored.
        if (savedInstanceState == null) {
            // After recreation this field stays null, so reach the restored fragment through the
            // fragment manager.
            lwpFragment = new MyLWPFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.download_mainlayout,lwpFragment).commit();
        }

    }
}
