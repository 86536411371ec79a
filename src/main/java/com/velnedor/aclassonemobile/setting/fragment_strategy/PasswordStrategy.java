/*
 * Switches to the password page: closes the menu, creates the password fragment from the activity
 * and puts it in place of the current contents of setting_frame.
 */
package com.velnedor.aclassonemobile.setting.fragment_strategy;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.setting.SettingActivity;
import com.velnedor.aclassonemobile.setting.SettingPageSetPasswordFragment;

public class PasswordStrategy implements SettingPageStrategy {
    @Override
    public void changeFragment(SettingActivity activity) {
        activity.setMenuClose();

        SettingPageSetPasswordFragment fragment = new SettingPageSetPasswordFragment(activity);

        activity.getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.setting_frame, fragment, "settingPageSetBaseFragment")
                .commit();
    }


}
