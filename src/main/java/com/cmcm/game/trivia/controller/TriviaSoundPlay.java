/*
 * Plays trivia sound effects by index through one reused MediaPlayer, using sound names from a
 * downloaded zip bundle. Calls are skipped on low-memory devices, and a missing bundle starts a
 * download instead of playback. A repeated request for the sound just started is ignored unless
 * loop is set. release frees the player and resets that repeat guard.
 */
package com.cmcm.game.trivia.controller;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.text.TextUtils;

import com.cmcm.download.Mp3DownloadMgr;
import com.cmcm.live.utils.CommonsSDK;

public class TriviaSoundPlay {
    private String[] sounds = Mp3DownloadMgr.INSTANCE.getTriviaSounds();
    private int playedIndex = 0;
    private SoundPool soundPool = null;
    private int[] soundIds = null;
    private android.media.MediaPlayer mediaPlayer = null;
    private boolean active = false;

    public TriviaSoundPlay() {
        soundIds = new int[sounds.length];
        for (int i = 0; i < sounds.length; i++) {
            soundIds[i] = 0;
        }
    }

    public final void play(int index, boolean loop) {
        if (CommonsSDK.isSmallMemory()){
            return;
        }
        playSound(index, loop);
    }

    private void prepareMediaPlayer() {
        if (mediaPlayer != null) {
            return;
        }
        mediaPlayer = new MediaPlayer();
    }

    private void playSound(int index, boolean loop) {
        // playedIndex stores index + 1, so 0 means nothing has played. For example, after play(2,
        // false) a second play(2, false) returns here, while play(2, true) or play(3, false) goes
        // on.
        if (playedIndex == index + 1 && playedIndex != 0 && !loop) {
            return;
        }

        active = true;
        if (mediaPlayer == null) {
            prepareMediaPlayer();
        }

        // active and the player are set up before this check, so a call made while the zip is
        // missing still creates the MediaPlayer but plays nothing and leaves playedIndex
        // unchanged.
        if (!Mp3DownloadMgr.INSTANCE.hasZipSoundsExist("trivia_mp3.zip")) {
            Mp3DownloadMgr.INSTANCE.downloadZipIfNeed("trivia_mp3.zip");
            return;
        }
        // index must lie within sounds, since this read is outside the try; an empty name is
        // skipped without playing.
        if (!TextUtils.isEmpty(sounds[index])) {
            playedIndex = index + 1;
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // reset returns the reused player to the idle state, so a new data source can be
                // set on it.
                mediaPlayer.reset();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource( Mp3DownloadMgr.INSTANCE.getSoundFile(sounds[index]).getAbsolutePath());
                // Index 1 always loops, whatever the loop argument says; loop only affects the
                // repeat guard above.
                if (index == 1) {
                    mediaPlayer.setLooping(true);
                }
                mediaPlayer.prepare();
                mediaPlayer.start();
                new StringBuilder("play:").append(sounds[index]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public final void release() {
        // playedIndex is always reset, so after a release the last sound can be played again.
        active = false;
        playedIndex = 0;
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
            playedIndex = 0;
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

    }
}
