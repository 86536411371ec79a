/*
 * Lists flipped-class outlines for the current term, either for all courses, for one course picked
 * from the inherited course selector, or for a single course passed in through the intent.
 * onCreate reads the passed course from the intent extras. onResume wires the course picker and
 * triggers the first load. Each load goes through FlippedClassAPIDispatcher, which calls onAlert,
 * onFlippedClassDispatchSuccessful or onDispatchError on this activity. The success callback keeps
 * only outlines that have resources or targets and builds the adapter from them.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.Outline;

import java.util.ArrayList;
import java.util.List;

public class FlippedClassListActivity extends CategoryActivity implements FlippedClassEventSubject<FlippedClassDTO>
{
    // 大綱清單
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);
    // 選取的課程編號
    private int selectedCourseNo = 0;
    // 傳入的指定課程
    private int notifyPassedCourseNo = 0;
    private int notifyPassedCourseStudentCount = 0;
    private String notifyPassedCourseName = "";

    /**
     * The layout is set before super.onCreate, so the inherited category setup runs after the
     * views exist. A courseNo extra of 0, or a missing one, means no course was passed in. A
     * missing courseName extra leaves the name null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // View Setting
        setContentView(R.layout.common_list_layout);
        // Category view setting
        super.onCreate(savedInstanceState);
        // 檢查有無傳過來的課程編號
        notifyPassedCourseNo = this.getIntent().getIntExtra("courseNo", 0);
        notifyPassedCourseName = this.getIntent().getStringExtra("courseName");
        notifyPassedCourseStudentCount = this.getIntent().getIntExtra("courseStudentCount", 0);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        listTitleText.setText(getString(R.string.flip_classroom));

        // 課程列表點選(所有課程或單一課程)
        this.listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position 0 is treated as the all-courses row and loads every course in the
                // current academic year and semester. Any other position loads only the outlines
                // of the course at that position in courseList.
                if(position == 0) {
                    selectedCourseNo = 0;
                    courseHint.setText(getString(R.string.all_course));
                    // 更新所有該學期的課程
                    flippedClassAPIDispatcher.loadOutlineListForAllCourse(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder());
                }
                else {
                    selectedCourseNo = courseList.get(position).getCourseNo();
                    courseHint.setText(courseList.get(position).getCourseName());
                    // 取得該門課章節大綱
                    flippedClassAPIDispatcher.loadOutlineList(selectedCourseNo);
                }
                // 設定課程hint選單狀態
                courseSelection = position;
                // 恢復課程名單狀態
                courseHintContainer.setVisibility(View.VISIBLE);
                // After a pick, the course list is collapsed and the hint row shown again,
                // whichever course was chosen.
                listCourseListview.setVisibility(View.GONE);
                listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        });

        // 更新大綱
        if(courseList.size() > 1) {
            // 有指定課程過來的, 僅顯示該門課
            if(notifyPassedCourseNo != 0) {
                // When a course was passed in, it is locked: its name is shown dimmed, the
                // picker's click listeners are removed and only its outlines are loaded.
                if(notifyPassedCourseName != null) {
                    // 顯示課程名稱並修改透明度
                    courseHint.setText(notifyPassedCourseName);
                    courseHint.setTextColor(Color.WHITE);
                    courseHint.setAlpha((float)0.2);
                }
                // 防止展開課程選單
                listCourseListview.setOnItemClickListener(null);
                listCourseBarContainer.setOnClickListener(null);

                flippedClassAPIDispatcher.loadOutlineList(notifyPassedCourseNo);
                // 調整icon透明度
                courseHintImage.setAlpha((float)0.2);
            }
            // 未指定課程
            else {
                // all courses
                if (courseHint.getText().toString().equals(getString(R.string.all_course))) {
                    // 更新所有該學期的課程
                    flippedClassAPIDispatcher.loadOutlineListForAllCourse(PreferenceProvider.getInstance().getCurrentAcademicYear(),
                            PreferenceProvider.getInstance().getCurrentSemesterOrder());
                }
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onAlert()
    {
        // Shows the shared loading dialog for a dispatch. onDispatchError closes the same
        // singleton dialog.
        LoadingDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.data_update));
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO obj)
    {
        // A null result or an empty list shows the empty state, the same as when no outline passes
        // the filter below.
        if(obj != null && obj.getOutlineList() != null && !obj.getOutlineList().isEmpty()) {
            List<Outline> outlineListHasResource = new ArrayList<Outline>();
            listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            for(Outline outline: obj.getOutlineList()) {
                // 有資源的大綱才顯示
                if(outline.getLearnResourceCount() > 0 || outline.getLearnTargetCount() > 0) {
                    outlineListHasResource.add(outline);
                }
            }

            if(!outlineListHasResource.isEmpty()) {
                // 有指定課程過來的
                if(notifyPassedCourseNo != 0) {
                    // A passed course gets a one-entry course list built from the intent extras,
                    // so the adapter sees only that course with its name and student count.
                    List<Course> passedCourseList = new ArrayList<Course>();
                    Course passedCourse = new Course();
                    passedCourse.setCourseNo(notifyPassedCourseNo);
                    passedCourse.setCourseName(notifyPassedCourseName);
                    passedCourse.setStudentCount(notifyPassedCourseStudentCount);
                    passedCourseList.add(passedCourse);
                    FlippedClassListAdapter adapter = new FlippedClassListAdapter(this, passedCourseList, outlineListHasResource);
                    listRecyclerView.setAdapter(adapter);
                }
                else {
                    FlippedClassListAdapter adapter = new FlippedClassListAdapter(this, courseList, outlineListHasResource);
                    listRecyclerView.setAdapter(adapter);
                }
                // The first argument is true exactly when there is nothing to list.
                this.toggleContentView(false, true);
            }
            else {
                this.toggleContentView(true, true);
            }
        }
        else {
            this.toggleContentView(true, true);
        }
    }

    @Override
    public void onDispatchError(Exception e)
    {
        LoadingDialogHelper.getInstance().closeDialog();
    }
}
