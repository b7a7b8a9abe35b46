/*
 * Lists either languages or words as selectable text rows, using one shared layout and holder. The
 * mode field picks the list: setLanguages switches to mode 1 and setWords to mode 2.
 * onBindViewHolder and getItemCount both read mode, so only the list set last is shown. Tapping a
 * row marks it as the single selected item in its list, rebinds every row, then reports the choice
 * through chooseListener.
 */
package com.cmcm.game.drawinggame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.game.drawinggame.bean.DrawingGameLanguagesListInfo;
import com.cmcm.game.drawinggame.bean.DrawingGameWordsListInfo;
import com.cmcm.livesdk.R;

import java.util.ArrayList;

public class DrawingGameChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public OnChooseListener chooseListener;
    private Context context;
    /**
     * Starts at 1, so a new adapter shows the empty languages list until a setter is called.
     */
    private int mode = 1;
    ArrayList<DrawingGameLanguagesListInfo.LanguageItem> languages = new ArrayList<>();
    ArrayList<DrawingGameWordsListInfo.WordItem> words = new ArrayList<>();

    public DrawingGameChooseAdapter(Context context){
        this.context = context;
    }

    /**
     * Stores the caller's list itself, so the selection flags written on tap change the caller's
     * items. A null list is ignored and keeps the previous list and mode. Nothing is notified
     * here, so the owner must notify the RecyclerView after calling this.
     */
    public final void setLanguages(ArrayList<DrawingGameLanguagesListInfo.LanguageItem> languages){
        if (null == languages){
            return;
        }
        this.languages = languages;
        mode = 1;
    }

    /**
     * Same contract as setLanguages, but switches the adapter to the words list (mode 2).
     */
    public final void setWords(ArrayList<DrawingGameWordsListInfo.WordItem> words){
        if (null == words){
            return;
        }
        this.words = words;
        mode = 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.view_drawing_game_choose_item, parent, false);
        return new ChooseHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mode){
            case 1:
                if (position < 0 || position > languages.size() -1){
                    return;
                }
                if (!(holder instanceof ChooseHolder)){
                    return;
                }
                ChooseHolder chooseHolder = (ChooseHolder) holder;
                final DrawingGameLanguagesListInfo.LanguageItem item = languages.get(position);
                if (item == null){
                    return;
                }
                chooseHolder.chooseText.setText(item.languageName);
                // Mirrors the item's selected flag in the view's selected state, so the rebind
                // after a tap moves the highlight.
                chooseHolder.chooseText.setSelected(item.selected);
                chooseHolder.chooseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selection goes by id, not position: every item whose languageId equals
                        // the tapped one becomes selected and all others are cleared. With items
                        // a, b and c, tapping b leaves b true and a and c false. Two null ids
                        // count as equal under TextUtils.equals.
                        final String languageId = item.languageId;
                        if (null != languages){
                            for (int i = 0; i < languages.size(); i++) {
                                DrawingGameLanguagesListInfo.LanguageItem select_item = languages.get(i);
                                if (TextUtils.equals(languageId, select_item.languageId)){
                                    select_item.selected = true;
                                }else {
                                    select_item.selected = false;
                                }
                            }
                            // A full rebind is needed because the previously selected row can be
                            // anywhere in the list.
                            notifyDataSetChanged();
                        }
                        // The listener runs after the flags are updated, so it already sees the
                        // new selection.
                        if (null != chooseListener){
                            chooseListener.onLanguageChosen(item);
                        }
                    }
                });
                break;
            case 2:
                if (position < 0 || position > words.size() -1){
                    return;
                }
                if (!(holder instanceof ChooseHolder)){
                    return;
                }
                ChooseHolder wordsHolder = (ChooseHolder) holder;
                final DrawingGameWordsListInfo.WordItem word_item = words.get(position);
                if (word_item == null){
                    return;
                }
                wordsHolder.chooseText.setText(word_item.word);
                wordsHolder.chooseText.setSelected(word_item.selected);
                wordsHolder.chooseText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same id-based single selection as the language branch, keyed on wordId
                        // and calling onWordChosen.
                        final String wordId = word_item.wordId;
                        if (null != words){
                            for (int i = 0; i < words.size(); i++) {
                                DrawingGameWordsListInfo.WordItem select_item = words.get(i);
                                if (TextUtils.equals(wordId, select_item.wordId)){
                                    select_item.selected = true;
                                }else {
                                    select_item.selected = false;
                                }
                            }
                            notifyDataSetChanged();
                        }
                        if (null != chooseListener){
                            chooseListener.onWordChosen(word_item);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Any mode other than 1 counts words; the setters only ever set 1 or 2.
        if (mode == 1){
            return languages.size();
        }else {
            return words.size();
        }
    }

    public static class ChooseHolder extends RecyclerView.ViewHolder{

        private final TextView chooseText;

        public ChooseHolder(View itemView) {
            super(itemView);
            chooseText = itemView.findViewById(R.id.choose_item_tv);
        }
    }

    /**
     * Receives the tapped item from whichever list is showing; each tap calls exactly one of the
     * two methods.
     */
    public interface OnChooseListener{
        void onLanguageChosen(DrawingGameLanguagesListInfo.LanguageItem item);
        void onWordChosen(DrawingGameWordsListInfo.WordItem item);
    }
}
