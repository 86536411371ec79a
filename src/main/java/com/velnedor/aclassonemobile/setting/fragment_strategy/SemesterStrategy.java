/*
 * Moves the settings screen to the semester page by closing the menu, building the semester
 * fragment from the activity and replacing what setting_frame holds.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingPageSetSemesterFragment;

public class SemesterStrategy implements SettingPageStrategy {
    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuClose();

        SettingPageSetSemesterFragment fragment = new SettingPageSetSemesterFragment(activity);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, fragment, "settingPageSetPasswordFragment")
                .commit();
    }


}
