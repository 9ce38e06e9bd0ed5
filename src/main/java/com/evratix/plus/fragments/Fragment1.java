/*
 * Inflates the fragment_1 layout and fills its three text views from the screen1 strings in
 * ConfigStrings. The strings are read on each view creation, so the screen shows their values at
 * that moment.
 */
package com.evratix.plus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratix.plus.ConfigStrings;
import com.evratix.plus.R;

public class Fragment1 extends BasicFragment {

    public Fragment1() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_1, container, false);

        TextView tvWelcome = view.findViewById(R.id.tvWelcome);
        tvWelcome.setText(ConfigStrings.screen1Text1);
        TextView tv2 = view.findViewById(R.id.tv2);
        tv2.setText(ConfigStrings.screen1Text2);
        TextView tv3 = view.findViewById(R.id.tv3);
        tv3.setText(ConfigStrings.screen1Text3);

        return view;
    }

}
