/*
 * Shows a paged list of dated result rows with pull-to-refresh, fetching one page per request and
 * turning each JSON reply into rows of one shared list. initData wires the views, the adapter and
 * two scroll listeners, registers the reply callback, then issues the first request unless
 * addArrayList supplied rows beforehand. onSucceed appends result, marker and ad rows for the
 * adapter to draw, onFailed steps the page back, and all paths share loading, page and arrayList.
 */
package com.sollemex.stocklotto.fragment

import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.adapter.LaosAdapter
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.LaosBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.PaginationScrollListener

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class FragmentLaos : BaseFragment() {
    private var recyclerView: RecyclerView? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var laosAdapter: LaosAdapter? = null
    private var posRemove = 0
    private var presenter: Presenter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var laos_title: LinearLayout? = null
    private var totalItemCount = 0
    private var visibleItemCount = 0
    private var pastVisiblesItems = 0
    /**
     * True from sending a request until its reply or failure has been handled; both refresh and
     * load-more check it.
     */
    private var loading = false
    /**
     * Starts at 1; load-more raises it, refresh resets it, and a failure lowers it but not below
     * 1.
     */
    private var page = 1
    /**
     * Shared with the adapter; result rows sit beside marker and ad rows that differ only in type.
     */
    private var arrayList = ArrayList<LaosBean>()
    override fun getLayoutById(): Int {
        return R.layout.fragment_laos
    }

    override fun initData() {
        laos_title = mView.findViewById(R.id.laos_title)
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        recyclerView = mView.findViewById(R.id.recyclerView)
        presenter = Presenter()
        swipeRefresh?.setOnRefreshListener {
            // While a page is loading, a pull only dismisses the spinner, so a late reply is not
            // taken for page 1.
            if (!loading) {
                loading = true
                arrayList.clear()
                page = 1
                loadData()
            } else {
                swipeRefresh?.isRefreshing = false
            }
        }
        recyclerView?.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mLayoutManager
        laosAdapter = LaosAdapter(activity, arrayList)
        recyclerView?.adapter = laosAdapter
        laosAdapter?.loadNativeAd()
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            // Always false, so reaching the end of the list always calls loadMoreItems.
            override fun isLastPage(): Boolean {
                return false
            }

            override fun isLoading(): Boolean {
                return false
            }

            // The loading flag stops overlapping requests, because isLoading() here never blocks.
            // It is cleared after every reply and failure.
            override fun loadMoreItems() {
                if (!loading) {
                    loading = true
                    // Raised before the request so loadData sends the next page; onFailed lowers
                    // it again if the request fails.
                    page++
                    toastShow("loadMore..!!")
                    loadData()
                }
            }
        })
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                visibleItemCount = mLayoutManager!!.childCount
                totalItemCount = mLayoutManager!!.itemCount
                // Only the first visible position matters: the title strip shows once row 0 has
                // scrolled off (first visible 1 shows it, 0 hides it).
                if (pastVisiblesItems > 0) {
                    laos_title?.visibility = View.VISIBLE
                } else {
                    laos_title?.visibility = View.GONE
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // Registered before the first loadData below so that request's reply reaches onSucceed.
        onSuccessUrl()
        // A list supplied through addArrayList is page 1 and skips the first fetch; the next load
        // asks for page 2.
        if (arrayList.size > 0) {
            swipeRefresh?.isRefreshing = false
            laosAdapter?.notifyDataSetChanged()
        } else {
            loadData()
        }
    }

    /**
     * Sends page as the query value, e.g. page 3 ends the URL in page=3; the reply arrives through
     * the onSuccessUrl listener.
     */
    override fun loadData() {
        presenter!!.loadGetData(
            "https://api.example/mobileweb/appsmartdirect/stock/serverweb/services/get_lao.php?page=",
            "" + page, requireActivity()
        )
        super.loadData()
    }

    private fun onSuccessUrl() {
        presenter!!.setOnCallBackListener(object : Presenter.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                try {
                    val jsonObject = JSONObject(strResponse)
                    // Only a Status equal to True after trimming is read as data; any other status
                    // just stops the spinner and redraws an unchanged list.
                    if (jsonObject.getString("Status").trim { it <= ' ' } == "True") {
                        val datarow = jsonObject.getJSONArray("Datarow")
                        // The counter restarts for every reply, so spacing counts within one page:
                        // 14 rows get an ad after the 7th and 14th, 5 rows get none.
                        var ad = 1
                        for (i in 0 until datarow.length()) {
                            ad++
                            val jObj = datarow.getJSONObject(i)
                            val laosBean = LaosBean()
                            val date = jObj.getString("date")
                            laosBean.date = date
                            laosBean.date_no = Consts.setFormatDateSub(date)
                            laosBean.date_str = jObj.getString("date_str")
                            laosBean.num_four = jObj.getString("num_four")
                            laosBean.num_three = jObj.getString("num_three")
                            laosBean.num_two = jObj.getString("num_two")
                            laosBean.num_two_top = jObj.getString("num_two_top")
                            laosBean.num_two_down = jObj.getString("num_two_down")
                            laosBean.animal_name_thai = jObj.getString("animal_name_thai")
                            laosBean.animal_name_laos = jObj.getString("animal_name_laos")
                            // Only the first result of page 1 gets type 2, all other results type
                            // 0.
                            if (i == 0 && page == 1) {
                                laosBean.type = "2"
                            } else {
                                laosBean.type = "0"
                            }
                            arrayList.add(laosBean)
                            // an ad row follows every seven result rows
                            if (ad >= 8) {
                                ad = 1
                                val laosAdBean = LaosBean()
                                laosAdBean.type = "3"
                                arrayList.add(laosAdBean)
                            }
                        }
                        // After page 1 a type-1 row goes in at index 1, right behind the first
                        // result, shifting the rest down: rows typed 2,0,0 become 2,1,0,0.
                        if (page == 1 && arrayList.isNotEmpty()) {
                            val laosBeanType = LaosBean()
                            laosBeanType.type = "1"
                            arrayList.add(1, laosBeanType)
                        }
                        loading = false
                        swipeRefresh!!.isRefreshing = false
                        laosAdapter!!.notifyDataSetChanged()
                    } else {
                        swipeRefresh!!.isRefreshing = false
                        laosAdapter!!.notifyDataSetChanged()
                    }
                } catch (e: JSONException) {
                    // A parse error goes through onFailed, so the page steps back; rows added
                    // before the bad field stay in the list.
                    e.printStackTrace()
                    onFailed(e.toString())
                }
                loading = false
            }

            override fun onFailed(error: String) {
                // Stepping back lets the next load-more ask for the same page again.
                if (page > 1) page--
                loading = false
                swipeRefresh!!.isRefreshing = false
                laosAdapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Swaps the list reference only; it must run before initData to reach the adapter and to skip
     * the first fetch.
     */
    fun addArrayList(arrayList: ArrayList<LaosBean>) {
        this.arrayList = arrayList
    }
}
