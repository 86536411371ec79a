/*
 * Shows a screen listing Cloudas entries, either for the whole current semester or for one picked
 * course, using list and header views inherited from CategoryActivity. Loads go through one
 * CloudasAPIDispatcher: getCloudasList with the stored academic year and semester order loads all
 * courses, and execute with a course number loads one course. Results arrive in
 * onDispatchSuccessful or onDispatchError, which close the loading dialog and then either fill the
 * RecyclerView or show a toast. The course picker and onAlert share selectedCourseNo, so a reload
 * targets the last choice, with 0 meaning all courses.
 */
package com.velnedor.aclassonemobile.cloudas;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.CloudasAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Cloudas;

import java.util.ArrayList;
import java.util.List;

public class CloudasHomeActivity extends CategoryActivity implements EventRegisteredSubject<List<Cloudas>>, NewDataListener, DeleteDataListener {

    /**
     * Created in the constructor with this activity passed in; the dispatcher serves both the
     * semester-wide load and the single-course load.
     */
    private CloudasAPIDispatcher cloudasAPIDispatcher;
    private List<Cloudas> cloudasList = null;
    /**
     * 0 stands for all courses; any other value is the course number picked last.
     */
    private int selectedCourseNo = 0;

    public CloudasHomeActivity() {
        cloudasAPIDispatcher = new CloudasAPIDispatcher(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.common_list_layout);
        super.onCreate(savedInstanceState);

        // Passes four event names to the base class through setRegistrantParameter.
        List<Registrant> Registrant = new ArrayList<>();
        Registrant.add(new Registrant("adas"));
        Registrant.add(new Registrant("adas_del"));
        Registrant.add(new Registrant("course_add"));
        Registrant.add(new Registrant("course_del"));
        setRegistrantParameter(Registrant);

        // Registers this activity for new-data and delete-data notices.
        addNewDataListener(this);
        addDeleteDataListener(this);
    }


    @Override
    public void onResume() {
        super.onResume();

        listTitleText.setText(getString(R.string.diagnostic_report));
        // Row 0 of the course list is the all-courses choice and is handled without reading
        // courseList.get(0). Any other row loads that course's entries by its course number.
        listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    selectedCourseNo = 0;
                    courseHint.setText(getString(R.string.all_course));
                    cloudasAPIDispatcher.getCloudasList(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder() );
                } else {
                    selectedCourseNo = courseList.get(position).getCourseNo();
                    courseHint.setText(courseList.get(position).getCourseName());
                    cloudasAPIDispatcher.execute(selectedCourseNo);
                }
                // After a pick the picker collapses: the hint row shows, the list view hides and
                // the bar shrinks to wrap its content.
                courseSelection = position;
                courseHintContainer.setVisibility(View.VISIBLE);
                listCourseListview.setVisibility(View.GONE);
                listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        // On resume, the semester-wide list reloads only when there is more than one course entry
        // and the hint still reads the all-courses text. A single-course pick is not reloaded
        // here.
        if (courseList.size() > 1) {
            if (courseHint.getText().toString().equals(getString(R.string.all_course))) {
                cloudasAPIDispatcher.getCloudasList(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder() );
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDispatchSuccessful(List<Cloudas> result) {
        LoadingDialogHelper.getInstance().closeDialog();
        cloudasList = result;
        // A null or empty result switches to the empty view through toggleContentView(true, true).
        // Otherwise a new layout manager and adapter are set on each call.
        if (cloudasList == null || cloudasList.size() == 0) {
            toggleContentView(true, true);
        } else {
            listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            CloudasHomeAdapter adapter = new CloudasHomeAdapter(cloudasList, courseList, CloudasHomeActivity.this);
            listRecyclerView.setAdapter(adapter);
            toggleContentView(false, true);
        }
    }

    @Override
    public void onDispatchError(Exception e) {
        LoadingDialogHelper.getInstance().closeDialog();
        // Shows the exception message as a short toast and leaves the current list as it is.
        Toast.makeText(CloudasHomeActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * New-data and delete-data notices are not acted on in this screen.
     */
    @Override
    public void onDataAdded(String courseID) { }

    @Override
    public void onDataDeleted(String courseID) { }

    @Override
    public void onAlert() {
        // A data-change alert shows the loading dialog and reloads using the last picked course
        // number, or the semester-wide list if none was picked.
        LoadingDialogHelper.getInstance().createDialog(CloudasHomeActivity.this, getString(R.string.data_update));
        if (selectedCourseNo == 0) {
            cloudasAPIDispatcher.getCloudasList(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder() );
        } else {
            cloudasAPIDispatcher.execute(selectedCourseNo);
        }
    }
}
