/*
 * Groups five nested holder classes that declare no members. Every constructor is private, so
 * neither the outer class nor any nested class can be instantiated.
 */
package com.cmcm.user.lib_zxing.decoding;

public final class Intents {

    private Intents() {
    }

    public static final class Scan {
        private Scan() {
        }
    }

    public static final class Encode {
        private Encode() {
        }
    }

    public static final class SearchBookContents {
        private SearchBookContents() {
        }
    }

    public static final class WifiConnect {
        private WifiConnect() {
        }
    }

    public static final class Share {
        private Share() {
        }
    }

}
