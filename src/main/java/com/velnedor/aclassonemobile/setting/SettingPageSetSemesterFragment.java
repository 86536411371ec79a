/*
 * Shows the semesters available to the user and saves the one they pick as the current academic
 * year and semester order. Each onResume attaches the button handlers, writes the tip text from
 * the stored year and order, opens a loading dialog and asks SemesterAPIDispatcher for the
 * semester list. The list arrives in onSemesterDispatchSuccessful, which keeps it and builds an
 * adapter with the stored semester preselected. On submit, the adapter's selected position indexes
 * that same list, the choice is written to preferences, and the listener returns to the settings
 * overview.
 */
package com.velnedor.aclassonemobile.setting;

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
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.setting.fragment_strategy.SettingStrategy;
import com.velnedor.aclassonemobile.util.DataProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Semester;

import java.util.List;

public class SettingPageSetSemesterFragment extends Fragment implements SemesterEventSubject<List<Semester>>{

    protected ImageButton settingBacktolist;

    private TextView semesterSetTip;
    private ListView settingAreaSemesterListview;
    private Button pageSetSemesterButton;
    /**
     * Constructed with this fragment as receiver, so the list or the error comes back to the two
     * callbacks at the end of the class.
     */
    private SemesterAPIDispatcher semesterAPIDispatcher = new SemesterAPIDispatcher(this);
    private FragmentChangeListener fragmentChangeListener;

    /**
     * Holds the list last delivered by the dispatcher. Adapter positions index into it directly.
     */
    private List<Semester> semesterArrayList;

    /**
     * Used by the fragment manager to recreate the page (after a rotation). SettingActivity's
     * onCreate then puts the settings overview in its place.
     */
    public SettingPageSetSemesterFragment(){
    }

    /**
     * The listener is kept for both the back button and the submit path.
     */
    public SettingPageSetSemesterFragment(FragmentChangeListener fragmentChangeListener){
        this.fragmentChangeListener = fragmentChangeListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only finds the views here. Click handlers and data loading are done in onResume.
        View v = inflater.inflate(R.layout.setting_pageset_semester,container,false);

        semesterSetTip = v.findViewById(R.id.semester_set_tip);
        settingAreaSemesterListview = v.findViewById(R.id.setting_area_semester_listview);
        settingBacktolist = v.findViewById(R.id.setting_backtolist);
        pageSetSemesterButton = v.findViewById(R.id.page_set_semester_button);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handlers are attached on every resume, replacing the previous ones.
        settingBacktolist.setOnClickListener(backToSetting);
        pageSetSemesterButton.setOnClickListener(pageSetSemesterSubmit);

        // Reads the year and order saved from an earlier choice or at login. These values feed the
        // tip text.
        int currentYear = PreferenceProvider.getInstance().getCurrentAcademicYear();
        int currentSemester = PreferenceProvider.getInstance().getCurrentSemesterOrder();
        semesterSetTip.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                new String[][] {{"year",String.valueOf(currentYear)},{"semester",getActivity().getString(R.string.setting_first_semester_title)}}
                ));
        if(currentSemester == 1){
            semesterSetTip.setText(StringUtils.replaceLocalize(getActivity().getString(R.string.setting_semester_full_info),
                    new String[][] {{"year",String.valueOf(currentYear)},{"semester",getActivity().getString(R.string.setting_second_semester_title)}}
                    ));
        }

        // Fetches the list on every resume, so returning to the page reloads it and resets the
        // highlight to the stored semester.
        LoadingDialogHelper.getInstance().createDialog(getActivity(), getActivity().getResources().getString(R.string.data_update));
        semesterAPIDispatcher.execute();
    }

    /**
     * Goes back to the settings overview without saving anything.
     */
    private View.OnClickListener backToSetting = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SettingStrategy PageSetStrategy = new SettingStrategy();
            fragmentChangeListener.fragmentChange(PageSetStrategy);
        }
    };

    private View.OnClickListener pageSetSemesterSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // This reads the adapter set in onSemesterDispatchSuccessful; tapping before the
            // list arrives has no SemesterAdapter to read and counts as no selection. A position
            // of -1 means nothing is selected.
            SemesterAdapter semesterAdapter = (SemesterAdapter)settingAreaSemesterListview.getAdapter();
            int spinnetItemPos = semesterAdapter == null ? -1 : semesterAdapter.getSelectItemPos();

            if(spinnetItemPos == -1){
                Toast.makeText(getActivity(), getActivity().getString(R.string.pageset_area_semester_select_tip), Toast.LENGTH_LONG).show();
            }else {
                //存到 Preference
                PreferenceProvider.getInstance().setCurrentAcademicYear(semesterArrayList.get(spinnetItemPos).getAcademicYear());
                // The list read here is the one the adapter was built from, so the adapter
                // position picks the matching semester.
                PreferenceProvider.getInstance().setCurrentSemesterOrder(semesterArrayList.get(spinnetItemPos).getSorder());
                //更新目前選擇學期項目
                DataProvider.getInstance().setSettingSemesterSpinnetIndex(spinnetItemPos);

                // After saving, returns to the settings overview.
                SettingStrategy settingStrategy = new SettingStrategy();
                fragmentChangeListener.fragmentChange(settingStrategy);
            }
        }
    };

    @Override
    public void onSemesterDispatchSuccessful(List<Semester> data) {

        // Kept for the submit handler, which indexes it by the adapter's selected position.
        semesterArrayList = data;

        int year = PreferenceProvider.getInstance().getCurrentAcademicYear();
        int semester = PreferenceProvider.getInstance().getCurrentSemesterOrder();
        // Stays -1 when no semester matches the stored year and order, so the list then opens with
        // nothing selected.
        int selectItemPos = -1;

        // The scan does not stop at a hit, so if two entries match, the later one wins. Example:
        // stored year 12, order 2, list [(12,1),(12,2)] gives position 1.
        for(int i=0;i<data.size();i++){
            Semester item = data.get(i);
            if(item.getAcademicYear() == year && item.getSorder() == semester){
                selectItemPos = i;
            }
        }

        SemesterAdapter adapter = new SemesterAdapter(data, getActivity(),
                selectItemPos);
        // Setting the adapter is what lets the submit handler read a selection. Before this point
        // it finds no adapter.
        settingAreaSemesterListview.setAdapter(adapter);

        // Closes the loading dialog opened in onResume once the list is shown.
        LoadingDialogHelper.getInstance().closeDialog();
    }

    @Override
    public void onDispatchError(Exception e) {
        // Closes the loading dialog from onResume and shows the dispatcher's error message.
        LoadingDialogHelper.getInstance().closeDialog();
        Toast.makeText(getActivity(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
    }
}
