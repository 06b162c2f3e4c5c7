/*
 * Plain data holder for one platform message, with a getter and setter for each field and no
 * checks or conversions.
 */
package com.milero.sdk.param;

/**
 * A platform message; times are Unix seconds.
 */
public class MessageInfo {
    /**
     * id is a String, so it reads null until set, unlike the int fields.
     */
    private String id;
    private int msgType;
    private String title;
    private String message;
    private int triggerType;
    private int triggerNum;
    /**
     * Kept as int seconds, which Utils.getDate accepts directly; it widens to milliseconds with
     * 1000L so the multiplication does not overflow.
     */
    private int createTime;
    /**
     * Same unit as createTime; like every int field here it reads 0 until set.
     */
    private int effecttime;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public int getTriggerNum() {
        return triggerNum;
    }

    public void setTriggerNum(int triggerNum) {
        this.triggerNum = triggerNum;
    }

    public int getCreateTime() {
        return createTime;
    }

    public void setCreateTime(int createTime) {
        this.createTime = createTime;
    }

    public int getEffecttime() {
        return effecttime;
    }

    public void setEffecttime(int effecttime) {
        this.effecttime = effecttime;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
