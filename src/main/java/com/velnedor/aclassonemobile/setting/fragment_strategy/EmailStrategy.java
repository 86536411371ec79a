/*
 * Switches the settings screen to the email page: closes the menu, builds the email fragment from
 * the activity and replaces whatever fills setting_frame.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingPageSetEmailFragment;

public class EmailStrategy implements SettingPageStrategy {
    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuClose();

        SettingPageSetEmailFragment fragment = new SettingPageSetEmailFragment(activity);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, fragment, "settingPageSetBaseFragment")
                .commit();
    }


}
