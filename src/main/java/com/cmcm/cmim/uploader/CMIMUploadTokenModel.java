/*
 * Holds the parsed upload-token response: a status code and message, plus a data block with the
 * upload and download URLs, their expiry values and extra fields. The invalid checks decide
 * whether an upload can proceed.
 */
package com.cmcm.cmim.uploader;

public class CMIMUploadTokenModel {
    public String code; // 请求返回的状态码
    public String msg; // 请求返回的消息，如果失败返回其他错误信息
    public CMIMUploadTokenDataModel data; // data 对象
    
    public boolean invalid() {
        // A missing data block counts as invalid, just like data that lacks a URL.
        if (null == data || data.invalid()) return true;
        return false;
    }
    
    public static class CMIMUploadTokenDataModel {
        public String imargs;
        public String ful; // 上传的url
        public String fdl; // 下载的url
        public String fdl_key;
        public String ful_expire; // 上传url的过期时间
        public String fdl_expire; // 下载url的过期时间
        
        public boolean invalid() {
            if (null == ful || ful.isEmpty()) return true;
            if (null == fdl || fdl.isEmpty()) return true;
            return false;
        }
        
        /**
         * Parses ful_expire as a long; an absent, empty or unparsable value such as "abc" yields
         * 0.
         */
        public long getUploadUrlExipred() {
            long expiredValue = 0;
            try {
                if (null != ful_expire && !ful_expire.isEmpty())
                    expiredValue = Long.parseLong(ful_expire);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            return expiredValue;
        }
    }
}
