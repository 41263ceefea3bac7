/*
 * Runs a full-screen random-number draw. setNumberType picks digits for a type code, and
 * showDialog opens the dialog and plays a rotate animation, followed by a clover scale-up that
 * reveals the result. Dialog.show triggers onCreate on first use, which inflates the views,
 * applies the custom font and wires the close button. setNumberType needs those views, so it must
 * be called after showDialog or show. The dialog is non-cancelable, and the close button only
 * forwards to the listener's onClose, leaving dismissal to the caller.
 */
package com.sollemex.stocklotto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollemex.stocklotto.R;

import java.util.Random;

public class RollDialog extends Dialog {
    private LinearLayout layout_roll;
    private LinearLayout layout_roll_paper;
    private RelativeLayout layout_popup;
    private TextView mTvRoll, mTvTitleRoll;
    private ImageView img_clover;
    private Button btnClose;
    private Context context;
    private onCallBackListener listener;
    private int loop = 0;
    private int SCREEN_WIDTH = -1;
    private int SCREEN_HEIGHT = -1;
    private float DIMEN_RATE = -1.0F;
    private int DIMEN_DPI = -1;
    public RollDialog(Context context) {
        super(context, R.style.Theme_AppCompat_NoActionBar);
        this.context = context;
    }

    public void onClickListener(onCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the title bar; together with the orange background and the match-parent layout,
        // this makes the dialog cover the whole screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.orange_bg);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        View view = View.inflate(context, R.layout.dialog_roll, null);
        layout_popup = view.findViewById(R.id.layout_popup);
        mTvRoll = view.findViewById(R.id.mTvRoll);
        mTvTitleRoll = view.findViewById(R.id.mTvTitleRoll);
        layout_roll = view.findViewById(R.id.layout_roll);
        layout_roll_paper = view.findViewById(R.id.layout_roll_paper);
        img_clover = view.findViewById(R.id.img_clover);
        btnClose = view.findViewById(R.id.btnClose);
        // FrameLayout parameters with zero margins make the popup fill its parent edge to edge.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        params.setMargins(0,0,0,0);
        layout_popup.setLayoutParams(params);
        Typeface type = Typeface.createFromAsset(context.getAssets(), "fonts/SOV_Tejo.ttf");
        mTvRoll.setTypeface(type);
        mTvTitleRoll.setTypeface(type);
        Typeface typeBtn = Typeface.createFromAsset(context.getAssets(), "fonts/SOV_Tejo.ttf");
        btnClose.setTypeface(typeBtn);
        // A listener must be set before this button can be tapped, since onClose is called on it
        // directly. The handler does not dismiss, so onClose has to do that.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        setContentView(view);
    }

    public void showDialog() {
        // Back presses and outside touches will not close the dialog, so closing goes through the
        // close button and its listener.
        setCancelable(false);
        this.show();
        // These run after show so that onCreate has already created the views. The close button is
        // made INVISIBLE rather than GONE so it keeps its space in the layout; all four parts
        // reappear in stages as the animations finish.
        layout_roll_paper.setVisibility(View.GONE);
        img_clover.setVisibility(View.GONE);
        mTvTitleRoll.setVisibility(View.GONE);
        btnClose.setVisibility(View.INVISIBLE);
        startAnim();

    }

    /**
     * Builds the result text for a type code. Codes "0" and "3" give a three-digit number plus a
     * two-digit number; "1", "2" and any other code give one four-digit number. Each known code
     * also sets a description. For example, type "0" with draws 7 and 5 shows "007 , 05", while an
     * unknown code shows only the number and an empty title.
     */
    public void setNumberType(@NonNull String type) {
        String number = "";
        String other = "";
        String des = "";
        Random rn = new Random();
        int drawNumber;
        if (TextUtils.equals(type, "0")) {//หวยหุ้น
            // nextInt's bound is exclusive, so the results are 0..999 and 0..99. Zero padding
            // turns 7 into "007" and 5 into "05".
            drawNumber = rn.nextInt(1000);
            int otherNumber = rn.nextInt(100);
            number = String.format("%03d", drawNumber);
            other = String.format("%02d", otherNumber);
            des = context.getString(R.string.text_roll_des_dialog_stock);
        } else if (TextUtils.equals(type, "1")) {//หวยฮานอย
            // Result is 0..9999, padded to four digits, e.g. 42 becomes "0042".
            drawNumber = rn.nextInt(10000);
            number = String.format("%04d", drawNumber);
            des = context.getString(R.string.text_roll_des_dialog_hanoi);
        } else if (TextUtils.equals(type, "2")) {//หวยลาว
            drawNumber = rn.nextInt(10000);
            number = String.format("%04d", drawNumber);
            des = context.getString(R.string.text_roll_des_dialog_law);
        } else if (TextUtils.equals(type, "3")) {//หวยไทย
            drawNumber = rn.nextInt(1000);
            int otherNumber = rn.nextInt(100);
            number = String.format("%03d", drawNumber);
            other = String.format("%02d", otherNumber);
            des = context.getString(R.string.text_roll_des_dialog_thai);
        } else {
            drawNumber = rn.nextInt(10000);
            number = String.format("%04d", drawNumber);
        }
        // other stays empty for the four-digit types, which selects the single-number form.
        if (!TextUtils.equals("", other)) {
            mTvRoll.setText(number + " , " + other);
        } else {
            mTvRoll.setText(number);
        }

        mTvTitleRoll.setText(des);

    }

    /**
     * animation roll
     */
    private void startAnim() {
        loop = 0;
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate);
        layout_roll.startAnimation(rotateAnimation);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // When the rotation ends, the clover stage begins and the paper showing the number
                // becomes visible.
                animClover();
                layout_roll_paper.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * animation clover
     */
    private void animClover() {
        // Reveals the clover, close button and title together before scaling the clover up;
        // nothing further happens when the scale animation ends.
        img_clover.setVisibility(View.VISIBLE);
        btnClose.setVisibility(View.VISIBLE);
        mTvTitleRoll.setVisibility(View.VISIBLE);
        Animation scaleUp = AnimationUtils.loadAnimation(context, R.anim.scale_up);
        img_clover.startAnimation(scaleUp);
        scaleUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public interface onCallBackListener {
        void onClose();
    }
}
