/*
 * Lists the supported social platforms as an enum whose display names serve as platform keys in
 * the other helpers. It also offers an index-to-name lookup and a fixed array of names. The two
 * orderings differ from each other and from the enum order, so an index is only meaningful for the
 * structure it came from.
 */
package com.cmcm.user.account.social.presenter.util;

public class SocialConst {

    public enum SnsName {
        Instagram("Instagram"),
        Twitter("Twitter"),
        YouTube("YouTube"),
        Facebook("Facebook"),
        Phone("Phone"),
        Email("Email");

        SnsName(String fDisplayname) {
            displayName = fDisplayname;
        }
        public String displayName;
    }

    /**
     * Maps 0 to 5 onto display names with Email at 4 and Phone at 5, the reverse of the enum
     * order. Any other index, such as -1 or 6, falls through the switch and returns an empty
     * string.
     */
    public static String getSnsNameByIndex(int index) {
        String name = "";
        switch (index) {
            case 0:
                name = SnsName.Instagram.displayName;
                break;
            case 1:
                name = SnsName.Twitter.displayName;
                break;
            case 2:
                name = SnsName.YouTube.displayName;
                break;
            case 3:
                name = SnsName.Facebook.displayName;
                break;
            case 4:
                name = SnsName.Email.displayName;
                break;
            case 5:
                name = SnsName.Phone.displayName;
                break;
        }
        return name;
    }

    /**
     * Holds five of the six platforms, leaving out Email, in enum order. So SNS_NAMES[4] is
     * "Phone", while getSnsNameByIndex(4) returns "Email".
     */
    public static final String[] SNS_NAMES = {SnsName.Instagram.displayName, SnsName.Twitter.displayName, SnsName.YouTube.displayName, SnsName.Facebook.displayName, SnsName.Phone.displayName};
}
