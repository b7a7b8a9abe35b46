/*
 * On onResult, wraps the stored key and value in a type 4 item and queues it on the given
 * KInfocClientAssist, whose dispatcher passes them to saveOrReport with true as the last argument.
 */
package com.cm.kinfoc;

import com.cm.kinfoc.base.InfocServerControllerBase;

final class ResultCallbackFour implements InfocServerControllerBase.IResultCallback {
    final String key;
    final String value;
    final KInfocClientAssist assist;

    ResultCallbackFour(KInfocClientAssist assist, String key, String value) {
        this.assist = assist;
        this.key = key;
        this.value = value;
    }

    @Override
    public void onResult() {
        IRData.InfocDataItemBase item = new IRData.InfocDataItemBase();
        item.type = 4;
        KInfocClientAssist.KeyValuePair pair = this.assist.new KeyValuePair();
        pair.key = this.key;
        pair.value = this.value;
        item.data = pair;
        assist.report(item);
    }
}
