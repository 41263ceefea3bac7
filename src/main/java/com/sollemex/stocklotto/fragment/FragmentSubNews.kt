/*
 * Shows one of two lists in a RecyclerView, chosen by the "type" argument: news articles, which
 * load more pages on scroll, or how-to formula entries, which load in one request. initData finds
 * the views, picks the adapter for the tab, registers the presenter callback and then starts the
 * first load. loadData sends a GET through Presenter, and the callback parses the JSON reply into
 * beans that it appends to the active adapter. The loading flag is shared by the scroll listener,
 * the refresh handler, the request's pullup value and the callback. The callback tells the two
 * replies apart by comparing the reported url with each request's base address.
 */
package com.sollemex.stocklotto.fragment

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.adapter.FormulaAdpter
import com.sollemex.stocklotto.adapter.NewsAdapter
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.model.NewsBean
import com.sollemex.stocklotto.utils.Consts
import com.sollemex.stocklotto.utils.PaginationScrollListener
import org.json.JSONException
import org.json.JSONObject

class FragmentSubNews() : BaseFragment() {

    // The type is kept in the arguments, which Android hands back to a fragment it re-creates.
    constructor(strType: String) : this() {
        arguments = Bundle().apply { putString("type", strType) }
    }

    private  var progressBar: ProgressBar? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var presenter: Presenter? = null
    private var loading = false
    private var newsAdapter: NewsAdapter? = null
    private var formulaAdpter: FormulaAdpter? = null
    /**
     * Read from the arguments on every access, so requireArguments throws if the fragment was
     * built with the no-argument constructor and no arguments were set. Any value other than
     * "news", including null, selects the formula list.
     */
    private val tabType get() = requireArguments().getString("type")

    private var swipeRefresh: SwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null

    override fun initData() {

        presenter = Presenter()
        progressBar  = mView.findViewById<ProgressBar>(R.id.progressBar)
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        recyclerView = mView.findViewById<RecyclerView>(R.id.recyclerView)

        // Refresh empties the list of the current tab and resets loading, so the new request goes
        // out with pullup=false. The adapter asserted here is created further down in initData,
        // before the user can pull to refresh.
        swipeRefresh?.setOnRefreshListener {
            if (tabType == "news")
            {
                newsAdapter!!.clearArray()
                loading = false
                loadData()
            } else {
                formulaAdpter!!.clearArray()
                loading = false
                loadData()
            }
        }


        recyclerView?.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(activity)
        recyclerView?.layoutManager = mLayoutManager

        if (tabType == "news") {
            newsAdapter = NewsAdapter(requireContext())
            recyclerView?.adapter = newsAdapter
        } else {
            formulaAdpter = FormulaAdpter(activity)
            recyclerView?.adapter = formulaAdpter
        }

        // Only the news tab creates newsAdapter, so native ads are loaded only for that tab.
        newsAdapter?.let {
            it.loadNativeAd()
        }

        // isLoading and isLastPage always return false, so the listener itself never holds back;
        // the loading field gates requests instead, and only the news tab pages.
        recyclerView?.addOnScrollListener(object :
            PaginationScrollListener(mLayoutManager!!) {
            override fun isLastPage(): Boolean  = false

            override fun isLoading(): Boolean = false

            override fun loadMoreItems() {
                if( !loading) {
                    if( tabType == "news") {
                        loading = true
                        toastShow("loadMore..!!")
                        loadData()
                    }
                }
            }
        })

        // The callback is registered before the first request, so the first reply already has a
        // listener.
        onSuccessUrl()
        loadData()
    }

    override fun loadData() {
        progressBar!!.visibility = View.VISIBLE

        // The second argument carries the values that follow imeinumber=: the device ID and
        // pullup. pullup is true when the scroll listener triggered the request and false for the
        // first load or a refresh.
        if( tabType == "news") {
            presenter!!.loadGetData("https://news-service.example/mobileweb/appsmartdirect/stock/serverweb/services/data_return_json.php?OS=Android&request=artide&imeinumber="
                , Consts.getDeviceID(activity) +  "&pullup=$loading", requireActivity())
        } else {
            presenter!!.loadGetData("https://news-service.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/howto"
                , ".json", requireActivity())
        }

        super.loadData()
    }

    private fun onSuccessUrl() {
        presenter!!.setOnCallBackListener (object : Presenter.OnLoadDataListener {
            override fun onSucceed(url: String, strResponse: String) {
                try {
                    val resultDataRow: JSONObject = JSONObject(strResponse)
                    // The trim predicate strips leading and trailing characters up to the space
                    // code, control characters included. The result must match "True" exactly,
                    // including case.
                    val status: String = resultDataRow.getString("Status").trim { it <= ' ' }

                    if( url == "https://news-service.example/mobileweb/appsmartdirect/stock/serverweb/services/data_return_json.php?OS=Android&request=artide&imeinumber=" ) {
                        if ( status == "True") {
                            val jArray = resultDataRow.getJSONArray("Datarow")
                                // index counts articles since the last ad and restarts for each
                                // reply. With 12 rows, ads follow the 5th and 10th articles, and
                                // the last 2 articles carry no count into the next page.
                                var index = 0
                                for (i in 0 until jArray.length()){
                                    index++
                                    val json = jArray.getJSONObject(i)
                                    val bean = NewsBean.DataBean()
                                    bean.setArtide_id(json.getString("artide_id"))
                                    bean.setTitle(json.getString("title"))
                                    bean.setImage(json.getString("image"))
                                    bean.setArtide_date(json.getString("artide_date"))
                                    bean.setArtide_thai(json.getString("artide_thai"))
                                    bean.setTotal_view(json.getString("total_view"))
                                    bean.setPin(json.getBoolean("pin"))
                                    newsAdapter!!.addArrayList(bean)

                                    // Insert an ad placeholder after every five articles
                                    if ( index >= 5) {
                                        // Only the title is set on the placeholder; its other
                                        // fields keep their defaults.
                                        val ads = NewsBean.DataBean()
                                        ads.setTitle("ads")
                                        newsAdapter!!.addArrayList(ads)
                                        index = 0
                                    }
                                }

                            // Clearing loading lets the next scroll to the end request another
                            // page.
                            loading = false
                            swipeRefresh!!.isRefreshing = false
                            newsAdapter!!.notifyDataSetChanged()
                        } else {
                            swipeRefresh!!.isRefreshing = false
                            newsAdapter!!.notifyDataSetChanged()
                        }

                        // The progress bar is hidden whether or not the status was "True".
                        progressBar!!.visibility = View.GONE

                    } else if( url == "https://news-service.example/mobileweb/appsmartdirect/stock/serverweb/services/datajson/howto" ) {
                        // The formula list arrives in one reply and is not paged.
                        if ( status == "True") {

                            val jArray = resultDataRow.getJSONArray("Datarow")
                            for (i in 0 until jArray.length()){

                                val json = jArray.getJSONObject(i)
                                val bean = NewsBean.FormulaBean()
                                bean.setHowto_id(json.getString("howto_id"))
                                bean.setTitle(json.getString("title"))
                                bean.setBody(json.getString("body"))
                                bean.setImg(json.getString("img"))
                                formulaAdpter!!.addArrayList(bean)
                            }

                            loading = false
                            swipeRefresh!!.isRefreshing = false
                            formulaAdpter!!.notifyDataSetChanged()

                        } else {
                            swipeRefresh!!.isRefreshing = false
                            formulaAdpter!!.notifyDataSetChanged()
                        }

                        progressBar!!.visibility = View.GONE
                    }

                } catch (e: JSONException) {
                    // A malformed response or a missing key is handled as a failure; rows parsed
                    // before the error stay in the adapter.
                    e.printStackTrace()
                    onFailed(e.toString())
                }
            }

            override fun onFailed(error: String) {
                // The spinners stop and the next scroll to the end may ask again.
                loading = false
                swipeRefresh!!.isRefreshing = false
                progressBar!!.visibility = View.GONE
            }
        })
    }

    /**
     * The base fragment inflates this layout, and initData looks up progressBar, swipeRefresh and
     * recyclerView in it.
     */
    override fun getLayoutById(): Int {
        return R.layout.fragment_sub_news
    }
}
