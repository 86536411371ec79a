/*
 * Moves to the station page: closes the menu, makes the station fragment from the activity and
 * swaps it into setting_frame in place of the current page.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingPageSetStationFragment;

public class StationPageStrategy implements SettingPageStrategy {
    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuClose();

        SettingPageSetStationFragment fragment = new SettingPageSetStationFragment(activity);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, fragment, "settingPageSetStationFragment")
                .commit();
    }


}
