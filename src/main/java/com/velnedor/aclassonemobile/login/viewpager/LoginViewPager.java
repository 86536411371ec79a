/*
 * Page adapter over a fixed list of ready-made layouts: each page is added to the pager when
 * needed and removed when dropped, and the page view itself serves as the page key.
 */
package com.velnedor.aclassonemobile.login.viewpager;

import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class LoginViewPager extends PagerAdapter {
    private List<ConstraintLayout> mPages;

    public LoginViewPager(List<ConstraintLayout> layoutList) {
        super();
        mPages = layoutList;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist for positions 0 and 1 only; any other position gets null.
        switch (position) {
            case 0:
                return "First";
            case 1:
                return "Second";
        }
        return null;
    }

    @Override
    public int getCount() {
        //在這邊可以用來更改getCount 使特殊條件能多顯現被Add的View
                return mPages.size();

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // An identity check is enough because instantiateItem returns the very view it added.
        return object == view;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same layout instance is reused, so it must be detached before it is added again;
        // destroyItem does that removal.
        container.addView(mPages.get(position));
        return mPages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
