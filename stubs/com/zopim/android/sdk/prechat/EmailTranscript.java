// Stand-in for the Zopim chat SDK (com.zopim.android.sdk): whether the chat transcript is mailed.
package com.zopim.android.sdk.prechat;

public enum EmailTranscript {
    PROMPT,
    DISABLED
}
