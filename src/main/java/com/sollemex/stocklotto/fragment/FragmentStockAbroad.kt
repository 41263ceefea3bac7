/*
 * Displays AbroadBean rows that a caller supplies through addArrayList; nothing here fetches data.
 * initData builds a vertical RecyclerView, hands the current list to StockAbroadAdapter and asks
 * it to load its native ad.
 */
package com.sollemex.stocklotto.fragment

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.adapter.StockAbroadAdapter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.AbroadBean

import java.util.ArrayList

class FragmentStockAbroad : BaseFragment() {
    var recyclerView: RecyclerView? = null
    var stockAbroadAdapter: StockAbroadAdapter? = null
    var arrayList = ArrayList<AbroadBean>()
    override fun getLayoutById(): Int {
        return R.layout.fragment_stock_abroad
    }

    override fun initData() {
        recyclerView = mView.findViewById(R.id.recyclerView)
        recyclerView?.setHasFixedSize(true)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        stockAbroadAdapter = StockAbroadAdapter(requireContext(), arrayList)
        recyclerView?.adapter = stockAbroadAdapter
        stockAbroadAdapter?.loadNativeAd()
    }

    /**
     * Swaps the field only, so it must run before initData for the adapter to receive this list.
     */
    fun addArrayList(arrayList: ArrayList<AbroadBean>) {
        this.arrayList = arrayList
    }
}
