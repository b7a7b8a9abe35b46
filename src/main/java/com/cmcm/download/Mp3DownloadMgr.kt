/*
 * Manages three zip archives of mp3 sounds. It maps each sound to its zip and builds each zip's
 * URL, and it finds local files through the folder DownloadUtil gives for that URL under the
 * "mp3Src" type. A flag per zip, bound in BasePreference under the zip's name, marks it as
 * downloaded. downloadAllZipIfNeed skips flagged zips and passes the rest to downloadZipIfNeed.
 * That method either finds all sounds on disk and sets the flag, or clears the flag and enqueues a
 * download whose observer sets it. Unknown zip or sound names throw.
 */
package com.cmcm.download

import com.cm.common.download.DownloadInfo
import com.cm.common.download.DownloadObserver
import com.cm.common.download.DownloadRequest
import com.cm.common.download.DownloadUtil
import com.cmcm.http.check.HostDefine
import com.cmcm.kotlin.tools.BasePreference

import java.io.File

object Mp3DownloadMgr : BasePreference("mp3_download") {

    @JvmStatic
    fun getTriviaSounds() = triviaSounds

    @JvmStatic
    fun getEatGameSounds() = eatGameSounds

    /**
     * The folder comes from the sound's zip URL, and the file is returned without checking that it
     * exists. A sound in none of the three lists throws.
     */
    fun getSoundFile(sound: String): File {
        val file = File(getSoundDirectory(sound), sound)
        val localPath = file.absolutePath

        // registers the sound's local path under the download source of its zip
        DownloadUtil.getInstance().recordSource(getZipDownloadUrl(getZipForSound(sound)), "mp3Src", localPath)
        return file
    }

    @JvmStatic
    fun hasZipSoundsExist(zip: String): Boolean {
        val sounds: Array<String>
        when (zip) {
            "trivia_mp3.zip" -> sounds = triviaSounds
            "catch_doll_mp3.zip" -> sounds = catchDollSounds
            "eat_game_mp3.zip" -> sounds = eatGameSounds
            else -> throw Exception("hasZipSoundsExist: invalid zip $zip")
        }

        // Returns false at the first missing sound, so true means every listed file of that zip is
        // present.
        for (sound in sounds) {
            val soundFile = File(getSoundDirectory(sound), sound)
            if (!soundFile.exists()) {
                return false
            }
        }

        return true
    }

    @JvmStatic
    fun downloadAllZipIfNeed() {
        val arr = arrayOf<String>("trivia_mp3.zip", "catch_doll_mp3.zip", "eat_game_mp3.zip")
        for (zip in arr) {
            // A set flag skips the zip without looking at the files on disk. Only a cleared flag
            // leads to a file check or a download.
            when (zip) {
                "trivia_mp3.zip" -> if (triviaPref) {
                    "downloadAllZipIfNeed zipDownloadStatus $zip"
                } else {
                    downloadZipIfNeed(zip)
                }
                "catch_doll_mp3.zip" -> if (catchDollPref) {
                    "downloadAllZipIfNeed zipDownloadStatus $zip"
                } else {
                    downloadZipIfNeed(zip)
                }
                "eat_game_mp3.zip" -> if (eatGamePref) {
                    "downloadAllZipIfNeed zipDownloadStatus $zip"
                } else {
                    downloadZipIfNeed(zip)
                }
                else -> throw Exception("zipDownloadStatus: invalid zip $zip")
            }
        }
    }

    fun downloadZipIfNeed(zip: String) {
        "downloadZipIfNeed $zip"
        // Files already on disk only set the flag, with no new download.
        if (hasZipSoundsExist(zip)) {
            setZipDownloadStatus(zip, true)
            return
        }

        // The flag is cleared before enqueueing and only the observer sets it again. A download
        // that never reaches the unzip stage therefore leaves it false, and a later
        // downloadAllZipIfNeed call retries it.
        setZipDownloadStatus(zip, false)
        // The "mp3Src" type matches the key used by recordSource and getLocalPath for the same
        // URL.
        val downloadInfo = DownloadInfo.Builder(getZipDownloadUrl(zip)).setType("mp3Src").setUnzip().setOverwrite().setPriority(1).build()
        DownloadUtil.enqueueWithObserver(downloadInfo, ZipDownloadObserver(zip))
    }

    /**
     * No sound name appears in two lists, so the order of the checks does not change the result.
     */
    private fun getZipForSound(sound: String): String {
        return when {
            triviaSounds.contains(sound) -> "trivia_mp3.zip"
            catchDollSounds.contains(sound) -> "catch_doll_mp3.zip"
            eatGameSounds.contains(sound) -> "eat_game_mp3.zip"
            else -> throw Exception("soundZip: invalid sound $sound")
        }
    }

    private fun setZipDownloadStatus(zip: String, value: Boolean) {
        when (zip) {
            "trivia_mp3.zip" -> setTriviaDownloaded(value)
            "catch_doll_mp3.zip" -> setCatchDollDownloaded(value)
            "eat_game_mp3.zip" -> setEatGameDownloaded(value)
            else -> throw Exception("setZipDownloadStatus: invalid zip $zip")
        }
    }

    /**
     * For example, trivia_mp3.zip gives the replaced host followed by
     * /static/res/fixed/33/trivia_mp3.zip.
     */
    private fun getZipDownloadUrl(zip: String): String {
        val path = when (zip) {
            "trivia_mp3.zip" -> "33"
            "catch_doll_mp3.zip" -> "8e"
            "eat_game_mp3.zip" -> "78"
            else -> throw Exception("downloadUrl: invalid zip $zip")
        }
        return HostDefine.replaceHost("https://assets.example") + "/static/res/fixed/$path/$zip"
    }

    /**
     * All sounds of one zip resolve to the same folder, the one recorded for that zip's URL.
     */
    private fun getSoundDirectory(sound: String): String {
        val zipName = getZipForSound(sound)
        return DownloadUtil.getInstance().getLocalPath(getZipDownloadUrl(zipName), "mp3Src")
    }

    private fun setTriviaDownloaded(value: Boolean) {
        triviaPref = value
    }

    /**
     * Delegated through bind with default false and the zip name as key.
     */
    private var triviaPref: Boolean by bind(false, "trivia_mp3.zip")

    private fun setCatchDollDownloaded(value: Boolean) {
        catchDollPref = value
    }

    private var catchDollPref: Boolean by bind(false, "catch_doll_mp3.zip")

    private fun setEatGameDownloaded(value: Boolean) {
        eatGamePref = value
    }

    private var eatGamePref: Boolean by bind(false, "eat_game_mp3.zip")

    /**
     * These lists decide which files hasZipSoundsExist requires. The public getters hand out these
     * same array instances.
     */
    private val triviaSounds = arrayOf("curttent10.mp3", "current150.mp3", "trivia_end_nobody.mp3", "trivia_end_success.mp3",
            "trivia_question_ask.mp3", "trivia_question_end.mp3", "trivia_question_watch.mp3",
            "trivia_question_right.mp3", "trivia_question_wrong.mp3")
    private val catchDollSounds = arrayOf("catch_doll_bgm.mp3", "catch_doll_success.mp3", "catch_doll_faild.mp3")
    private val eatGameSounds = arrayOf("count_down.mp3", "eat_noise_1.mp3", "eat_noise_2.mp3", "hiccup.mp3", "uplive.mp3")

    /**
     * Holds only the zip name, so one observer serves one enqueued download.
     */
    private class ZipDownloadObserver(private val zip: String) : DownloadObserver {
        override fun onUpdate(request: DownloadRequest) {
            // Updates before the request is ready to unzip leave the flag false as
            // downloadZipIfNeed set it.
            if (request.isReadyToUnzip()) {
                Mp3DownloadMgr.setZipDownloadStatus(zip, true)
            }
        }
    }
}
