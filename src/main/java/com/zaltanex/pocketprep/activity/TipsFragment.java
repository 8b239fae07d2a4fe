/*
 * Displays the tips page bundled in the app's assets inside a WebView.
 */
package com.zaltanex.pocketprep.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zaltanex.pocketprep.R;

public class TipsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View fragment = inflater.inflate(R.layout.fragment_tips, container, false);

        WebView tipsWebView = (WebView) fragment.findViewById(R.id.tipsWebView);
        tipsWebView.loadUrl("file:///android_asset/html/index.html");

        return fragment;
    }
}
