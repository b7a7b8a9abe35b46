package com.cmcm.user;

/**
 * The gender filter of the nearby list, with the value the requests send: -1 all, 1 male,
 * 0 female (as the global list sends it).
 */
public enum SelectedMenu {
    All(-1), Male(1), Female(0);

    public final int value;

    SelectedMenu(int value) {
        this.value = value;
    }
}
