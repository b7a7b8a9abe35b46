/*
 * Plain tag record; getColorHex puts "#" before tagColor for Color.parseColor.
 */
package com.cmcm.user.hostTag.modle;

public class TagModel{
    public String tagId;
    public String tagName;
    public String tagColor;
    public boolean selected;

    public  final String getColorHex()
    {
        return "#" + tagColor;
    }
}
