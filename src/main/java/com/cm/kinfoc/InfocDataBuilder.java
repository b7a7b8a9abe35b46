package com.cm.kinfoc;

import android.text.TextUtils;

/**
 * Encodes one record for upload: a line of "product=..&table=..", the common parameters and the
 * record's own fields, in UTF-8.
 */
final class InfocDataBuilder {

    static byte[] build(String tableName, String dataStr, String params, int product, String cacheDir) throws Exception {
        if (TextUtils.isEmpty(tableName)) {
            throw new IllegalArgumentException("no table name");
        }
        StringBuilder line = new StringBuilder();
        line.append("product=").append(product).append("&table=").append(tableName);
        if (!TextUtils.isEmpty(params)) {
            line.append('&').append(params);
        }
        if (!TextUtils.isEmpty(dataStr)) {
            line.append('&').append(dataStr);
        }
        line.append('\n');
        return line.toString().getBytes("UTF-8");
    }
}
