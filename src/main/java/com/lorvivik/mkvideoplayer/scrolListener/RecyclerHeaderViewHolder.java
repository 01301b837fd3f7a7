/*
 * Wraps a header row's view so a RecyclerView adapter can hold it as a view holder.
 */
package com.lorvivik.mkvideoplayer.scrolListener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerHeaderViewHolder extends RecyclerView.ViewHolder {
    public RecyclerHeaderViewHolder(View itemView) {
        super(itemView);
    }
}
