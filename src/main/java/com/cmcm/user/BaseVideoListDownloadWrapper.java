/*
 * Empty base class declaring no state or behavior of its own.
 */
package com.cmcm.user;

public class BaseVideoListDownloadWrapper {
}
