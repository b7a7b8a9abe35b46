/*
 * Declares an empty data holder with no fields or methods.
 */
package com.cmcm.user.personal.bo;

public class PersonalDataBo {
}
