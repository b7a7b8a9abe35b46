/*
 * Declares only an empty nested download listener interface without members.
 */
package com.cmcm.cmhttp;

public class CMHttpDownloadFile {
    public interface CMHttpDownloadListener {
    }
}
