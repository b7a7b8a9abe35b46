/*
 * Empty public class; it declares no fields, methods or state.
 */
package com.cmcm.game;

public class AwardInfo
{
}
