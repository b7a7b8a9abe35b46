/*
 * Empty interface with no members, so implementing it requires nothing.
 */
package com.torrovex.cmvideo.chat.vcall.unionvcall;

public interface IVcallUnionControl {
}
