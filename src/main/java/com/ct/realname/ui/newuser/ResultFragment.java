/*
 * A fragment whose content is only the inflated fragment_result layout; it adds no logic beyond
 * the base class.
 */
package com.ct.realname.ui.newuser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.ct.realname.R;
import com.ct.realname.ui.common.BaseFragment;

public class ResultFragment extends BaseFragment {
    @Override
    protected View onCreateContentView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_result, null, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
