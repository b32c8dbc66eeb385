/*
 * Holds the host user's fields. load copies every field from the copy kept by UserInfoStore, and
 * leaves this object untouched when nothing was saved.
 */
package com.common.ntesfeedback.document;

import plugin.feedback.UserInfoStore;

/**
 * The host's user, stored as JSON by UserInfoStore.
 */
public class UserInfo {
    private String phoneNum;
    private String session;
    private String offen_cinema_ids;
    private String userName;
    private String acountId;
    private String nickName;
    /**
     * False unless loaded or set.
     */
    private boolean loginStatus;
    /**
     * headUrl has a getter but no setter, so only load or JSON fills it.
     */
    private String headUrl;

    /**
     * Copies the stored user, if one was saved.
     */
    public void load() {
        // loadUserInfo returns a separate object, so fields are copied one by one. A field added
        // to the class must be added here too, or load will drop it.
        UserInfo stored = UserInfoStore.getInstance().loadUserInfo();
        // With no stored user the object keeps what it had, so a new one stays all null with
        // loginStatus false.
        if (stored != null) {
            phoneNum = stored.phoneNum;
            session = stored.session;
            offen_cinema_ids = stored.offen_cinema_ids;
            userName = stored.userName;
            acountId = stored.acountId;
            nickName = stored.nickName;
            loginStatus = stored.loginStatus;
            headUrl = stored.headUrl;
        }
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public String getOffen_cinema_ids() {
        return offen_cinema_ids;
    }

    public void setOffen_cinema_ids(String offen_cinema_ids) {
        this.offen_cinema_ids = offen_cinema_ids;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAcountId() {
        return acountId;
    }

    public void setAcountId(String acountId) {
        this.acountId = acountId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public boolean getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(boolean loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
