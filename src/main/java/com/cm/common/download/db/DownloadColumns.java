/*
 * Declares a final class that only inherits BaseColumns constants such as _ID.
 */
package com.cm.common.download.db;

import android.provider.BaseColumns;

public final class DownloadColumns implements BaseColumns {

}
