/*
 * Package-private, empty Fragment subclass that Fragment1 and Fragment2 extend; it adds no
 * behaviour of its own.
 */
package com.evratix.plus.fragments;

import androidx.fragment.app.Fragment;

class BasicFragment extends Fragment {

}
