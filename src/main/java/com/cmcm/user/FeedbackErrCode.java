/*
 * Declares an empty class with no fields or methods.
 */
package com.cmcm.user;

public class FeedbackErrCode {
}
