/*
 * One parsed server entry: the key that getValue matches against a module name, the result string
 * holding a JSON object, and a status that must be 1 for values to be read.
 */
package com.cmcm.cms_cloud_config.bean;

public class ConfigInfo {
    /**
     * value
     */
    public String result;
    /**
     * key
     */
    public String key;
    /**
     * status
     */
    public int status;

    @Override
    public String toString() {
        return "ConfigInfo{" +
            "status=" + status +
            ", res='" + result + '\'' +
            ", key=" + key +
            '}';
    }
}
