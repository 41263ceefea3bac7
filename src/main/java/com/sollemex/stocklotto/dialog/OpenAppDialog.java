/*
 * Shows a full-screen dialog on a transparent window that displays a date string passed at
 * construction, with one OK button. Pressing OK calls the optional listener and then dismisses, so
 * the listener runs while the dialog is still showing.
 */
package com.sollemex.stocklotto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sollemex.stocklotto.R;

public class OpenAppDialog extends Dialog {
    private Context context;
    private String strDate;
    private TextView mTvDate;
    private onClickListener listener;
    private Button btn_ok;

    public OpenAppDialog(Context context, String strDate) {
        super(context);
        this.context = context;
        this.strDate = strDate;
    }

    public void onClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = View.inflate(context, R.layout.open_app_dialog, null);
        setContentView(view);
        mTvDate = (TextView) view.findViewById(R.id.mTvDate);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();

                OpenAppDialog.this.dismiss();
            }
        });

        // The text is shown exactly as given, with no default for an empty value.
        mTvDate.setText(strDate);
    }

    /**
     * Changes the shown date only after onCreate has found mTvDate; earlier calls are dropped and
     * do not update strDate either, so the constructor value is what appears.
     */
    public void setDateName(String strDate) {
        if (mTvDate != null)
        {
            this.strDate = strDate;
            mTvDate.setText(strDate);
        }
    }

    public interface onClickListener {
        void onClick();
    }
}
