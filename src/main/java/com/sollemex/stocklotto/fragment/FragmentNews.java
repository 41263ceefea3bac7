/*
 * Builds a three-page ViewPager whose tab TextViews and pages stay in sync both ways. Tapping a
 * tab sets the pager's current page, and any page change, by tap or swipe, marks the matching tab
 * selected. The nested adapter creates the page fragments under this fragment's child fragment
 * manager. The first two pages are FragmentSubNews instances with different string arguments, and
 * the third is FragmentNewsPray.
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

public class FragmentNews extends BaseFragment implements View.OnClickListener {

    private TextView mTvTab_1, mTvTab_2, mTvTab_3;
    private ViewPager viewPager;

    @Override
    protected void initData() {
        mTvTab_1 = mView.findViewById(R.id.mTvTab_1);
        mTvTab_2 = mView.findViewById(R.id.mTvTab_2);
        mTvTab_3 = mView.findViewById(R.id.mTvTab_3);
        mTvTab_1.setOnClickListener(this);
        mTvTab_2.setOnClickListener(this);
        mTvTab_3.setOnClickListener(this);

        viewPager = mView.findViewById(R.id.viewPager);
        // The child fragment manager nests the page fragments inside this fragment rather than the
        // activity.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager()));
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
        // Marks the first tab at start so the tabs match the pager's initial page 0.
        setSelectTab(0);
    }

    /**
     * For pos 0–2 exactly one tab ends up selected; any other pos deselects all three.
     */
    private void setSelectTab(int pos) {
        mTvTab_1.setSelected(pos == 0);
        mTvTab_2.setSelected(pos == 1);
        mTvTab_3.setSelected(pos == 2);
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
            case R.id.mTvTab_3:
                viewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }


    public class PagerAdapter extends FragmentStatePagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the three tabs and the cases in getItem; any position past 2 would get
            // null from getItem.
            return 3;
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return new FragmentSubNews("news");
                case 1:
                    return new FragmentSubNews("formula");
                case 2:
                    return new FragmentNewsPray();
                default:
                    return null;
            }
        }
    }

    @Override
    public int getLayoutById() {
        return R.layout.fragment_news;
    }
}
