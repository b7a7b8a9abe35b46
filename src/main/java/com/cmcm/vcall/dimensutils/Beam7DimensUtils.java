package com.cmcm.vcall.dimensutils;

//7格视频布局
public class Beam7DimensUtils {
}
