package com.ralviria.recordlib.service.glrecoder.filter;

/**
 * The alpha-blend colour filter slot of CameraFilterTools (filter type 9). Nothing creates one
 * yet, so it adds no shader of its own and draws as the plain filter.
 */
public class GPUImageAlphaBlendFilter extends GPUImageFilter {
}
