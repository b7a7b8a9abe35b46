package com.cmcm.cms_cloud_config.util;

/**
 * Reads a cloud-config value (a JSON value: String, Number or Boolean) as the type a
 * getter asks for, falling back to the default when it is missing or does not convert.
 */
public class JSON {

    public static String getString(Object o, String defaultValue) {
        return o == null ? defaultValue : String.valueOf(o);
    }

    public static int getInt(Object o, int defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        if (o instanceof String) {
            try {
                return (int) Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        if (o instanceof Boolean) {
            return ((Boolean) o) ? 1 : 0;
        }
        return defaultValue;
    }

    /** 0 when the value is missing or not a number. */
    public static long getLong(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        if (o instanceof String) {
            try {
                return (long) Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    public static double getDouble(Object o, double defaultValue) {
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof String) {
            try {
                return Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /** true, "true" or a non-zero number. */
    public static boolean getBoolean(Object o, boolean defaultValue) {
        if (o instanceof Boolean) {
            return (Boolean) o;
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue() != 0;
        }
        if (o instanceof String) {
            String s = ((String) o).trim();
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                return Double.parseDouble(s) != 0;
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
}
