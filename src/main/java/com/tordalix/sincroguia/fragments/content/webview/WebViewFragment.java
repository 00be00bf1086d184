package com.tordalix.sincroguia.fragments.content.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a page inside the app. A null or empty url leaves the view blank.
 */
public class WebViewFragment extends Fragment {

    private String url;

    public WebViewFragment() {
    }

    public WebViewFragment(String url) {
        this.url = url;
        // Kept in the arguments too, so a fragment that the system re-creates through the empty
        // constructor loads the same page.
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        url = getArguments().getString("url");
        WebView webView = new WebView(getActivity());
        // Links followed in the page stay in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
        return webView;
    }
}
