/*
 * Owns its list of FormulaBean rows, filled one at a time by addArrayList and emptied by
 * clearArray. Binding shows the title and loads img through Glide into the row's image,
 * center-cropped. The tap handler captures the bean bound at that moment, so the extras it sends
 * are that row's values.
 */
package com.sollemex.stocklotto.adapter

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.WebSetActivity
import com.sollemex.stocklotto.model.NewsBean

/**
 * How-to rows: title and image; a tap opens WebSetActivity with the title, body and image.
 */
class FormulaAdpter(private val context: Context?) : RecyclerView.Adapter<FormulaAdpter.ViewHolder>() {

    private var formulaBeans: ArrayList<NewsBean.FormulaBean> = ArrayList()
    /**
     * One RequestOptions is built once and shared by every row, rather than built on each bind.
     */
    private val options = RequestOptions().centerCrop()

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_news, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bean = formulaBeans[position]
        holder.mTvName.text = bean.title
        Glide.with(holder.itemView)
            .load(bean.img)
            .apply(options)
            .into(holder.img_news)

        // With a null context the intent is still built, but the safe call skips startActivity, so
        // the tap does nothing.
        holder.itemView.setOnClickListener {
            val i = Intent(context, WebSetActivity::class.java)
            // The receiving screen has to read these same three keys, "name", "body" and "image",
            // to get the row's values.
            i.putExtra("name", bean.title)
            i.putExtra("body", bean.body)
            i.putExtra("image", bean.img)
            context?.startActivity(i)
        }
    }

    override fun getItemCount(): Int = formulaBeans.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val img_news: ImageView = itemView.findViewById(R.id.img_news)
        val mTvName: TextView = itemView.findViewById(R.id.mTvName)
    }

    /**
     * Appends without notifying, like NewsAdapter; the caller redraws after adding.
     */
    fun addArrayList(formulaBean: NewsBean.FormulaBean) {
        formulaBeans.add(formulaBean)
    }

    fun clearArray() {
        // Swaps in a new empty list and notifies at once, so the emptied view shows even if no
        // adds follow; addArrayList, by contrast, leaves the redraw to its caller.
        formulaBeans = ArrayList()
        notifyDataSetChanged()
    }
}
