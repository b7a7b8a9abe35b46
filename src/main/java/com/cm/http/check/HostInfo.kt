/*
 * Describes one host parsed from JSON: its address, whether its ping uses POST, and a list of
 * non-empty replacement strings.
 */
package com.cm.http.check

import org.json.JSONArray
import org.json.JSONObject

class HostInfo private constructor(
    val host: String,
    val pingPost: Boolean,
    val replaces: List<String>
) {
  /**
   * A missing "ping_verb" defaults to "post". Any other value makes pingPost false.
   */
  constructor(json: JSONObject) : this(
      host = json.optString("host"),
      pingPost = json.optString("ping_verb", "post") == "post",
      replaces = json.optJSONArray("list").parseNonEmptyStrings()
  )

  companion object {
    // A null array gives an empty list. Every element is cast to String, and empty strings are
    // dropped.
    private fun JSONArray?.parseNonEmptyStrings(): List<String> {
      return if (this == null) emptyList()
      else (0 until length()).map { get(it) as String }.filter { it.isNotEmpty() }
    }
  }
}
