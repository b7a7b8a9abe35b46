/*
 * Shows a screen with three buttons: one plays trivia sounds one after another, one releases the
 * player, and one uploads logs. The activity owns its TriviaSoundPlay instance and releases it
 * again in onDestroy.
 */
package com.cmcm.user

import android.os.Bundle
import android.widget.Button
import com.cmcm.cmlive.activity.BaseActivity
import com.cmcm.download.Mp3DownloadMgr
import com.cmcm.game.trivia.controller.TriviaSoundPlay
import com.cmcm.log.LogUploadManager
import com.live.royal.R

class CloudResActivity : BaseActivity() {
    private var clickCount = 0
    private val triviaSoundPlay = TriviaSoundPlay()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloud_mp3)

        findViewById<Button>(R.id.btnTrivia)!!.setOnClickListener {
            // The index cycles by taking the remainder: with 3 sounds, clicks give 0, 1, 2, 0 and
            // so on. The second argument is true only on the fifth click, when clickCount is 4.
            triviaSoundPlay.play(clickCount % Mp3DownloadMgr.getTriviaSounds().size, clickCount == 4)
            clickCount++
        }

        findViewById<Button>(R.id.btnStop)!!.setOnClickListener { triviaSoundPlay.release() }

        findViewById<Button>(R.id.btnTest)!!.setOnClickListener { LogUploadManager.uploadLog() }
    }

    public override fun onDestroy() {
        super.onDestroy()
        triviaSoundPlay.release()
    }

    companion object

}
