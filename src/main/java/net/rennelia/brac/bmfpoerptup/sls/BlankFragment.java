/*
 * Fragment that only inflates the sls_fragment_blank layout, passing false so the fragment
 * manager, not this call, attaches the view.
 */
package net.rennelia.brac.bmfpoerptup.sls;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.rennelia.brac.bmfpoerptup.R;

public class BlankFragment extends Fragment {
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.sls_fragment_blank, container, false);
    }
}
