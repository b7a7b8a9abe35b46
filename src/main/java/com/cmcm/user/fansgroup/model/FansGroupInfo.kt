/*
 * Plain mutable holder for one fan group's data and the current user's standing in it, filled by
 * assigning its properties after construction. Every field starts at null, zero or false, except
 * renew, which starts as true.
 */
package com.cmcm.user.fansgroup.model

class FansGroupInfo {

    // 用户id
    var userID: String? = null

    // 粉丝团id
    var groupID: String? = null

    // 粉丝团名称
    var groupName: String? = null

    // 头像
    var groupAvatar: String? = null

    // 粉丝数
    var fansCount: Int = 0

    // 粉丝团等级
    var groupRank: Int = 0

    // 粉丝团剩余时长
    var leftTime: Long = 0

    // 粉丝团过期时间
    var expirationDate: Long = 0

    // 加入状态
    var joinState: Boolean = false

    // 用户亲密度
    var intimateValue: Int = 0

    // 用户亲密度排名
    var intimateRanking: Int = 0

    // 魅力值
    var charmValue: Int = 0

    // 加入费用
    var joinPrice: Int = 0

    // 是否续费
    var renew: Boolean = true

    // 粉丝列表
    var fansInfo: List<FansInfo>? = null

    /**
     * Lists every field in declaration order; fansInfo is printed through the list's own toString,
     * or as null when it was never set.
     */
    override fun toString(): String {
        return "FansGroupInfo(userID=$userID, groupID=$groupID, groupName=$groupName, groupAvatar=$groupAvatar, " +
                "fansCount=$fansCount, groupRank=$groupRank, leftTime=$leftTime, expirationDate=$expirationDate, " +
                "joinState=$joinState, intimateValue=$intimateValue, intimateRanking=$intimateRanking, " +
                "charmValue=$charmValue, joinPrice=$joinPrice, renew=$renew, fansInfo=$fansInfo)"
    }
}
