package com.lanvero.mb9;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pager adapter of the book: one Pagevc per page, built from the book held in SharedClass and
 * cached by position, so that getItem returns the fragment on screen. While the app is locked,
 * page 9 is the purchase page and the book ends there.
 */
public class BookvcAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> viewControllers;
    String PackageName;
    SharedClass Shared;

    /**
     * Constructor of BookvcAdapter
     * @param fm a FragmentManager object
     * @param PackageName the package whose drawables hold the page pictures
     * @param context the application context, which is the SharedClass
     */
    public BookvcAdapter(FragmentManager fm, String PackageName, Context context) {
        super(fm);
        this.PackageName = PackageName;
        this.Shared = (SharedClass) context;
        this.viewControllers = new ArrayList<Fragment>();

        // One empty slot per page, so get and set by position stay in range. A slot fills on the
        // first getItem for its page and empties again in destroyItem.
        for (int i = 0; i < Shared.NbofPages; i++) {
            viewControllers.add(null);}
    }

    @Override
    public int getCount() {
        if (Shared.AppIsUnlocked) {
            return Shared.NbofPages;
        }
        // While locked, at most 10 pages show: positions 0 to 9, where 9 is the purchase page. A
        // book of fewer pages keeps its own count.
        return Math.min(Shared.NbofPages, 10);
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the cache reports POSITION_NONE, so the pager drops it when the
        // data set changes. A cached one keeps its index.
        int position = viewControllers.indexOf(object);
        if (position == -1)
            return POSITION_NONE;
        else
            return position;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);

        if (position >= 0 && position < viewControllers.size())
            viewControllers.set(position, null);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment Page = null;

        // Outside 0 to getCount() - 1 this returns null and caches nothing.
        if (position >= 0 && position < getCount()) {
            if (viewControllers.get(position) != null) {
                Page = viewControllers.get(position);
            } else {
                if (!Shared.AppIsUnlocked && position == 9) {
                    Page = PurchaseRequestVC.newInstance(Shared.Language, Shared.ScreenSize_width, Shared.ScreenSize_height);
                } else {
                    // The SPM is in page order, so a page's segments stand together; the first
                    // page's picture is p3.
                    int first = Shared.SPM.indexOf(position);
                    // lastIndexOf + 1 makes an exclusive end. Segments at indices 4, 5 and 6 give
                    // first 4 and last 7, so three entries.
                    int last = Shared.SPM.lastIndexOf(position) + 1;
                    String [] textArray = Shared.textArray.subList(first, last).toArray(new String[last - first]);
                    double [] timeArray = Arrays.copyOfRange(Shared.timeArray, first, last);

                    // Position 0 shows drawable p3, and position 8 shows p11.
                    int ImageID = Shared.getResources().getIdentifier("p" + (position + 3), "drawable", PackageName);
                    Page = Pagevc.newInstance(PackageName, Shared.Language, ImageID,
                            textArray, timeArray, Shared.fontSize, Shared.indicator_page);
                }
                // Cached so the pager and getItem get the same fragment until destroyItem clears
                // the slot.
                viewControllers.set(position, Page);
            }
        }
        return Page;
    }
}
