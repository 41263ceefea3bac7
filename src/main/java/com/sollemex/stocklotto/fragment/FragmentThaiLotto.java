/*
 * Loads lottery results in two steps through one Presenter. loadData first requests the list of
 * draw dates. The success callback formats each date with a Thai month name and Buddhist-era year,
 * passes it to DateDialog and requests results for the first date. The same callback parses a
 * results response, picked by the request's base string, and writes the prize numbers into the
 * TextViews. Choosing a date in the dialog or pulling to refresh requests that period's results
 * again, and strDate carries the current period between them.
 */
package com.sollemex.stocklotto.fragment;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.api.Presenter;
import com.sollemex.stocklotto.base.BaseFragment;
import com.sollemex.stocklotto.dialog.DateDialog;
import com.sollemex.stocklotto.model.DateBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThaiLotto extends BaseFragment {

    private DateDialog dateDialog;
    private Presenter presenter;
    /**
     * Holds the current period's raw yyyy-MM-dd value, set from the first listed date or the
     * dialog choice. Swipe refresh reuses it, so while it is empty a refresh asks for a file named
     * just ".json".
     */
    private String strDate = "";
    private TextView mTvOne, mTvTwoEnd,
            mTvThreeStr, mTvThreeEnd, mTvOneBy,
            mTvTwo, mTvThree, mTvFour, mTvFive, mTvDate;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void initData() {
        presenter = new Presenter();
        dateDialog = new DateDialog(getActivity());

        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar);
        swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);

        mTvDate = (TextView) mView.findViewById(R.id.mTvDate);
        mTvOne = (TextView) mView.findViewById(R.id.mTvOne);
        mTvTwoEnd = (TextView) mView.findViewById(R.id.mTvTwoEnd);
        mTvThreeStr = (TextView) mView.findViewById(R.id.mTvThreeStr);
        mTvThreeEnd = (TextView) mView.findViewById(R.id.mTvThreeEnd);
        mTvOneBy = (TextView) mView.findViewById(R.id.mTvOneBy);
        mTvTwo = (TextView) mView.findViewById(R.id.mTvTwo);
        mTvThree = (TextView) mView.findViewById(R.id.mTvThree);
        mTvFour = (TextView) mView.findViewById(R.id.mTvFour);
        mTvFive = (TextView) mView.findViewById(R.id.mTvFive);

        mTvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only once at least one date has loaded; taps before that do
                // nothing.
                if(dateDialog.getArrayDate().size() > 0) {
                    dateDialog.show();
                }
            }
        });

        dateDialog.onClickListener(new DateDialog.onClickListener() {
            @Override
            public void onClick(DateBean dateBean) {
                // The progress bar shown here is hidden again by onSucceed or onFailed of the
                // shared listener.
                progressBar.setVisibility(View.VISIBLE);
                dateDialog.dismiss();
                // Recording the choice makes a later swipe refresh reload the same period; the
                // results file name is the raw date plus ".json".
                strDate = dateBean.getDate();
                mTvDate.setText(getString(R.string.text_period) + " " + dateBean.getDate_str());
                presenter.loadGetData("https://api.example:9943/getLottoResult/", dateBean.getDate() + ".json",
                        getActivity());
            }
        });

        // Refresh reloads only the current period's results, not the date list.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                progressBar.setVisibility(View.VISIBLE);
                presenter.loadGetData("https://api.example:9943/getLottoResult/", strDate + ".json", getActivity());
            }
        });

        loadData();
    }

    /**
     * Public entry that reloads the date list and then, through the callback, the first period's
     * results.
     */
    public void setLottoRefresh(){
        loadData();
    }

    @Override
    protected void loadData() {
        // This request's base string is the one the first switch case matches, so its response is
        // handled as the date list.
        presenter.loadGetData("https://api.example:9943/getLottoResult/result_date", ".json", getActivity());
        // One listener serves both request kinds. The switch cases equal the first arguments given
        // to loadGetData, and a url matching neither case does nothing.
        presenter.setOnCallBackListener(new Presenter.OnLoadDataListener() {
            @Override
            public void onSucceed(String url, String result) {
                switch (url) {
                    case "https://api.example:9943/getLottoResult/result_date":
                        try {
                            JSONObject object = new JSONObject(result);
                            // Expects a LottoDate array of date strings; a missing key or a bad
                            // entry throws JSONException, which goes to onFailed.
                            JSONArray array = object.getJSONArray("LottoDate");

                            for(int i = 0; i < array.length(); i++){

                                String date_value = array.getString(i);
                                String str_date = "";

                                try {
                                    // If parsing fails, str_date stays empty and the bean is still
                                    // added with an empty label.
                                    Date d = new SimpleDateFormat("yyyy-MM-dd").parse(date_value);
                                    // Buddhist era year: (year - 1900) + 2443
                                    int y = d.getYear() + 2443;
                                    // y is concatenated into the pattern, and digits are not
                                    // pattern letters in SimpleDateFormat, so they print literally
                                    // after the Thai month name. For a Gregorian year Y, getYear
                                    // gives Y−1900, and adding 2443 gives Y+543.
                                    DateFormat currentDate = new SimpleDateFormat("dd MMMM " + y, new Locale("th", "THA"));
                                    str_date = currentDate.format(d);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }

                                DateBean dateBean = new DateBean();
                                dateBean.setDate(date_value);
                                dateBean.setDate_str(str_date);
                                dateDialog.setArrayDate(dateBean);
                            }

                            // The first entry of LottoDate becomes the default period: it is
                            // shown, its results are requested, and it is marked selected in the
                            // dialog. An empty list selects and loads no period.
                            if (dateDialog.getArrayDate().size() > 0) {
                                strDate = dateDialog.getArrayDate().get(0).getDate();

                                mTvDate.setText(getString(R.string.text_period)
                                        + " " + dateDialog.getArrayDate().get(0).getDate_str());
                                presenter.loadGetData("https://api.example:9943/getLottoResult/",
                                        dateDialog.getArrayDate().get(0).getDate() + ".json", getActivity());

                                dateDialog.getArrayDate().get(0).setSelect(true);
                            }
                            swipeRefresh.setRefreshing(false);
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Calls the listener's own onFailed to clear the indicators, because
                            // the hiding at the end of the success path was skipped.
                            onFailed(e.toString());
                        }
                        break;

                    case "https://api.example:9943/getLottoResult/":
                        try {
                            JSONObject object = new JSONObject(result);
                            final String status = object.getString("Status");
                            // Only a Status of exactly "True" updates the numbers; any other value
                            // keeps the previous numbers on screen but still hides the indicators.
                            if(status.equals("True")) {
                                String date = object.getString("result_date");
                                String last_two = object.getString("last_two");
                                // Doubles each space between the several numbers in one prize so
                                // they sit further apart, e.g. "a b" becomes "a  b".
                                String first_three = object.getString("first_three").replace(" ","  ");
                                String last_three = object.getString("last_three").replace(" ","  ");
                                String first = object.getString("first");
                                String near_one = object.getString("near_one").replace(" ","  ");
                                String second = object.getString("second").replace(" ","  ");
                                String third = object.getString("third").replace(" ","  ");
                                String forth = object.getString("forth").replace(" ","  ");
                                String fifth = object.getString("fifth").replace(" ","  ");
                                String link_list_lotto_result = object.getString("link_list_lotto_result");
                                setLayoutView(first, last_two, first_three, last_three, near_one,
                                        second, third, forth, fifth, link_list_lotto_result);
                            }

                            progressBar.setVisibility(View.GONE);
                            swipeRefresh.setRefreshing(false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailed(e.toString());
                        }
                        break;
                }
            }

            @Override
            public void onFailed(String message) {
                // Hides both indicators so a failed request does not leave the spinner running.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }
        });
        super.loadData();
    }

    /**
     * Parameter order must match the caller: first goes to mTvOne, last_two to mTvTwoEnd,
     * first_three to mTvThreeStr, last_three to mTvThreeEnd, near_one to mTvOneBy, then second
     * through fifth in order.
     */
    private void setLayoutView(String one, String towend, String threestr, String threeend, String oneby, String two, String three, String four, String five, String link) {
        mTvOne.setText(one);
        mTvTwoEnd.setText(towend);
        mTvThreeStr.setText(threestr);
        mTvThreeEnd.setText(threeend);
        mTvOneBy.setText(oneby);
        mTvTwo.setText(two);
        mTvThree.setText(three);
        mTvFour.setText(four);
        mTvFive.setText(five);
    }

    @Override
    public int getLayoutById() {
        return R.layout.fragment_thai_lotto;
    }
}
