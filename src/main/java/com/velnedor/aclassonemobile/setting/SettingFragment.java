/*
 * Shows the account settings overview and sends each row to an editing page or to the web
 * settings, depending on the login type stored in PreferenceProvider. onActivityCreated attaches
 * the row listeners and fills in what it can from stored preferences. When loadingUser is set,
 * onResume shows a loading dialog and requests fresh user info: tm, fb, google and wechat logins
 * use CoreServiceDispatcher, and all other types use SettingAPIDispatcher. Each dispatcher answers
 * through its own pair of callbacks, which fill the views and close the dialog. Every row listener
 * except the station one sets loadingUser before switching pages, and page switches go through the
 * FragmentChangeListener given to newInstance.
 */
package com.velnedor.aclassonemobile.setting;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.SettingAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.setting.fragment_strategy.EmailStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.HeaderStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.PasswordStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SemesterStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.StationPageStrategy;
import com.velnedor.aclassonemobile.setting.fragment_strategy.UsernameStrategy;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.UserInfo;

import java.io.File;

public class SettingFragment extends Fragment implements EventRegisteredSubject<UserInfo>, CoreServiceEventSubject<String> {
    private LinearLayout settingUsernameLayout;
    private LinearLayout settingEmailLayout;
    private LinearLayout settingPasswordLayout;
    private LinearLayout settingSemesterLayout;
    private LinearLayout settingStationLayout;
    private TextView settingStationTextview;
    private TextView settingRealNameTextview;
    private TextView settingEmailTextview;
    private TextView settingLocationTextview;
    private TextView settingSemesterTextview;
    private TextView usernameTextview;
    private FrameLayout userInfoAreaFrame;
    private ImageView userInfoAreaPhoto;
    private TextView settingPasswordHintText;
    private LinearLayout settingPrivacyPolicyLayout;

    /**
     * Results come back to this fragment through onDispatchSuccessful and onDispatchError, the
     * EventRegisteredSubject side.
     */
    private SettingAPIDispatcher settingAPIDispatcher=new SettingAPIDispatcher(this);
    /**
     * Receives the strategy objects that tell the host which settings page to show. Only
     * newInstance sets it.
     */
    private FragmentChangeListener fragmentChangeListener;
    /**
     * Gates the reload in onResume. It is set when the view is built or a row other than the
     * station is tapped, and cleared by either success callback. An error leaves it set, so the
     * next resume asks again.
     */
    private boolean loadingUser=false;

    /**
     * Stores the listener directly in the field rather than in an argument bundle.
     */
    public static SettingFragment newInstance(FragmentChangeListener fragmentChangeListener){
        SettingFragment settingFragment=new SettingFragment();
        settingFragment.fragmentChangeListener=fragmentChangeListener;
        return settingFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.setting_fragment,container,false);
        settingUsernameLayout=(LinearLayout)view.findViewById(R.id.setting_username_layout);
        settingEmailLayout=(LinearLayout)view.findViewById(R.id.setting_email_layout);
        settingPasswordLayout=(LinearLayout)view.findViewById(R.id.setting_password_layout);
        settingSemesterLayout=(LinearLayout)view.findViewById(R.id.setting_semester_layout);
        settingStationLayout=(LinearLayout)view.findViewById(R.id.setting_station_layout);
        settingStationTextview=(TextView)view.findViewById(R.id.setting_station_textview);
        settingRealNameTextview=(TextView)view.findViewById(R.id.setting_realname_textview);
        settingEmailTextview=(TextView)view.findViewById(R.id.setting_email_textview);
        settingLocationTextview=(TextView)view.findViewById(R.id.setting_location_textview);
        settingSemesterTextview=(TextView)view.findViewById(R.id.setting_semester_textview);
        usernameTextview=(TextView)view.findViewById(R.id.username_textview);
        userInfoAreaFrame=(FrameLayout)view.findViewById(R.id.user_info_area_frame);
        userInfoAreaPhoto=(CircleImageView)view.findViewById(R.id.user_info_area_photo);
        settingPasswordHintText=(TextView)view.findViewById(R.id.setting_password_hint_text);
        settingPrivacyPolicyLayout=(LinearLayout)view.findViewById(R.id.setting_privacy_policy_layout);

        // Makes the first onResume after the view is built load user info.
        loadingUser=true;
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, after onCreateView, so the view fields are already bound.
        settingUsernameLayout.setOnClickListener(makeUsername);
        settingEmailLayout.setOnClickListener(makeEmail);
        settingPasswordLayout.setOnClickListener(makePassword);
        settingSemesterLayout.setOnClickListener(makeSemester);
        settingStationLayout.setOnClickListener(makeStation);
        settingPrivacyPolicyLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The click can arrive after the fragment detaches. Without the host activity
                // there is nothing to read the string from or start the viewer with.
                if(getActivity()==null)
                    return;
                String url=getActivity().getString(R.string.privacy_policy_url);
                Intent intent=new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });

        // Any login type other than "ies" is filled at once from TeamModelPreference and hides the
        // password row. The "ies" branch waits for the server reply instead.
        if(!PreferenceProvider.getInstance().getLoginType().equals("ies")){
            settingPasswordLayout.setVisibility(View.GONE);
            settingPasswordHintText.setVisibility(View.GONE);
            settingRealNameTextview.setText(TeamModelPreference.getInstance().getTeammodelAccountName());
            usernameTextview.setText(TeamModelPreference.getInstance().getTeammodelAccountId());
            settingEmailTextview.setText(TeamModelPreference.getInstance().getTeammodelAccountEmail());
            int currentAcademicYear=PreferenceProvider.getInstance().getCurrentAcademicYear();
            int currentSemesterOrder=PreferenceProvider.getInstance().getCurrentSemesterOrder();
            // An academic year of 0 counts as unset and blanks the semester text.
            if(currentAcademicYear!=0) {
                // Writes the first-semester text, then overwrites it when the order is 1. For year
                // N with order 1 the view shows N with the second-semester title; with order 0 or
                // any other value it keeps the first-semester title.
                settingSemesterTextview.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                        new String[][]{{"year",String.valueOf(currentAcademicYear)},{"semester",getActivity().getString(R.string.setting_first_semester_title)}}
                ));
                if(currentSemesterOrder==1){
                    settingSemesterTextview.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                            new String[][]{{"year",String.valueOf(currentAcademicYear)},{"semester",getActivity().getString(R.string.setting_second_semester_title)}}
                    ));
                }
            }
            else
                settingSemesterTextview.setText("");
            userInfoAreaFrame.setOnClickListener(makeHeader);
            // The header photo is decoded only if the file at the stored path exists, so a missing
            // file keeps the layout's own image.
            File file=new File(PreferenceProvider.getInstance().getHeadImagePath());
            if(file.exists()){
                userInfoAreaPhoto.setImageBitmap(BitmapFactory.decodeFile(PreferenceProvider.getInstance().getHeadImagePath()));
            }
        }
        else{
            settingPasswordLayout.setVisibility(View.VISIBLE);
            settingPasswordHintText.setVisibility(View.VISIBLE);
            // Shows the update dialog right away. Whichever dispatcher callback answers closes it.
            LoadingDialogHelper.getInstance().createDialog(getActivity(),
                    getActivity().getResources().getString(R.string.data_update));
            userInfoAreaFrame.setOnClickListener(makeHeader);
        }

        // The station row appears only for tm, fb, google and wechat logins. Every other type,
        // "ies" included, hides it.
        if(!PreferenceProvider.getInstance().getLoginType().equals("tm")
                && !PreferenceProvider.getInstance().getLoginType().equals("fb")
                && !PreferenceProvider.getInstance().getLoginType().equals("google")
                && !PreferenceProvider.getInstance().getLoginType().equals("wechat")) {
            settingStationLayout.setVisibility(View.GONE);
        }
        else{
            settingStationLayout.setVisibility(View.VISIBLE);
            String serverLocationText;
            // Protocol plus address is compared as one string against the three stored station
            // values. If none matches, the row shows "--".
            String serverUrl=PreferenceProvider.getInstance().getServerProtocol() + PreferenceProvider.getInstance().getServerAddress();

            if(PreferenceProvider.getInstance().getIesTaiwanStation().equals(serverUrl)){
                serverLocationText=getResources().getString(R.string.setting_station_taiwan);
                settingStationTextview.setText(serverLocationText);
            }
            else if(PreferenceProvider.getInstance().getIesChinaStation().equals(serverUrl)){
                serverLocationText=getResources().getString(R.string.setting_station_china);
                settingStationTextview.setText(serverLocationText);
            }
            else if(PreferenceProvider.getInstance().getIesInternalStation().equals(serverUrl)){
                serverLocationText=getResources().getString(R.string.setting_station_common);
                settingStationTextview.setText(serverLocationText);
            }
            else
                settingStationTextview.setText("--");
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Skips the reload when no load is pending, for example after returning from the station
        // page.
        if(!loadingUser)
            return;

        LoadingDialogHelper.getInstance().createDialog(getActivity(),
                getResources().getString(R.string.data_update));
        if(PreferenceProvider.getInstance().getLoginType().equals("tm")
                ||PreferenceProvider.getInstance().getLoginType().equals("fb")
                ||PreferenceProvider.getInstance().getLoginType().equals("google")
                ||PreferenceProvider.getInstance().getLoginType().equals("wechat")){
            // Registration comes first so the result of loadUserInfo reaches this fragment's
            // onCoreServiceDispatch callbacks.
            CoreServiceDispatcher.getInstance().registSubject(this);
            CoreServiceDispatcher.getInstance().loadUserInfo(getActivity());
        }
        else
            settingAPIDispatcher.loadUserInfo();
    }
    @Override
    public void onDispatchSuccessful(UserInfo userInfo) {
        // The flag and dialog are cleared before the detach check. A reply that arrives after the
        // fragment leaves its activity therefore neither leaves the dialog open nor keeps a reload
        // pending.
        loadingUser=false;
        LoadingDialogHelper.getInstance().closeDialog();
        if(getActivity()==null)
            return;
        settingRealNameTextview.setText(userInfo.getRealName());
        // The username line joins the IES-ID title with the stored login ID, not with a value from
        // userInfo.
        usernameTextview.setText(getResources().getString(R.string.setting_username_title_ies_id)+PreferenceProvider.getInstance().getLoginID());
        settingEmailTextview.setText(userInfo.getEmail());
        int currentAcademicYear=PreferenceProvider.getInstance().getCurrentAcademicYear();
        int currentSemesterOrder=PreferenceProvider.getInstance().getCurrentSemesterOrder();
        // Uses the same first-then-second semester rule as onActivityCreated but without the
        // year-0 check, so a year of 0 is printed as 0.
        settingSemesterTextview.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                new String[][]{{"year",String.valueOf(currentAcademicYear)},{"semester",getActivity().getString(R.string.setting_first_semester_title)}}
                ));
        if(currentSemesterOrder==1){
            settingSemesterTextview.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                    new String[][]{{"year",String.valueOf(currentAcademicYear)},{"semester",getActivity().getString(R.string.setting_second_semester_title)}}
            ));
        }
        File file=new File(PreferenceProvider.getInstance().getHeadImagePath());
        if(file.exists()){
            userInfoAreaPhoto.setImageBitmap(BitmapFactory.decodeFile(PreferenceProvider.getInstance().getHeadImagePath()));
        }
        LoadingDialogHelper.getInstance().closeDialog();
    }
    @Override
    public void onDispatchError(Exception e) {
        // The views keep their earlier text, and loadingUser stays set, so the next onResume
        // retries the load.
        LoadingDialogHelper.getInstance().closeDialog();
    }
    @Override
    public void onCoreServiceDispatchSuccessful(String result) {
        loadingUser=false;
        // A "BindingSuccess" result is handed to the host activity, which must implement
        // CoreServiceEventSubject. The method then returns without closing the dialog or touching
        // the views.
        if("BindingSuccess".equals(result)){
            ((CoreServiceEventSubject)getActivity()).onCoreServiceDispatchSuccessful(result);
            return;
        }

        LoadingDialogHelper.getInstance().closeDialog();
        if(getActivity()==null)
            return;
        TeamModelPreference.getInstance().getTeammodelAccountName();
        settingRealNameTextview.setText(TeamModelPreference.getInstance().getTeammodelAccountName());
        usernameTextview.setText(getResources().getString(R.string.setting_username_title_teammodel_id)+TeamModelPreference.getInstance().getTeammodelAccountId());
        settingEmailTextview.setText(TeamModelPreference.getInstance().getTeammodelAccountEmail());

        // The location defaults to the global title. It switches to the China title only when the
        // stored API base address equals the fixed China-station address.
        String locationText=getResources().getString(R.string.setting_location_global_title);
        if("https://api.cn-station.example".equals(TeamModelPreference.getInstance().getTeammodelServerUrlApi()))
            locationText=getResources().getString(R.string.setting_location_cn_title);
        settingLocationTextview.setText(locationText);

        File file=new File(PreferenceProvider.getInstance().getHeadImagePath());
        if(file.exists()){
            userInfoAreaPhoto.setImageBitmap(BitmapFactory.decodeFile(PreferenceProvider.getInstance().getHeadImagePath()));
        }
    }
    @Override
    public void onCoreServiceDispatchError(String error) {
        // Only closes the dialog. loadingUser stays set, so the next resume tries again.
        LoadingDialogHelper.getInstance().closeDialog();
    }

    private View.OnClickListener makeUsername=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingUser=true;
            // Non-"ies" logins edit the profile in the web settings. Registering first routes the
            // web page's result to onCoreServiceDispatchSuccessful.
            if(!PreferenceProvider.getInstance().getLoginType().equals("ies")){ //call team model setting
                CoreServiceDispatcher.getInstance().registSubject(SettingFragment.this);
                CoreServiceDispatcher.getInstance().showSettingWeb(getActivity());
            }
            else{
                UsernameStrategy usernameStrategy=new UsernameStrategy();
                fragmentChangeListener.fragmentChange(usernameStrategy);
            }
        }
    };
    private View.OnClickListener makeEmail=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingUser=true;
            // Routes the same way as the username row: web settings for non-"ies" logins, the
            // email page for "ies".
            if(!PreferenceProvider.getInstance().getLoginType().equals("ies")){ //call team model setting
                CoreServiceDispatcher.getInstance().registSubject(SettingFragment.this);
                CoreServiceDispatcher.getInstance().showSettingWeb(getActivity());
            }
            else{
                EmailStrategy emailStrategy=new EmailStrategy();
                fragmentChangeListener.fragmentChange(emailStrategy);
            }
        }
    };
    private View.OnClickListener makePassword=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingUser=true;
            // Has no login-type check because the password row is visible only for "ies" logins.
            PasswordStrategy passwordStrategy=new PasswordStrategy();
            fragmentChangeListener.fragmentChange(passwordStrategy);
        }
    };
    private View.OnClickListener makeSemester=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Opens the semester page for every login type and asks for a reload on return.
            loadingUser=true;
            SemesterStrategy semesterStrategy=new SemesterStrategy();
            fragmentChangeListener.fragmentChange(semesterStrategy);
        }
    };
    private View.OnClickListener makeStation=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears the flag, so returning from the station page does not start a user-info
            // reload in onResume.
            loadingUser=false;
            StationPageStrategy stationPageStrategy=new StationPageStrategy();
            fragmentChangeListener.fragmentChange(stationPageStrategy);
        }
    };
    private View.OnClickListener makeHeader=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            loadingUser=true;
            // Tapping the header area opens the web settings for non-"ies" logins or the header
            // page for "ies".
            if(!PreferenceProvider.getInstance().getLoginType().equals("ies")){ //call team model setting
                CoreServiceDispatcher.getInstance().registSubject(SettingFragment.this);
                CoreServiceDispatcher.getInstance().showSettingWeb(getActivity());
            }
            else{
                HeaderStrategy headerStrategy=new HeaderStrategy();
                fragmentChangeListener.fragmentChange(headerStrategy);
            }
        }
    };
}
