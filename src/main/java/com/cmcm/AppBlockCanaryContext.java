/*
 * Hands BlockCanary a context that keeps every inherited default setting unchanged.
 */
package com.cmcm;

import com.github.moduth.blockcanary.BlockCanaryContext;

public class AppBlockCanaryContext extends BlockCanaryContext {
}
