/*
 * Binds a mixed list of untyped items to three row layouts. AbroadBean items become date headers,
 * AbroadBean.MoreBean items become name/number rows with alternating backgrounds, and every other
 * item is shown as a StockThBean day card with morning and afternoon open/close values.
 * getItemViewType picks the type from each item's runtime class, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the item back according to the holder type. Only the
 * day cards are clickable; they report their position and bean to the listener passed in.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.model.AbroadBean
import com.sollemex.stocklotto.model.StockThBean

import java.util.ArrayList

/**
 * Any item that is neither AbroadBean nor AbroadBean.MoreBean must be a StockThBean, or the cast
 * in onBindViewHolder throws ClassCastException.
 */
class StockToDayAdapter(
    private val context: Context,
    private val arrayList: ArrayList<Any>,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Codes must match getItemViewType: 1 is a date header, 2 is a list row, and anything else
        // gets the Thai day card layout.
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_stock_today_abroad_date, viewGroup, false)
                ViewHolderAbroad(view)
            }
            2 -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_stock_abroad, viewGroup, false)
                ViewHolderAbroadList(view)
            }
            else -> {
                val view = LayoutInflater.from(viewGroup.context)
                    .inflate(R.layout.item_stock_today_thai, viewGroup, false)
                ViewHolderThai(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolderThai -> {
                val bean = arrayList[position] as StockThBean
                holder.mTvDate.text = bean.dateName
                holder.mTvOpen_am.text = bean.open_am
                holder.mTvClose_am.text = bean.close_am
                holder.mTvOpen_pm.text = bean.open_pm
                holder.mTvClose_pm.text = bean.close_pm
                // The listener is set again on every bind and captures this bind's position and
                // bean, so a recycled view reports the item it currently shows.
                holder.itemView.setOnClickListener {
                    listener.onItemClick(position, bean)
                }
            }
            is ViewHolderAbroad -> {
                val bean = arrayList[position] as AbroadBean
                holder.mTvDate.text = bean.dateName
            }
            is ViewHolderAbroadList -> {
                val bean = arrayList[position] as AbroadBean.MoreBean
                holder.mTvName.text = bean.name
                // Spaces out every comma for readability, for example "12,34" becomes "12 , 34".
                holder.mTvNumber.text = bean.number.replace(",", " , ")
                // Parity is taken over the whole list, headers and day cards included, so a row's
                // colour depends on how many items precede it.
                val colorIndex = position % colors.size
                holder.itemView.setBackgroundColor(colors[colorIndex])
            }
        }
    }

    override fun getItemCount(): Int = arrayList.size

    override fun getItemViewType(position: Int): Int {
        // Decides purely by runtime class. The fallback 0 covers StockThBean and any other type,
        // which the binder then treats as StockThBean.
        return when {
            arrayList[position] is AbroadBean -> 1
            arrayList[position] is AbroadBean.MoreBean -> 2
            else -> 0
        }
    }

    inner class ViewHolderThai(view: View) : RecyclerView.ViewHolder(view) {
        var layout_date: FrameLayout = view.findViewById(R.id.layout_date)
        var layout_open_am: TableRow = view.findViewById(R.id.layout_open_am)
        var layout_close_am: TableRow = view.findViewById(R.id.layout_close_am)
        var layout_open_pm: TableRow = view.findViewById(R.id.layout_open_pm)
        var layout_close_pm: TableRow = view.findViewById(R.id.layout_close_pm)
        var mTvDate: TextView = view.findViewById(R.id.mTvDate)
        var mTvOpen_am: TextView = view.findViewById(R.id.mTvOpen_am)
        var mTvClose_am: TextView = view.findViewById(R.id.mTvClose_am)
        var mTvOpen_pm: TextView = view.findViewById(R.id.mTvOpen_pm)
        var mTvClose_pm: TextView = view.findViewById(R.id.mTvClose_pm)
        var mTvNext: TextView = view.findViewById(R.id.mTvNext)
    }

    inner class ViewHolderAbroad(view: View) : RecyclerView.ViewHolder(view) {
        var mTvDate: TextView = view.findViewById(R.id.mTvDate)
    }

    inner class ViewHolderAbroadList(view: View) : RecyclerView.ViewHolder(view) {
        var mTvName: TextView = view.findViewById(R.id.mTvName)
        var mTvNumber: TextView = view.findViewById(R.id.mTvNumber)
    }

    /**
     * Same two translucent ARGB colours as the abroad list rows, converted from Long because they
     * exceed the Int range.
     */
    private val colors = intArrayOf(
        (0xAAFFFFFF).toInt(),
        (0xAAFFCDCD).toInt()
    )

    /**
     * Receives taps on StockThBean day cards only. Headers and list rows set no click listener.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, data: StockThBean)
    }
}
