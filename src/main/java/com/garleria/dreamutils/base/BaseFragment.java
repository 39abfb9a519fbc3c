package com.garleria.dreamutils.base;

import android.support.v4.app.Fragment;

/**
 * The base of the store's pages.
 */
public class BaseFragment extends Fragment {
}
