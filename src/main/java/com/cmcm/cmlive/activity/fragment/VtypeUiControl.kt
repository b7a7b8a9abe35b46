/*
 * Declares an empty class with no members, state or behavior.
 */
package com.cmcm.cmlive.activity.fragment

class VtypeUiControl
