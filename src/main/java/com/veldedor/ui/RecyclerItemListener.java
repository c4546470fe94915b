/*
 * Receives the tapped or long-pressed item view and its adapter position.
 */
package com.veldedor.ui;

import android.view.View;

public  interface RecyclerItemListener {
    void onItemClick(View view, int position);
    void onItemLongClick(View view, int position);
}
