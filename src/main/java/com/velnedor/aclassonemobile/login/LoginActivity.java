/*
 * Runs the student login screen: a ViewPager shows an account page (index 0) and an IES server
 * page (index 1), and each sign-in method is opened as a separate activity with
 * startActivityForResult. onActivityResult treats a non-empty stored login id or a success code as
 * a login. It then loads the semester list through SemesterAPIDispatcher, saves the current
 * semester, starts LoadingService and opens NotifyActivity. Account-page actions pass through
 * executeAction, which first switches the API server from the location spinner and, when that
 * reports a change, registers the device before running the action. stationMap and locationSpinner
 * are filled by initTeamModelPage during onCreate and must exist before switchLocation reads them.
 */
package com.velnedor.aclassonemobile.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.login.loginflow.FacebookThirdPartyLoginActivity;
import com.velnedor.aclassonemobile.login.loginflow.GoogleThirdPartyLoginActivity;
import com.velnedor.aclassonemobile.login.loginflow.IESLoginActivity;
import com.velnedor.aclassonemobile.login.loginflow.LoginFlowInterface;
import com.velnedor.aclassonemobile.login.loginflow.TeamModelLoginActivity;
import com.velnedor.aclassonemobile.login.loginflow.WechatThirdPartyLoginActivity;
import com.velnedor.aclassonemobile.login.viewpager.IESPage;
import com.velnedor.aclassonemobile.login.viewpager.LoginViewPager;
import com.velnedor.aclassonemobile.login.viewpager.TeamModelIdPage;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.StatusBarSettingUtil;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.UIHelper;
import com.velnedor.coreservice_new.teammodellibrary.api.message.regist.gson.ResultStationGson;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends Activity {
    private ViewPager mViewPager;
    /**
     * Index of the page on screen: 0 is teamModelIdPage and 1 is iesPage. executeSwitchLoginPage
     * and executeLoginPageChangeEvent both write it, so a button tap and a swipe leave the same
     * state.
     */
    private int viewPagerCurrent = 0;
    private TeamModelIdPage teamModelIdPage;
    private IESPage iesPage;

    private TextView loginSwitchButtonText;

    private EditText usernameEditText;
    private EditText passwordEditText;

    private EditText iesUsernameEditText;
    private EditText iesPasswordEditText;

    private EditText iesServerEditText;

    private Spinner locationSpinner;

    /**
     * Maps a station name ("china" or "global") to the label shown in the spinner (location prefix
     * plus title). It is rebuilt in initTeamModelPage and searched by value in switchLocation to
     * turn the selected label back into a station name.
     */
    private Map<String, String> stationMap;

    /**
     * The listeners below only forward to the execute methods, so the views can be wired in the
     * init methods without inline lambdas.
     */
    private View.OnClickListener switchLoginPageClick = v -> {
        executeSwitchLoginPage();
    };

    private View.OnClickListener registerClick = v -> {
        executeRegister();
    };

    private View.OnClickListener forgotPasswordClick = v -> {
        executeForgetPassword();
    };

    private View.OnClickListener iesLoginClick = v ->{
        executeIesLogin();
    };

    private View.OnClickListener fbClick = v -> {
        executeFbLogin();
    };

    private View.OnClickListener googleClick = v -> {
        executeGoogleLogin();
    };

    private View.OnClickListener wechatClick = v -> {
        executeWechatLogin();
    };

    private View.OnClickListener teamModelClick = v -> {
        executeTeammodelLogin();
    };

    /**
     * Only onPageSelected does anything, so a swipe updates viewPagerCurrent and the switch label
     * the same way the switch button does.
     */
    private ViewPager.OnPageChangeListener changePage = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            executeLoginPageChangeEvent(position);
        }
        @Override
        public void onPageScrollStateChanged(int state){}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loginstudent);

        StatusBarSettingUtil.setStatusBar(this.getWindow(), R.color.main_background_color_white);

        ConstraintLayout constraintLayout = findViewById(R.id.login_switch_constraint_layout);
        loginSwitchButtonText = findViewById(R.id.login_switch_button_text);

        // The order of pageList fixes the pager indexes: the account page must be added first and
        // the IES page second, because both page-change methods assume 0 and 1 mean these pages.
        List<ConstraintLayout> pageList = new ArrayList<>();
        teamModelIdPage = new TeamModelIdPage(LoginActivity.this);
        iesPage = new IESPage(LoginActivity.this);
        pageList.add(teamModelIdPage);
        pageList.add(iesPage);
        // Both init methods look up views inside the page objects, so they need the pages
        // constructed first but not yet attached to the pager.
        initIESPage();
        initTeamModelPage();

        LoginViewPager viewPager = new LoginViewPager(pageList);
        mViewPager = findViewById(R.id.login_center_layout_view_pager);
        mViewPager.setAdapter(viewPager);
        mViewPager.addOnPageChangeListener(changePage);
        mViewPager.setCurrentItem(0);

        // Tapping the switch area toggles between the two pages through executeSwitchLoginPage.
        constraintLayout.setOnClickListener(switchLoginPageClick);

        TextView privacyPolicyTextView = this.findViewById(R.id.login_teammodelid_login_other_option_privacy_policy_text_view);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy URL comes from string resources and is opened by whatever app
                // handles ACTION_VIEW for it.
                String url = getString(R.string.privacy_policy_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode tells which login activity has returned; resultCode is that activity's own
        // outcome code from LoginFlowInterface.
        switch (requestCode){
            // IES, Facebook, WeChat and Google logins share the same result check
            case LoginFlowInterface.OPEN_IES_LOGIN_ACTIVITY_RESULT_CODE:
            case LoginFlowInterface.OPEN_FACEBOOK_LOGIN_ACTIVITY_RESULT_CODE:
            case LoginFlowInterface.OPEN_WECHAT_LOGIN_ACTIVITY_RESULT_CODE:
            case LoginFlowInterface.OPEN_GOOGLE_LOGIN_ACTIVITY_RESULT_CODE:
                // Login counts as successful if a non-empty login id is already stored, whatever
                // the resultCode, or if resultCode is one of the four success codes. Otherwise a
                // failure toast is shown.
                if ((PreferenceProvider.getInstance().getLoginID() != null && !PreferenceProvider.getInstance().getLoginID().equals("")) ||
                        resultCode == LoginFlowInterface.IES_LOGIN_SUCCESS ||
                        resultCode == LoginFlowInterface.FACEBOOK_THIRD_PARTY_LOGIN_SUCCESS ||
                        resultCode == LoginFlowInterface.WECHAT_THIRD_PARTY_LOGIN_SUCCESS ||
                        resultCode == LoginFlowInterface.GOOGLE_THIRD_PARTY_LOGIN_SUCCESS) {
                    // The IES flow goes straight to the semester load; the three third-party flows
                    // first run the server status check in checkServerStatusThenSemesterLogin.
                    if (requestCode == LoginFlowInterface.OPEN_IES_LOGIN_ACTIVITY_RESULT_CODE)
                        semesterLogin();
                    else
                        checkServerStatusThenSemesterLogin();
                } else
                    Toast.makeText(this, getResources().getString(R.string.login_failed_string), Toast.LENGTH_SHORT).show();
                break;
            case LoginFlowInterface.OPEN_TEAMMODEL_LOGIN_ACTIVITY_RESULT_CODE:
                // For the account activity, a success and a finished registration both lead to the
                // semester load. Forgot-password and failed registration return silently without a
                // toast, and any other code shows the failure toast.
                if ((PreferenceProvider.getInstance().getLoginID() != null && !PreferenceProvider.getInstance().getLoginID().equals("")) ||
                        resultCode == LoginFlowInterface.TEAMMODEL_STUDENT_LOGIN_SUCCESS)
                    semesterLogin();
                else if (resultCode == LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE)
                    semesterLogin();
                else if (resultCode == LoginFlowInterface.TEAMMODEL_LOGIN_FORGET_PASSWORD_REQUEST_CODE)
                    ;
                else if (resultCode == LoginFlowInterface.TEAMMODEL_LOGIN_ACCOUNT_REGISTER_REQURST_CODE_FAILED)
                    ;
                else
                    Toast.makeText(this, getResources().getString(R.string.login_failed_string), Toast.LENGTH_SHORT).show();
                break;
        }

    }

    /**
     * The Facebook, WeChat and Google sign-ins end without the server status check that stores
     * the site id (the account login runs it), so it runs here before the semester load.
     */
    private void checkServerStatusThenSemesterLogin() {
        // Both callbacks call semesterLogin, so the semester load runs whether the status check
        // succeeds or fails. The returned UserInfo is not used here.
        new LoginAPIDispatcher(new EventRegisteredSubject<UserInfo>() {
            @Override
            public void onDispatchSuccessful(UserInfo userInfo) {
                semesterLogin();
            }

            @Override
            public void onDispatchError(Exception e) {
                semesterLogin();
            }
        }).checkServerStatus();
    }

    /**
     * Loads the semester list and finishes login. The loading dialog is opened before execute and
     * closed in both callbacks, so it never stays up after a response.
     */
    private void semesterLogin(){
        LogHelper.debugLog("LoginActivity", "semesterLogin: " + PreferenceProvider.getInstance().getCurrentStation());
        SemesterAPIDispatcher semesterAPIDispatcher = new SemesterAPIDispatcher(new SemesterEventSubject<List<Semester>>() {
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> result) {
                LogHelper.debugLog("LoginActivity","    - result");
                LoadingDialogHelper.getInstance().closeDialog();
                // Takes the first semester whose isCurrent flag is "T" and stores its academic
                // year and order. If the list is null, empty or has no current semester, the
                // previously stored values stay unchanged.
                if(result != null && result.size() != 0){
                    for(Semester semester : result){
                        if(semester.getIsCurrent().equals("T")){
                            LogHelper.debugLog("LoginActivity","        - year: " + semester.getAcademicYear());
                            LogHelper.debugLog("LoginActivity","        - sorder: " + semester.getSorder());
                            PreferenceProvider.getInstance().setCurrentAcademicYear(semester.getAcademicYear());
                            PreferenceProvider.getInstance().setCurrentSemesterOrder(semester.getSorder());
                            break;
                        }
                    }
                }
                LogHelper.debugLog("LoginActivity","        - nothing");

                // The loading flag is set before LoadingService starts and NotifyActivity opens.
                // Both happen even when no current semester was found.
                PreferenceProvider.getInstance().setLoading(true);
                startService(new Intent(LoginActivity.this, LoadingService.class));
                startActivity(new Intent().setClass(LoginActivity.this, NotifyActivity.class));
            }

            @Override
            public void onDispatchError(Exception errorMessage) {
                // On error only the dialog closes, so the user stays on the login screen with no
                // message.
                LogHelper.debugLog("LoginActivity","    - error");
                LoadingDialogHelper.getInstance().closeDialog();
            }
        });
        LoadingDialogHelper.getInstance().createDialog(LoginActivity.this, getResources().getString(R.string.data_update));
        semesterAPIDispatcher.execute();
    }

    /**
     * System declaration about teammodel home page events
     * 關於登入的事件函數
     * @method initTeamModelPage() init teammodel login view and event: 初始化 teammodel login view
     * @method initIESPage()       init ies login view and event: 初始化 IES class login view and event
     * @method switchLocation()    switch location between different countries: 切換用戶不同國家的登入
     * @method executeSwitchLoginPage() excecute switch login page event
     * @method executeLoginPageChangeEvent(int position) execute login page change event
     * @method executeRegister()
     * @method executeForgetPassword()
     * @method executeFbLogin()
     * @method executeGoogleLogin()
     * @method executeWechatLogin()
     * @method executeTeammodelLogin()
     * @method executeIesLogin()
     * @method executeAction()
     *
     * */
    private void initTeamModelPage(){
        //image view and text view about 'fb, google, wechat, register, forgot password'
        locationSpinner = teamModelIdPage.findViewById(R.id.login_teammodelid_station_spiner);
        // Username and password are read later, inside the executeTeammodelLogin runnable, not at
        // this point.
        usernameEditText = teamModelIdPage.findViewById(R.id.login_teammodelid_username_edit_text);
        passwordEditText = teamModelIdPage.findViewById(R.id.login_teammodelid_password_edit_text);

        ConstraintLayout constraintLayout = teamModelIdPage.findViewById(R.id.login_teammodelid_login_button_constraint_layout);
        TextView registerTextView =  teamModelIdPage.findViewById(R.id.login_teammodelid_login_other_option_register_text_view);
        TextView forgotPasswordTextView = teamModelIdPage.findViewById(R.id.login_teammodelid_login_other_option_forgot_password_text_view);
        ImageView fbImageView = teamModelIdPage.findViewById(R.id.login_teammodelid_login_other_third_party_option_fb_image_view);
        ImageView googleImageView = teamModelIdPage.findViewById(R.id.login_teammodelid_login_other_third_party_option_google_image_view);
        ImageView wechatImageView = teamModelIdPage.findViewById(R.id.login_teammodelid_login_other_third_party_option_wechat_image_view);

        fbImageView.setOnClickListener(fbClick);
        googleImageView.setOnClickListener(googleClick);
        wechatImageView.setOnClickListener(wechatClick);
        constraintLayout.setOnClickListener(teamModelClick);
        registerTextView.setOnClickListener(registerClick);
        forgotPasswordTextView.setOnClickListener(forgotPasswordClick);

        List<String> arrayList = new ArrayList<>();

        // Only stations named "china" or "global" get a label. Any other station name from the
        // stored server list is left out of the map and so never appears in the spinner.
        stationMap = new HashMap<>();
        List<ResultStationGson> resultStationGsonList = TeamModelPreference.getInstance().getTeammodelServerList();

        if(resultStationGsonList != null && resultStationGsonList.size() > 0){
            for(ResultStationGson resultStationGson : resultStationGsonList){
                if("china".equals(resultStationGson.getName())){
                    stationMap.put("china", getResources().getString(R.string.setting_location_prefix) + getResources().getString(R.string.setting_location_cn_title));
                }
                if("global".equals(resultStationGson.getName())){
                    stationMap.put("global", getResources().getString(R.string.setting_location_prefix) + getResources().getString(R.string.setting_location_global_title));
                }
            }
        }

        // The stored server code decides which station appears first in the spinner, so it becomes
        // the default selection.
        String serverCode = TeamModelPreference.getInstance().getTeammodelServerCode();

        // the currently selected server goes first in the spinner
        if(resultStationGsonList != null && resultStationGsonList.size() > 0){
            for(ResultStationGson resultStationGson : resultStationGsonList){
                if(serverCode != null && !serverCode.isEmpty() && serverCode.equals(resultStationGson.getName()) && stationMap.containsKey(resultStationGson.getName())){
                    arrayList.add(stationMap.get(resultStationGson.getName()));
                }
            }
        }

        // The second pass adds every other known station in list order. For example, with the list
        // [global, china] and server code "china", the spinner becomes [china label, global
        // label]. With a null or empty code the first pass adds nothing and this pass adds both
        // labels in list order.
        if(resultStationGsonList != null && resultStationGsonList.size() > 0){
            for(ResultStationGson resultStationGson : resultStationGsonList){
                if(!(serverCode != null && !serverCode.isEmpty() && serverCode.equals(resultStationGson.getName())) && stationMap.containsKey(resultStationGson.getName())){
                    arrayList.add(stationMap.get(resultStationGson.getName()));
                }
            }
        }
        // If the server list is null or empty, the spinner gets an empty adapter, and
        // switchLocation then falls back to "global".
        initTeamModelPageLocationSpinner(arrayList);
    }

    private void initTeamModelPageLocationSpinner(List<String> arrayList){
        // The closed spinner uses the app's own item layout, and the open list uses the platform's
        // standard drop-down layout.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.loginstudent_teammodelid_spiner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        locationSpinner.setAdapter(adapter);
    }

    private void initIESPage(){
        // The IES page reuses the account page's view ids; the lookups are scoped to iesPage, so
        // they return the IES page's own fields, not the account page's.
        iesUsernameEditText = iesPage.findViewById(R.id.login_teammodelid_username_edit_text);
        iesPasswordEditText = iesPage.findViewById(R.id.login_teammodelid_password_edit_text);
        iesServerEditText = iesPage.findViewById(R.id.login_ies_server_edit_text);

        ConstraintLayout constraintLayout = iesPage.findViewById(R.id.login_teammodelid_login_button_constraint_layout);
        constraintLayout.setOnClickListener(iesLoginClick);

        // The server field starts with the default address from resources and can be edited before
        // login.
        iesServerEditText.setText(getString(R.string.login_default_address));
    }

    /**
     * Converts the selected spinner label back to a station name by searching stationMap values;
     * for example, the china label gives "china". No selection or no matching label leaves
     * "global". A true return from the dispatcher makes executeAction register the device before
     * running its action.
     */
    private boolean switchLocation(){
        Object selectedItem = locationSpinner.getSelectedItem();
        String serverPrefix = selectedItem == null ? "" : selectedItem.toString();
        String serverPosition = "global";
        for(Map.Entry<String, String> entry : stationMap.entrySet()){
            if(serverPrefix.equals(entry.getValue())){
                serverPosition = entry.getKey();
            }
        }
        return CoreServiceDispatcher.getInstance().switchApiServer(serverPosition);
    }

    /**
     * Flips between page 0 and page 1 and sets the switch label to match. The pager's own
     * page-change callback then applies the same values again through executeLoginPageChangeEvent.
     */
    private void executeSwitchLoginPage(){
        if(viewPagerCurrent == 0){
            viewPagerCurrent = 1;
            mViewPager.setCurrentItem(1);
            loginSwitchButtonText.setText(getResources().getString(R.string.login_ies_button_string));
        }else {
            viewPagerCurrent = 0;
            mViewPager.setCurrentItem(0);
            loginSwitchButtonText.setText(getResources().getString(R.string.login_team_model_button_string));
        }
    }

    /**
     * IES login does not go through executeAction, so the location spinner and device registration
     * play no part in it. The server address is taken from the page's own field.
     */
    private void executeIesLogin(){
        String iesLoginUsername = iesUsernameEditText.getText().toString();
        String iesLoginPassword = iesPasswordEditText.getText().toString();
        String iesLoginServerAddress = iesServerEditText.getText().toString();

        // The keyboard is hidden before the new activity opens, using the password field as the
        // focus anchor.
        UIHelper.hideInputMethodKeyboard(ApplicationContextProvider.getContext(), iesPasswordEditText);

        Intent intent = new Intent(this, IESLoginActivity.class);
        Bundle bundle = new Bundle();

        // These extra keys must match the ones IESLoginActivity reads.
        bundle.putString("iesLoginUsernameKey", iesLoginUsername);
        bundle.putString("iesLoginPasswordKey", iesLoginPassword);
        bundle.putString("iesLoginServer", iesLoginServerAddress);

        intent.putExtras(bundle);
        startActivityForResult(intent, LoginFlowInterface.OPEN_IES_LOGIN_ACTIVITY_RESULT_CODE);
    }

    /**
     * Called from onPageSelected. Any position other than 0 is treated as the IES page.
     */
    private void executeLoginPageChangeEvent(int position){
        if(position == 0) {
            viewPagerCurrent = 0;
            mViewPager.setCurrentItem(0);
            loginSwitchButtonText.setText(getResources().getString(R.string.login_team_model_button_string));
        }else {
            viewPagerCurrent = 1;
            mViewPager.setCurrentItem(1);
            loginSwitchButtonText.setText(getResources().getString(R.string.login_ies_button_string));
        }
    }

    /**
     * Registration and forgot-password both open TeamModelLoginActivity under the same request
     * code. The "teammodel_student_type" extra selects the flow, and the returned resultCode tells
     * onActivityResult which flow ended.
     */
    private void executeRegister(){
        executeAction(() ->{
            Intent intent = new Intent(this, TeamModelLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("teammodel_student_type", "teammodel_student_login_account_register");
            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_TEAMMODEL_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    private void executeForgetPassword(){
        executeAction(() -> {
            Intent intent = new Intent(this, TeamModelLoginActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("teammodel_student_type", "teammodel_student_login_forget_password");
            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_TEAMMODEL_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    /**
     * The Facebook, Google and WeChat flows get an empty bundle; each returns through its own
     * request code in onActivityResult.
     */
    private void executeFbLogin(){
        executeAction(() -> {
            Intent intent = new Intent(this, FacebookThirdPartyLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_FACEBOOK_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    private void executeGoogleLogin(){
        executeAction(() -> {
            Intent intent = new Intent(this, GoogleThirdPartyLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_GOOGLE_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    private void executeWechatLogin(){
        executeAction(() -> {
            Intent intent = new Intent(this, WechatThirdPartyLoginActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_WECHAT_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    private void executeTeammodelLogin(){
        executeAction(() -> {
            // The fields are read when the runnable runs. When device registration comes first,
            // that happens after registration succeeds, not at the moment of the tap.
            String teamModelLoginUsername = usernameEditText.getText().toString();
            String teamModelLoginPassword = passwordEditText.getText().toString();

            // The "teammodel_student_login_flow" type selects the normal credential login in
            // TeamModelLoginActivity, unlike the register and forget-password types above.
            Intent intent = new Intent(this, TeamModelLoginActivity.class);
            Bundle bundle = new Bundle();

            bundle.putString("teammodel_student_type", "teammodel_student_login_flow");
            bundle.putString("teamModelLoginUsernameKey", teamModelLoginUsername);
            bundle.putString("teamModelLoginPasswordKey", teamModelLoginPassword);

            intent.putExtras(bundle);
            startActivityForResult(intent, LoginFlowInterface.OPEN_TEAMMODEL_LOGIN_ACTIVITY_RESULT_CODE);
        });
    }

    // When the API server changed, the device is registered first and the action runs afterwards
    private void executeAction(Runnable runnable){
        if(!switchLocation()) {
            runnable.run();
            return;
        }

        // The dialog opened here is closed by RegistDeviceFlowEventSubject in both its success and
        // error callbacks.
        LoadingDialogHelper.getInstance().createDialog(LoginActivity.this, getResources().getString(R.string.data_update));
        // The subject is registered before registDevice is called, so the dispatcher's callback
        // has a receiver when registration ends.
        CoreServiceDispatcher.getInstance().registSubject(new RegistDeviceFlowEventSubject(runnable));
        CoreServiceDispatcher.getInstance().registDevice(this);
    }

    /**
     * Holds the action deferred by executeAction. Success runs it after closing the dialog; on
     * error it is dropped, no toast is shown, and the user must tap again.
     */
    class RegistDeviceFlowEventSubject implements CoreServiceEventSubject<String>{
        Runnable runnable;
        RegistDeviceFlowEventSubject(Runnable runnable){
            this.runnable = runnable;
        }

        @Override
        public void onCoreServiceDispatchSuccessful(String message) {
            LoadingDialogHelper.getInstance().closeDialog();
            runnable.run();
        }

        @Override
        public void onCoreServiceDispatchError(String errorMessage) {
            LoadingDialogHelper.getInstance().closeDialog();
        }
    }
}
