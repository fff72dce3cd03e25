package com.evnodor.kaikeba.fragment.h5;

import android.support.v4.app.Fragment;

/**
 * The type of an H5 page field of MainActivity; nothing shows it.
 */
public class H5Fragment extends Fragment {
}
