/*
 * Shows a list of albums in a popup window and keeps a TextView label in sync with the chosen
 * album. The label toggles the popup, which opens below a given anchor view. setAdapter hooks the
 * adapter's click callback so a tap and setSelection both run onItemSelected: it dismisses the
 * popup, marks the album checked, and writes its display name into the label. A tap then also goes
 * to the outside listener. onItemSelected reads both mAdapter and mSelected, so setAdapter and
 * setSelectedTextView must run before any selection.
 */
package selnerex.matisse.internal.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calnovan.R;

import selnerex.matisse.internal.entity.Album;
import selnerex.matisse.internal.ui.adapter.AlbumsAdapter;
import selnerex.matisse.internal.utils.Platform;
import selnerex.utils.DensityUtils;
import selnerex.utils.ScreenUtils;

import timber.log.Timber;

public class AlbumsSpinner {

    private PopupWindow mPopupWindow;
    private TextView mSelected;
    private RecyclerView mRecyclerView;
    private AlbumsAdapter mAdapter;
    private AlbumsAdapter.OnItemClickListener mOnItemSelectedListener;

    private static final int MAX_SHOWN_COUNT = 6;

    public AlbumsSpinner(Context context) {
        mPopupWindow = new PopupWindow(context);
        View allDirsView = LayoutInflater.from(context).inflate(R.layout.window_folder, null);
        mPopupWindow.setContentView(allDirsView);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.argb(0x99, 0x00, 0x00, 0x00)));  // 透明区域设置背景投透明处理
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup spans the full width, and its height is the screen height minus the pixel
        // amount DensityUtils gives for 96, so a strip of the screen stays uncovered.
        mPopupWindow.setHeight(ScreenUtils.getHeight(context) - DensityUtils.dip2px(context, 96.0f));
        mRecyclerView = allDirsView.findViewById(R.id.folder_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // Tapping window_folder_view closes the popup; the isShowing check keeps a repeated tap
        // from dismissing an already closed window.
        allDirsView.findViewById(R.id.window_folder_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    public void setAdapter(AlbumsAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
        this.mAdapter = adapter;
        // The internal update runs before the outside listener, so by the time that listener runs,
        // the label and checked id already show the new album.
        this.mAdapter.setOnItemClickListener(new AlbumsAdapter.OnItemClickListener() {
            @Override
            public void onItemSelected(View v, int position) {
                AlbumsSpinner.this.onItemSelected(v.getContext(), position);
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(v, position);
                }
            }

            @Override
            public void onNothingSelected() {
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onNothingSelected();
                }
            }
        });
    }

    public void setOnItemSelectedListener(AlbumsAdapter.OnItemClickListener onItemSelectedListener) {
        this.mOnItemSelectedListener = onItemSelectedListener;
    }

    /**
     * The label stays GONE until the first selection, which makes it visible. Each tap on it opens
     * the popup under dropDownView or closes it if open.
     */
    public void setSelectedTextView(TextView textView, final View dropDownView) {
        this.mSelected = textView;
        this.mSelected.setVisibility(View.GONE);
        this.mSelected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }else {
                    mPopupWindow.showAsDropDown(dropDownView);
                }
            }
        });
    }

    /**
     * Same path as a tap after scrolling the list to the row, except mOnItemSelectedListener is
     * not called.
     */
    public void setSelection(Context context, int position) {
        Timber.i("setSelection >>> position = %s", position);
        mRecyclerView.scrollToPosition(position);
        onItemSelected(context, position);
    }

    /**
     * The adapter's cursor is moved to position and turned into an Album, so position must name a
     * row of that cursor.
     */
    private void onItemSelected(Context context, int position) {
        Timber.i("onItemSelected >>> position = %s", position);
        mPopupWindow.dismiss();
        Cursor cursor = mAdapter.getCursor();
        cursor.moveToPosition(position);
        Album album = Album.valueOf(cursor);
        // Marks the row for setSelection too; a tap has already marked it in the adapter.
        mAdapter.setCheckedId(album.getId());
        String display = album.getDisplayName(context);
        // After the first selection the label is already visible, and later selections only
        // replace its text.
        if (mSelected.getVisibility() == View.VISIBLE) {
            mSelected.setText(display);
        } else {
            // On the first selection the label starts at alpha 0, is made visible with the name,
            // and fades up to 1 over the platform's long animation time. Without the
            // Platform.hasICS check it simply appears.
            if (Platform.hasICS()) {
                mSelected.setAlpha(0.0f);
                mSelected.setVisibility(View.VISIBLE);
                mSelected.setText(display);
                mSelected.animate().alpha(1.0f)
                        .setDuration(context.getResources().getInteger(
                                android.R.integer.config_longAnimTime)).start();
            } else {
                mSelected.setVisibility(View.VISIBLE);
                mSelected.setText(display);
            }
        }
    }

}
