/*
 * Serves fragments to a ViewPager from a list the caller supplies; page i is fragment i.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so changes the caller makes to this list change what the pager reports.
     */
    private final List<Fragment> fragments;
    private final Context context;

    public FragmentListPagerAdapter(Context context,List<Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
