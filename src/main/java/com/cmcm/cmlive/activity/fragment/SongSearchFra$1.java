package com.cmcm.cmlive.activity.fragment;

import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

final class SongSearchFra$1 implements TextWatcher{
    final SongSearchFra owner;

    SongSearchFra$1(SongSearchFra fra){
        owner = fra;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Splitting on runs of spaces means that "a  b" gives two words. A leading space gives an
        // empty first word, which the clause builder skips.
        String str = String.valueOf(s);
        String[] vocables = str.split(" +");

        // Empty input clears the results and resets the adapter instead of querying.
        if (TextUtils.isEmpty(s) || vocables.length == 0) {
            owner.bgmList.clear();
            owner.songAdapter.notifyDataSetChanged();

            owner.songAdapter.reset();
        } else {
            // Only files ending in .mp3 are matched, and every word is tested against both title
            // and artist.
            owner.searchKeyword = "(" + MediaStore.Audio.Media.DATA + " like'%.mp3') and (" + SongSearchFra.buildLikeClause(vocables) + ")";

            if (!TextUtils.isEmpty(owner.searchKeyword)) {
                owner.songAdapter.reset();
                owner.loadLocalSongs(true, owner.searchKeyword);
            }
        }
    }
}
