package com.app.infoc;

/**
 * The reporting controller types the infoc controller can answer with.
 */
public enum CONTROLLERTYPE {
    UNKNOWTYPE
}
