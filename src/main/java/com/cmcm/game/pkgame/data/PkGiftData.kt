/*
 * Record of a PK gift sender's self flag, ids, head URL and name.
 */
package com.cmcm.game.pkgame.data

data class PkGiftData(
        private var self: Boolean,
        private var uid: String,
        private var vid: String,
        private var headUrl: String,
        private var name: String,
        private var pkid: String
)
