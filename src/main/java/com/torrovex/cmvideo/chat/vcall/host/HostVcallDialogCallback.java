/*
 * Contract for driving the host-call panel: whether it is showing, list refresh, and adding,
 * removing or clearing users.
 */
package com.torrovex.cmvideo.chat.vcall.host;

public abstract interface HostVcallDialogCallback {

    public abstract boolean isPanelShowing();

    public abstract void setPanelVisible(boolean isShown);

    public abstract void refreshList();

    public abstract boolean addUser(VCallUser user);

    public abstract boolean removeUser(VCallUser user);

    public abstract void clearUsers();
}
