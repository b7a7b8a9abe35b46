/*
 * Declares no methods; the interface serves only as a type.
 */
package com.cmcm.homepage;

public interface ILiveReportListener {
}
