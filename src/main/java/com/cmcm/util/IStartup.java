package com.cmcm.util;

/**
 * Stand-in: marks the pages (activities and fragments) whose start-up time is measured with a
 * StartupController.
 */
public interface IStartup {
}
