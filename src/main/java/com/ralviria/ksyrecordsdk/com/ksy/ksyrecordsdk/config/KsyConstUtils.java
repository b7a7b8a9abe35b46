/*
 * An empty class with no members.
 */
package com.ralviria.ksyrecordsdk.com.ksy.ksyrecordsdk.config;

public class KsyConstUtils {
}
