/*
 * Common parent for the app's fragments; creation goes straight to the support-library Fragment
 * with no added behavior.
 */
package com.evnodor.kaikeba.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
