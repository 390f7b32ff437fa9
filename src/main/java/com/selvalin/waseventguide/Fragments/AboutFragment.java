/*
 * Shows the app's about screen. newInstance stores a page number in the arguments and onCreate
 * reads it back into pageIndex. onCreateView inflates the layout and fills in a fixed version
 * label and a fixed build date.
 */
package com.selvalin.waseventguide.Fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvalin.waseventguide.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends Fragment{
    /**
     * Set in onCreate from the "ARG_PAGE" argument that newInstance stores.
     */
    private int pageIndex;
    public static AboutFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt("ARG_PAGE", page);
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragmnet_about_app, container,false);
        TextView txtVersion=(TextView) v.findViewById(R.id.txtVersion);
        TextView txtBuildDate=(TextView) v.findViewById(R.id.txtBuildDate);

        txtVersion.setText("Version 1.9");
        // The constant is milliseconds since the epoch. SimpleDateFormat uses the device's default
        // time zone, so the day shown can differ between zones.
        Date buildDate = new Date(1511453877233L);
        txtBuildDate.setText("Build "+new SimpleDateFormat("yyyy/MM/dd").format(buildDate));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("ARG_PAGE");
    }

}
