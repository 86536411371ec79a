/*
 * Returns to the settings overview: opens the menu again and replaces the contents of
 * setting_frame with a new SettingFragment built from the activity.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingFragment;

public class SettingStrategy implements SettingPageStrategy {

    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuOpen();

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, SettingFragment.newInstance(activity), "Settingfragment")
                .commit();
    }


}
