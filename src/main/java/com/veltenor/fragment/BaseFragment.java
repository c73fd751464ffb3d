/*
 * Base for fragments that must each supply their own back-button handling.
 */
package com.veltenor.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {

    public BaseFragment() {}

    public abstract void onBack();
}
