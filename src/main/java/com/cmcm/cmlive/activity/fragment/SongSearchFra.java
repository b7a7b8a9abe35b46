/*
 * Shows a search box over the device's local songs and refreshes a song list as the user types.
 * Each text change is split into words and turned into a SQL filter: title or artist LIKE each
 * word, limited to paths ending in .mp3. That filter goes to the inherited loader, while an empty
 * box clears the list instead. onCreateView, onHiddenChanged, onResume and onClick each build an
 * AspectJ join point from a static part made once, and report it to analytics aspects; view
 * creation itself runs inside an around closure. The soft keyboard is forced open on resume when
 * visible and hidden on pause, hide, destroy, cancel and preview stop.
 */
package com.cmcm.cmlive.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.cmcm.cmlive.activity.ShortVideoRecorderActivity;
import com.cmcm.cmlive.activity.VideoEditActivity;
import com.cmcm.shortvideo.presenter.BgmPresenter;
import com.cmcm.shortvideo.view.adapter.SongAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralviria.recordlib.service.util.ClickBlocker;
import com.ralviria.recordlib.service.util.MediaEditHelper;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Song Search Fragment
 */
public class SongSearchFra extends SongLocalBaseFra implements View.OnClickListener {

    /**
     * Built once in the static block and reused by every call of the matching lifecycle or click
     * method to make its join point.
     */
    private static final JoinPoint.StaticPart CREATE_VIEW_PART;
    private static final JoinPoint.StaticPart HIDDEN_CHANGED_PART;
    private static final JoinPoint.StaticPart RESUME_PART;
    private static final JoinPoint.StaticPart CLICK_PART;

    private View rootView2;
    private EditText searchEditText;

    /**
     * Starts empty and is overwritten by SearchTextWatcher with the full WHERE clause before each
     * non-empty search.
     */
    String searchKeyword = "";

    // Join points reported to the analytics aspects
    static {
        Factory factory = new Factory("SongSearchFra.java", SongSearchFra.class);
        CREATE_VIEW_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onCreateView", "com.cmcm.cmlive.activity.fragment.SongSearchFra",
                        "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle",
                        "inflater:container:savedInstanceState", "", "android.view.View"), 49);
        HIDDEN_CHANGED_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onHiddenChanged", "com.cmcm.cmlive.activity.fragment.SongSearchFra", "boolean",
                        "hidden", "", "void"), 180);
        RESUME_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onResume", "com.cmcm.cmlive.activity.fragment.SongSearchFra", "", "", "", "void"), 188);
        CLICK_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.fragment.SongSearchFra", "android.view.View", "v",
                        "", "void"), 229);
    }

    /**
     * The argument bundle carries the chosen music info under the key "param_music_info".
     */
    public static SongSearchFra newInstance(SongSelectFra.MusicInfo info) {
        SongSearchFra fragment = new SongSearchFra();
        Bundle args = new Bundle();
        args.putParcelable("param_music_info", info);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs only through CreateViewAroundClosure, so the analytics aspect wraps it. It wires the
     * list, the cancel button, the text watcher, the presenter and the adapter before returning
     * the root.
     */
    static final View createView(SongSearchFra fra, LayoutInflater inflater) {
        fra.rootView2 = inflater.inflate(R.layout.fra_short_vid_search_view, null);
        fra.localMusicList = (PullToRefreshListView) fra.rootView2.findViewById(R.id.local_music_search_list);
        fra.localMusicList.setMode(PullToRefreshBase.Mode.DISABLED);

        fra.searchEditText = (EditText) fra.rootView2.findViewById(R.id.local_music_search_view);
        fra.rootView2.findViewById(R.id.local_music_search_cancel).setOnClickListener(fra);

        fra.searchEditText.addTextChangedListener(new SearchTextWatcher(fra));

        fra.bgmPresenter = new BgmPresenter(fra.getActivity(), new MediaEditHelper(fra.getContext()));

        // Copies the presenter's list reference, so the watcher clearing bgmList empties the same
        // list the presenter fills.
        fra.bgmList = fra.bgmPresenter.bgmList;
        fra.songAdapter = new SongAdapter(fra.activity, fra.mainHandler, fra.bgmPresenter, fra.soundEditListener, fra.musicInfo);

        // Done after the adapter is built; the adapter holds the same musicInfo object, so it sees
        // position -1.
        fra.musicInfo.position = -1;
        fra.songAdapter.itemClickListener = fra.itemClickListener;
        fra.localMusicList.setAdapter(fra.songAdapter);

        return fra.rootView2;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The arguments are packed in the order CreateViewAroundClosure.run reads them back:
            // fragment at index 0, inflater at 1.
            JoinPoint point = Factory.makeJP(CREATE_VIEW_PART, this, this, new Object[]{inflater, container, savedInstanceState});
            FragmentAspectj aspectj = FragmentAspectj.aspectOf();
            Object[] closureArgs = {this, inflater, container, savedInstanceState, point};
            return (View) aspectj.fragmentOnCreateViewMethod(new CreateViewAroundClosure(closureArgs).linkClosureAndJoinPoint());
        } catch (Throwable thrown) {
            // Rethrows whatever the aspect or createView threw without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    private void hideKeyboard() {
        try {
            // A null activity or a failed lookup ends in the catch below, so hiding the keyboard
            // never stops the caller.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        try {
            JoinPoint point = Factory.makeJP(HIDDEN_CHANGED_PART, this, this, Conversions.booleanObject(hidden));
            try {
                super.onHiddenChanged(hidden);
                if (hidden) {
                    hideKeyboard();
                }
            } finally {
                // In finally, so the aspect is told of the hide change even when
                // super.onHiddenChanged throws.
                FragmentAspectj.aspectOf().onHiddenChangedMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onResume() {
        try {
            JoinPoint point = Factory.makeJP(RESUME_PART, this, this);
            try {
                super.onResume();
                // Skipped for a hidden fragment, so resuming behind another screen does not pop
                // the keyboard.
                if (this.isVisible()) {
                    searchEditText.setFocusable(true);
                    searchEditText.requestFocus();
                    try {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_FORCED);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } finally {
                FragmentAspectj.aspectOf().onResumeMethod(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    public final void onEditFinished2() {
        super.onEditFinished2();
        if (activity == null) return;
        // Posted to the main handler, so the fragment switch or music apply runs on that handler's
        // thread after the current work finishes.
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                // In the edit screen it switches back to the local-music fragment and clears the
                // search text. In the recorder it only stops playback and applies musicInfo.
                if (activity instanceof VideoEditActivity) {
                    VideoEditActivity vea = (VideoEditActivity) activity;
                    songAdapter.stopPlayer();
                    vea.currentFragment = vea.songLocalMusicFragment;
                    vea.showFragment((VideoEditActivity.CallBack) null);
                    onSongEdited();

                    restoreVolumes();
                } else if (activity instanceof ShortVideoRecorderActivity) {
                    ShortVideoRecorderActivity svra = (ShortVideoRecorderActivity) activity;
                    songAdapter.stopPlayer();
                    svra.applyMusic(musicInfo);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        try {
            JoinPoint point = Factory.makeJP(CLICK_PART, this, this, view);
            try {
                // Returning here still runs the finally block, so a blocked click is still
                // reported.
                if (ClickBlocker.shouldBlock()) {
                    return;
                }
                switch (view.getId()) {
                    case R.id.local_music_search_cancel:
                        // Clearing the text fires SearchTextWatcher, which empties the list and
                        // resets the adapter before going back.
                        onSongEdited();
                        hideKeyboard();
                        activity.onBackPressed();
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    protected final void onPreviewStop() {
        hideKeyboard();
    }

    @Override
    protected final void onSongEdited() {
        // Setting empty text goes through afterTextChanged, so this also clears the results.
        searchEditText.setText("");
    }

    public final void stopPresenter() {
        // bgmPresenter is created only in createView, so it is null if the view was never made.
        if (bgmPresenter != null) {
            bgmPresenter.release();
        }
    }

    /**
     * Builds the title/artist "like" clause for the given words, escaping LIKE wildcards with '/'.
     */
    static String buildLikeClause(String[] vocables) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < vocables.length; i++) {
            if (!TextUtils.isEmpty(vocables[i])) {
                String value = vocables[i];
                // '/' is doubled first so the '/' escapes added next are not doubled again; a
                // single quote becomes two for the SQL literal. Example: "a_b" becomes "a/_b", and
                // "it's" becomes "it''s".
                value = value.replace("/","//")
                        .replace("'","''")
                        .replace("[","/[")
                        .replace("]","/]")
                        .replace("%","/%")
                        .replace("&","/&")
                        .replace("_","/_")
                        .replace("(","/(")
                        .replace(")","/)");
                // With "a/_b" this appends "(title like '%a/_b%' escape '/') or (artist like
                // '%a/_b%'  escape '/')".
                sb.append("(title like '%").append(value).append("%' escape '/') or (artist like '%").append(value).append("%'  escape '/')");

                // Words are ORed, so a song matching any one word is found; for "rock pop" the
                // result is the rock pair, " or ", then the pop pair.
                if(i+1 < vocables.length) sb.append(" or ");
            }
        }
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Static, holding its fragment in owner, and runs the whole search on each edit.
     */
    static final class SearchTextWatcher implements TextWatcher{
        final SongSearchFra owner;

        SearchTextWatcher(SongSearchFra fra){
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
            String str = String.valueOf(s);
            // " +" splits on runs of spaces: "love  song" gives ["love", "song"], and "   " gives
            // an empty array.
            String[] vocables = str.split(" +");

            // Both an empty box and an all-space box land here, clearing the shared list and
            // resetting the adapter.
            if (TextUtils.isEmpty(s) || vocables.length == 0) {
                owner.bgmList.clear();
                owner.songAdapter.notifyDataSetChanged();

                owner.songAdapter.reset();
            } else {
                // For "rock" this gives "(_data like'%.mp3') and ((title like '%rock%' escape '/')
                // or (artist like '%rock%'  escape '/'))", using MediaStore's DATA column name.
                owner.searchKeyword = "(" + MediaStore.Audio.Media.DATA + " like'%.mp3') and (" + SongSearchFra.buildLikeClause(vocables) + ")";

                if (!TextUtils.isEmpty(owner.searchKeyword)) {
                    owner.songAdapter.reset();
                    owner.loadLocalSongs(true, owner.searchKeyword);
                }
            }
        }
    }

    public static class CreateViewAroundClosure extends AroundClosure {
        public CreateViewAroundClosure(Object[] args) {
            super(args);
        }

        @Override
        public final Object run(Object[] params) {
            // state holds the array built in onCreateView; only the fragment and inflater are
            // used, not the container or saved state.
            Object[] args=this.state;
            Object obj=args[0];
            LayoutInflater layoutInflater=(LayoutInflater)args[1];
            return SongSearchFra.createView((SongSearchFra)obj , layoutInflater );
        }
    }
}
