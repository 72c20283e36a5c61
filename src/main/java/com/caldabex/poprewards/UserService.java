/*
 * Lazily creates one shared User with HasRef false and returns that same instance on every later
 * call.
 */
package com.caldabex.poprewards;

import com.caldabex.poprewards.ui.User;

public class UserService {
    private static User _userInstance;

    public static User GetUser() {
        if (_userInstance == null) {
            _userInstance = new User();
            _userInstance.HasRef = false;
        }

        return _userInstance;
    }



}
