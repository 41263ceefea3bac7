/*
 * Shows lottery suggestions for one draw period, loaded in two stages through one shared Presenter
 * callback. loadData first requests the list of periods. The callback turns that list into
 * DateBean entries for the date dialog, picks the first entry and requests that period's
 * suggestions. The same callback tells the two responses apart by the url it receives. Choosing a
 * period in the dialog, or swiping to refresh, clears the adapter and requests suggestions for
 * strDate again. initData registers the callback in onSuccessUrl before loadData sends the first
 * request.
 */
package com.sollemex.stocklotto.fragment

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sollemex.stocklotto.R
import com.sollemex.stocklotto.adapter.ThaiOfficeAdapter
import com.sollemex.stocklotto.api.Presenter
import com.sollemex.stocklotto.base.BaseFragment
import com.sollemex.stocklotto.dialog.DateDialog
import com.sollemex.stocklotto.model.DateBean
import com.sollemex.stocklotto.model.OfficeBean
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FragmentThaiOffice: BaseFragment() {

    companion object {
        /**
         * This is passed as the url, with the period date plus .json as the second argument, and
         * onSucceed compares the url it receives against this value to route the response.
         */
        private const val OFFICE_URL = "https://lottery.example:9943/action/file_json/suggest_"
        private const val OFFICE_DATE_URL = "https://lottery.example:9943/action/file_json/SuggestDate"
        /**
         * An ad placeholder follows every fourth entry: row starts at 1, so it reaches 5 after the
         * fourth entry and is then reset.
         */
        private const val NUM_ROW = 5
    }

    /**
     * Holds the selected period as the raw yyyy-MM-dd text from suggestdate. Swipe refresh reuses
     * it to request the same period again.
     */
    private var strDate = ""

    private val tabType = ""

    private lateinit var dateDialog: DateDialog
    private lateinit var presenter: Presenter
    private lateinit var progressBar: ProgressBar
    private lateinit var swipeRefresh: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var thaiOfficeAdapter: ThaiOfficeAdapter
    private lateinit var mTvDate: TextView
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Set to true when a swipe refresh starts, and cleared by both success branches and by
     * onFailed.
     */
    private var loading: Boolean = false

    override fun getLayoutById(): Int {
        return R.layout.fragment_thai_office
    }

    override fun initData() {
        presenter = Presenter()
        dateDialog = DateDialog(requireContext())
        progressBar = mView.findViewById(R.id.progressBar)
        swipeRefresh = mView.findViewById(R.id.swipeRefresh)
        recyclerView = mView.findViewById(R.id.recyclerView)
        mTvDate = mView.findViewById(R.id.mTvDate)

        recyclerView?.setHasFixedSize(true)
        mLayoutManager = LinearLayoutManager(requireContext())
        recyclerView?.layoutManager = mLayoutManager
        thaiOfficeAdapter = ThaiOfficeAdapter(requireContext())
        recyclerView.adapter = thaiOfficeAdapter
        thaiOfficeAdapter.loadNativeAd()

        // Registers the callback before loadData sends the period-list request, so that request
        // has a listener for its response.
        onSuccessUrl()
        loadData()

    }

    override fun initEvent() {
        super.initEvent()

        mTvDate.setOnClickListener {
            // The dialog opens only after the period list has filled arrayDate.
            if (dateDialog.arrayDate.size>0){
                dateDialog.show()
                dateDialog.setColorHead(R.drawable.bg_orange_head)
            }
        }

        // Clears the old rows before the new request, so the response's rows do not append after
        // them. The progress bar shown here is hidden again by the callback.
        dateDialog.onClickListener { dateBean ->
            progressBar.visibility = View.VISIBLE
            dateDialog.dismiss()
            thaiOfficeAdapter.clearArray()
            strDate = dateBean.date
            mTvDate.text = "${getString(R.string.text_period)} ${dateBean.date_str}"
            presenter.loadGetData(OFFICE_URL,"${dateBean.date}.json" , requireActivity())
        }

        swipeRefresh.setOnRefreshListener {
            loading = true
            thaiOfficeAdapter.clearArray()
            presenter.loadGetData(OFFICE_URL, "$strDate.json", requireActivity())
        }
    }

    override fun loadData() {
        progressBar.visibility = View.VISIBLE
        // Requests the period list, whose response fills the dialog and then triggers the first
        // suggestion request.
        presenter.loadGetData(OFFICE_DATE_URL, ".json", requireActivity())
    }

    private fun onSuccessUrl(){
        presenter.setOnCallBackListener(object : Presenter.OnLoadDataListener{
            override fun onSucceed(url: String, strResponse: String) {
                if (url == OFFICE_DATE_URL){
                    try {
                        val obj = JSONObject(strResponse)
                        val array = obj.getJSONArray("Datarow")
                        for (i in 0 until array.length()){
                            val dbObj = array.getJSONObject(i)
                            val suggestDate: String = dbObj.getString("suggestdate")
                            // Stays empty if the date does not parse, and the period is still
                            // added with an empty label.
                            var getDate = ""
                            try {
                                val sdfDate = SimpleDateFormat("yyyy-MM-dd")
                                val date: Date = sdfDate.parse(suggestDate)
                                // Date.year counts from 1900; shift it to the Thai Buddhist era
                                val year = date.year + 2443
                                // For 2024-03-16, Date.year is 124, so year is 2567, which is 2024
                                // + 543. The digits become literal text in the pattern, and the
                                // month name is formatted in Thai.
                                getDate = SimpleDateFormat("dd MMMM $year", Locale("th" , "THA")).format(date)
                            }catch (e: ParseException){
                                e.printStackTrace()
                            }
                            val dateBean = DateBean()
                                dateBean.date = suggestDate
                                dateBean.date_str = getDate
                            dateDialog.setArrayDate(dateBean)
                        }
                        // An empty list selects and loads no period.
                        if (dateDialog.arrayDate.isNotEmpty()) {
                            // Defaults to the first period returned, shows its label, and marks it
                            // selected in the dialog's list.
                            strDate = dateDialog.arrayDate[0].date
                            mTvDate.text = "${getString(R.string.text_period)} ${dateDialog.arrayDate[0].date_str}"
                            presenter.loadGetData(OFFICE_URL,"${dateDialog.arrayDate[0].date}.json" , activity!!)
                            dateDialog.arrayDate[0].select = true
                        }
                        swipeRefresh.isRefreshing = false
                        loading = false
                        progressBar.visibility = View.GONE
                    }catch (e: JSONException){
                        e.printStackTrace()
                        // Sends a malformed response to onFailed so the spinner and refresh
                        // indicator are still reset.
                        onFailed(e.toString())
                    }
                }else if (url == OFFICE_URL){
                    try {
                        val obj = JSONObject(strResponse)
                        val array = obj.getJSONArray("Datarow")
                        // Trace with ten entries: ads follow entries 4 and 8, and entries 9 and 10
                        // end with no ad after them.
                        var row = 1
                        for (i in 0 until array.length()){
                            row++
                            val dbObj = array.getJSONObject(i)
                            val officeBean = OfficeBean()
                            officeBean.suggest_id = dbObj.getString("suggest_id")
                            officeBean.suggest_date = dbObj.getString("suggest_date")
                            officeBean.suggest_name = dbObj.getString("suggest_name")
                            // Each single space in the number strings becomes two; the same is
                            // done for bottom_second and top_third.
                            officeBean.top_second = dbObj.getString("top_second").replace(" ", "  ")
                            officeBean.bottom_second = dbObj.getString("bottom_second").replace(" ", "  ")
                            officeBean.top_third = dbObj.getString("top_third").replace(" ", "  ")
                            officeBean.creationdate = dbObj.getString("creationdate")
                            officeBean.modificationdate = dbObj.getString("modificationdate")
                            thaiOfficeAdapter.addArrayList(officeBean)
                            // Insert an ad placeholder row after every few entries
                            if (row>=NUM_ROW){
                                row = 1
                                val officeAd = OfficeBean()
                                    // The placeholder carries only suggest_name set to ads; its
                                    // other fields keep OfficeBean's defaults.
                                    officeAd.suggest_name = "ads"
                                thaiOfficeAdapter.addArrayList(officeAd)
                            }
                        }
                        // Notifies the adapter once, after every row and placeholder has been
                        // added.
                        thaiOfficeAdapter.notifyDataSetChanged()
                        progressBar.visibility = View.GONE
                        swipeRefresh.isRefreshing = false
                        loading = false
                    }catch (e: JSONException){
                        e.printStackTrace()
                        onFailed(e.toString())
                    }
                }
            }

            // Resets all three loading indicators. Rows cleared before the failed request stay
            // cleared, so the list remains empty until a later load succeeds.
            override fun onFailed(error: String) {
                swipeRefresh.isRefreshing = false
                progressBar.visibility = View.GONE
                loading = false
            }

        })
    }

}
