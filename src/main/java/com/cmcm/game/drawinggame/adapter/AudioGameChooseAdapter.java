/*
 * Shows supported audio games as icon-and-name tiles in a RecyclerView. The owner fills the public
 * games list and sets gameClickListener directly. The adapter reads both at bind and tap time, so
 * the owner must notify the adapter after changing games before the change shows.
 */
package com.cmcm.game.drawinggame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.game.drawinggame.bean.SupportAudioGame;
import com.cmcm.game.drawinggame.view.AudioGameChooseDialog;
import com.cmcm.livesdk.R;
import com.cmcm.view.FrescoImageWarpper;

import java.util.ArrayList;

public class AudioGameChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    public ArrayList<SupportAudioGame> games = new ArrayList<>();
    private Context context;
    public AudioGameChooseDialog.OnGameClickListener gameClickListener;

    public AudioGameChooseAdapter(Context context){
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(context).inflate(R.layout.view_support_game_item, parent, false);
        return new GameChooseHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A bad position, a foreign holder or a null entry returns early instead of throwing. The
        // recycled row then keeps whatever it showed before.
        if (position < 0 || position > games.size() -1){
            return;
        }
        if (!(holder instanceof GameChooseHolder)){
            return;
        }
        GameChooseHolder chooseHolder = (GameChooseHolder) holder;
        final SupportAudioGame game = games.get(position);
        if (game == null){
            return;
        }
        chooseHolder.gameIcon.displayImage(game.gameIcon, 0, null);
        chooseHolder.nameText.setText(game.gameName);
        chooseHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only games whose gameType is 1 react to a tap; any other type does nothing. The
                // listener takes no argument, so it cannot tell which game was tapped.
                if (game.gameType != 1){
                    return;
                }
                if (null != gameClickListener){
                    gameClickListener.onGameClick();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public static class GameChooseHolder extends RecyclerView.ViewHolder{

        private final FrescoImageWarpper gameIcon;
        private final TextView nameText;

        public GameChooseHolder(View itemView) {
            super(itemView);
            gameIcon = itemView.findViewById(R.id.game_icon);
            nameText = itemView.findViewById(R.id.name_tv);
        }
    }
}
