/*
 * Lets the user edit their real name on a settings page. initValue loads the user record by the
 * member ID kept in preferences, and initView puts its real name into a new edit view. On OK, an
 * empty field is refused with a dialog; otherwise a loading dialog opens and the dispatcher sends
 * the new name with the stored email. Both outcome callbacks close the loading dialog, and success
 * returns to the settings overview through the change listener.
 */
package com.velnedor.aclassonemobile.setting;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.SettingAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

@SuppressLint("ValidFragment")
public class SettingPageSetUsernameFragment extends SettingPageSetBaseFragment implements EventRegisteredSubject<UserInfo> {

    private SettingEditView settingUsernameEditView;

    private UserInfo userInfo;

    private String realName;
    /**
     * Built with this fragment at field initialisation, so the outcome of the update is handled by
     * onDispatchSuccessful and onDispatchError below.
     */
    private SettingAPIDispatcher settingAPIDispatcher = new SettingAPIDispatcher(this);

    /**
     * Set only by the one-argument constructor and used on success to switch pages.
     */
    private FragmentChangeListener fragmentChangeListener;

    /**
     * Used by the fragment manager to recreate the page (after a rotation). SettingActivity's
     * onCreate then puts the settings overview in its place.
     */
    public SettingPageSetUsernameFragment() {
    }

    public SettingPageSetUsernameFragment(FragmentChangeListener fragmentChangeListener) {
        super(fragmentChangeListener);
        this.fragmentChangeListener = fragmentChangeListener;
    }

    @Override
    protected void initValue() {
        userInfo = DatabaseProvider.getInstance().getUserDAO().get(PreferenceProvider.getInstance().getMemberID());
        // Kept so that an empty submission can put the stored name back into the field.
        realName = userInfo.getRealName();
    }

    @Override
    protected void initView() {
        settingTitleText.setText(this.getActivity().getString(R.string.user_area_login_id));

        settingUsernameEditView = new SettingEditView(getContext());

        settingUsernameEditView.setPageSetTipString("");
        settingUsernameEditView.setPageSetEdittextString(realName);

        pageSetLayout.removeAllViews();
        pageSetLayout.addView(settingUsernameEditView);
    }

    @Override
    protected void okButtonClick() {
        // Only the exact empty string is refused; text made of spaces goes on to the update.
        if (settingUsernameEditView.getPageSetEdittextString().equals("")) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_username_no_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            settingUsernameEditView.setPageSetEdittextString(realName);
        } else {
            LoadingDialogHelper.getInstance().createDialog(getActivity(), this.getActivity().getResources().getString(R.string.data_update));

            // The email is read again from the database, so the update carries the new name with
            // the current email unchanged.
            settingAPIDispatcher.UpdateUserInfo(settingUsernameEditView.getPageSetEdittextString(), DatabaseProvider.getInstance().getUserDAO().get(PreferenceProvider.getInstance().getMemberID()).getEmail());
        }
    }

    @Override
    public void onDispatchSuccessful(final UserInfo result) {
        LoadingDialogHelper.getInstance().closeDialog();

        SettingStrategy settingStrategy = new SettingStrategy();
        // A new SettingStrategy opens the menu again and puts the settings overview back in the
        // frame.
        fragmentChangeListener.fragmentChange(settingStrategy);
    }

    @Override
    public void onDispatchError(final Exception ex) {
        LoadingDialogHelper.getInstance().closeDialog();

        // Falls back to toString when the exception has no message, so the toast always has text.
        Toast.makeText(getActivity(), ex.getMessage() != null ? ex.getMessage() : ex.toString(), Toast.LENGTH_LONG).show();
    }
}
