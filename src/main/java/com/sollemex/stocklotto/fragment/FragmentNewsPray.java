/*
 * Shows four type tabs and a roll button. Tapping a tab highlights it and stores its index as the
 * string strType, and the roll button hands that type to a RollDialog. While the dialog is open,
 * the layout_open_roll frame is hidden, and the dialog's onClose callback shows the frame again
 * and dismisses the dialog. initData finds the views and wires the clicks. initEvent then selects
 * the first tab, loads the same wish8 image into both side ImageViews with Glide, and registers
 * the close callback, so it relies on the views found in initData.
 */
package com.sollemex.stocklotto.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.base.BaseFragment;
import com.sollemex.stocklotto.dialog.RollDialog;

public class FragmentNewsPray extends BaseFragment implements View.OnClickListener {

    TextView mTvTab_1, mTvTab_2, mTvTab_3, mTvTab_4;

    ImageView wish_l, wish_R;
    RollDialog rollDialog;
    ImageButton buttonRoll;
    FrameLayout layout_open_roll;

    /**
     * Stays empty until a tab is chosen; the roll button checks for empty so it never rolls
     * without a type.
     */
    String strType = "";
    int intBanner = 2;

    @Override
    protected void initData() {
        rollDialog = new RollDialog(getActivity());
        layout_open_roll = mView.findViewById(R.id.layout_open_roll);
        wish_l = mView.findViewById(R.id.wish_l);
        wish_R = mView.findViewById(R.id.wish_R);
        mTvTab_1 = mView.findViewById(R.id.mTvTab_1);
        mTvTab_2 = mView.findViewById(R.id.mTvTab_2);
        mTvTab_3 = mView.findViewById(R.id.mTvTab_3);
        mTvTab_4 = mView.findViewById(R.id.mTvTab_4);
        buttonRoll = mView.findViewById(R.id.buttonRoll);

        mTvTab_1.setOnClickListener(this);
        mTvTab_2.setOnClickListener(this);
        mTvTab_3.setOnClickListener(this);
        mTvTab_4.setOnClickListener(this);
        buttonRoll.setOnClickListener(this);
    }


    @Override
    protected void initEvent() {
        super.initEvent();
        setSelectTab(0);
        Glide.with(getActivity()).load(R.mipmap.wish8).fitCenter().into(wish_l);
        Glide.with(getActivity()).load(R.mipmap.wish8).fitCenter().into(wish_R);

        rollDialog.onClickListener(new RollDialog.onCallBackListener() {

            @Override
            public void onClose() {
                layout_open_roll.setVisibility(View.VISIBLE);
                rollDialog.dismiss();
            }
        });
    }

    /**
     * Resets all four tabs to brown_dark and then turns only the chosen one white, so exactly one
     * tab is highlighted. For example, pos 2 sets strType to "2" and turns the third tab white. A
     * pos outside 0–3 leaves every tab brown and unselected and keeps the previous strType.
     */
    private void setSelectTab(int pos) {
        mTvTab_1.setTextColor(ContextCompat.getColor(getActivity(), R.color.brown_dark));
        mTvTab_2.setTextColor(ContextCompat.getColor(getActivity(), R.color.brown_dark));
        mTvTab_3.setTextColor(ContextCompat.getColor(getActivity(), R.color.brown_dark));
        mTvTab_4.setTextColor(ContextCompat.getColor(getActivity(), R.color.brown_dark));

        if (pos == 0) {
            strType = "0";
            mTvTab_1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 1) {
            strType = "1";
            mTvTab_2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 2) {
            strType = "2";
            mTvTab_3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        } else if (pos == 3) {
            strType = "3";
            mTvTab_4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        }

        mTvTab_1.setSelected(pos == 0);
        mTvTab_2.setSelected(pos == 1);
        mTvTab_3.setSelected(pos == 2);
        mTvTab_4.setSelected(pos == 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTvTab_1:
                setSelectTab(0);
                break;
            case R.id.mTvTab_2:
                setSelectTab(1);
                break;
            case R.id.mTvTab_3:
                setSelectTab(2);
                break;
            case R.id.mTvTab_4:
                setSelectTab(3);
                break;
            case R.id.buttonRoll:
                // If no tab has set strType yet, only a toast appears and the dialog is not
                // opened.
                if (!TextUtils.equals(strType, "")) {
                    // INVISIBLE keeps the frame's space in the layout, so nothing shifts while the
                    // dialog is up; the onClose callback restores it.
                    layout_open_roll.setVisibility(View.INVISIBLE);
                    rollDialog.showDialog();
                    rollDialog.setNumberType(strType);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.text_pray_error_click), Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutById() {
        return R.layout.fragment_news_pray;
    }
}
