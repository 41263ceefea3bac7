/*
 * Settings screen that shows the app version, opens about and privacy popups, lets the user share
 * or rate the app, and edits alert subscriptions. The four region toggles start from saved Consts
 * values. Their states are sent to the server only when back is pressed after one of them was
 * tapped, which checkEditToggle tracks; otherwise back just closes the screen. The listener set in
 * onSuccessUrl saves the choices and closes on a True status, or shows a toast and closes on
 * failure. The all toggle is saved locally at once and is not part of the request. A helper builds
 * a high priority notification that reopens SplashActivity.
 */
package com.sollemex.stocklotto;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.NotificationCompat;

import com.sollemex.stocklotto.api.Presenter;
import com.sollemex.stocklotto.base.BaseActivity;
import com.sollemex.stocklotto.utils.Consts;
import com.sollemex.stocklotto.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private TextView mTvVersion, mTvAbout, mTvShare, mTvPolicy, mTvRatings;
    private ToggleButton toggleStock,toggleHanoi,toggleLaos,toggleThai, toggleALL;
    private Presenter presenter;
    /**
     * Set when any of the four region toggles is tapped, and decides whether back posts the
     * choices or just finishes. Tapping a toggle twice still counts as an edit, even though its
     * state ends where it began.
     */
    private boolean checkEditToggle = false;
    private Button btn_back;

    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new Presenter();
        checkEditToggle = false;
        mTvVersion = (TextView) findViewById(R.id.mTvVersion);
        mTvAbout = (TextView) findViewById(R.id.mTvAbout);
        mTvShare = (TextView) findViewById(R.id.mTvShare);
        mTvPolicy = (TextView) findViewById(R.id.mTvPolicy);
        mTvRatings = (TextView) findViewById(R.id.mTvRatings);

        mTvAbout.setOnClickListener(this);
        mTvPolicy.setOnClickListener(this);
        mTvShare.setOnClickListener(this);
        mTvRatings.setOnClickListener(this);

        btn_back = (Button) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        toggleALL = (ToggleButton)findViewById(R.id.toggleALL);
        toggleStock = (ToggleButton)findViewById(R.id.toggleStock);
        toggleHanoi = (ToggleButton)findViewById(R.id.toggleHanoi);
        toggleLaos = (ToggleButton)findViewById(R.id.toggleLaos);
        toggleThai = (ToggleButton)findViewById(R.id.toggleThai);
        // The toggles use click listeners rather than the OnCheckedChangeListener this class
        // implements, so the programmatic setChecked calls below do not mark the settings as
        // edited.
        toggleALL.setOnClickListener(this);
        toggleStock.setOnClickListener(this);
        toggleHanoi.setOnClickListener(this);
        toggleLaos.setOnClickListener(this);
        toggleThai.setOnClickListener(this);

        // All five toggles show the values last saved under their keys.
        toggleALL.setChecked(Consts.getAlertCheck("all"));
        toggleStock.setChecked(Consts.getAlertCheck("stock"));
        toggleHanoi.setChecked(Consts.getAlertCheck("hanoi"));
        toggleLaos.setChecked(Consts.getAlertCheck("laos"));
        toggleThai.setChecked(Consts.getAlertCheck("thai"));

        PackageManager manager = getPackageManager();
         PackageInfo info;
        try {
            // Reads the installed version name, so versionName 1.4 shows as "v 1.4". The label
            // falls back to N/A if the package lookup throws.
            info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            mTvVersion.setText("v "+version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mTvVersion.setText("N/A");
        }
        // Installs the reply handler used by the post that the back button sends.
        onSuccessUrl();
    }

    @Override
    public int getLayoutById() {
        return R.layout.activity_setting;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTvAbout:
                setAbout();
                break;
            case R.id.mTvPolicy:
                setPolicy();
                break;
            case R.id.mTvShare:
                // Builds a store web link from the package name and hands it to the system chooser
                // as plain text. The toast appears as soon as the chooser is launched, not after
                // sharing finishes.
                String url = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                // Setup the argument variable
                Intent share = new Intent();
                // Set the action to ACTION_SEND String Extra
                share.setAction(Intent.ACTION_SEND);
                // Set the title of the message to be shared.
                share.putExtra(Intent.EXTRA_TITLE, "Introducing Content Preview");
                // Set the url to be shared.
                share.putExtra(Intent.EXTRA_TEXT, url);
                // Set the type of the content being shared.
                share.setType("text/plain");
                // Start the Activity.
                startActivity(Intent.createChooser(share, "Share App"));
                Toast toast =  Toast.makeText(this,"Share App...", Toast.LENGTH_SHORT);
                toast.show();
                break;
            case R.id.mTvRatings:
                // Tries the store app's market scheme first. If resolveActivity finds no app that
                // handles it, the same page opens as a web link instead.
                String myappUrl = "market://details?id="+ mContext.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(myappUrl));
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }else {
                    String uri = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName();
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                }

                break;
            case R.id.toggleALL:
                // The all toggle is written to local storage at once and does not set
                // checkEditToggle, so changing only this toggle never sends a request.
                Consts.setAlertCheck("all",toggleALL.isChecked());
            break;
            case R.id.toggleStock:
                // Region toggles only mark the screen as edited; their states are read and saved
                // when back is pressed.
                checkEditToggle = true;
            break;
            case R.id.toggleHanoi:
                checkEditToggle = true;
            break;
            case R.id.toggleLaos:
                checkEditToggle = true;
            break;
            case R.id.toggleThai:
                checkEditToggle = true;
                break;

            case R.id.btn_back:
                // With edits pending, the screen stays open until the reply handler in
                // onSuccessUrl finishes it. Without edits, back closes the screen at once.
                if (checkEditToggle) {
                    // Uses the same query format as the alert setup screen, for example id=<device
                    // id>&stock=false&hanoi=true&lao=false&thai=true, with Laos sent as lao.
                    String postData = "id=" + Consts.getDeviceID(mContext)
                            + "&stock=" + toggleStock.isChecked()
                            + "&hanoi=" + toggleHanoi.isChecked()
                            + "&lao=" + toggleLaos.isChecked()
                            + "&thai=" + toggleThai.isChecked();
                    String url2 = "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/push_stock.php?";
                    presenter.loadGetData(url2, postData, this);
                } else {
                    finish();
                }
            break;
        }
    }

    /**
     * Shows a full-screen about popup with a transparent background, which the close button
     * dismisses and, being cancelable, Back also closes.
     */
    public void setAbout() {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_about);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.setCancelable(true);
        Button btnClose = (Button) dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses the same full-screen popup style as setAbout, but hides the ll_btn row and has a
     * WebView load the privacy page each time the popup opens.
     */
    public void setPolicy(){
        final Dialog dialogPolicy = new Dialog(mContext);
        dialogPolicy.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogPolicy.setContentView(R.layout.popup_policy);
        dialogPolicy.getWindow().setGravity(Gravity.CENTER);
        dialogPolicy.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogPolicy.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialogPolicy.setCancelable(true);
        Button btnClose = (Button) dialogPolicy.findViewById(R.id.btnClosePolicy);
        LinearLayout ll_btn = (LinearLayout) dialogPolicy.findViewById(R.id.ll_btn);
        ll_btn.setVisibility(View.GONE);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPolicy.dismiss();
            }
        });
        WebView view = (WebView) dialogPolicy.findViewById(R.id.webViewPo);
        view.loadUrl("https://policy.example/term/privacy.html");
        dialogPolicy.show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()){
            case R.id.toggleALL:

                break;
        }
    }

    private void onSuccessUrl() {
        presenter.setOnCallBackListener(new Presenter.OnLoadDataListener() {
            @Override
            public void onSucceed(String url, String data) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(data);
                    String Status = jsonObj.getString("Status");
                    // Only a trimmed, case-sensitive "True" saves the region choices and
                    // setting_alert. Any other Status leaves the screen open with nothing saved,
                    // while invalid JSON or a missing Status is sent to onFailed.
                    if(Status.trim().equals("True")) {
                        SPUtils.put("setting_alert",true);
                        Consts.setAlertCheck("stock",toggleStock.isChecked());
                        Consts.setAlertCheck("hanoi",toggleHanoi.isChecked());
                        Consts.setAlertCheck("laos",toggleLaos.isChecked());
                        Consts.setAlertCheck("thai",toggleThai.isChecked());

                        finish();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(e.toString());
                }
            }

            @Override
            public void onFailed(String error) {
                // On failure nothing is saved locally and the screen still closes, so next time
                // the toggles show the previously saved values.
                toastShow("Failed");
                finish();
            }
        });
    }
    /**
     * Posts a notification with messageBody as its text, which opens SplashActivity when tapped.
     */
    private void sendNotification(String messageBody) {
        long when = System.currentTimeMillis();
        String CHANNEL_ID = "channel-stockLotto";
        CharSequence name = getString(R.string.app_name);
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from Android O on. Creating the same channel id again
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "StockLotto", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent i = new Intent(SettingActivity.this, SplashActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a SplashActivity already at the top of the
        // task instead of stacking a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // The current time in milliseconds, cut to int, serves as the request code, so each
        // notification gets its own PendingIntent rather than sharing one with an earlier
        // identical intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(SettingActivity.this, (int) when, i, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(
                        this,
                        CHANNEL_ID)
                        .setContentTitle(name)
                        .setSmallIcon(R.mipmap.ic_launcher)

                        .setContentText(messageBody)
                        .setContentIntent(pendingIntent)
                        .setLargeIcon(bm)
                        .setGroup("com.sollemex.stocklotto")
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setColor(0xFF02A7C7);

        Notification buildNotification = mBuilder.build();
        // Auto cancel removes the notification once it is tapped, and the default flags add the
        // device's standard sound and vibration.
        buildNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        buildNotification.defaults |= Notification.DEFAULT_SOUND;
        buildNotification.defaults |= Notification.DEFAULT_VIBRATE;

        // Reusing the truncated time as the id means notifications posted in different
        // milliseconds appear as separate entries rather than replacing each other.
        mNotificationManager.notify((int) when /* ID of notification */, buildNotification);
    }
}
