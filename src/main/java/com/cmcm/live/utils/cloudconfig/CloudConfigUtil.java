/*
 * Declares an empty class in the cloud configuration package.
 */
package com.cmcm.live.utils.cloudconfig;

public class CloudConfigUtil {
}
