/*
 * Broadcast entry read through accessors for id, name, cover URL and select status. Each accessor
 * takes a default value and an index.
 */
package com.cmcm.homepage.bo;

import com.tortatra.propertydynimic.data.PropertyObject;

public interface FondBroadcastBo extends PropertyObject {
    String access_broadcast_id(String defaultValue, int index);
    String access_broadcast_name(String defaultValue, int index);
    String access_cover_url(String defaultValue, int index);
    int access_select_status(int defaultValue, int index);
}
