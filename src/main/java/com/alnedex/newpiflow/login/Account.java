/*
 * Holds a user id and an account name, both set once in the constructor and never changed.
 */
package com.alnedex.newpiflow.login;

/**
 * The signed-in Huawei ID account kept on the device.
 */
public class Account {

    private String userId;
    private String accountName;

    public Account(String userId, String accountName) {
        this.userId = userId;
        this.accountName = accountName;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountName() {
        return accountName;
    }
}
