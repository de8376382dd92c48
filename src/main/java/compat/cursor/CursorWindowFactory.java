/*
 * Builds a CursorWindow for a given name and picks the constructor by Build.VERSION.SDK_INT,
 * because the sized constructor exists only from API 28. A null name is passed through unchanged.
 */
package compat.cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.database.CursorWindow;
import android.os.Build;

public final class CursorWindowFactory
{
    private CursorWindowFactory() {
    }
    
    // The window size is only honoured from API 28 on
    @NonNull
    public static CursorWindow newCursorWindow(@Nullable final String name, final long windowSizeBytes) {
        if (Build.VERSION.SDK_INT >= 28) {
            return new CursorWindow(name, windowSizeBytes);
        }
        return new CursorWindow(name);
    }
}
