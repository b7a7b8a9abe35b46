/*
 * Runtime class annotation whose value CMBaseMsgContent reads reflectively as the outgoing message
 * type.
 */
package com.calvatra.immsgmodel;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于注解 CM 消息.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface CMMessageTag {
    String value();
}
