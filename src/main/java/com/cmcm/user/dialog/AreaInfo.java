/*
 * Holds an area's id, name and dial code; toString prints the code after a plus.
 */
package com.cmcm.user.dialog;

public class AreaInfo {

    public int areaId;
    public String areaName;
    public String dialCode;
    public boolean hot;

    @Override
    public String toString() {
        return "+" + dialCode;
    }
}
