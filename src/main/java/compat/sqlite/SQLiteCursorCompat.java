/*
 * Forwards a fill-window-forward-only setting to an SQLiteCursor, and guards the call on
 * Build.VERSION.SDK_INT because setFillWindowForwardOnly exists only from API 28.
 */
package compat.sqlite;

import androidx.annotation.NonNull;

import android.database.sqlite.SQLiteCursor;
import android.os.Build;

public final class SQLiteCursorCompat
{
    private SQLiteCursorCompat() {
    }
    
    // No effect before API 28
    public static void setForwardOnly(@NonNull final SQLiteCursor sqLiteCursor, final boolean fillWindowForwardOnly) {
        if (Build.VERSION.SDK_INT >= 28) {
            sqLiteCursor.setFillWindowForwardOnly(fillWindowForwardOnly);
        }
    }
}
