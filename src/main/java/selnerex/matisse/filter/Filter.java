package selnerex.matisse.filter;

import android.content.Context;

import selnerex.matisse.internal.entity.IncapableCause;
import selnerex.matisse.internal.entity.Item;

/** A rule an item must pass before it can be selected. */
public abstract class Filter {

    /** Null when the item may be selected, else why not. */
    public abstract IncapableCause filter(Context context, Item item);
}
