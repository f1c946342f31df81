/*
 * Holds five string fields of an account record (token, account, phone, email and icon) as a
 * mutable bean with one getter and one setter each. Every field starts null, and no setter checks
 * or converts its value, so nulls and empty strings pass through unchanged.
 */
package com.zenbeza.colorimeter.Helper;

/**
 * 登录用户：登录返回的 token 与 getInfo 返回的账号信息，由 UserHelper 保存在本地
 */
public class User {

    private String token;
    private String account;
    private String phone;
    private String email;
    private String icon;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
