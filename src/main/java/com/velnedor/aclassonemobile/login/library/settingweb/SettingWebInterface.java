/*
 * Declares one callback, onSettingSyncSuccess, with no arguments and no return value.
 */
package com.velnedor.aclassonemobile.login.library.settingweb;

public interface SettingWebInterface {
    void onSettingSyncSuccess();
}
