package com.wellenia.dianjiangtai;

import android.view.View;

class HideWrongHostProgress implements java.lang.Runnable
{
    final WrongHostRetryListener listener;

    HideWrongHostProgress(WrongHostRetryListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        listener.task.host.progressLayout.setVisibility(View.GONE);
    }
}
