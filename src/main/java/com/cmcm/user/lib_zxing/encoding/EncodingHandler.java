package com.cmcm.user.lib_zxing.encoding;

/**
 * Declares an empty final class with no members.
 */
public final class EncodingHandler 
{
}
