/*
 * Shows a full-screen list of DateBean entries in a RecyclerView and reports which one the user
 * taps. Callers queue entries with setArrayDate, and onCreate later hands that same list to a
 * DateListAdapter. The adapter's item clicks are forwarded to the listener registered through
 * onClickListener, and touching the surrounding frame closes the dialog.
 */
package com.sollemex.stocklotto.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.adapter.DateListAdapter;
import com.sollemex.stocklotto.model.DateBean;

import java.util.ArrayList;

public class DateDialog extends Dialog {
    /**
     * Created empty in the constructor and filled by setArrayDate; getArrayDate returns this same
     * list object, not a copy.
     */
    private ArrayList<DateBean> dateArrayList;
    private onClickListener listener;
    private Context context;
    private FrameLayout mFrameLayout;
    private RecyclerView recyclerDate;
    private DateListAdapter dateListAdapter;
    private TextView mTvText;

    public DateDialog(Context context) {
        super(context, R.style.dialog);
        this.context = context;
        dateArrayList = new ArrayList<>();
    }

    public void onClickListener(onClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends one entry and keeps duplicates. Entries belong here before the dialog is first
     * shown, because onCreate is where the list is passed to the adapter.
     */
    public void setArrayDate(DateBean dateBean) {
        dateArrayList.add(dateBean);
    }

    public ArrayList<DateBean> getArrayDate() {
        return dateArrayList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View view = View.inflate(context, R.layout.dialog_date, null);
        mTvText = (TextView) view.findViewById(R.id.mTvText);
        mFrameLayout = (FrameLayout) view.findViewById(R.id.mFrameLayout);
        recyclerDate = (RecyclerView) view.findViewById(R.id.recycler_date);
        // Any touch event on the frame, including the first press, dismisses the dialog; returning
        // false leaves the event unconsumed.
        mFrameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                DateDialog.this.dismiss();
                return false;
            }
        });
        recyclerDate.setLayoutManager(new LinearLayoutManager(context));
        dateListAdapter = new DateListAdapter(dateArrayList);
        dateListAdapter.setOnClickListener(new DateListAdapter.onClickListener() {
            @Override
            public void onClick(DateBean dateBean) {
                // The listener is optional; with none set, tapping an item does nothing.
                if (listener != null)
                    listener.onClick(dateBean);
            }
        });
        recyclerDate.setAdapter(dateListAdapter);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(view);


    }

    /**
     * Does nothing before onCreate has run, because mTvText is still null then; colorId is a
     * resource id applied as the header's background.
     */
    public void setColorHead(int colorId) {
        if (mTvText != null)
            mTvText.setBackgroundResource(colorId);
    }

    public interface onClickListener {
        void onClick(DateBean dateBean);
    }

}
