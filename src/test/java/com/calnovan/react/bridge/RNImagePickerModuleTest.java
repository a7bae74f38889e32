package com.calnovan.react.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.calnovan.R;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import selnerex.editImage.EditImageActivity;
import selnerex.matisse.internal.entity.Item;
import selnerex.matisse.internal.model.SelectedItemCollection;
import selnerex.matisse.internal.ui.BasePreviewActivity;
import selnerex.matisse.internal.ui.SelectedCropActivity;
import selnerex.matisse.internal.ui.SelectedPreviewActivity;
import selnerex.matisse.ui.MatisseActivity;

@RunWith(RobolectricTestRunner.class)
public class RNImagePickerModuleTest {

    /** The device's media store: four images in two buckets, newest first a, b, c, d.gif, each a file under root. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set in onCreate before any row is written; file() and the pattern test build paths from
         * it, so it is only valid after the provider has been created.
         */
        static File root;
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            root = getContext().getCacheDir();
            // A null path gives an in-memory database that lives only as long as this provider
            // instance.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images(_id INTEGER PRIMARY KEY, bucket_id TEXT, bucket_display_name TEXT,"
                    + " _data TEXT, mime_type TEXT, _size INTEGER, width INTEGER, height INTEGER, date_added INTEGER)");
            // date_added is 10 - id, so newest first gives a, b, c, d.gif, at grid positions 1 to
            // 4 after the camera cell at position 0. d.gif gets edge 100, so it is 100x50 and
            // 20000 bytes, under the GIF minimum the picker enforces.
            row(1, "1", "Camera", "/sdcard/DCIM/Camera/a.jpg", "image/jpeg", 50000, 800);
            row(2, "1", "Camera", "/sdcard/DCIM/Camera/b.jpg", "image/jpeg", 60000, 800);
            row(3, "2", "Screenshots", "/sdcard/Pictures/c.png", "image/png", 40000, 800);
            row(4, "2", "Screenshots", "/sdcard/Pictures/d.gif", "image/gif", 20000, 100);
            return true;
        }

        private void row(int id, String bucket, String name, String path, String mime, int size, int edge) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // Every file holds PNG bytes whatever its name or mime type, sized edge by edge/2,
            // e.g. 800x400 for a.jpg.
            Bitmap.createBitmap(edge, edge / 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            // File(root, "/sdcard/...") appends the absolute path under root, giving e.g.
            // <cache>/sdcard/DCIM/Camera/a.jpg, the same path file() produces.
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try {
                Files.write(file.toPath(), png.toByteArray());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Opening the item's content uri returns the same PNG bytes through the content
            // resolver; the unreadable-portrait test replaces this supplier for id 2.
            shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), () -> new ByteArrayInputStream(png.toByteArray()));
            // _data stores the real file under root, not the /sdcard path, so resolved uris point
            // at files that exist.
            db.execSQL("INSERT INTO images VALUES(?,?,?,?,?,?,?,?,?)",
                    new Object[]{id, bucket, name, file.getPath(), mime, size, edge, edge / 2, 10 - id});
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String last = uri.getLastPathSegment();
            // A uri ending in a numeric id becomes an _id=? lookup; any other uri keeps the
            // caller's selection, sort and arguments.
            if (last.matches("\\d+")) {
                selection = "_id=?";
                args = new String[]{last};
            }
            return db.query("images", projection, selection, args, null, null, sort);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Last value the module resolved; stays null if nothing resolved. Any rejection fails the test
     * by throwing AssertionError.
     */
    private ReadableMap resolved;
    private RNImagePickerModule module;
    private Activity host;
    private final Promise promise = new Promise() {
        @Override public void resolve(Object value) { resolved = (ReadableMap) value; }
        @Override public void reject(String code, String message) { throw new AssertionError(message); }
    };

    @Before
    public void setUp() {
        // create("media") registers the provider under MediaStore's authority and runs onCreate,
        // so the table and files exist before the picker queries them.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        ReactInstanceManager manager = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Collections.singletonList(new AppReactPackage()), null);
        manager.createReactContextInBackground();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        manager.onHostResume(host, null);
        module = manager.getCurrentReactContext().getNativeModule(RNImagePickerModule.class);
    }

    /**
     * Declares JSONException because getPhotos throws it when maxCount is missing, as
     * missingMaxCountThrows shows.
     */
    private MatisseActivity photos(int maxCount) throws JSONException {
        WritableMap options = Arguments.createMap();
        options.putInt("maxCount", maxCount);
        module.getPhotos(options, promise);
        return picker();
    }

    private MatisseActivity picker() {
        // 1001 is the request code the module starts the picker with; each call consumes one
        // started intent from the host.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(1001, started.requestCode);
        return Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
    }

    private void tap(MatisseActivity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Clicks the cell's check view, then drains the main looper so posted updates such as
        // toasts and the apply button's count are applied before any assertion.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.check_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String file(String path) {
        return "file://" + new File(MediaProvider.root, path);
    }

    /** The screen `from` started for a result, of class cls, opened on that intent. */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Fails at once if the caller started a different screen than expected, before that screen
        // is built.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T next = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the preview's input callback comes on
        return next;
    }

    /** Hands the finished screen's result back to the screen that started it. */
    private void returnTo(Activity caller, Activity done) {
        // Only a finished screen has a final result. receiveResult delivers it to the caller's
        // onActivityResult with the original request intent, code and data.
        assertTrue(done.isFinishing());
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private SelectedPreviewActivity preview(MatisseActivity picker) {
        picker.findViewById(R.id.button_preview).performClick();
        return open(picker, SelectedPreviewActivity.class);
    }

    @Test
    public void twoOfMaxTwoAreAppliedAndAThirdIsRefused() throws Exception {
        // With maxCount 2, positions 1 and 2 (a.jpg, b.jpg) are accepted; the third tap is refused
        // with a toast and the counter stays at 2/2. The result then lists the items in pick
        // order, with an empty desc and isGif 0 for a plain image.
        MatisseActivity picker = photos(2);
        assertEquals("完成(0/2)", text(picker, R.id.button_apply));
        tap(picker, 1);
        tap(picker, 2);
        tap(picker, 3);
        assertEquals("最多只能选择2张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(2/2)", text(picker, R.id.button_apply));

        picker.findViewById(R.id.button_apply).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(200, resolved.getInt("code"));
        ReadableArray data = resolved.getArray("data");
        assertEquals(2, data.size());
        assertEquals(file("/sdcard/DCIM/Camera/a.jpg"), data.getMap(0).getString("uri"));
        assertEquals(file("/sdcard/DCIM/Camera/b.jpg"), data.getMap(1).getString("uri"));
        assertEquals("", data.getMap(1).getString("desc"));
        assertEquals(0, data.getMap(1).getInt("isGif"));
    }

    @Test
    public void gifUnderMinimumSizeIsRefused() throws Exception {
        MatisseActivity picker = photos(9);
        // Position 4 is d.gif at 100x50, so the GIF size rule refuses it and the counter stays at
        // 0 of 9.
        tap(picker, 4);
        assertEquals("GIF图片不能小于500×500像素，也不能大于100KB", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(0/9)", text(picker, R.id.button_apply));
    }

    @Test(expected = JSONException.class)
    public void missingMaxCountThrows() throws Exception {
        // An empty options map has no maxCount, so getPhotos throws before starting any screen.
        module.getPhotos(Arguments.createMap(), promise);
    }

    @Test
    public void switchingAlbumShowsItsImages() throws Exception {
        MatisseActivity picker = photos(9);
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        assertEquals(5, grid.getAdapter().getItemCount()); // camera cell and all four images
        assertEquals("所有图片", text(picker, R.id.selected_album));

        picker.findViewById(R.id.selected_album).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView albums = popup.getContentView().findViewById(R.id.folder_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Folder list position 2 is the Screenshots bucket, as the album label asserted next
        // confirms.
        albums.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Screenshots", text(picker, R.id.selected_album));
        // The Screenshots bucket shows only its two images with no camera cell, so position 0 is
        // c.png, the newer of the two (date_added 7 against 6).
        assertEquals(2, grid.getAdapter().getItemCount());
        tap(picker, 0);
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals(file("/sdcard/Pictures/c.png"), resolved.getArray("data").getMap(0).getString("uri"));
    }

    @Test
    public void portraitIsCroppedToASquareWhosePathIsResolved() throws Exception {
        // The portrait flow goes on from the picker to a crop screen; position 2 is b.jpg.
        module.getPortrait(promise);
        MatisseActivity picker = picker();
        tap(picker, 2);
        picker.findViewById(R.id.button_apply).performClick();
        SelectedCropActivity crop = open(picker, SelectedCropActivity.class);
        crop.findViewById(R.id.button_apply).performClick();
        // Polls for up to 1000 x 10 ms, i.e. 10 s, for the crop screen to finish.
        for (int i = 0; i < 1000 && !crop.isFinishing(); i++) {
            Thread.sleep(10); // the crop is saved on a worker thread
        }
        returnTo(picker, crop);
        ReadableArray data = resolved.getArray("data");
        assertEquals(1, data.size());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(data.getMap(0).getString("uri")).getPath());
        // The square takes the shorter side, so an 800x400 source gives 400x400.
        assertEquals(400, saved.getWidth()); // b.jpg is 800x400
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void unreadablePortraitStaysOnTheCropScreenUnresolved() throws Exception {
        // Replaces id 2's supplier (b.jpg) with one that throws, so reading the portrait fails on
        // the worker thread.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2), () -> {
                    throw new UncheckedIOException(new IOException("unreadable"));
                });
        module.getPortrait(promise);
        MatisseActivity picker = picker();
        tap(picker, 2);
        picker.findViewById(R.id.button_apply).performClick();
        SelectedCropActivity crop = open(picker, SelectedCropActivity.class);
        crop.findViewById(R.id.button_apply).performClick();
        // The main looper is idled on each pass, because the failure toast is posted back to the
        // main thread.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10); // the crop is saved on a worker thread
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // On failure the crop screen stays open and the module resolves nothing.
        assertFalse(crop.isFinishing());
        assertNull(resolved);
    }

    @Test
    public void leavingThePickerResolvesCodeZeroWithNoImages() throws Exception {
        MatisseActivity picker = photos(9);
        tap(picker, 1);
        // Leaving with one item selected still resolves code 0 and an empty list; the selection is
        // dropped.
        picker.findViewById(R.id.button_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(0, resolved.getInt("code"));
        assertEquals(0, resolved.getArray("data").size());
    }

    @Test
    public void descriptionAndColourEnteredInThePreviewComeBack() throws Exception {
        MatisseActivity picker = photos(2);
        tap(picker, 1);
        SelectedPreviewActivity preview = preview(picker);
        assertEquals("1/1", text(preview, R.id.header_title));
        ((EditText) preview.findViewById(R.id.input_edit_desc_et)).setText("生日");
        // Clicking this swatch sets the item's descColor to #F44336, as asserted on the returned
        // item.
        preview.findViewById(R.id.input_edit_desc_changewdc3).performClick();
        preview.findViewById(R.id.button_next).performClick();
        // The preview returns its selection as a parcelable list under STATE_SELECTION inside the
        // EXTRA_RESULT_BUNDLE bundle.
        Item item = shadowOf(preview).getResultIntent().getBundleExtra(BasePreviewActivity.EXTRA_RESULT_BUNDLE)
                .<Item>getParcelableArrayList(SelectedItemCollection.STATE_SELECTION).get(0);
        assertEquals("#F44336", item.descColor);
        returnTo(picker, preview);
        assertEquals("生日", resolved.getArray("data").getMap(0).getString("desc"));
    }

    @Test
    public void checkViewInThePreviewUnselectsAnItem() throws Exception {
        MatisseActivity picker = photos(2);
        tap(picker, 1);
        tap(picker, 2);
        SelectedPreviewActivity preview = preview(picker);
        // The send button counts selected against max: 2 of 2 here.
        assertEquals("发送(2/2)", text(preview, R.id.button_next));
        ((ViewPager) preview.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("2/2", text(preview, R.id.header_title));
        assertEquals("2", text(preview, R.id.check_view));
        preview.findViewById(R.id.check_view).performClick();
        assertEquals("发送(1/2)", text(preview, R.id.button_next));
        preview.findViewById(R.id.button_back).performClick();
        // The back button still returns a result, so the picker's own selection drops to a.jpg
        // alone.
        returnTo(picker, preview);
        assertEquals("完成(1/2)", text(picker, R.id.button_apply));
        picker.findViewById(R.id.button_apply).performClick();
        assertEquals(file("/sdcard/DCIM/Camera/a.jpg"), resolved.getArray("data").getMap(0).getString("uri"));
    }

    /**
     * Set by editAndApply so that tests can read the editor's intent and views after the flow.
     */
    private EditImageActivity editor;

    private String editAndApply(int button) throws Exception {
        // A no-op step, for tests that only choose how to leave the editor.
        return editAndApply(button, () -> null);
    }

    /** Picks a.jpg, opens the editor from the preview, does inEditor there, leaves it by button and applies: the uri resolved. */
    private String editAndApply(int button, Callable<?> inEditor) throws Exception {
        MatisseActivity picker = photos(9);
        tap(picker, 1);
        SelectedPreviewActivity preview = preview(picker);
        preview.findViewById(R.id.button_edit).performClick();
        editor = open(preview, EditImageActivity.class);
        inEditor.call();
        // The results must go back in reverse order: the editor to the preview, then the preview
        // to the picker.
        editor.findViewById(button).performClick();
        returnTo(preview, editor);
        preview.findViewById(R.id.button_next).performClick();
        returnTo(picker, preview);
        return resolved.getArray("data").getMap(0).getString("uri");
    }

    @Test
    public void editedImageReplacesTheOriginalInTheResult() throws Exception {
        String uri = editAndApply(R.id.button_apply);
        String output = editor.getIntent().getStringExtra("extra_output");
        assertEquals("file://" + output, uri);
        // Applying without a crop keeps the full 800-pixel width of a.jpg.
        assertEquals(800, BitmapFactory.decodeFile(output).getWidth());
    }

    @Test
    public void cornerDraggedInwardCropsTheEditedImageToThatPart() throws Exception {
        Bitmap pattern = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888); // a.jpg: red top-left quarter, blue elsewhere
        pattern.eraseColor(Color.BLUE);
        int[] red = new int[400 * 200];
        Arrays.fill(red, Color.RED);
        pattern.setPixels(red, 0, 400, 0, 0, 400, 200);
        // Overwrites a.jpg's file with the pattern before the flow starts.
        try (OutputStream out = new FileOutputStream(new File(MediaProvider.root, "/sdcard/DCIM/Camera/a.jpg"))) {
            pattern.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String uri = editAndApply(R.id.button_apply, () -> {
            CropImageView crop = editor.findViewById(R.id.cropImageView);
            ImageView image = (ImageView) crop.getChildAt(0);
            for (int i = 0; i < 1000 && image.getDrawable() == null; i++) {
                Thread.sleep(10); // the image is decoded on a worker thread
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // laid out with the image
            // Image point (800,400) is the crop window's bottom-right when the window covers the
            // whole image. mapPoints turns both points into view coordinates, and the press lands
            // 2 px inside the corner.
            float[] corners = {800, 400, 400, 200}; // the window's bottom-right corner, and where it is dragged to
            image.getImageMatrix().mapPoints(corners);
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, corners[0] - 2, corners[1] - 2, 0));
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, corners[2], corners[3], 0));
            crop.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, corners[2], corners[3], 0));
            return null;
        });
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(uri).getPath());
        // Dragging the corner to (400,200) leaves the red 400x200 quarter, allowing 1 px of
        // rounding.
        assertEquals(400, saved.getWidth(), 1);
        assertEquals(200, saved.getHeight(), 1);
        // Samples near the top-left, the centre and the bottom-right of the crop; each must be
        // red.
        for (int[] at : new int[][]{{5, 5}, {200, 100}, {390, 190}}) {
            int pixel = saved.getPixel(at[0], at[1]);
            assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);
        }
    }

    @Test
    public void cancelledEditLeavesTheItemAsItWas() throws Exception {
        // Leaving the editor by back keeps the original a.jpg path in the result.
        assertEquals(file("/sdcard/DCIM/Camera/a.jpg"), editAndApply(R.id.button_back));
    }
}
