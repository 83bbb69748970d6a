/*
 * Button handler for the filter task's unknown-host dialog and for its timeout dialog's negative
 * button; a click hides the host's progress view on the UI thread.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class FilterWrongHostListener implements DialogInterface.OnClickListener
{
    final FilterOptionsTask task;

    FilterWrongHostListener(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.getActivity().runOnUiThread(new HideFilterWrongHostProgress(this));
    }
}
