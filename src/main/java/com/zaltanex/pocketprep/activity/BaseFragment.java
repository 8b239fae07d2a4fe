package com.zaltanex.pocketprep.activity;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments, which are hosted through the support fragment managers.
 */
public class BaseFragment extends Fragment {
}
