/*
 * One navigation or action step that the settings screen runs on SettingActivity.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.setting.SettingActivity;

public interface SettingPageStrategy {

    void changeFragment(final SettingActivity settingActivity);
}
