package com.alrerex.pfsingleportrait.interfaces;

import android.view.View;

/**
 * Reports the clicked item view, its position and a type that tells which list sent it.
 */
public interface RecyclerClickListener {
    void onItemClickListener(View itemView, int position, int type);
}
