package com.wellenia.dianjiangtai.object;

/**
 * Page-visibility hooks of the main pager's tab fragments, driven by MainPageChangeListener.
 */
public interface PageSelectionCallback {
	/**
	 * Called when this fragment's page becomes the current page.
	 */
	void onPageSelected();

	/**
	 * Called when another page takes its place.
	 */
	void onPageDeselected();
}
