/*
 * Lets the user move their account to another station and then restarts the app's loading flow.
 * onCreateView registers a receiver with the shared CoreServiceDispatcher, clears the stored
 * station set and requests the stations with no station given. The receiver turns the stored
 * station keys into readable labels for a list. On submit, the chosen label is mapped back to its
 * key, saved as the current station, and sent in a second station request. Success then runs
 * semesterLogin, which stores the current semester and calls checkVersionStatus. That method
 * finally starts LoadingService and opens NotifyActivity.
 */
package com.velnedor.aclassonemobile.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.LoginAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.CoreServiceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.login.dispatcher.CoreServiceDispatcher;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.util.preference.TeamModelPreference;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.UserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("ValidFragment")
public class SettingPageSetStationFragment extends Fragment {

    protected ImageButton settingBacktolist;

    private TextView stationSetTip;
    private ListView settingAreaStationListview;
    private Button pageSetStationButton;
    private List<Semester> semesterArrayList;
    /**
     * Labels shown in the list, in the same order as the adapter, so a selected position maps back
     * to a label here.
     */
    private List<String> stationList;

    private FragmentChangeListener fragmentChangeListener;
    private TextView settingStationTitleText;


    /**
     * Used by the fragment manager to recreate the page (after a rotation). SettingActivity's
     * onCreate then puts the settings overview in its place.
     */
    public SettingPageSetStationFragment(){
    }

    public SettingPageSetStationFragment(FragmentChangeListener fragmentChangeListener){
        this.fragmentChangeListener = fragmentChangeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the semester page layout and its view ids. The title is replaced with the station
        // title further down.
        View v = inflater.inflate(R.layout.setting_pageset_semester,container,false);

        stationSetTip = v.findViewById(R.id.semester_set_tip);
        settingAreaStationListview = v.findViewById(R.id.setting_area_semester_listview);
        settingBacktolist = v.findViewById(R.id.setting_backtolist);
        pageSetStationButton = v.findViewById(R.id.page_set_semester_button);
        settingStationTitleText = v.findViewById(R.id.setting_semester_title_text);

        // Bound once here. The back button is bound in onResume.
        pageSetStationButton.setOnClickListener(pageSetStationSubmit);

        // The receiver is registered before the request below is sent, so the result of that
        // request reaches this code.
        CoreServiceDispatcher.getInstance().registSubject(new CoreServiceEventSubject<String>() {
            @Override
            public void onCoreServiceDispatchSuccessful(String data) {

                // Only stations equal to one of the three known keys get a label. Others are
                // skipped, and the highlight is only set when the current station got a label.
                stationList = new ArrayList<>();
                if(PreferenceProvider.getInstance().getStationSet()!=null){
                    int selectItemPos = -1;
                    for(String station : PreferenceProvider.getInstance().getStationSet()){
                        // Example: with keys visited as Taiwan, an unknown key, then China, and
                        // China as the current station, the labels become [Taiwan, China] and
                        // selectItemPos is 1.
                        int labelCount = stationList.size();
                        if(station.equals(PreferenceProvider.getInstance().getIesTaiwanStation())){
                            stationList.add(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_taiwan));
                        }else if(station.equals(PreferenceProvider.getInstance().getIesChinaStation())){
                            stationList.add(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_china));
                        }else if(station.equals(PreferenceProvider.getInstance().getIesInternalStation())){
                            stationList.add(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_common));
                        }
                        if(stationList.size() > labelCount && station.equals(PreferenceProvider.getInstance().getCurrentStation())){
                            selectItemPos = stationList.size() - 1;
                        }
                    }

                    StationAdapter adapter = new StationAdapter(stationList,getActivity(),
                            selectItemPos);
                    settingAreaStationListview.setAdapter(adapter);

                    // The loading dialog opened below is closed here once the list is built.
                    LoadingDialogHelper.getInstance().closeDialog();

                }

            }

            @Override
            public void onCoreServiceDispatchError(String data) {
                // On error the dialog is closed and the list is left empty.
                LoadingDialogHelper.getInstance().closeDialog();
            }
        });
        // Empties the stored set before the request. The success receiver above reads this set
        // back to build its labels.
        PreferenceProvider.getInstance().setStationSet(new HashSet<String>());
        LoadingDialogHelper.getInstance().createDialog(getActivity(), getString(R.string.data_update));
        // The station argument is null here, unlike the submit request, which passes the chosen
        // station key.
        CoreServiceDispatcher.getInstance().teamModelStation(getActivity(), TeamModelPreference.getInstance().getTeammodelId(), PreferenceProvider.getInstance().getLoginID(), PreferenceProvider.getInstance().getLoginPassword(), null, PreferenceProvider.getInstance().getLoginType(), true);
        settingStationTitleText.setText(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_title));


        return v;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaches the back handler each time the page resumes.
        settingBacktolist.setOnClickListener(backToSetting);
    }

    /**
     * Returns to the settings overview without changing the station.
     */
    private View.OnClickListener backToSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingStrategy PageSetStrategy = new SettingStrategy();
            fragmentChangeListener.fragmentChange(PageSetStrategy);
        }
    };

    /**
     * Second step after a station change: loads the semesters for the new station and stores the
     * one marked current. It always continues to checkVersionStatus, whether that load succeeds or
     * fails.
     */
    private void semesterLogin(){

        LoadingDialogHelper.getInstance().createDialog(getActivity(), getString(R.string.data_update));

        SemesterAPIDispatcher semesterAPIDispatcher = new SemesterAPIDispatcher(new SemesterEventSubject<List<Semester>>() {
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> data) {

                LoadingDialogHelper.getInstance().closeDialog();

                // An empty or null list leaves the stored year and order unchanged.
                if(data != null && data.size()!=0){
                    for(Semester semester : data){
                        // Takes the first semester whose flag equals "T" and stops, so any later
                        // flagged entries are ignored.
                        if(semester.getIsCurrent().equals("T")){
                            PreferenceProvider.getInstance().setCurrentAcademicYear(semester.getAcademicYear());
                            PreferenceProvider.getInstance().setCurrentSemesterOrder(semester.getSorder());
                            break;
                        }
                    }
                }
                checkVersionStatus();
            }

            @Override
            public void onDispatchError(Exception ex) {
                LoadingDialogHelper.getInstance().closeDialog();
                Toast.makeText(getActivity(), ApplicationContextProvider.getContext().getResources().getString(R.string.update_fail),Toast.LENGTH_SHORT).show();
                // After reporting the failure, the flow still continues to the server check.
                checkVersionStatus();
            }
        });
        semesterAPIDispatcher.execute();

    }

    /**
     * Last step: checks the server status, and only on success starts the loading service and
     * opens the notification screen.
     */
    private void checkVersionStatus(){

        LoginAPIDispatcher loginAPIDispatcher = new LoginAPIDispatcher(new EventRegisteredSubject<UserInfo>() {
            @Override
            public void onDispatchSuccessful(UserInfo data) {

                LoadingDialogHelper.getInstance().closeDialog();

                // The fragment may have been detached by the time this callback runs. With no
                // activity there is nothing to start from, so it returns.
                if(getActivity() == null){
                    return;
                }
                // Sets the loading flag before starting LoadingService and opening NotifyActivity.
                PreferenceProvider.getInstance().setLoading(true);

                getActivity().startService(new Intent(getActivity(), LoadingService.class));
                Intent intent = new Intent();
                intent.setClass(getActivity(), NotifyActivity.class);
                getActivity().startActivity(intent);


            }

            @Override
            public void onDispatchError(Exception ex) {
                // On error the dialog is closed and the user stays on this page.
                LoadingDialogHelper.getInstance().closeDialog();

            }
        });
        loginAPIDispatcher.checkServerStatus();

    }

    private View.OnClickListener pageSetStationSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // As on the semester page, a tap before the list arrives finds no adapter and counts
            // as no selection.
            StationAdapter stationAdapter = (StationAdapter)settingAreaStationListview.getAdapter();
            int selectItemPos = stationAdapter == null ? -1 : stationAdapter.getSelectItemPos();

            if(selectItemPos == -1){
                Toast.makeText(ApplicationContextProvider.getContext(),ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_no_select_tip),Toast.LENGTH_SHORT).show();
            }else {
                LoadingDialogHelper.getInstance().createDialog(getActivity(), getString(R.string.data_update));
                // Maps the label back to its key by comparing it with the same three resource
                // strings used to build the list. Because every label came from one of them, one
                // branch matches.
                String selectStation = stationList.get(selectItemPos);
                String station = "";
                if(selectStation.equals(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_taiwan))){
                    station = PreferenceProvider.getInstance().getIesTaiwanStation();
                }else if(selectStation.equals(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_china))){
                    station = PreferenceProvider.getInstance().getIesChinaStation();
                }else if(selectStation.equals(ApplicationContextProvider.getContext().getResources().getString(R.string.setting_station_common))){
                    station = PreferenceProvider.getInstance().getIesInternalStation();
                }
                // Saved before the request, so the current station is already changed even if the
                // request fails.
                PreferenceProvider.getInstance().setCurrentStation(station);
                // A new receiver is registered for each submit. Its success path starts the
                // semesterLogin, then checkVersionStatus chain.
                CoreServiceDispatcher.getInstance().registSubject(new CoreServiceEventSubject<String>() {
                    @Override
                    public void onCoreServiceDispatchSuccessful(String data) {
                        semesterLogin();
                    }

                    @Override
                    public void onCoreServiceDispatchError(String data) {
                        LoadingDialogHelper.getInstance().closeDialog();
                        Toast.makeText(ApplicationContextProvider.getContext(), ApplicationContextProvider.getContext().getResources().getString(R.string.update_fail),Toast.LENGTH_SHORT).show();

                    }
                });
                // Same request as in onCreateView, but with the chosen station key instead of
                // null.
                CoreServiceDispatcher.getInstance().teamModelStation(getActivity(), TeamModelPreference.getInstance().getTeammodelId(), PreferenceProvider.getInstance().getLoginID(), PreferenceProvider.getInstance().getLoginPassword(), station, PreferenceProvider.getInstance().getLoginType(), true);
            }
        }
    };


}
