package com.ralviria.recordlib.service.glrecoder.filter;

/**
 * The skin-smoothing pass: the edge-keeping bilateral blur at its default level.
 */
public class GPUImageSkinBilateralBlurFilter extends GPUImageBilateralBlurFilter {
    public GPUImageSkinBilateralBlurFilter() {
        super();
    }
}
