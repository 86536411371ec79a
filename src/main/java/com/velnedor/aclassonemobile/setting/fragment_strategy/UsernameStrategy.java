/*
 * Switches to the username page: closes the menu and creates the username fragment with the
 * activity as its FragmentChangeListener, so a successful save can navigate back. The fragment
 * then replaces the contents of setting_frame.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingPageSetUsernameFragment;

public class UsernameStrategy implements SettingPageStrategy {
    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuClose();

        SettingPageSetUsernameFragment fragment = new SettingPageSetUsernameFragment(activity);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, fragment, "settingPageSetBaseFragment")
                .commit();
    }


}
