/*
 * Inflates the fragment_2 layout and sets its two text views from the screen2 strings in
 * ConfigStrings, read fresh on each view creation.
 */
package com.evratix.plus.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evratix.plus.ConfigStrings;
import com.evratix.plus.R;

public class Fragment2 extends BasicFragment {

    public Fragment2() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout must contain views with ids tv1 and tv2, or the setText calls below have no
        // view to act on.
        View view = inflater.inflate(R.layout.fragment_2, container, false);

        TextView tv1 = view.findViewById(R.id.tv1);
        tv1.setText(ConfigStrings.screen2Text1);
        TextView tv2 = view.findViewById(R.id.tv2);
        tv2.setText(ConfigStrings.screen2Text2);

        return view;
    }

}
