/*
 * Plain holder for an account's id, name, token and email.
 */
package com.torrovex.money.util;

public class BindingAccount {
    public String accountId;
    public String accountName;
    public String accountToken;
    public String accountEmail;
}
