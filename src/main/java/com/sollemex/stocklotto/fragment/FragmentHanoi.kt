/*
 * Shows a paged list of Hanoi results from a remote API in a RecyclerView, with pull-to-refresh
 * and load-more on scroll. initData wires the views, builds the adapter on arrayList and registers
 * the presenter callback. It then either shows rows already supplied through addArrayList or
 * requests page 1. Each successful response is parsed into HanoiBean rows appended to arrayList,
 * with type codes marking the first row, a header, ordinary rows and ad rows. The loading flag
 * stops refresh and load-more from overlapping, and every callback path clears it.
 */
package com.sollemex.stocklotto.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.adapter.HanoiAdapter
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.HanoiBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.PaginationScrollListener
import org.json.JSONException
import org.json.JSONObject

class FragmentHanoi : BaseFragment() {

    private var presenter: Presenter? = null
    private var page = 1
    private var arrayList = ArrayList<HanoiBean>()

    private var swipeRefresh: SwipeRefreshLayout? = null
    private var hanoiAdapter: HanoiAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var recyclerView: RecyclerView? = null
    private var pastVisiblesItems = 0
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var loading = false
    /**
     * Current page number; it starts at 1, goes up on load-more, goes back to 1 on refresh and
     * goes down again when a later page fails.
     */
    private var posRemove = 0

    private var hanoi_title: LinearLayout? = null

    override fun getLayoutById(): Int {
        return R.layout.fragment_hanoi
    }

    override fun initData() {
        hanoi_title = mView.findViewById(R.id.hanoi_title)
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        recyclerView = mView.findViewById(R.id.recyclerView)
        presenter = Presenter()

        // When a load is already running, the pull only stops the spinner. Otherwise the list is
        // emptied and page 1 is fetched again.
        swipeRefresh?.setOnRefreshListener {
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

        hanoiAdapter = HanoiAdapter(requireContext(), arrayList)
        recyclerView?.adapter = hanoiAdapter
        hanoiAdapter?.loadNativeAd()

        // isLastPage and isLoading always return false, so only the fragment's own loading flag
        // keeps loadMoreItems from starting a second request.
        recyclerView?.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return false
            }

            override fun isLoading(): Boolean {
                return false
            }

            override fun loadMoreItems() {
                if (!loading) {
                    loading = true
                    // The page number is raised before the request; onFailed lowers it again so
                    // the same page can be retried.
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
                // Only the first visible position is used here, to toggle hanoi_title.
                pastVisiblesItems = mLayoutManager!!.findFirstVisibleItemPosition()
                visibleItemCount = mLayoutManager!!.childCount
                totalItemCount = mLayoutManager!!.itemCount
                // Show the sticky title once the list has scrolled past the first item
                if (pastVisiblesItems > 0) {
                    hanoi_title?.visibility = View.VISIBLE
                } else {
                    hanoi_title?.visibility = View.GONE
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        // The callback is registered before any loadData call so the first response has a
        // listener.
        onSuccessUrl()

            // Rows set through addArrayList before this point are shown without a network request.
            // An empty list triggers the first fetch.
            if (arrayList.size > 0) {
                swipeRefresh?.isRefreshing = false
                hanoiAdapter!!.notifyDataSetChanged()
            } else {loadData()}
    }

    override fun loadData() {
        // The current page is passed to the presenter as a string next to the base URL.
        presenter!!.loadGetData(
            "https://lottery-api.example/stock/services/get_hanoi.php?page=", "" + page, requireActivity()
        )
        super.loadData()
    }

    private fun onSuccessUrl() {
        presenter!!.setOnCallBackListener(object : Presenter.OnLoadDataListener {
            override fun onSucceed(url: String, response: String) {
                try {
                    val jsonObject = JSONObject(response)
                    // trim with it <= ' ' strips spaces and control characters. The comparison
                    // with "True" is case-sensitive.
                    val Status = jsonObject.getString("Status").trim { it <= ' ' }
                    if (Status == "True") {
                        val jsonArray = jsonObject.getJSONArray("Datarow")
                        val size = jsonArray.length()
                        // checkAds is local, so the ad count starts again with each page.
                        var checkAds = 0
                        for (i in 0 until size) {
                            checkAds++
                            val jObj = jsonArray.getJSONObject(i)
                            val hanoiBean = HanoiBean()
                            hanoiBean.date = jObj.getString("date")
                            hanoiBean.date_no = Consts.setFormatDateSub(hanoiBean.date)
                            hanoiBean.date_str = jObj.getString("date_str")
                            hanoiBean.num_three = jObj.getString("num_three")
                            hanoiBean.num_two = jObj.getString("num_two")
                            hanoiBean.num_four = jObj.getString("num_four")
                            hanoiBean.num_two_up = jObj.getString("num_two_top")
                            // Only the very first result of page 1 is type "2"; every other result
                            // is type "0".
                            if (i == 0 && page == 1) {
                                hanoiBean.type = "2"
                            } else {
                                hanoiBean.type = "0"
                            }
                            arrayList.add(hanoiBean)

                            // Insert an ad placeholder row after every few results
                            if (checkAds >= 8) {
                                // checkAds reaches 8 on the eighth row and then resets to 1, so a
                                // 20-row page gets ad rows after results 8 and 15.
                                val hanoiBeanAds = HanoiBean()
                                hanoiBeanAds.date = "ads"
                                hanoiBeanAds.date_no = "ads"
                                hanoiBeanAds.date_str = "ads"
                                hanoiBeanAds.num_three = "ads"
                                hanoiBeanAds.num_two = "ads"
                                hanoiBeanAds.num_four = "ads"
                                hanoiBeanAds.num_two_up = "ads"
                                hanoiBeanAds.type = "3"
                                arrayList.add(hanoiBeanAds)
                                checkAds = 1
                            }
                            Consts.loge("FragmentHanoi", "checkAds : $checkAds")
                        }

                        // Added after the loop, so it sits right after the first result and shifts
                        // every later row down by one. An empty page 1 gets no header.
                        if (page == 1 && arrayList.isNotEmpty()) {
                            val hanoiBean = HanoiBean()
                            hanoiBean.type = "1"
                            // With three results on page 1, the order becomes first result,
                            // header, second result, third result.
                            arrayList.add(1, hanoiBean)
                        }

                        loading = false
                        swipeRefresh!!.isRefreshing = false
                        hanoiAdapter!!.notifyDataSetChanged()
                    } else {
                        swipeRefresh!!.isRefreshing = false
                        hanoiAdapter!!.notifyDataSetChanged()
                    }
                    loading = false
                } catch (e: JSONException) {
                    e.printStackTrace()
                    // A parse error goes through onFailed, but rows added before the exception
                    // stay in the list.
                    onFailed(e.toString())
                }
                loading = false
            }

            override fun onFailed(error: String) {
                // A failed request still releases the loading flag and stops the spinner; a
                // failed later page is asked for again on the next scroll.
                if (page > 1) page--
                loading = false
                swipeRefresh!!.isRefreshing = false
                hanoiAdapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * Replaces the list reference only. It must be called before initData for the adapter to be
     * built on this list and for the initial request to be skipped.
     */
    fun addArrayList(arrayList: ArrayList<HanoiBean>) {
        this.arrayList = arrayList
    }
}
