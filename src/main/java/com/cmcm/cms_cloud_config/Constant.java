/*
 * Holds a single public static int shared across the program, zero until assigned.
 */
package com.cmcm.cms_cloud_config;

/**
 * 项目Constant
 */
public class Constant {
    public static int value;
}
