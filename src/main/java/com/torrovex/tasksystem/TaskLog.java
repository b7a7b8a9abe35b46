/*
 * Provides a logging hook whose body is empty, so calls to it have no effect.
 */
package com.torrovex.tasksystem;

public class TaskLog {
    public static void log() {
    }
}
