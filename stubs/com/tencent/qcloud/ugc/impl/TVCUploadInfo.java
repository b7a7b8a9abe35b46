// Stand-in for the Tencent cloud video upload SDK (com.tencent.qcloud.ugc): the video and cover files to upload.
package com.tencent.qcloud.ugc.impl;

public class TVCUploadInfo {

    public final String fileType;
    public final String filePath;
    public final String coverType;
    public final String coverPath;

    public TVCUploadInfo(String fileType, String filePath, String coverType, String coverPath) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.coverType = coverType;
        this.coverPath = coverPath;
    }
}
