/*
 * Keeps a single-selection rule over the caller's own ArrayList, held as passed rather than
 * copied, so each DateBean's select flag is the whole selection state. Changes the caller makes to
 * that list show only after the caller notifies the adapter. Binding copies date_str and the flag
 * into the row. A tap rewrites every flag, redraws, and only then calls the listener.
 */
package com.sollemex.stocklotto.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.model.DateBean;

import java.util.ArrayList;

/**
 * One row per draw date showing its Thai text, the selected one marked. A tap marks that row and
 * reports its bean.
 */
public class DateListAdapter extends RecyclerView.Adapter<DateListAdapter.ViewHolder> {
    private final ArrayList<DateBean> arrayList;
    private onClickListener listener;

    public DateListAdapter(ArrayList<DateBean> arrayList) {
        this.arrayList = arrayList;
    }

    public void setOnClickListener(onClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        DateBean bean = arrayList.get(position);
        holder.mTvDate.setText(bean.getDate_str());
        // The flag is set on every bind, true or false, so a recycled row that last showed the
        // marked date does not stay marked.
        holder.mTvDate.setSelected(bean.getSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, not captured from position, because
                // rows can move between binding and tapping.
                DateBean picked = arrayList.get(holder.getAdapterPosition());
                for (DateBean dateBean : arrayList) {
                    // Compares by reference, so exactly the tapped bean ends true even when two
                    // beans hold equal dates; tapping the second of three rows leaves false, true,
                    // false.
                    dateBean.setSelect(dateBean == picked);
                }
                // Every row is redrawn because the position of the previously marked row is not
                // tracked, and that row must lose its mark too.
                notifyDataSetChanged();
                // The listener is optional and runs after the flags change, so it already sees the
                // new selection.
                if (listener != null) listener.onClick(picked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvDate;

        ViewHolder(View view) {
            super(view);
            mTvDate = view.findViewById(R.id.mTvDate);
        }
    }

    public interface onClickListener {
        void onClick(DateBean dateBean);
    }
}
