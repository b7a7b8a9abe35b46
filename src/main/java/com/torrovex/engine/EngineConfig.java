/*
 * Holds an empty nested EngineBaseConfig class with no fields or methods.
 */
package com.torrovex.engine;

public class EngineConfig {
    public static class EngineBaseConfig {

    }
}
