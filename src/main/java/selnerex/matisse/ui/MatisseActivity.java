/*
 * Runs the picker screen that SelectionCreator.forResult opens, reading every option from the
 * SelectionSpec singleton. On creation it scans the media store once to build an albums cursor for
 * the title's list, then fills the grid with the chosen album's images, plus a leading camera cell
 * for the all-images album when capture is on. Check boxes, the camera and the preview screen all
 * change the shared SelectedItemCollection, after which the grid and bottom bar are refreshed.
 * Apply, reached from the button, from the preview's result or after cropping, turns the selection
 * into ContentValues for selectCallBack and finishes with RESULT_OK.
 */
package selnerex.matisse.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovan.R;
import com.calnovan.utils.WBFileUtils;
import com.calnovan.utils.WBStorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import selnerex.matisse.MimeType;
import selnerex.matisse.internal.entity.Album;
import selnerex.matisse.internal.entity.IncapableCause;
import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.entity.SelectionSpec;
import selnerex.matisse.internal.model.SelectedItemCollection;
import selnerex.matisse.internal.ui.BasePreviewActivity;
import selnerex.matisse.internal.ui.SelectedCropActivity;
import selnerex.matisse.internal.ui.SelectedPreviewActivity;
import selnerex.matisse.internal.ui.adapter.AlbumsAdapter;
import selnerex.matisse.internal.ui.adapter.RecyclerViewCursorAdapter;
import selnerex.matisse.internal.ui.widget.AlbumsSpinner;
import selnerex.matisse.internal.ui.widget.CheckView;
import selnerex.matisse.internal.utils.PathUtils;

/**
 * The picker screen SelectionCreator.forResult opens: the device's image albums under a title that
 * lists them, the chosen album's images in a grid, preview and apply. Apply hands the selection to
 * SelectionSpec.selectCallBack.
 */
public class MatisseActivity extends AppCompatActivity implements View.OnClickListener,
        AlbumsAdapter.OnItemClickListener {

    /**
     * Distinct request codes let onActivityResult tell the preview, camera and crop results apart.
     */
    private static final int REQUEST_CODE_PREVIEW = 23;
    private static final int REQUEST_CODE_CAPTURE = 24;
    private static final int REQUEST_CODE_CROP = 25;
    private static final String STATE_CAPTURE_FILE = "state_capture_file";
    /**
     * Columns of every image query; queryAlbums reads bucket id, display name and data by index 1,
     * 2 and 3, and the camera's MatrixCursor row must supply values in this same order.
     */
    private static final String[] PROJECTION = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};

    /**
     * Holds the selection for the whole screen; onCreate refills it from saved state, and the
     * preview result replaces it.
     */
    private final SelectedItemCollection mSelectedCollection = new SelectedItemCollection(this);
    private SelectionSpec mSpec;
    private AlbumsAdapter mAlbumsAdapter;
    private MediaAdapter mMediaAdapter;
    private TextView mButtonPreview;
    private TextView mButtonApply;
    /**
     * The file the camera app writes to; set in capture and read back when the camera's result
     * arrives.
     */
    private File mCaptureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the layout inflates
        // with it.
        setTheme(SelectionSpec.getInstance().themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matisse);
        mSpec = SelectionSpec.getInstance();
        if (mSpec.needOrientationRestriction()) {
            setRequestedOrientation(mSpec.orientation);
        }
        // A null bundle on first launch starts an empty selection; after recreation the items
        // saved in onSaveInstanceState come back.
        mSelectedCollection.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The camera app may outlive this screen; its photo goes to the file chosen before.
            mCaptureFile = (File) savedInstanceState.getSerializable(STATE_CAPTURE_FILE);
        }

        findViewById(R.id.button_back).setOnClickListener(this);
        mButtonPreview = findViewById(R.id.button_preview);
        mButtonApply = findViewById(R.id.button_apply);
        mButtonPreview.setOnClickListener(this);
        mButtonApply.setOnClickListener(this);

        RecyclerView grid = findViewById(R.id.recyclerview);
        grid.setLayoutManager(new GridLayoutManager(this, mSpec.spanCount));
        // Cells are square at screen width over span count, e.g. 1080 px over 3 spans gives 360 px
        // cells.
        mMediaAdapter = new MediaAdapter(getResources().getDisplayMetrics().widthPixels / mSpec.spanCount);
        grid.setAdapter(mMediaAdapter);

        mAlbumsAdapter = new AlbumsAdapter(this);
        AlbumsSpinner albumsSpinner = new AlbumsSpinner(this);
        albumsSpinner.setSelectedTextView((TextView) findViewById(R.id.selected_album), findViewById(R.id.toolbar));
        albumsSpinner.setAdapter(mAlbumsAdapter);
        albumsSpinner.setOnItemSelectedListener(this);
        // The albums cursor must be in place before any album is selected, since onItemSelected
        // reads its rows.
        mAlbumsAdapter.swapCursor(queryAlbums());
        // The first row is the album of all images.
        albumsSpinner.setSelection(this, 0);
        // Fills the grid with row 0's images directly, so the grid has content from the start.
        onItemSelected(null, 0);
        updateBottomToolbar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mSelectedCollection.onSaveInstanceState(outState);
        outState.putSerializable(STATE_CAPTURE_FILE, mCaptureFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Swapping in null closes each adapter's cursor.
        mAlbumsAdapter.swapCursor(null);
        mMediaAdapter.swapCursor(null);
    }

    /** Leaving without applying hands the callback an empty selection. */
    @Override
    public void onBackPressed() {
        mSpec.selectCallBack.resolve(new ArrayList<>());
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_back) {
            onBackPressed();
        } else if (v.getId() == R.id.button_preview) {
            Intent intent = new Intent(this, SelectedPreviewActivity.class);
            // Hands the preview a Bundle of the current selection; the changed selection is read
            // back under EXTRA_RESULT_BUNDLE.
            intent.putExtra(BasePreviewActivity.EXTRA_DEFAULT_BUNDLE, mSelectedCollection.getDataWithBundle());
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else if (v.getId() == R.id.button_apply) {
            // A null crop path makes apply open the crop screen first when crop is on.
            apply(null);
        }
    }

    /** An album was chosen in the albums list: the grid shows its images. */
    @Override
    public void onItemSelected(View view, int position) {
        Cursor albums = mAlbumsAdapter.getCursor();
        // Positions the albums cursor on the chosen row so Album.valueOf reads it; row 0 is the
        // all-images album that queryAlbums adds first.
        albums.moveToPosition(position);
        Album album = Album.valueOf(albums);
        // A null bucket id drops the bucket clause, so the all-images album lists every image of
        // the allowed mime types.
        Cursor media = queryImages(album.isAll() ? null : album.getId());
        if (album.isAll() && mSpec.capture) {
            MatrixCursor captureRow = new MatrixCursor(PROJECTION);
            // Id -1 makes Item.valueOf build a capture item for this row; the other values are
            // placeholders in PROJECTION's order, and MergeCursor puts the row at position 0.
            captureRow.addRow(new Object[]{Item.ITEM_ID_CAPTURE, null, null, null, null, 0, 0, 0});
            media = new MergeCursor(new Cursor[]{captureRow, media});
        }
        // swapCursor closes the previous album's cursor.
        mMediaAdapter.swapCursor(media);
    }

    @Override
    public void onNothingSelected() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results leave the selection and grid as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_PREVIEW) {
            // The preview hands back the selection as changed there, and whether it applied it.
            mSelectedCollection.onCreate(data.getBundleExtra(BasePreviewActivity.EXTRA_RESULT_BUNDLE));
            if (data.getBooleanExtra(BasePreviewActivity.EXTRA_RESULT_APPLY, false)) {
                apply(null);
                return;
            }
        } else if (requestCode == REQUEST_CODE_CROP) {
            // apply gets the crop's path, so it skips opening the crop screen again.
            apply(data.getStringExtra(SelectedCropActivity.EXTRA_RESULT_CROP));
            return;
        } else if (requestCode == REQUEST_CODE_CAPTURE) {
            // Scanning adds the new photo to the media store so later image queries list it.
            MediaScannerConnection.scanFile(this, new String[]{mCaptureFile.getAbsolutePath()}, null, null);
            // The photo becomes an item with id 0 and a file uri; since equality is by uri it does
            // not equal any content-uri item, and PathUtils returns the file's path for it
            // directly in apply.
            Item item = new Item(0, MimeType.JPEG.toString(), Uri.fromFile(mCaptureFile),
                    mCaptureFile.length(), 0, 0);
            // A selection at its limit or a filter refusing the photo shows a toast and leaves
            // everything unchanged.
            if (!assertAddSelection(item)) {
                return;
            }
            mSelectedCollection.add(item);
        }
        // Reached after a preview without apply or after an accepted photo, so check numbers and
        // the bottom bar match the new selection.
        mMediaAdapter.notifyDataSetChanged();
        updateBottomToolbar();
    }

    private Cursor queryImages(String bucketId) {
        // Builds one placeholder per allowed mime type, e.g. JPEG and PNG give "mime_type IN
        // (?,?)" with args image/jpeg and image/png; a bucket id adds " AND bucket_id=?" with its
        // arg last.
        StringBuilder selection = new StringBuilder(MediaStore.Images.Media.MIME_TYPE + " IN (");
        ArrayList<String> args = new ArrayList<>();
        for (MimeType type : mSpec.mimeTypeSet) {
            selection.append(args.isEmpty() ? "?" : ",?");
            args.add(type.toString());
        }
        selection.append(")");
        if (bucketId != null) {
            selection.append(" AND " + MediaStore.Images.Media.BUCKET_ID + "=?");
            args.add(bucketId);
        }
        // Newest first by DATE_ADDED; queryAlbums depends on this order for its covers.
        return getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                selection.toString(), args.toArray(new String[0]), MediaStore.Images.Media.DATE_ADDED + " DESC");
    }

    /** The album of all images first, then one per bucket; each album's cover is its newest image. */
    private Cursor queryAlbums() {
        // LinkedHashMap keeps buckets in the order their newest image appears, and each value is a
        // row in Album.COLUMNS order: id, name, cover path, count.
        Map<String, Object[]> buckets = new LinkedHashMap<>();
        String allCover = "";
        int total = 0;
        Cursor images = queryImages(null);
        while (images.moveToNext()) {
            String bucketId = images.getString(1);
            String path = images.getString(3);
            Object[] bucket = buckets.get(bucketId);
            if (bucket == null) {
                // The first image seen for a bucket is its newest, so its path becomes the cover
                // and the count starts at 1.
                buckets.put(bucketId, new Object[]{bucketId, images.getString(2), path, 1});
            } else {
                bucket[3] = (int) bucket[3] + 1;
            }
            // Only the very first image overall, the newest, becomes the all-images cover; total
            // ends as the number of images read.
            if (total++ == 0) {
                allCover = path;
            }
        }
        images.close();
        MatrixCursor albums = new MatrixCursor(Album.COLUMNS);
        // The display name is null here because Album.getDisplayName shows the all-images string
        // for this id.
        albums.addRow(new Object[]{Album.ALBUM_ID_ALL, null, allCover, total});
        for (Object[] bucket : buckets.values()) {
            albums.addRow(bucket);
        }
        return albums;
    }

    private boolean assertAddSelection(Item item) {
        // A null cause means the item may be added; otherwise handleCause toasts the reason.
        IncapableCause cause = mSelectedCollection.isAcceptable(item);
        IncapableCause.handleCause(this, cause);
        return cause == null;
    }

    private void onCheckViewClicked(Item item) {
        // Selection is matched by uri, so a click on a selected image removes it whatever its
        // description.
        if (mSelectedCollection.isSelected(item)) {
            mSelectedCollection.remove(item);
        } else if (assertAddSelection(item)) {
            mSelectedCollection.add(item);
        }
        // Refreshes every cell, not just this one, because removing an item shifts the numbers of
        // those chosen after it, e.g. removing the first of three turns 2 and 3 into 1 and 2.
        mMediaAdapter.notifyDataSetChanged();
        updateBottomToolbar();
    }

    private void capture() {
        // The file is kept in a field and saved with the instance state, since this screen may be
        // recreated while the camera app runs.
        mCaptureFile = WBStorageUtils.getCameraFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, WBFileUtils.getUriForFile(this, mCaptureFile));
        // Lets the camera app write to the uri passed as EXTRA_OUTPUT.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CODE_CAPTURE);
    }

    private void updateBottomToolbar() {
        int count = mSelectedCollection.count();
        // Preview and apply are enabled only with at least one item, which apply relies on when it
        // takes the first.
        mButtonPreview.setEnabled(count > 0);
        mButtonApply.setEnabled(count > 0);
        // Shows count over limit, e.g. 2 chosen of 9 gives 2/9.
        mButtonApply.setText(String.format(Locale.US, "完成(%d/%d)", count, mSpec.maxSelectable));
    }

    /**
     * Hands the selection (file path, uri, description of each image) to the callback and closes. With
     * crop on, the one chosen image is cropped first and its path is then the crop's file.
     */
    private void apply(String cropPath) {
        // With crop on, the first selected item goes to the crop screen, and its result comes back
        // through onActivityResult as apply(cropPath).
        if (mSpec.crop && cropPath == null) {
            Intent intent = new Intent(this, SelectedCropActivity.class);
            intent.putExtra(SelectedCropActivity.EXTRA_ITEM, mSelectedCollection.asList().get(0));
            startActivityForResult(intent, REQUEST_CODE_CROP);
            return;
        }
        ArrayList<ContentValues> result = new ArrayList<>();
        for (Item item : mSelectedCollection.asList()) {
            ContentValues values = new ContentValues();
            // Path choice: the crop's file when given, then the edited file's path, then the media
            // store or file path from PathUtils, which may be null.
            values.put("path", cropPath != null ? cropPath : item.editedUri != null ? item.editedUri.getPath()
                    : PathUtils.getPath(this, item.getContentUri()));
            // The uri stays the original content uri even for edited or cropped images.
            values.put("uri", item.getContentUri().toString());
            values.put("desc", item.desc);
            result.add(values);
        }
        mSpec.selectCallBack.resolve(result);
        // RESULT_OK tells the activity that called forResult that the pick finished; the data
        // itself went to the callback.
        setResult(RESULT_OK);
        finish();
    }

    /** The grid: a camera cell first when capture is on, then the album's images. */
    private class MediaAdapter extends RecyclerViewCursorAdapter<RecyclerView.ViewHolder> {

        private final int mCellSize;
        private final Drawable mPlaceholder;

        MediaAdapter(int cellSize) {
            super(null);
            mCellSize = cellSize;
            // One placeholder drawable is shared by all thumbnails.
            mPlaceholder = getResources().getDrawable(R.drawable.ic_placeholder);
        }

        @Override
        protected int getItemViewType(int position, Cursor cursor) {
            // Type 1 is the camera cell (id -1), type 0 an image; the base class has already moved
            // the cursor to the position.
            return Item.valueOf(cursor).isCapture() ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == 1) {
                TextView camera = new TextView(parent.getContext());
                camera.setGravity(Gravity.CENTER);
                camera.setText("拍照");
                // The same height as the image cells keeps the grid rows even.
                camera.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
                view = camera;
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_grid_item, parent, false);
                // Forces square cells of screen width over span count.
                view.getLayoutParams().height = mCellSize;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, Cursor cursor, int position) {
            final Item item = Item.valueOf(cursor);
            if (item.isCapture()) {
                // The camera cell has no thumbnail or check box; a tap starts the camera.
                holder.itemView.setOnClickListener(v -> capture());
                return;
            }
            // The thumbnail side is the cell size times thumbnailScale, e.g. 360 × 0.5 = 180 px.
            mSpec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (mCellSize * mSpec.thumbnailScale),
                    mPlaceholder, (ImageView) holder.itemView.findViewById(R.id.media_thumbnail), item.getContentUri());
            CheckView checkView = holder.itemView.findViewById(R.id.check_view);
            checkView.setCountable(mSpec.countable);
            // The 1-based place in the selection, or UNCHECKED, decides between a number, a check
            // mark and an empty box.
            checkView.setCheckedNum(mSelectedCollection.checkedNumOf(item));
            checkView.setOnClickListener(v -> onCheckViewClicked(item));
        }
    }
}
