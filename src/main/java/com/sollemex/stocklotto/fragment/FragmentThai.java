/*
 * Builds a two-page ViewPager over FragmentThaiLotto and FragmentThaiOffice, with the tabs and
 * pages kept in sync both ways. setViewPager creates both page fragments up front and stores them
 * in fields, and the adapter hands back those same instances instead of building new ones.
 * setRefreshAll reruns setViewPager. That creates fresh page fragments and a new adapter, replaces
 * the earlier ones and selects the first tab again.
 */
package com.sollemex.stocklotto.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sollemex.stocklotto.R;
import com.sollemex.stocklotto.base.BaseFragment;

public class FragmentThai extends BaseFragment implements View.OnClickListener {


    private TextView mTvTab_1, mTvTab_2;
    private ViewPager viewPager;

    private FragmentThaiLotto fragmentThaiLotto;
    private FragmentThaiOffice fragmentThaiOffice;

    @Override
    protected void initData() {
        mTvTab_1 = (TextView) mView.findViewById(R.id.mTvTab_1);
        mTvTab_2 = (TextView) mView.findViewById(R.id.mTvTab_2);
        mTvTab_1.setOnClickListener(this);
        mTvTab_2.setOnClickListener(this);

        viewPager = (ViewPager) mView.findViewById(R.id.viewPager);
        // Builds the pages only after the tabs are found, because setViewPager ends by calling
        // setSelectTab, which uses both tabs.
        setViewPager();

    }

    private void setViewPager() {
        fragmentThaiLotto = new FragmentThaiLotto();
        fragmentThaiOffice = new FragmentThaiOffice();
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));

        // setViewPager runs again on every setRefreshAll; clearing first stops listeners from
        // piling up, one more per rebuild, each calling setSelectTab.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                setSelectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Resets the tab highlight to the first page after each build or rebuild.
        setSelectTab(0);
    }


    private void setSelectTab(int pos) {
        mTvTab_1.setSelected(pos == 0);
        // Any pos other than 0 or 1 leaves both tabs unselected.
        mTvTab_2.setSelected(pos == 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mTvTab_1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.mTvTab_2:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    public void setRefreshThaiLotto(){
    }

    public void setRefreshThaiOffice(){
    }

    public void setRefreshAll(){
        setViewPager();
    }



    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return fragmentThaiLotto;
                case 1:
                    return fragmentThaiOffice;
                default:
                    return null;
            }
        }
    }


    @Override
    public int getLayoutById() {
        return R.layout.fragment_thai;
    }
}
