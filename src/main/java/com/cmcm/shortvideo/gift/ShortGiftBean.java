/*
 * Plain data holder for one gift. Every string field starts as an empty string rather than null,
 * and toGiftBeans fills the listed fields, setting type to "3" or "6".
 */
package com.cmcm.shortvideo.gift;

public class ShortGiftBean {
    public String giftId = "";
    String giftName = "";
    String price = "";
    String description = "";
    public String imageUrl = "";
    public String animationUrl = "";
    private String senderName = "";
    private String senderAvatar = "";
    private String senderUid = "";
    private String receiverName = "";
    private String receiverAvatar = "";
    String count = "";
    private String extra = "";
    public String type = "";
    String groupId = "";
    private String remark = "";
    public int sortOrder = 0;
    public ShortGiftTopBean topInfo = new ShortGiftTopBean();
}
