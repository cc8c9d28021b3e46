package com.lanvero.mb9;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter that creates one Segmentvc per text entry and caches it by position; a null slot
 * means not yet created or destroyed.
 */
public class PagevcAdapter extends FragmentStatePagerAdapter {


    private List<Fragment> viewControllers;
    String [] textArray;
    double [] timeArray;
    int count = 0;
    int fontSize;
    char indicator_page;

    /**
     * Constructor of PagevcAdapter
     * @param fm a FragmentManager object
     */
    public PagevcAdapter(FragmentManager fm, String [] textArrayPage,double [] timeArrayPage, int fontSizeForSegment, char indicator_page) {
        super(fm);
        this.textArray = textArrayPage;
        // The cache is pre-filled with nulls so set(position, ...) never goes out of range.
        count = textArrayPage.length;
        this.fontSize = fontSizeForSegment;
        this.timeArray = timeArrayPage;
        this.indicator_page = indicator_page;
        this.viewControllers = new ArrayList<Fragment>();

        for (int i = 0; i < count; i++) {
            viewControllers.add(null);}
    }

    /**
     * Replaces the texts and timings and rebuilds the cache as a new list of nulls of the new
     * length; old fragments drop out of it and getItemPosition reports them as POSITION_NONE.
     */
    public void reset(String [] textArrayPage,double [] timeArrayPage) {
        this.textArray = textArrayPage;
        count = textArrayPage.length;
        this.timeArray = timeArrayPage;
        viewControllers.clear();
        this.viewControllers = new ArrayList<Fragment>();

        for (int i = 0; i < count; i++) {
            viewControllers.add(null);}
    }


    /**
     * Gets the count of fragments in the adapter
     * @return int count of fragments in the adapter
     */
    @Override
    public int getCount() {
        return count;
    }

    /**
     * Fetch item view position based on the cached fragments
     * @param object an object of type Object
     * @return int the position
     */
    @Override
    public int getItemPosition(Object object) {
        // Fragments not in the cache, including the uncached comment page, return POSITION_NONE
        // and are recreated on notifyDataSetChanged.
        int position = viewControllers.indexOf(object);
        if (position == -1)
            return POSITION_NONE;
        else
            return position;
    }

    /**
     * Remove a particular page from view pager and drop it from the cache
     * @param container the ViewGroup
     * @param position position of the fragment
     * @param object Object a type of fragment
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        // Clears the cache slot so a later getItem builds a fresh fragment instead of returning a
        // destroyed one.
        if (position >= 0 && position < viewControllers.size() && viewControllers.get
                (position) != null)
            viewControllers.set(position, null);
    }

    /**
     * This method is used to fetch fragment object based on the position and instantiate the item
     * @param position of the fragment
     * @return Fragment object at the position specified
     */
    @Override
    public Fragment getItem(int position) {
        Fragment Segment = null;
        int index = 0;

        // Out-of-range positions return null.
        if (position >= 0 && position < count) {
            if (viewControllers.get(position) != null) {
                Segment = viewControllers.get(position);
            } else {
                String text2display = textArray[position];
                if (text2display.charAt(0) == indicator_page) {
                    index = 1; // skip the page indicator character
                    // A page marked with indicator then '!' is a comment page: it shows empty text
                    // and is never cached, so every call builds a new instance.
                    if (text2display.charAt(1) == '!') {
                        Segment = Segmentvc.newInstance("", fontSize);
                        return Segment;
                    }
                }
                // index is 1 when the page indicator is present, so it is left out of the
                // displayed text.
                String segmentText = text2display.substring(index);
                Segment = Segmentvc.newInstance(segmentText, fontSize);
                viewControllers.set(position, Segment);
            }
        }
        return Segment;
    }
}
