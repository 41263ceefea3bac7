/*
 * Fixes the start-up order in onCreate: the layout is set before mContext and initData, so
 * subclasses can look up their views inside initData.
 */
package com.sollemex.stocklotto.base;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Every screen but NoticActivity: sets the content view from getLayoutById, keeps the activity in
 * mContext, then hands over to initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutById());
        mContext = this;
        initData(savedInstanceState);
    }

    public abstract int getLayoutById();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Does nothing unless overridden, and onCreate never calls it; a subclass decides when to run
     * it.
     */
    protected void loadData() {
    }

    public void toastShow(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
