package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cmcm.letter.util.DateUtil;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.BO.MsgData;
import com.cmcm.user.view.RoundImageView;
import com.torrovex.cmvideo.chat.view.RedDotView;
import com.live.royal.R;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of one message page (major, unfollowed or system) over a MsgData: conversations plus the
 * fixed entries (unfollowed -2, moment -1, family -3, system -4). A long press opens a row's menu;
 * tapping that row then deletes it through the listener, tapping elsewhere closes the menu.
 */
public class MsgAdapter extends RecyclerView.Adapter {

    public enum PAGE_TYPE {
        MAJOR, UN_FOL, SYS
    }

    public enum JUMP_TO {
        TO_GROUP, TO_SYS, TO_FOLLOW, TO_NOT_FOLLOW, TO_NOT_FOLLOW_ENTRY, TO_MY_FAMILY_ENTRY,
        TO_SYS_ENTRY, TO_DYNAMIC_NOTICE_ENTRY
    }

    public interface OnMessageClickListener {
        void onMessageChildClick(MsgBO msg, View view, int position);

        void onJump(JUMP_TO to, int position);
    }

    static final int TYPE_NORMAL = 0;
    static final int TYPE_STRANGER_ENTRY = 1;
    static final int TYPE_MOMENT_ENTRY = 2;
    static final int TYPE_FAMILY_ENTRY = 3;
    static final int TYPE_SYS_ENTRY = 4;

    private final LayoutInflater inflater;
    private final MsgData data;
    private final PAGE_TYPE pageType;
    final OnMessageClickListener listener;
    private int openedMenuPosition = -1;

    public MsgAdapter(Context context, MsgData data, PAGE_TYPE pageType, OnMessageClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
        this.pageType = pageType;
        this.listener = listener;
    }

    final boolean hasOpenedMenu() {
        return openedMenuPosition != -1;
    }

    final void closeSlidingMenu() {
        int pos = openedMenuPosition;
        openedMenuPosition = -1;
        if (pos != -1) {
            notifyItemChanged(pos);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        switch (data.getMessageAt(position).user.userType) {
            case -2:
                return TYPE_STRANGER_ENTRY;
            case -1:
                return TYPE_MOMENT_ENTRY;
            case -3:
                return TYPE_FAMILY_ENTRY;
            case -4:
                return TYPE_SYS_ENTRY;
            default:
                return TYPE_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_whisper_normal_conv, parent, false);
        switch (viewType) {
            case TYPE_STRANGER_ENTRY: {
                StrangerEntryHolder holder = new StrangerEntryHolder(view);
                view.setOnClickListener(new StrangerEntryClickListener(this, holder));
                return holder;
            }
            case TYPE_MOMENT_ENTRY: {
                MomentEntryHolder holder = new MomentEntryHolder(view);
                view.setOnClickListener(new MomentEntryClickListener(this, holder));
                return holder;
            }
            case TYPE_FAMILY_ENTRY: {
                FamilyEntryHolder holder = new FamilyEntryHolder(view);
                view.setOnClickListener(new FamilyEntryClickListener(this, holder));
                return holder;
            }
            case TYPE_SYS_ENTRY: {
                SysEntryHolder holder = new SysEntryHolder(view);
                view.setOnClickListener(new SysEntryClickListener(this, holder));
                return holder;
            }
            default:
                return new MsgHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MsgBO msg = data.getMessageAt(position);
        ((RowHolder) holder).bind(msg, position == openedMenuPosition);
    }

    /**
     * Where a tap on a conversation row leads, by the row's kind and the page.
     */
    final JUMP_TO jumpOf(MsgBO msg) {
        if (MsgData.isGroupKind(msg)) {
            return JUMP_TO.TO_GROUP;
        }
        if (MsgData.isKindTwo(msg) || pageType == PAGE_TYPE.SYS) {
            return JUMP_TO.TO_SYS;
        }
        return pageType == PAGE_TYPE.UN_FOL ? JUMP_TO.TO_NOT_FOLLOW : JUMP_TO.TO_FOLLOW;
    }

    class RowHolder extends RecyclerView.ViewHolder {
        final RoundImageView avatar;
        final TextView nameText;
        final TextView msgContentText;
        final TextView timeText;
        final RedDotView redDot;

        RowHolder(View itemView) {
            super(itemView);
            avatar = (RoundImageView) itemView.findViewById(R.id.img_avatar);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            msgContentText = (TextView) itemView.findViewById(R.id.txt_msg_content);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            redDot = (RedDotView) itemView.findViewById(R.id.view_red_dot);
        }

        void bind(MsgBO msg, boolean menuOpened) {
            avatar.loadImage(msg.user.icon, R.drawable.default_icon);
            nameText.setText(msg.user.userNickName);
            msgContentText.setText(msg.user.lastMsg);
            if (timeText != null) {
                timeText.setText(msg.user.lastMsgTime != 0
                        ? DateUtil.formatTime(Locale.getDefault().getLanguage(), new Date(msg.user.lastMsgTime)) : "");
            }
            if (redDot != null) {
                redDot.setType(1);
                redDot.setUnreadNum(msg.getUnreadCount());
            }
            itemView.setSelected(menuOpened);
        }
    }

    final class MsgHolder extends RowHolder implements View.OnClickListener, View.OnLongClickListener {
        MsgHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            if (pos == -1) {
                return;
            }
            if (hasOpenedMenu()) {
                if (pos == openedMenuPosition) {
                    openedMenuPosition = -1;
                    listener.onMessageChildClick(data.getMessageAt(pos), v, pos);
                } else {
                    closeSlidingMenu();
                }
                return;
            }
            listener.onJump(jumpOf(data.getMessageAt(pos)), pos);
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            if (pos == -1) {
                return false;
            }
            closeSlidingMenu();
            openedMenuPosition = pos;
            notifyItemChanged(pos);
            return true;
        }
    }

    final class StrangerEntryHolder extends RowHolder {
        StrangerEntryHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(MsgBO msg, boolean menuOpened) {
            super.bind(msg, menuOpened);
            nameText.setText(R.string.users_you_have_not_follow);
        }
    }

    final class MomentEntryHolder extends RowHolder {
        MomentEntryHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(MsgBO msg, boolean menuOpened) {
            super.bind(msg, menuOpened);
            nameText.setText(R.string.moment);
        }
    }

    final class FamilyEntryHolder extends RowHolder {
        FamilyEntryHolder(View itemView) {
            super(itemView);
        }
    }

    final class SysEntryHolder extends RowHolder {
        SysEntryHolder(View itemView) {
            super(itemView);
        }

        @Override
        void bind(MsgBO msg, boolean menuOpened) {
            super.bind(msg, menuOpened);
            nameText.setText(R.string.live_me_official);
        }
    }

    /**
     * Description: 陌生人消息条目的点击监听
     *
     */
    static class StrangerEntryClickListener implements View.OnClickListener {
        /**
         * Click handler for the stranger message entry row.
         */
        final MsgAdapter adapter;
        final MsgAdapter.StrangerEntryHolder entryHolder;

        StrangerEntryClickListener(MsgAdapter adapter, StrangerEntryHolder entryHolder) {
            this.adapter = adapter;
            this.entryHolder = entryHolder;
        }
        @Override
        public void onClick(View v) {
            // A tap while a sliding menu is open only closes the menu and does not open the entry.
            if (adapter.hasOpenedMenu()) {
                adapter.closeSlidingMenu();
                return;
            }
            int pos = entryHolder.getAdapterPosition();
            // -1 means the holder is no longer bound to a position, for example during removal.
            if (pos == -1) {
                return;
            }
            adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_NOT_FOLLOW_ENTRY, pos);
        }
    }

    /**
     * Description: 动态通知条目的点击监听
     *
     */
    static class MomentEntryClickListener implements View.OnClickListener {
        /**
         * Click handler for the moment notice entry row.
         */
        final MsgAdapter adapter;
        final MsgAdapter.MomentEntryHolder entryHolder;

        MomentEntryClickListener(MsgAdapter adapter, MomentEntryHolder entryHolder) {
            this.adapter = adapter;
            this.entryHolder = entryHolder;
        }
        @Override
        public void onClick(View v) {
            // A tap while a sliding menu is open only closes the menu and does not open the entry.
            if (adapter.hasOpenedMenu()) {
                adapter.closeSlidingMenu();
                return;
            }
            int pos = entryHolder.getAdapterPosition();
            // -1 means the holder is not bound to a position, so the click is dropped.
            if (pos == -1) {
                return;
            }
            adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_DYNAMIC_NOTICE_ENTRY, pos);
        }
    }

    /**
     * Description: 我的家族条目的点击监听
     */
    static class FamilyEntryClickListener implements View.OnClickListener {

        /**
         * Click handler for the my-family entry row.
         */
        final MsgAdapter adapter;
        final MsgAdapter.FamilyEntryHolder entryHolder;

        FamilyEntryClickListener(MsgAdapter adapter, FamilyEntryHolder entryHolder) {
            this.adapter = adapter;
            this.entryHolder = entryHolder;
        }

        @Override
        public void onClick(View v) {
            // A tap while a sliding menu is open only closes the menu and does not navigate.
            if (adapter.hasOpenedMenu()) {
                adapter.closeSlidingMenu();
                return;
            }
            int pos = entryHolder.getAdapterPosition();
            // -1 means the holder is not bound to a position, so the click is dropped.
            if (pos == -1) {
                return;
            }
            adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_MY_FAMILY_ENTRY, pos);
        }
    }

    /**
     * Description: 系统消息条目的点击监听
     *
     */
    static class SysEntryClickListener implements View.OnClickListener {
        /**
         * Click handler for the system message entry row.
         */
        final MsgAdapter adapter;
        final MsgAdapter.SysEntryHolder entryHolder;

        SysEntryClickListener(MsgAdapter adapter, SysEntryHolder entryHolder) {
            this.adapter = adapter;
            this.entryHolder = entryHolder;
        }
        @Override
        public void onClick(View v) {
            // A tap while a sliding menu is open only closes the menu and does not navigate.
            if (adapter.hasOpenedMenu()) {
                adapter.closeSlidingMenu();
                return;
            }
            int pos = entryHolder.getAdapterPosition();
            // -1 means the holder is not bound to a position, so the click is dropped.
            if (pos == -1) {
                return;
            }
            adapter.listener.onJump(MsgAdapter.JUMP_TO.TO_SYS_ENTRY, pos);
        }
    }
}
