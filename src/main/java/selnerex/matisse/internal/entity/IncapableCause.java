package selnerex.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

/** Why an item cannot be selected. */
public class IncapableCause {

    /**
     * This is already the user-facing text; handleCause shows it unchanged.
     */
    private final String mMessage;

    public IncapableCause(String message) {
        mMessage = message;
    }

    /** Tells the user the cause; a null cause says nothing. */
    public static void handleCause(Context context, IncapableCause cause) {
        if (cause == null) {
            return;
        }
        Toast.makeText(context, cause.mMessage, Toast.LENGTH_SHORT).show();
    }
}
