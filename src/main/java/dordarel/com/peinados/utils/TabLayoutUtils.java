/*
 * Enables or disables every tab view of a TabLayout, or fetches one by position, by treating the
 * layout's first child as the container that holds one view per tab. Both public helpers go
 * through getTabViewGroup. They do nothing, or return null, when the layout is null, has no
 * children, or its first child is not a ViewGroup.
 */
package dordarel.com.peinados.utils;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class TabLayoutUtils {

    public static void enableTabs(TabLayout mTabLayout, Boolean enabled) {

        ViewGroup tabViewGroup = getTabViewGroup(mTabLayout);
        if (tabViewGroup != null) {
            for (int j = 0; j < tabViewGroup.getChildCount(); j++) {
                View tabView = tabViewGroup.getChildAt(j);
                if (tabView != null) {
                    tabView.setEnabled(enabled);
                }
            }
        }
    }

    public static View getTabView(TabLayout mTabLayout, int index) {

        ViewGroup tabViewGroup = getTabViewGroup(mTabLayout);
        // An index at or above the child count yields null; for example, with 3 tabs, index 3
        // returns null.
        if (tabViewGroup != null && tabViewGroup.getChildCount() > index) {
            return tabViewGroup.getChildAt(index);
        }
        return null;
    }

    private static ViewGroup getTabViewGroup(TabLayout mTabLayout) {

        ViewGroup vg = null;

        if (mTabLayout != null && mTabLayout.getChildCount() > 0) {
            View view = mTabLayout.getChildAt(0);
            if (view != null && view instanceof ViewGroup) {
                vg = (ViewGroup) view;
            }
        }
        return vg;
    }
}
