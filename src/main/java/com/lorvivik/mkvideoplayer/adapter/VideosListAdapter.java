/*
 * Shows a searchable list of videos in a RecyclerView, with a thumbnail, title, size and duration
 * on each row, and lets the user delete or rename a video from a per-row popup menu. videosList
 * holds the rows on screen and LastvideosList holds the full set that an empty search restores;
 * both start as the list given to the constructor. When a model has no thumbnail, one is made on a
 * background task and cached back into the model. The popup records the chosen row in filePos,
 * which the delete branch and the rename dialog then read, so showPopupMenu must run before either
 * of them. In history mode, delete removes the play-history record through DatabaseHelper;
 * otherwise it deletes the file through the MediaStore.
 */
package com.lorvivik.mkvideoplayer.adapter;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvivik.mkvideoplayer.R;
import com.lorvivik.mkvideoplayer.model.VideoModel;
import com.lorvivik.mkvideoplayer.utils.DatabaseHelper;

import java.io.File;
import java.util.ArrayList;

public class VideosListAdapter extends RecyclerView.Adapter<VideosListAdapter.VideosListVH> implements Filterable {


    private Context context;
    private ArrayList<VideoModel> videosList = new ArrayList<>();
    private ArrayList<VideoModel> VideosFilteredList = new ArrayList<>();
    private ArrayList<VideoModel> LastvideosList = new ArrayList<>();
    private VLACallbacks callbacks;
    /**
     * Index into videosList of the row whose popup menu was opened most recently; each new popup
     * overwrites it.
     */
    private int filePos =0;
    /**
     * When true the list is play history, and the delete menu item removes the history entry
     * instead of the file.
     */
    private Boolean history;
    private DatabaseHelper databaseHelper;
    int lastLen=0;
    public VideosListAdapter(Context context,Boolean history,ArrayList<VideoModel> videosList, VLACallbacks callbacks) {
        this.context = context;
        this.videosList = videosList;
        this.LastvideosList = videosList;
        this.callbacks = callbacks;
        this.history =history;
        databaseHelper = new DatabaseHelper(context);

    }

    @Override
    public VideosListVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.videos_list_item, parent, false);
        return new VideosListVH(view);
    }

    @Override
    public void onBindViewHolder(final VideosListVH holder, int position) {
        // getItemViewType returns the position itself, so pos equals position. The overflow
        // listener below captures pos at bind time, which is why a removal must rebind the rows
        // after it.
        final int pos = getItemViewType(position);
        final VideoModel videoModel = videosList.get(pos);
        // Clears any image the recycled holder was showing, so an old thumbnail does not appear
        // while the new one loads.
        holder.videoThumbIV.setImageBitmap(null);
        if (videoModel.getVideoThumbBitmap() != null) {
            holder.videoThumbIV.setImageBitmap(videoModel.getVideoThumbBitmap());
        } else { // manually execute loader
            // The loader gets the model and this row's ImageView and creates the thumbnail off the
            // UI thread. It stores the thumbnail in the model, so later binds skip loading, and
            // then sets it on the captured ImageView.
            ThumbnailAndView container = new ThumbnailAndView();
            container.videoModel = videoModel;
            container.thumbnailIV = holder.videoThumbIV;
            ThumbnailLoader loader = new ThumbnailLoader();
            loader.execute(container);
        }

        holder.videoTitleTV.setText(videoModel.getVideoTitle());
        holder.videoSizeTV.setText(videoModel.getVideoSize());
        holder.videoDurationTV.setText(videoModel.getVideoDuration());

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupMenu(holder.overflow,pos);
            }
        });

    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the position
     * it was first bound to.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
    @Override
    public int getItemCount() {
        return videosList.size();
    }

    class VideosListVH extends RecyclerView.ViewHolder {
        LinearLayout coverLayout;
        ImageView videoThumbIV;
        TextView videoTitleTV, videoSizeTV, videoDurationTV;
        public ImageView overflow;
        VideosListVH(View itemView) {
            super(itemView);
            coverLayout = itemView.findViewById(R.id.vli_cover_layout);
            videoThumbIV = itemView.findViewById(R.id.vli_video_iv);
            videoTitleTV = itemView.findViewById(R.id.vli_video_title_tv);
            videoSizeTV = itemView.findViewById(R.id.vli_video_size_tv);
            videoDurationTV = itemView.findViewById(R.id.vli_video_duration_tv);
            overflow =itemView.findViewById(R.id.overflow);
            coverLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the layout position along with the list currently on screen, which
                    // may be a filtered one.
                    callbacks.onItemClick(getLayoutPosition(), videosList);
                }
            });
        }
    }

    /**
     * Showing popup menu when tapping on 3 dots
     */
    private void showPopupMenu(View view,int pos) {
        // Stored so that the menu listener and the rename dialog, which receive no position, know
        // which row to act on.
        filePos =pos;
        // inflate menu
        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_delete, popup.getMenu());
        popup.setOnMenuItemClickListener(new MyMenuItemClickListener());
        popup.show();
    }

    /**
     * Click listener for popup menu items
     */
    class MyMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        public MyMenuItemClickListener() {
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // Reads the filePos set by the latest showPopupMenu call; the row must still
                    // be at that index.
                    VideoModel videoModel = videosList.get(filePos);
                    if(history)
                    {
                        clearHistory(videoModel);
                    }
                    else
                    {
                        File file = new File(videoModel.getVideoPath());
                        delete(context,file);
                    }
                    // Removes by index from the shown list and by object from the full list. While
                    // both fields still refer to the same list, the second call finds nothing left
                    // to remove.
                    videosList.remove(filePos);
                    LastvideosList.remove(videoModel);
                    notifyItemRemoved(filePos);
                    // Rebinds every row from the removed index onward, because their listeners
                    // hold positions captured before the shift. For example, deleting row 2 of 6
                    // makes the old row 3 rebind with pos 2.
                    notifyItemRangeChanged(filePos, getItemCount());
                    return true;
                case R.id.menu_rename:
                    showRenameDialog();
                default:
            }
            return false;
        }
    }

    /**
     * Deletes the MediaStore files entry whose DATA column equals the file's absolute path, and
     * repeats the delete once if the file still exists. It reports success only when the file no
     * longer exists.
     */
    public static boolean delete(final Context context, final File file) {
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[] {
                file.getAbsolutePath()
        };
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Files.getContentUri("external");
        contentResolver.delete(filesUri, where, selectionArgs);
        if (file.exists()) {
            contentResolver.delete(filesUri, where, selectionArgs);
        }
        return !file.exists();
    }

    /**
     * Title is the new file name including its extension. The file is renamed within its own
     * directory, and only after that succeeds is the MediaStore video row for the old path updated
     * with the new title, path and display name. For /sdcard/Movies/a.mp4 and Title b.mp4,
     * currentFilepath is /sdcard/Movies, fileName is /a.mp4 and the target is
     * /sdcard/Movies/b.mp4. Returns true when the old path no longer exists.
     */
    public static boolean  rename(final Context context, final File file,String Title)
    {

        String fileExtension=file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("."),file.getAbsolutePath().length());
        String currentFilepath=file.getAbsolutePath().substring(0,file.getAbsolutePath().lastIndexOf("/"));
        String folder=currentFilepath.substring(currentFilepath.lastIndexOf("/"),currentFilepath.length());
        String fileName=file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf("/"),file.getAbsolutePath().length());
        final String where = MediaStore.MediaColumns.DATA + "=?";
        final String[] selectionArgs = new String[] {
                file.getAbsolutePath()
        };
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.MediaColumns.TITLE, Title);
        values.put(MediaStore.MediaColumns.DATA, currentFilepath+"/"+Title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, Title);
        final ContentResolver contentResolver = context.getContentResolver();
        final Uri filesUri = MediaStore.Video.Media.getContentUri("external");

        File from=new File(currentFilepath,fileName);
        File to=new File(currentFilepath,Title);
        // If a file with the new name already exists it is left untouched and the rename is
        // skipped, so the method then returns false.
        if (!to.exists()) from.renameTo(to);
        // The old path disappearing is taken as proof that the rename worked, and only then is the
        // media database pointed at the new path.
        if (!file.exists()) {
            contentResolver.update(filesUri,values, where, selectionArgs);
        }


        return !file.exists();
    }

    /* Function to remove file from play history */
    public void clearHistory(VideoModel videoModel) {
        // No database call is made when the list is null or empty; otherwise the outcome is shown
        // as a toast from the callback.
        if (videosList != null && videosList.size() > 0) {
            databaseHelper.deleteRecentFileData(videoModel, new DatabaseHelper.DBSimpleCallbacks() {
                @Override
                public void onSuccess(String msg) {
                    Toast.makeText(context, "This Data Removed.", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFailure(String errorMessage) {
                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public interface VLACallbacks {
        void onItemClick(int position, ArrayList<VideoModel> videosList);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Non-empty queries match as a case-insensitive substring of the title.
                String charString = constraint.toString();
                if (charString.isEmpty()) {
                    VideosFilteredList = LastvideosList;
                } else if(lastLen>constraint.length()) {
                    ArrayList<VideoModel> filteredList = new ArrayList<>();
                    for (VideoModel row : LastvideosList) {

                        if (row.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    VideosFilteredList = filteredList;
                } else {
                    // The query grew or kept its length, so only rows already shown can match, and
                    // the current videosList is narrowed. For example, if "ab" shows three rows,
                    // "abc" scans only those three; deleting back to "ab" gives lastLen 3 > 2 and
                    // rescans the full list.
                    ArrayList<VideoModel> filteredList = new ArrayList<>();
                    for (VideoModel row : videosList) {

                        if (row.getVideoTitle().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    VideosFilteredList = filteredList;
                }
                // Recorded so the next pass can tell whether the query shrank.
                lastLen = constraint.length();
                FilterResults filterResults = new FilterResults();
                filterResults.values = VideosFilteredList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread the result becomes the shown list, so binding, item count,
                // deletes and renames all index into it.
                VideosFilteredList = (ArrayList<VideoModel>) results.values;
                videosList = VideosFilteredList;
                notifyDataSetChanged();
            }
        };
    }
    public void showRenameDialog() {

        // Reuses the activity_downurl layout, relabelling its text field and button for renaming.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.activity_downurl);
        dialog.setTitle("Rename Video");
        final EditText Edittxt=dialog.findViewById(R.id.urlEdt);
        Edittxt.setHint("Enter Video Title . .");
        Button btn=dialog.findViewById(R.id.downBtn);
        btn.setText("Rename");
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input only sets an error and keeps the dialog open.
                if(Edittxt.getText().toString().equals("") ) {
                    Edittxt.setError("Please Enter Title");
                } else  {
                    VideoModel videoModel = videosList.get(filePos);
                    // The extension is everything from the last dot in the path. Typing "holiday"
                    // for clip.mp4 gives the fileName holiday.mp4 and a newPath in the same
                    // directory.
                    String fileExtension=videoModel.getVideoPath().substring(videoModel.getVideoPath().lastIndexOf("."),videoModel.getVideoPath().length());
                    String fileName = Edittxt.getText().toString()+fileExtension;
                    String currentFilepath=videoModel.getVideoPath().substring(0,videoModel.getVideoPath().lastIndexOf("/"));
                    String newPath = currentFilepath+"/"+fileName;

                    if (!VideosListAdapter.rename(context, new File(videoModel.getVideoPath()),fileName)) {
                        // On failure the dialog stays open with the error, and the list is left
                        // unchanged.
                        Edittxt.setError("Unable to rename this video");
                        return;
                    }
                    // The same model object is updated and put back at its index, and its title
                    // becomes the file name with extension.
                    videosList.remove(filePos);
                    videoModel.setVideoTitle(fileName);
                    videoModel.setVideoPath(newPath);
                    videosList.add(filePos,videoModel);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            }
        });

        dialog.show();

    }


    /**
     * Pairs a model with the ImageView it should fill, since the AsyncTask carries a single
     * parameter type.
     */
    class ThumbnailAndView {
        VideoModel videoModel;
        ImageView thumbnailIV;
    }
    private class ThumbnailLoader extends AsyncTask<ThumbnailAndView, Void, ThumbnailAndView> {
        @Override
        protected ThumbnailAndView doInBackground(ThumbnailAndView... params) {
            ThumbnailAndView container = params[0];
            VideoModel videoModel = container.videoModel;
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoModel.getVideoPath(),
                    MediaStore.Images.Thumbnails.MINI_KIND);
            videoModel.setVideoThumbBitmap(bitmap);
            return container;
        }

        @Override
        protected void onPostExecute(ThumbnailAndView result) {
            // Runs on the UI thread and shows the bitmap now cached in the model, in the view that
            // was captured at bind time.
            result.thumbnailIV.setImageBitmap(result.videoModel.getVideoThumbBitmap());
        }
    }
}
