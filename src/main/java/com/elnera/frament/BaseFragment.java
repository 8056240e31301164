package com.elnera.frament;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elnera.util.PreferenceUtil;

import org.xutils.x;

/**
 * Fragment whose view comes from xUtils injection (@ContentView); views are null before
 * onCreateView.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
    private ProgressDialog loadingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils builds the view from the @ContentView layout and fills the @ViewInject fields;
        // subclasses may use those fields only after this.
        return x.view().inject(this, inflater, container);
    }

    public PreferenceUtil getPref() {
        // Uses the host activity, so it needs the fragment to be attached.
        return PreferenceUtil.getInstance(getActivity());
    }

    public void showShortToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showLoadingDialog() {
        // The dialog is indeterminate and cannot be cancelled; only closeLoadingDialog dismisses
        // it.
        loadingDialog = ProgressDialog.show(getActivity(), null, "...", true, false);
    }

    public void closeLoadingDialog() {
        // Does nothing when no dialog is showing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
    }
}
