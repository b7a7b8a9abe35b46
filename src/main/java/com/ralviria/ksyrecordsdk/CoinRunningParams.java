/*
 * An empty BaseRunningParams subclass that keeps the inherited default values.
 */
package com.ralviria.ksyrecordsdk;

public class CoinRunningParams extends BaseRunningParams {
}
