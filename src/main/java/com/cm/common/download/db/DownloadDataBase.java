/*
 * Declares two cursor-returning queries: one over download requests and one over sources by
 * selection.
 */
package com.cm.common.download.db;

import android.database.Cursor;

public interface DownloadDataBase {
    Cursor queryRequests(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Cursor querySources(String selection);
}
