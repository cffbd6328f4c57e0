/*
 * Applies the saved day or night mode, shows a splash layout, then after 1.5 seconds opens the
 * main book screen and finishes.
 */
package com.lorvavia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.lorvavia.R;
import com.lorvavia.sharedpreference.NithraBookStore_PrefValue;

public class SplashScreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme chosen in the drawer holds from the app's start.
        String mode = new NithraBookStore_PrefValue().getString(this, "dark_mode");
        // The mode is set before super.onCreate so the first layout already uses it; a missing or
        // other value leaves the default unchanged.
        if ("dark".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else if ("light".equals(mode)) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_lay);
        Runnable r= new Runnable() {
            @Override
            public void run() {
                // If the splash is already finishing, for example after back during the delay, the
                // main screen is not opened.
                if(!isFinishing()){
                    startActivity(new Intent(SplashScreen.this, NithraBookStore_MainBookActivity.class));
                    finish();
                }
            }
        };
        Handler handler = new Handler(Looper.myLooper());
        // Posts to this thread's looper, the main one in onCreate, after 1500 ms.
        handler.postDelayed(r,1500);
    }
}
