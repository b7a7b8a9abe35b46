/*
 * Eagerly created private singleton holding a library path, two LibLoadUtils references and two
 * loaded flags, with no methods.
 */
package com.cm.crash;

public class LibLoader {

    private static LibLoader instance = new LibLoader();

    private String libPath = null;
    private LibLoadUtils utils = null;
    private boolean loaded = false;
    private LibLoadUtils fallbackUtils = null;
    private boolean fallbackLoaded = false;

    private LibLoader() {

    }
}
