/*
 * Tag entry read through accessors for id, name, colour and select status. Each accessor takes a
 * default value and an index.
 */
package com.cmcm.homepage.bo;

import com.tortatra.propertydynimic.data.PropertyObject;

public interface FondTagBo extends PropertyObject {
    String access_tag_id(String defaultValue, int index);
    String access_tag_name(String defaultValue, int index);
    String access_tag_color(String defaultValue, int index);
    int access_select_status(int defaultValue, int index);
}
