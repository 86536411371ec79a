/*
 * Edits the signed-in user's email inside the shared settings page frame. initValue reads the user
 * record for the stored member ID from the local database, and initView shows its email in a
 * SettingEditView. okButtonClick either rejects an empty entry or sends the update through
 * SettingAPIDispatcher. On success the dispatcher's callback returns to the settings overview; on
 * error it shows the message and stays on this page.
 */
package com.velnedor.aclassonemobile.setting;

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

public class SettingPageSetEmailFragment extends SettingPageSetBaseFragment implements EventRegisteredSubject<UserInfo> {
    private SettingEditView settingEditEmailView;
    private UserInfo userInfo;
    private String email;
    private SettingAPIDispatcher settingAPIDispatcher=new SettingAPIDispatcher(this);
    /**
     * Kept here as well because the base class holds its copy privately and the success callback
     * needs it.
     */
    private FragmentChangeListener fragmentChangeListener;

    /**
     * Used by the fragment manager to recreate the page (after a rotation). SettingActivity's
     * onCreate then puts the settings overview in its place.
     */
    public SettingPageSetEmailFragment(){
    }

    public SettingPageSetEmailFragment(FragmentChangeListener fragmentChangeListener){
        super(fragmentChangeListener);
        this.fragmentChangeListener=fragmentChangeListener;
    }
    @Override
    protected void initValue() {
        userInfo= DatabaseProvider.getInstance().getUserDAO().get(PreferenceProvider.getInstance().getMemberID());
        // The email read here is the value restored into the field when the user submits an empty
        // entry.
        email=userInfo.getEmail();
    }
    @Override
    protected void initView() {
        settingTitleText.setText(getActivity().getString(R.string.user_area_email));
        settingEditEmailView=new SettingEditView(getContext());
        settingEditEmailView.setPageSetTipString("");
        settingEditEmailView.setPageSetEdittextString(email);
        pageSetLayout.addView(settingEditEmailView);
    }

    @Override
    protected void okButtonClick() {
        // Only an exactly empty string is rejected, so whitespace is sent as entered.
        if(settingEditEmailView.getPageSetEdittextString().equals("")){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_email_no_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            // Puts the stored email back into the field so the user is not left with an empty box.
            settingEditEmailView.setPageSetEdittextString(email);
        }
        else{
            LoadingDialogHelper.getInstance().createDialog(getActivity(),
                    getActivity().getResources().getString(R.string.data_update));
            // Re-reads the real name from the database and sends it unchanged alongside the new
            // email, so only the email changes.
            settingAPIDispatcher.UpdateUserInfo(DatabaseProvider.getInstance().getUserDAO().get(PreferenceProvider.getInstance().getMemberID()).getRealName(),
                    settingEditEmailView.getPageSetEdittextString());
        }
    }
    @Override
    public void onDispatchSuccessful(UserInfo userInfo) {
        LoadingDialogHelper.getInstance().closeDialog();
        // The dialog is closed before the switch back to the overview.
        SettingStrategy settingStrategy=new SettingStrategy();
        fragmentChangeListener.fragmentChange(settingStrategy);
    }
    @Override
    public void onDispatchError(Exception e) {
        LoadingDialogHelper.getInstance().closeDialog();
        // String.valueOf turns a null message into the text "null" instead of passing null to the
        // toast.
        Toast.makeText(getActivity(),String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
    }
}
