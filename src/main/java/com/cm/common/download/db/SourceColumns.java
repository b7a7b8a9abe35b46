/*
 * Declares a final class whose only members are inherited BaseColumns constants.
 */
package com.cm.common.download.db;

import android.provider.BaseColumns;

public final class SourceColumns implements BaseColumns {

}
