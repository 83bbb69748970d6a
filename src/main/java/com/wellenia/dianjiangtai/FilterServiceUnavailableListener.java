/*
 * Button handler for the filter task's Service Unavailable dialog; it reaches the host through the
 * task and posts a runnable that hides the progress view.
 */
package com.wellenia.dianjiangtai;

import android.content.DialogInterface;

class FilterServiceUnavailableListener implements DialogInterface.OnClickListener
{
    final FilterOptionsTask task;

    FilterServiceUnavailableListener(FilterOptionsTask task)
    {
        this.task = task;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        task.host.getActivity().runOnUiThread(new HideFilterServiceUnavailableProgress(this));
    }
}
