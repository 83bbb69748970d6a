package com.wellenia.dianjiangtai;

import com.wellenia.dianjiangtai.object.PageSelectionCallback;

/**
 * Listens to page changes of the main pager and keeps the action bar
 * navigation and the pages in sync.
 */
class MainPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    final MainPagerActivity activity;

    MainPageChangeListener(MainPagerActivity ma) {

        activity = ma;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {

        // Keeps the action bar tab in step with the page the user swiped to.
        activity.getActionBar().setSelectedNavigationItem(arg0);

        // getItem here builds a new fragment on every call and stores it on the activity, so these
        // casts act on fresh instances. Each one must implement PageSelectionCallback or the cast
        // throws.
        PageSelectionCallback o = (PageSelectionCallback) activity.pagerAdapter.getItem(arg0);
        o.onPageSelected();

        // pageIndex still holds the previous page here. It must be updated only after this call.
        o = (PageSelectionCallback) activity.pagerAdapter.getItem(activity.pageIndex);
        o.onPageDeselected();

        activity.pageIndex = arg0;
    }
}
