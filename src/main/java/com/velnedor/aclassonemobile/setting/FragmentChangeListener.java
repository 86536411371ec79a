/*
 * Callback through which a settings page strategy is handed over to be shown.
 */
package com.velnedor.aclassonemobile.setting;

import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingPageStrategy;

public interface FragmentChangeListener {

    public void fragmentChange(SettingPageStrategy fragment);

}
