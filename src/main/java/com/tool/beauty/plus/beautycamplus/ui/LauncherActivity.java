package com.tool.beauty.plus.beautycamplus.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.config.AdConfig;
import com.tool.beauty.plus.beautycamplus.beauty.SelectBeautyImage;

/**
 * Launcher: holds the ad configuration every screen reads, then opens the home screen.
 */
public class LauncherActivity extends AppCompatActivity {
    /**
     * Read by every screen's initAds; it starts with no ad ids and both networks off.
     */
    public static AdConfig adConfig = new AdConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SelectBeautyImage.class));
        finish();
    }
}
