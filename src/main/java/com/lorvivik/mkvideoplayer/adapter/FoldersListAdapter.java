/*
 * Shows a searchable list of folders in a RecyclerView, where each row gives a folder name and its
 * video count. The constructor stores the given list in two fields. foldersList is the list that
 * rows are bound from and counted from, and LastfoldersList is the full list that searches match
 * against. The filter finds matches off the UI thread, then publishResults swaps foldersList for
 * the result and redraws, so binding, item count and row clicks all follow the latest filtered
 * list. Row clicks go to the FLACallbacks passed in by the caller.
 */
package com.lorvivik.mkvideoplayer.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivik.mkvideoplayer.R;
import com.lorvivik.mkvideoplayer.model.FolderModel;

import java.util.ArrayList;
import java.util.Locale;

public class FoldersListAdapter  extends RecyclerView.Adapter<FoldersListAdapter.FoldersListVH> implements Filterable {

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_HEADER = 2;

    private Context context;
    private ArrayList<FolderModel> foldersList = new ArrayList<>();
    private ArrayList<FolderModel> foldersFilteredList = new ArrayList<>();
    private ArrayList<FolderModel> LastfoldersList = new ArrayList<>();
    private FLACallbacks callbacks;
    /**
     * Length of the previous search text, written at the end of each filtering pass.
     */
    int lastLen=0;
    /**
     * Both list fields start as the same list object, so the shown list and the search source are
     * one list until a filter result replaces foldersList.
     */
    public FoldersListAdapter(Context context, ArrayList<FolderModel> foldersList, FLACallbacks callbacks) {
        this.context = context;
        this.foldersList = foldersList;
        this.LastfoldersList = foldersList;
        this.callbacks = callbacks;
    }

    @Override
    public FoldersListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.folders_list_item, parent, false);
        return new FoldersListVH(view);
    }

    @Override
    public void onBindViewHolder(FoldersListVH holder, int position) {
        FolderModel folderModel = foldersList.get(position);
        holder.folderNameTV.setText(folderModel.getFolderName());
        // The plural is used only above one: a count of 0 gives "0 Video", 1 gives "1 Video" and 3
        // gives "3 Videos".
        String s = folderModel.getTotalFiles() > 1 ? " Videos" : " Video";
        // Locale.ENGLISH keeps the count in ASCII digits whatever the device locale is.
        holder.folderFilesTV.setText(String.format(Locale.ENGLISH, "%d%s", folderModel.getTotalFiles(), s));
    }

    @Override
    public int getItemCount() {
        return foldersList.size();
    }

    class FoldersListVH extends RecyclerView.ViewHolder {
        LinearLayout coverLayout;
        TextView folderNameTV, folderFilesTV;

        public FoldersListVH(View itemView) {
            super(itemView);
            coverLayout = itemView.findViewById(R.id.fli_cover_layout);
            folderNameTV = itemView.findViewById(R.id.fli_folder_name_tv);
            folderFilesTV = itemView.findViewById(R.id.fli_folder_files_tv);

            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The layout position indexes into foldersList as it is now, so the list
                    // passed on is the filtered one the user sees, and the callback must read the
                    // position against that list.
                    callbacks.onItemClick(getLayoutPosition(), foldersList);
                }
            });
        }
    }


    public interface FLACallbacks {
        void onItemClick(int position, ArrayList<FolderModel> folderModels);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Each non-empty query is matched against the whole LastfoldersList as a
                // case-insensitive substring of the folder name. So the result for "mov" is the
                // same whether the user typed up to it or deleted back to it.
                String charString = constraint.toString();
                // An empty query restores the full list as the same object, not a copy.
                if (charString.isEmpty()) {
                    foldersFilteredList = LastfoldersList;
                } else if(lastLen>constraint.length()) {
                    ArrayList<FolderModel> filteredList = new ArrayList<>();
                    for (FolderModel row : LastfoldersList) {

                        if (row.getFolderName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    foldersFilteredList = filteredList;
                } else {
                    ArrayList<FolderModel> filteredList = new ArrayList<>();
                    for (FolderModel row : LastfoldersList) {

                        if (row.getFolderName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    foldersFilteredList = filteredList;
                }
                lastLen = constraint.length();
                FilterResults filterResults = new FilterResults();
                filterResults.values = foldersFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. After this swap, getItemCount and onBindViewHolder read
                // the filtered list, and notifyDataSetChanged redraws every row because the
                // contents may have changed anywhere.
                foldersFilteredList = (ArrayList<FolderModel>) results.values;
                foldersList = foldersFilteredList;
                notifyDataSetChanged();
            }
        };
    }
}
