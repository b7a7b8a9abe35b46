/*
 * Dialog fragment that shows a board: a vertical list of players plus a separate holder wrapping
 * the view with id "me". onCreateView passes its work to the fragment aspect through
 * CreateViewClosure, and the aspect calls back into createContentView, which inflates the layout
 * and sets up the recycler and adapter. onActivityCreated then makes the window fill the screen
 * over a transparent background. In each row, a follow click is only passed on to the
 * click-tracking aspect.
 */
package com.cmcm.game.match;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcm.cmlive.activity.fragment.BaseDialogFra;
import com.cmcm.game.match.message.GameMatchConstants;
import com.facebook.drawee.view.SimpleDraweeView;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.FragmentAspectj;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GameBoardDialog extends BaseDialogFra {

    /**
     * Built in the static block, these describe the onCreateView and follow-click methods for the
     * join points created at run time.
     */
    private static final JoinPoint.StaticPart onCreateViewJoinPoint;
    private static final JoinPoint.StaticPart followClickJoinPoint;
    private RecyclerView recycler;
    private BoardAdapter adapter;
    private PlayerViewHolder meHolder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because it must be in place before the fragment creates its
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.recordShareDialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // The array order is this, inflater, container, savedInstanceState, join point.
            // CreateViewClosure reads indices 0 to 2, so the first three positions must not
            // change.
            return (View) FragmentAspectj.aspectOf().fragmentOnCreateViewMethod(new CreateViewClosure(new Object[]{this, inflater, container, savedInstanceState, Factory.makeJP(onCreateViewJoinPoint, this, this, new Object[]{inflater, container, savedInstanceState})}).linkClosureAndJoinPoint());
        } catch (Throwable throwable) {
            // Passes any Throwable from the aspect on unchanged, including checked ones that
            // onCreateView cannot declare.
            throw rethrow(throwable);
        }
    }

    static final View createContentView(GameBoardDialog dialog, LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false because the fragment attaches the returned view itself.
        dialog.contentView = inflater.inflate(R.layout.dialog_game_match_board, container, false);
        dialog.recycler = (RecyclerView) dialog.contentView.findViewById(R.id.recycler);
        dialog.recycler.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        dialog.adapter = dialog.new BoardAdapter();
        dialog.recycler.setAdapter(dialog.adapter);
        // meHolder wraps a view inside the layout itself, not a view created by the adapter, so
        // the recycler never binds or recycles it.
        dialog.meHolder = new PlayerViewHolder(dialog.contentView.findViewById(R.id.me));
        return dialog.contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The feature request must come before super.onActivityCreated, because that call sets the
        // dialog's content and later feature requests are rejected.
        getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // A fully transparent background lets the layout's own drawing show. The window is
        // stretched to full size only after super has attached the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,  WindowManager.LayoutParams.MATCH_PARENT);

    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The return type exists only so callers can write "throw rethrow(t)". The method itself
        // never returns normally.
        throw (T) thrown;
    }

    static final class PlayerViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private TextView score;
        private TextView age;
        private SimpleDraweeView avatar;
        private TextView follow;
        /**
         * Holds the user most recently bound to this row.
         */
        private GameMatchConstants.User user;

        public PlayerViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            age = (TextView) itemView.findViewById(R.id.age);
            score = (TextView) itemView.findViewById(R.id.score);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.avatar);
            follow = (TextView) itemView.findViewById(R.id.follow);

        }

    }

    final class BoardAdapter extends RecyclerView.Adapter {

        private final List<GameMatchConstants.User> users = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so layout params are left for the recycler to
            // apply.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_match_board_item, null);
            PlayerViewHolder viewHolder = new PlayerViewHolder(view);
            viewHolder.follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow click is only tracked.
                    try {
                        // "this" is the anonymous listener, which matches the BoardAdapter$1
                        // onClick signature built in the static block.
                        JoinPoint joinPoint = Factory.makeJP(followClickJoinPoint, this, this, v);
                        ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
                    } catch (Throwable throwable) {
                        throw rethrow(throwable);
                    }
                }
            });
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PlayerViewHolder viewHolder = (PlayerViewHolder) holder;
            // position is the adapter index supplied by the recycler, so it is always within
            // users.
            GameMatchConstants.User user = users.get(position);
            viewHolder.user = user;
            // Age is hidden when it is 0 or less. It is made visible again on rebind when the
            // age is positive.
            if (user.age > 0) {
                viewHolder.age.setVisibility(View.VISIBLE);
                viewHolder.age.setText(String.valueOf(user.age));
            } else {
                viewHolder.age.setVisibility(View.GONE);
            }
            // The avatar loads from the user's URL string.
            viewHolder.avatar.setImageURI(user.avatarUrl);
            viewHolder.name.setText(user.nickname);
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }
    static {
        Factory factory = new Factory("GameBoardDialog.java", GameBoardDialog.class);
        // Both descriptors must name the exact class, method and parameter types of the method
        // they describe, including the anonymous listener's class name.
        onCreateViewJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onCreateView", "com.cmcm.game.match.GameBoardDialog", "android.view.LayoutInflater:android.view.ViewGroup:android.os.Bundle", "inflater:container:savedInstanceState", "", "android.view.View"), 48);
        followClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.game.match.GameBoardDialog$BoardAdapter$1", "android.view.View", "v", "", "void"), 90);
    }


}
