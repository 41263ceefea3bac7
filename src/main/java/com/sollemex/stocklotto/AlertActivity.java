/*
 * Lets the user choose which of four alert categories (stock, hanoi, laos, thai) to subscribe to,
 * with each toggle starting from the value saved in Consts. Pressing OK sends the four choices and
 * the device id to a server through Presenter. The listener registered in onSuccessUrl handles the
 * reply. On a reply whose Status is True, the choices and a setting_alert flag are saved and
 * MainActivity replaces this screen. On failure a NetworkDialog appears, and its button saves the
 * choices and continues to MainActivity anyway.
 */
package com.sollemex.stocklotto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.sollemex.stocklotto.api.Presenter;
import com.sollemex.stocklotto.base.BaseActivity;
import com.sollemex.stocklotto.dialog.NetworkDialog;
import com.sollemex.stocklotto.utils.Consts;
import com.sollemex.stocklotto.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertActivity extends BaseActivity {
    private ToggleButton  toggleStock,toggleHanoi,toggleLaos,toggleThai;
    private Presenter presenter;
    private Button btn_ok;
    Activity activity;
    @Override
    protected void initData(Bundle savedInstanceState) {
        presenter = new Presenter();
        activity = new AlertActivity();
        btn_ok = (Button)findViewById(R.id.btn_ok);
        // The click handler reads the toggle fields only when tapped, and by then the lines below
        // have assigned them.
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a query such as id=<device
                // id>&stock=true&hanoi=false&lao=true&thai=false, where the Laos flag is sent
                // under lao although it is stored locally under laos.
                String postData = "id=" + Consts.getDeviceID(mContext)+
                        "&stock=" + toggleStock.isChecked()+
                        "&hanoi=" + toggleHanoi.isChecked()+
                        "&lao=" + toggleLaos.isChecked()+
                        "&thai=" + toggleThai.isChecked();
                String url = "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/push_stock.php?";
                presenter.loadGetData(url,postData,activity);
            }
        });
        toggleStock = (ToggleButton)findViewById(R.id.toggleStock);
        toggleHanoi = (ToggleButton)findViewById(R.id.toggleHanoi);
        toggleLaos = (ToggleButton)findViewById(R.id.toggleLaos);
        toggleThai = (ToggleButton)findViewById(R.id.toggleThai);

        // Each toggle starts from the choice last saved under its key, so reopening the screen
        // shows the earlier selection.
        toggleStock.setChecked(Consts.getAlertCheck("stock"));
        toggleHanoi.setChecked(Consts.getAlertCheck("hanoi"));
        toggleLaos.setChecked(Consts.getAlertCheck("laos"));
        toggleThai.setChecked(Consts.getAlertCheck("thai"));
        // The reply handler is registered once here, and every later OK press on the same
        // presenter reuses it.
        onSuccessUrl();

    }
    private void onSuccessUrl() {
        presenter.setOnCallBackListener(new Presenter.OnLoadDataListener() {
            @Override
            public void onSucceed(String url, String data) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(data);
                    String Status = jsonObj.getString("Status");
                    // A Status of " True " passes after trimming, but "true" or any other value
                    // leaves the user on this screen with nothing saved. A reply that is not JSON
                    // or lacks Status throws and is sent to onFailed.
                    if(Status.trim().equals("True")) {
                        SPUtils.put("setting_alert",true);
                        Consts.setAlertCheck("stock",toggleStock.isChecked());
                        Consts.setAlertCheck("hanoi",toggleHanoi.isChecked());
                        Consts.setAlertCheck("laos",toggleLaos.isChecked());
                        Consts.setAlertCheck("thai",toggleThai.isChecked());

                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from
                        // MainActivity does not return here.
                        finish();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(e.toString());
                }
            }

            @Override
            public void onFailed(String error) {
                // Confirming the dialog stores the choices locally and moves on to MainActivity,
                // so the local choices are kept without any server confirmation.
                final NetworkDialog dialog = new NetworkDialog(mContext,getString(R.string.text_alert_sub));
                dialog.onClickListener(new NetworkDialog.onClickListener() {
                    @Override
                    public void onClick() {
                        Consts.setAlertCheck("stock",toggleStock.isChecked());
                        Consts.setAlertCheck("hanoi",toggleHanoi.isChecked());
                        Consts.setAlertCheck("laos",toggleLaos.isChecked());
                        Consts.setAlertCheck("thai",toggleThai.isChecked());
                        Intent intent = new Intent(mContext, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                dialog.show();

            }
        });
    }
    @Override
    public int getLayoutById() {
        return R.layout.activity_alert;
    }

}
