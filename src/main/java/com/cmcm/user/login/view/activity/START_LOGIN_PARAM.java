/*
 * Declares an empty public class with no fields or methods.
 */
package com.cmcm.user.login.view.activity;

public class START_LOGIN_PARAM {}
