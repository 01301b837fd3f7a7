/*
 * Stand-in for the support library's LinearLayoutManager: the stand-in RecyclerView always
 * lays its items out top to bottom, so this only lets the app set it as it sets the real one.
 */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
