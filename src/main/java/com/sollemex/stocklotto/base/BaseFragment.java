/*
 * The layout is inflated unattached to container, as a fragment's view must be when it is
 * returned. initData and then initEvent both run before onCreateView returns, when getView() is
 * still null, so they must work on mView.
 */
package com.sollemex.stocklotto.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Every fragment: inflates getLayoutById into mView, then runs initData and initEvent.
 */
public abstract class BaseFragment extends Fragment {
    protected View mView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(getLayoutById(), container, false);
        initData();
        initEvent();
        return mView;
    }

    public abstract int getLayoutById();

    protected abstract void initData();

    protected void initEvent() {
    }

    protected void loadData() {
    }

    public void toastShow(String msg) {
        // getActivity() is null while the fragment is not attached, so this is for calls made
        // while attached.
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }
}
