/*
 * Detail screen that shows a name, an indented body text and a zoomable image taken from the
 * starting intent's extras, with a back button that closes it.
 */
package com.sollemex.stocklotto;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jsibbold.zoomage.ZoomageView;
import com.sollemex.stocklotto.base.BaseActivity;

public class WebSetActivity extends BaseActivity {
    private TextView mTvBody, mTvName;
    private ZoomageView imgView;
    private String strName, strBody, strImage;
    private Button btn_back;
    @Override
    protected void initData(Bundle savedInstanceState) {
        // The starting intent must carry extras, because without them getExtras returns null and
        // the next line throws. A missing key only yields null text or image.
        Bundle extras = getIntent().getExtras();
        strName  = extras.getString("name");
        strBody  = extras.getString("body");
        strImage  = extras.getString("image");
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTvBody = (TextView) findViewById(R.id.mTvBody);
        mTvName = (TextView) findViewById(R.id.mTvName);
        imgView = (ZoomageView)findViewById(R.id.imgView);
        mTvName.setText(strName);
        // Six leading spaces act as a first-line indent for the body text.
        mTvBody.setText("      "+strBody);
        // Glide loads strImage asynchronously and scales it with fitCenter to fit within the
        // zoomable view.
        Glide.with(mContext)
                .load(strImage)
                .fitCenter()
                .into(imgView);

    }

    @Override
    public int getLayoutById() {
        return R.layout.activity_web_set;
    }
}
