/*
 * Declares an empty nested permission class, so no permission name constants are defined.
 */
package com.live.royal;

public final class Manifest {
    public static final class permission {
    }
}
