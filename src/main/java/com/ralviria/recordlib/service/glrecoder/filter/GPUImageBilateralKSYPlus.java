package com.ralviria.recordlib.service.glrecoder.filter;

/**
 * The "KSY plus" beauty type: the edge-keeping bilateral blur at its default level.
 */
public class GPUImageBilateralKSYPlus extends GPUImageBilateralBlurFilter {
    public GPUImageBilateralKSYPlus() {
        super();
    }
}
