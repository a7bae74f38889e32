package selnerex.matisse.internal.ui.adapter;

import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter over the rows of a cursor; subclasses bind with the cursor on the row. */
public abstract class RecyclerViewCursorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private Cursor mCursor;

    protected RecyclerViewCursorAdapter(Cursor c) {
        mCursor = c;
    }

    protected abstract void onBindViewHolder(VH holder, Cursor cursor, int position);

    protected abstract int getItemViewType(int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The cursor is moved first so the subclass reads the row for this position. A null cursor
        // gives a count of 0, so binding never happens without one.
        mCursor.moveToPosition(position);
        onBindViewHolder(holder, mCursor, position);
    }

    @Override
    public int getItemViewType(int position) {
        mCursor.moveToPosition(position);
        return getItemViewType(position, mCursor);
    }

    @Override
    public int getItemCount() {
        // A null cursor means no rows.
        return mCursor == null ? 0 : mCursor.getCount();
    }

    /** Shows the new cursor's rows and closes the old cursor. */
    public void swapCursor(Cursor newCursor) {
        // Passing the current cursor again keeps it open; any other old cursor is closed.
        if (mCursor != null && mCursor != newCursor) {
            mCursor.close();
        }
        mCursor = newCursor;
        // Every row is rebound, since the new cursor may differ in any row.
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return mCursor;
    }
}
