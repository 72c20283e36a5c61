/*
 * Mutable account data held in the shared UserService instance and changed after backend replies.
 */
package com.caldabex.poprewards.ui;

public class User {
    public int ID;
    public int Diamonds;
    public int Scratches;
    public String API_Key;
    public double LastLogin;
    public double LastVideo;
    public Boolean ExtraDialog;
    public Boolean HasRef;
}
