/*
 * Shows the notic_activity layout with a back image that closes the screen.
 */
package com.sollemex.stocklotto;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class NoticActivity extends Activity {
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notic_activity);
		// Lifts all StrictMode checks for the main thread, so disk or network work done on it is
		// not flagged.
		StrictMode.ThreadPolicy mypolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(mypolicy);
		FrameLayout mFlRoot = (FrameLayout) findViewById(R.id.mFlRoot);
		TextView mTvError = (TextView) findViewById(R.id.mTvError);

		ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns to whichever screen started this one.
				finish();
			}
		});

	}
}
