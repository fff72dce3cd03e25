/*
 * Base screen type for the app's activities; it adds nothing to FragmentActivity and only passes
 * creation on to it.
 */
package com.evnodor.kaikeba.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
