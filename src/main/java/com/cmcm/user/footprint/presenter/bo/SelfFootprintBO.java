/*
 * Adds integer sex and relation codes to the shared footprint fields.
 */
package com.cmcm.user.footprint.presenter.bo;

public class SelfFootprintBO extends BaseFootprintBO {
    public int sex;
    public int relation;
}
