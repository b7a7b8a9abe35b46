/*
 * Class with no members, holding neither state nor behavior.
 */
package com.torrovex.push.common.utils;

public class PushTimeUtils {
}
