package com.selbero.azimov.interfaces;

import androidx.fragment.app.FragmentActivity;

/** A details screen: it shows one object and hosts its {@link DetailsSection}s. */
public interface DetailsView {

    /** The activity the screen is in; null once it is gone. */
    FragmentActivity getActivity();
}
