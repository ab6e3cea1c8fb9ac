package com.dorsaria.base;

import android.support.v7.app.AppCompatActivity;

import com.dorsaria.charging.UiUtils;

import net.vallara.autopilot.b_2;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        UiUtils.adjustNavigationBar(this);
    }

    @Override
    public void onStart() {
        // b_2.a() here and b_2.b() in onStop must stay paired across every subclass.
        super.onStart();
        b_2.a();
    }

    @Override
    public void onStop() {
        super.onStop();
        b_2.b();
    }
}
