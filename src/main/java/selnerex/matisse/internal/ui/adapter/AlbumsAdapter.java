/*
 * Binds album rows from a cursor into list items showing each album's name, media count, cover
 * thumbnail and a check mark. A row shows the mark only while its album id equals mCheckedId.
 * Tapping a row stores that album's id, rebinds every row so the mark moves to it, then reports
 * the view and position to an optional listener. setCheckedId moves the mark without a tap. Covers
 * load through the image engine held by the SelectionSpec singleton, sized by media_grid_size and
 * using one shared placeholder.
 */
package selnerex.matisse.internal.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calnovan.R;

import java.io.File;

import selnerex.matisse.engine.ImageEngine;
import selnerex.matisse.internal.entity.Album;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.print.PrintView;

/**
 * Lists albums from a cursor and marks the one most recently tapped or set with a check box.
 */
public class AlbumsAdapter extends RecyclerViewCursorAdapter<AlbumsAdapter.ViewHolder> {

    /**
     * Holds the id of the marked album. It starts as Album.ALBUM_ID_ALL, so the "all" album's row
     * is marked from the start, until a tap or setCheckedId changes it.
     */
    private String mCheckedId = Album.ALBUM_ID_ALL;
    private Context mContext;

    private final Drawable mPlaceholder;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Rebinds all rows so the old mark is hidden and the new one shown; an id matching no album
     * leaves every row unmarked.
     */
    public void setCheckedId(String id) {
        mCheckedId = id;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {

        /**
         * Receives the tapped row's view and the adapter position it had when it was bound.
         */
        void onItemSelected(View view, int position);

        void onNothingSelected();
    }

    public AlbumsAdapter(Context context) {
        // Passes null as the initial cursor to the base adapter.
        super(null);
        mContext = context;
        // Loaded once here and reused for every cover load, not fetched per bind.
        mPlaceholder = context.getResources().getDrawable(R.drawable.ic_placeholder);
    }

    @Override
    protected int getItemViewType(int position, Cursor cursor) {
        // Every row uses the same layout, so onCreateViewHolder ignores viewType.
        return 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.album_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, Cursor cursor, final int position) {
        final Album album = Album.valueOf(cursor);
        // When valueOf gives null, the holder's views and click listener stay as they were last
        // bound.
        if (album != null) {

            vh.albumNameTV.setText(album.getDisplayName(mContext));
            vh.countTV.setText(String.valueOf(album.getCount()));

            // TextUtils.equals also handles a null id without throwing.
            if (TextUtils.equals(mCheckedId, album.getId())) {
                vh.checkBox.setVisibility(View.VISIBLE);
            } else {
                // GONE, not INVISIBLE, so an unmarked row keeps no space for the check box.
                vh.checkBox.setVisibility(View.GONE);
            }

            ImageEngine imageEngine = SelectionSpec.getInstance().imageEngine;
            imageEngine.loadThumbnail(mContext,
                    mContext.getResources().getDimensionPixelSize(R.dimen.media_grid_size),
                    mPlaceholder, vh.cover, Uri.fromFile(new File(album.getCoverPath())));

            // A new listener is set on each bind, capturing this album and this position.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The id is set before the rebind, so that pass marks the tapped row and
                    // unmarks the previous one; the listener is called only after that.
                    mCheckedId = album.getId();
                    notifyDataSetChanged();

                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemSelected(v, position);
                    }
                }
            });
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;

        public TextView albumNameTV;
        public TextView countTV;

        public ImageView cover; // 封面
        public PrintView checkBox; // 是否选择

        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;

            this.albumNameTV = itemView.findViewById(R.id.album_name);
            this.countTV = itemView.findViewById(R.id.album_media_count);

            this.cover = itemView.findViewById(R.id.album_cover);
            this.checkBox = itemView.findViewById(R.id.album_check_box);

        }
    }
}
