/*
 * Loads the native kcmutil library, reporting any thrown Error as false.
 */
package com.app.infoc;

public class InfocJniLoad {

    public static boolean loadNativeLibrary() {
        try {
            System.loadLibrary("kcmutil");
        } catch (Error error) {
            return false;
        }
        return true;
    }
}
