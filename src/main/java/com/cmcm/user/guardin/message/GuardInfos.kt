package com.cmcm.user.guardin.message

import org.json.JSONObject

/**
 * One page of a guard list: the total count, the guards of the page (the top guard first) and
 * the counts of guards per level.
 */
class GuardInfos {
    @JvmField var total: Int = 0
    @JvmField var level1Count: Int = 0
    @JvmField var level2Count: Int = 0
    @JvmField var guardList: List<GuardFansInfo> = emptyList()

    fun hasFansInfo(): Boolean = guardList.isNotEmpty()

    /**
     * The first guard of the page, the top one on page 1; null when the page is empty.
     */
    fun getFansInfo(): GuardFansInfo? = guardList.firstOrNull()

    companion object {
        @JvmStatic
        fun parse(data: JSONObject): GuardInfos {
            val infos = GuardInfos()
            infos.total = data.optInt("total", 0)
            infos.level1Count = data.optInt("level1_count", 0)
            infos.level2Count = data.optInt("level2_count", 0)
            val array = data.optJSONArray("list")
            if (array != null) {
                val list = ArrayList<GuardFansInfo>(array.length())
                for (i in 0 until array.length()) {
                    val item = array.optJSONObject(i) ?: continue
                    list.add(GuardFansInfo.parse(item))
                }
                infos.guardList = list
            }
            return infos
        }
    }
}
