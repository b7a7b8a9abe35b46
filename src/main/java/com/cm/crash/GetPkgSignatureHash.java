/*
 * Empty class with no fields or methods.
 */
package com.cm.crash;

public class GetPkgSignatureHash {
}
