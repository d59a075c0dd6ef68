/*
 * Holds one account's credentials, sign-in details, tier and VIP expiry, and converts it to and
 * from a JSONObject. fromJson reads each field with a default, and toJson writes back the same
 * nine keys that fromJson reads. getVipTime and getExpiryText derive their values from expireTime
 * through TimeUtil.
 */
package com.bramevik.supervpnfree.model;

import app.vpn.client.util.TimeUtil;

import org.json.JSONObject;

/**
 * The account as the server answers it. accountType is 0 free, 1 VIP, 2 VIP plus; expireTime is
 * when VIP ends, in ms.
 */
public class UserVo {

    public String username;
    public String password;
    public String signInUsername;
    public String signInPassword;
    public String displayName;
    public int loginType;
    public int accountType;
    public long expireTime;
    public boolean signedIn;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getSignInUsername() {
        return signInUsername;
    }

    public String getSignInPassword() {
        return signInPassword;
    }

    public int getLoginType() {
        return loginType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getAccountType() {
        return accountType;
    }

    public String getExpiryText() {
        return TimeUtil.formatDate(expireTime);
    }

    /**
     * VIP time left in ms, 0 once expired.
     */
    public long getVipTime() {
        // The result is clamped at zero, so an expiry in the past reads as no time left rather
        // than a negative count. For example, expireTime 1000 and a current time of 4000 give 0,
        // not -3000. CharonVpnService treats any value of 0 or less as expired VIP.
        return Math.max(0L, expireTime - TimeUtil.currentTime());
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public static UserVo fromJson(JSONObject json) {
        UserVo user = new UserVo();
        // A missing username or password comes back as null, while the sign-in and display strings
        // default to empty. The numbers default to 0 and signedIn to false.
        user.username = json.optString("username", null);
        user.password = json.optString("password", null);
        user.signInUsername = json.optString("signInUsername", "");
        user.signInPassword = json.optString("signInPassword", "");
        user.displayName = json.optString("displayName", "");
        user.loginType = json.optInt("loginType");
        user.accountType = json.optInt("accountType");
        user.expireTime = json.optLong("expireTime");
        user.signedIn = json.optBoolean("signedIn");
        return user;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null username or password is
            // absent from the output, and fromJson reads it back as null.
            json.put("username", username).put("password", password)
                    .put("signInUsername", signInUsername).put("signInPassword", signInPassword)
                    .put("displayName", displayName).put("loginType", loginType)
                    .put("accountType", accountType).put("expireTime", expireTime)
                    .put("signedIn", signedIn);
        } catch (Exception e) {
            // On failure the partly filled object is returned instead of throwing.
            e.printStackTrace();
        }
        return json;
    }
}
