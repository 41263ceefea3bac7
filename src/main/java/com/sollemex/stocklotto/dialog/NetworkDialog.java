/*
 * Shows a full-screen message with a single OK button, and falls back to a default network-error
 * text when the message is empty. Pressing OK notifies the optional listener first and then
 * dismisses the dialog.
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

public class NetworkDialog extends Dialog {
    private Context context;
    private String strText;
    private TextView mTvText;
    private onClickListener listener;
    private Button btn_ok;

    public NetworkDialog(Context context, String strText) {
        super(context);
        this.context = context;
        this.strText = strText;
    }

    public void onClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = View.inflate(context, R.layout.popup_net, null);
        setContentView(view);
        mTvText = (TextView) view.findViewById(R.id.mTvText);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onClick();

                NetworkDialog.this.dismiss();
            }
        });

        // An empty message is replaced by the string resource before display, and strText is
        // overwritten so later reads see that default.
        if (strText.equals("")) strText = context.getString(R.string.text_network_error);
        mTvText.setText(strText);
    }

    /**
     * Updates the message only once the view exists; a call made before onCreate is ignored, and
     * strText keeps its constructor value.
     */
    public void setDateName(String strText) {
        if (mTvText != null)
        {
            this.strText = strText;
            mTvText.setText(strText);
        }
    }

    public interface onClickListener {
        void onClick();
    }
}
