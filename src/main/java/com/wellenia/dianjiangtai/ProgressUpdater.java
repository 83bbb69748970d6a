package com.wellenia.dianjiangtai;

import android.view.View;

/**
 * Shows the percentage in progressPercent; it reads the current value when it runs, so several
 * posts may show the same number.
 */
class ProgressUpdater implements Runnable {
    final StaffListParser parser;
    ProgressUpdater(StaffListParser parser) {this.parser = parser;}

    @Override
    public void run() {
        parser.task.activity.pbLayout.setVisibility(View.VISIBLE);
        parser.task.activity.pbTitleView.setText(parser.task.activity.loadingText);
        parser.task.activity.pbStatusView.setText(String.valueOf((int)parser.task.activity.progressPercent) + "%");
        parser.task.activity.pbStatusView.invalidate();
    }
}
