/*
 * Empty abstract base class; it declares no fields or methods.
 */
package com.torrovex.push.common.base;

public abstract class AbstractPushMessageParser {
}
