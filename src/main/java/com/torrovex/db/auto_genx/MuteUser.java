/*
 * Data holder for one mute record: target uid, host uid, timestamp text and an int state, keyed by
 * a nullable Long id. The id stays null until an insert assigns it. MuteUserDao reads and writes
 * these fields by column position, and state defaults to 0 when not given.
 */
package com.torrovex.db.auto_genx;

import com.torrovex.db.DBKeep;

public class MuteUser extends DBKeep {

    private Long _id;
    private String _target_uid;
    private String _host_uid;
    private String _timestamp;
    /**
     * Stored in a TEXT column as its decimal string; DataManager writes 2 when muting.
     */
    private int _state;
    public MuteUser() {
    }

    public MuteUser(Long id) {
        this._id = id;
    }

    public MuteUser(Long id, String target_uid, String host_uid, String timestamp,int state) {
        this._id = id;
        this._target_uid = target_uid;
        this._host_uid = host_uid;
        this._timestamp = timestamp;
        this._state = state;
    }

    public Long getId() {
        return _id;
    }

    public void setId(Long id) {
        this._id = id;
    }

    public String getTargetUid() {
        return _target_uid;
    }

    public void setTargetUid(String targetUid) {
        this._target_uid = targetUid;
    }

    public String getHostUid() {
        return _host_uid;
    }

    public void setHostUid(String hostUid) {
        this._host_uid = hostUid;
    }

    public String getTimeStamp() {
        return _timestamp;
    }

    public void setTimeStamp(String timeStamp) {
            this._timestamp = timeStamp;
    }
    public int getState() {
        return _state;
    }

    public void setState(int state) {
        this._state = state;
    }


}
