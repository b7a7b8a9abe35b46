package com.cmcm.util;

/**
 * Marks the pages (activities and fragments) whose start-up time is measured with a
 * StartupController.
 */
public interface IStartup {
}
