/*
 * Supplies a fixed list of prebuilt page views to a ViewPager. A page's view is added to the
 * container when the pager asks for it and removed when it is dropped. The view itself serves as
 * the key object, which isViewFromObject matches by identity.
 */
package com.velnedor.aclassonemobile.notify;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class NotifyPagerAdapter extends PagerAdapter
{

    private List<View> mListViews;

    public NotifyPagerAdapter(List<View> list)
    {
        this.mListViews = list;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        container.addView(this.mListViews.get(position), 0);
        return mListViews.get(position);
    }

    @Override
    public int getCount()
    {
        return this.mListViews.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView(this.mListViews.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object obj)
    {
        return view == obj;
    }
}
