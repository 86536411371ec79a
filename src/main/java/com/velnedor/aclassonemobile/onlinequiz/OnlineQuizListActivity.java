/*
 * Screen that lists exercises for a chosen course, built on the list layout and course picker that
 * it inherits. onCreate sets up a full-screen window, registers notification types and adds itself
 * as a data listener. onResume connects course-list clicks to exerciseAPIDispatcher, and the
 * results come back through onExerciseDispatchSuccessful, which fills the RecyclerView or shows
 * the empty state.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.ExerciseAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.iesClient.metadata.Exercise;

import java.util.ArrayList;
import java.util.List;

public class OnlineQuizListActivity extends CategoryActivity implements
        NewDataListener,
        DeleteDataListener,
        ExerciseEventSubject<List<Exercise>>{

    private int selectedCourseNo = 0;

    private ExerciseAPIDispatcher exerciseAPIDispatcher = new ExerciseAPIDispatcher(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.common_list_layout);
        super.onCreate(savedInstanceState);

        // Registers the notification types this screen wants before it adds itself as the add and
        // delete listener.
        List<BaseActivity.Registrant> registrants = new ArrayList<>();
        registrants.add(new BaseActivity.Registrant("hiteach_file"));
        registrants.add(new BaseActivity.Registrant("course_add"));
        registrants.add(new BaseActivity.Registrant("course_del"));
        setRegistrantParameter(registrants);

        addNewDataListener(this);
        addDeleteDataListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        listTitleText.setText(getString(R.string.assessment_quiz));

        // A new click listener is set on every resume and replaces the previous one.
        listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 means all courses: the field is reset to 0 while the dispatcher is given
                // -1. Any other row reads courseList at the same index, so list rows and
                // courseList entries must stay aligned.
                if(position == 0) {
                    selectedCourseNo = 0;
                    courseHint.setText(getString(R.string.all_course));
                    // -1 查詢所有課程
                    exerciseAPIDispatcher.execute(-1, null, null);
                } else {
                    selectedCourseNo = courseList.get(position).getCourseNo();
                    courseHint.setText(courseList.get(position).getCourseName());
                    exerciseAPIDispatcher.execute(selectedCourseNo, null, null);
                }
                courseSelection = position;

                // After a choice the course list collapses into the hint line, and the bar shrinks
                // to wrap its content.
                courseHintContainer.setVisibility(View.VISIBLE);
                listCourseListview.setVisibility(View.GONE);

                listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        // Loads automatically only when there is more than one course and the hint still reads
        // "all courses". With a single course nothing is fetched until a row is clicked.
        if (courseList.size() > 1) {
            if (courseHint.getText().toString().equals(getString(R.string.all_course))) {
                exerciseAPIDispatcher.execute(-1, "A", null);
            }
        }
    }

    @Override
    public void onExerciseDispatchSuccessful(List<Exercise> exerciseList) {
        // A null or empty result shows the empty view. Otherwise a new layout manager and adapter
        // are built on every successful dispatch.
        if (exerciseList != null && exerciseList.size() != 0) {
            listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            OnlineQuizListAdapter onlineQuizListAdapter = new OnlineQuizListAdapter(exerciseList, this);
            listRecyclerView.setAdapter(onlineQuizListAdapter);

            toggleContentView(false, true);
        } else {
            toggleContentView(true, true);
        }
    }

    @Override
    public void onAlert() {

    }

    /**
     * The add and delete notification callbacks take no action, so the list refreshes only through
     * course selection or onResume.
     */
    @Override
    public void onDataAdded(String notificationType) {

    }

    @Override
    public void onDataDeleted(String notificationType) {

    }

}
