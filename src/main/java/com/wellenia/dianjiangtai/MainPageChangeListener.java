package com.wellenia.dianjiangtai;

import com.wellenia.dianjiangtai.object.PageSelectionCallback;

/**
 * Listens to page changes of the main pager and keeps the action bar
 * navigation and the pages in sync.
 */
class MainPageChangeListener implements android.support.v4.view.ViewPager.OnPageChangeListener {

    final MainPagerActivity activity;

    MainPageChangeListener(MainPagerActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the action bar tab in step with the page the user swiped to.
        activity.getActionBar().setSelectedNavigationItem(position);

        // getItem here builds a new fragment on every call and stores it on the activity, so these
        // casts act on fresh instances. Each one must implement PageSelectionCallback or the cast
        // throws.
        PageSelectionCallback page = (PageSelectionCallback) activity.pagerAdapter.getItem(position);
        page.onPageSelected();

        // pageIndex still holds the previous page here. It must be updated only after this call.
        page = (PageSelectionCallback) activity.pagerAdapter.getItem(activity.pageIndex);
        page.onPageDeselected();

        activity.pageIndex = position;
    }
}
