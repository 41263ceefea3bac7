/*
 * Presents a privacy policy page in a WebView with accept, decline and close controls over a
 * transparent window. Accepting notifies the listener's onClickOK, records a check_policy flag of
 * true through SPUtils and dismisses. Declining only notifies onClickCancel and leaves the dialog
 * open, and the close button dismisses without a callback or a stored flag. Each constructor keeps
 * the context that onCreate uses to inflate the layout.
 */
package com.sollemex.stocklotto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.utils.SPUtils;

public class PolicyDialog extends Dialog {
    Context mContext;
    TextView tvYes, tvNo;

    WebView webView;

    Button btnClose;

    public PolicyDialog(@NonNull Context context) {
        super(context);
        mContext = context;

    }

    /**
     * Set through onClickListener and may stay null; the accept and decline buttons still run
     * their other steps when it is.
     */
    onClickListener ClickListener;

    public void onClickListener(onClickListener listener) {
        this.ClickListener = listener;
    }

    public PolicyDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;

    }

    protected PolicyDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setGravity(Gravity.CENTER);
        // Stretches the window to match its parent in both directions; with the transparent
        // background, only the inflated layout is drawn.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        View view = View.inflate(mContext, R.layout.popup_policy, null);
        setContentView(view);
        btnClose = (Button) view.findViewById(R.id.btnClosePolicy);
        tvYes = (TextView) view.findViewById(R.id.tv_yes);
        tvNo = (TextView) view.findViewById(R.id.tv_no);
        webView = (WebView) view.findViewById(R.id.webViewPo);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ClickListener != null) ClickListener.onClickOK();
                // The flag is stored after the callback returns, so code inside onClickOK runs
                // before the flag is saved.
                SPUtils.put("check_policy", true);
                PolicyDialog.this.dismiss();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining does not dismiss; the listener decides what happens next.
                if (ClickListener != null) ClickListener.onClickCancel();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PolicyDialog.this.dismiss();
            }
        });
        // Loads a fixed policy page from the network each time the dialog is created.
        webView.loadUrl("https://www.policy-site.example/term/privacy.html");
    }

    public interface onClickListener {
        void onClickCancel();

        void onClickOK();
    }
}
