package com.cmcm.user.login.model;

/**
 * One sign-in button: its login type, the small and big icons, the label, the label colour (may
 * be null) and the background.
 */
public class LoginConfig {
    public final int type;
    public final int smallIcon;
    public final int bigIcon;
    public final String name;
    public final String textColor;
    public final int background;

    public LoginConfig(int type, int smallIcon, int bigIcon, String name, String textColor, int background) {
        this.type = type;
        this.smallIcon = smallIcon;
        this.bigIcon = bigIcon;
        this.name = name;
        this.textColor = textColor;
        this.background = background;
    }

    public static class Builder {
        public int type;
        public int smallIcon;
        public int bigIcon;
        public String name;
        public String textColor;
        public int background;
    }
}
