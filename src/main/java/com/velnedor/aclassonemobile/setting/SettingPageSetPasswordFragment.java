/*
 * Lets the user change their password by typing the old password, the new one and a confirmation
 * into three fields built in initView. okButtonClick checks the fields locally and, if they pass,
 * sends the old and new passwords through a SettingAPIDispatcher created with this fragment as its
 * receiver. The result comes back to onDispatchSuccessful or onDispatchError. On success the page
 * closes the loading dialog and asks the listener to return to the settings overview. On failure
 * it shows a notice and stays on the page.
 */
package com.velnedor.aclassonemobile.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.SettingAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.UserInfo;

/**
 * 設定頁-修改密碼頁面
 */

public class SettingPageSetPasswordFragment extends SettingPageSetBaseFragment implements EventRegisteredSubject<UserInfo> {

    /**
     * Set only by the one-argument constructor. The success callback uses it to leave this page.
     */
    private FragmentChangeListener fragmentChangeListener;
    /**
     * Built with this fragment as its receiver, so the password update result is delivered to
     * onDispatchSuccessful or onDispatchError below.
     */
    private SettingAPIDispatcher settingAPIDispatcher = new SettingAPIDispatcher(this);

    /* 各輸入欄位 */
    private SettingEditView settingOldEditView;
    private SettingEditView settingNewEditView;
    private SettingEditView settingCheckEditView;

    /**
     * Used by the fragment manager to recreate the page (after a rotation). SettingActivity's
     * onCreate then puts the settings overview in its place.
     */
    public SettingPageSetPasswordFragment(){
    }

    /**
     * The base class receives the listener too, but this class keeps its own copy for use in
     * onDispatchSuccessful.
     */
    public SettingPageSetPasswordFragment(FragmentChangeListener fragmentChangeListener){
        super(fragmentChangeListener);
        this.fragmentChangeListener = fragmentChangeListener;
    }

    /**
     * Left empty because this page has no values to prepare.
     */
    @Override
    protected void initValue() {

    }

    @Override
    protected void initView() {
        // Builds three password-masked input rows, each labelled by a string resource, and places
        // them at positions 0, 1 and 2 of the base layout.
        settingTitleText.setText(getActivity().getString(R.string.pageset_area_password_tip));

        settingOldEditView = new SettingEditView(getContext());
        settingOldEditView.setPageSetTipString(getActivity().getString(R.string.pageset_area_oldpassword));
        settingNewEditView = new SettingEditView(getContext());
        settingNewEditView.setPageSetTipString(getActivity().getString(R.string.pageset_area_newpassword));
        settingCheckEditView = new SettingEditView(getContext());
        settingCheckEditView.setPageSetTipString(getActivity().getString(R.string.pageset_area_checkpassword));

        settingOldEditView.setPageSetEdittextPasswordInputType();
        settingNewEditView.setPageSetEdittextPasswordInputType();
        settingCheckEditView.setPageSetEdittextPasswordInputType();


        // Clears the layout before adding the rows, so that running initView again replaces the
        // three rows instead of stacking another set beneath them.
        pageSetLayout.removeAllViews();
        pageSetLayout.addView(settingOldEditView,0);
        pageSetLayout.addView(settingNewEditView,1);
        pageSetLayout.addView(settingCheckEditView,2);
    }

    @Override
    protected void okButtonClick() {

        // The checks run in a fixed order: old password filled in, new filled in, confirmation
        // filled in, then new equal to confirmation. Only the first failing check shows its
        // notice. Every failed check clears all three fields, not just the one at fault.
        if(settingOldEditView.getPageSetEdittextString().equals("") || settingOldEditView.getPageSetEdittextString() == null){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_oldpassword_no_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            // Wipes every field so the user re-enters all three values after dismissing the
            // notice.
            settingOldEditView.setPageSetEdittextString("");
            settingNewEditView.setPageSetEdittextString("");
            settingCheckEditView.setPageSetEdittextString("");
        }else if(settingNewEditView.getPageSetEdittextString().equals("") || settingNewEditView.getPageSetEdittextString() == null){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_newpassword_no_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            settingOldEditView.setPageSetEdittextString("");
            settingNewEditView.setPageSetEdittextString("");
            settingCheckEditView.setPageSetEdittextString("");
        }else if(settingCheckEditView.getPageSetEdittextString().equals("") || settingCheckEditView.getPageSetEdittextString() == null){
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_checkpassword_no_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            settingOldEditView.setPageSetEdittextString("");
            settingNewEditView.setPageSetEdittextString("");
            settingCheckEditView.setPageSetEdittextString("");
        }else if(!settingNewEditView.getPageSetEdittextString().equals(settingCheckEditView.getPageSetEdittextString())){
            // Example: new "abc" and confirmation "abd" are both non-empty but not equal, so this
            // notice appears, all fields are cleared and nothing is sent.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.pageset_area_system_notice)
                    .setMessage(R.string.pageset_area_newpassword_different_value)
                    .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            settingOldEditView.setPageSetEdittextString("");
            settingNewEditView.setPageSetEdittextString("");
            settingCheckEditView.setPageSetEdittextString("");
        }else{
            // All local checks passed. A loading dialog covers the page until one of the
            // dispatcher callbacks closes it.
            LoadingDialogHelper.getInstance().createDialog(getActivity(),
                    getActivity().getResources().getString(R.string.data_update));
            settingAPIDispatcher.UpdatePassword(settingOldEditView.getPageSetEdittextString(),
                    settingNewEditView.getPageSetEdittextString());
        }

    }

    @Override
    public void onDispatchSuccessful(UserInfo data) {
        // Closes the loading dialog opened in okButtonClick before switching back to the settings
        // overview.
        LoadingDialogHelper.getInstance().closeDialog();


        SettingStrategy settingStrategy = new SettingStrategy();
        fragmentChangeListener.fragmentChange(settingStrategy);
    }

    @Override
    public void onDispatchError(Exception e) {
        // Closes the loading dialog and reports the failure. The fields keep their values here, so
        // the user can retry without retyping.
        LoadingDialogHelper.getInstance().closeDialog();

        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.pageset_area_chenge_password_failed)
                .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
