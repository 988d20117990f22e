package com.alrerex.pfsingleportrait.interfaces;

import android.view.View;

/**
 * Reports the clicked item view, its adapter position and a view id.
 */
public interface RecyclerClickListener {
    void onItemClickListener(View itemView, int position, int viewId);
}
