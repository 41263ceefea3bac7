/*
 * Binds each MoreBean's name and its number with spaces put around every comma, and stripes the
 * rows with two translucent background colors chosen by position. The list is the caller's own,
 * held as passed.
 */
package com.sollemex.stocklotto.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.AbroadBean

/**
 * The name/number rows of one abroad date, shown like StockToDayAdapter's abroad rows.
 */
class StockAbroadListAdapter(
    private val arrayList: ArrayList<AbroadBean.MoreBean>
) : RecyclerView.Adapter<StockAbroadListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_stock_abroad, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = arrayList[position]
        holder.mTvName.text = bean.name
        // For example, a number of "12,34" shows as "12 , 34".
        holder.mTvNumber.text = bean.number.replace(",", " , ")
        // position modulo 2 alternates the stripes: rows 0, 2 and 4 get the first color, rows 1
        // and 3 the second. Setting the color on every bind keeps recycled rows from showing a
        // stale stripe.
        holder.itemView.setBackgroundColor(colors[position % colors.size])
    }

    override fun getItemCount(): Int = arrayList.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val mTvName: TextView = view.findViewById(R.id.mTvName)
        val mTvNumber: TextView = view.findViewById(R.id.mTvNumber)
    }

    /**
     * Both are ARGB values with the same partial alpha. The literals are too large for Int, so
     * they are Long, and toInt keeps their 32-bit pattern.
     */
    private val colors = intArrayOf(
        (0xAAFFFFFF).toInt(),
        (0xAAFFCDCD).toInt()
    )
}
