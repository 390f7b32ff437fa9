/*
 * Shows an HTML string passed in through newInstance in a WebView that ignores drag gestures.
 * onCreate reads the string from the arguments and onCreateView loads it into the view. Any http
 * or https link tapped in the page goes to another app through an ACTION_VIEW intent and is not
 * loaded inside the view.
 */
package com.selvalin.waseventguide.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvalin.waseventguide.R;

public class WebPageFragment extends Fragment{
    private String pageData;
    public static WebPageFragment newInstance(String pageData) {
        Bundle args = new Bundle();
        // The key "ARG_PAGE" must match the one read back in onCreate.
        args.putString("ARG_PAGE", pageData);
        WebPageFragment fragment = new WebPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about, container,false);
        WebView webView= (WebView) v.findViewById(R.id.webView);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setHorizontalScrollBarEnabled(false);
        // loadData takes the page content itself, not a URL to fetch.
        webView.loadData(pageData,"text/html; video/mpeg", "UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean urlHandled = false;


                // Only http and https links leave the view; returning false for other schemes lets
                // the WebView load them itself.
                if ((url != null && url.startsWith("http://")) || url.startsWith("https://")) {

                    // Let the OS handle web links
                    view.getContext().startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    urlHandled = true;


                }

                return urlHandled;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes move events, so drags never reach the WebView; taps and other actions
                // pass through.
                return (event.getAction() == MotionEvent.ACTION_MOVE);
            }
        });
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageData = getArguments().getString("ARG_PAGE");
    }
}
