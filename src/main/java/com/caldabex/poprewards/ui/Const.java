/*
 * Preference file and key names, backend base URLs that request paths such as "Payout/PayPal" are
 * appended to, and two interval values.
 */
package com.caldabex.poprewards.ui;

public class Const {
    static public String PREFERENCES = "Stars";
    static public String USERID = "userID";
    static public String APIKEY = "APIKey";
    static public String PAYPALMAIL = "PaypalMail";
    static public String PRIVACYPOLICY = "PRIVACYPOLICY";

static public String BACKENDBASEURL = "https://api.backend.example:5050/api/";
static public String BACKENDBASEURLBACKUP = "https://api.backend.example:5050/api/";

static public int VIDEO_INTERVAL = 3600;
    static public int LOGIN_INTERVAL = 86400;

}
