package com.cm.common.http;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marker annotation kept in source only and discarded by the compiler.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface HttpStepDef
{

}
