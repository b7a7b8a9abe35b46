/*
 * Declares a public class with no members, so only the implicit no-argument constructor exists.
 */
package com.cmcm.user.login.view.activity;

public class LoginSource
{
}
