/*
 * A Dialog whose own window is full-screen with a transparent background and shows popup_exit. The
 * listener given through onClickListener receives OK or cancel. The buttons are wired in onCreate
 * and read the listener field only when tapped, so the listener may be set at any time before a
 * tap.
 */
package com.sollemex.stocklotto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.sollemex.stocklotto.R;

/**
 * Asks whether to leave the app. OK notifies the listener and closes; cancel only notifies it.
 */
public class ExitAppDialog extends Dialog {
    private Context context;
    private onClickListener listener;

    public ExitAppDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void onClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first argument sets FLAG_FULLSCREEN, and the mask limits the change to that flag
        // alone.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // With a transparent window background, only what the layout itself draws is visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = View.inflate(context, R.layout.popup_exit, null);
        setContentView(view);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClickOK();
                // Dismissal comes after the listener returns, so the listener runs while the
                // dialog is still showing.
                ExitAppDialog.this.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never dismisses here; closing is left to the listener or to the dialog's
                // default back and outside-touch cancelling.
                if (listener != null) listener.onClickCancel();
            }
        });
    }

    public interface onClickListener {
        void onClickOK();

        void onClickCancel();
    }
}
