/*
 * Lists score records either for every course in the current academic year and semester or for one
 * chosen course. The course dropdown picks the query and remembers the choice in selectedCourseNo;
 * onAlert reuses it to reload the same query behind a loading dialog. Results arrive in
 * onDispatchSuccessful, which closes that dialog and either shows the empty state or builds a
 * ScoreRecordSummaryListAdapter.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.ScoreRecordAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.Score;

import java.util.ArrayList;
import java.util.List;

public class ScoreRecordListActivity extends CategoryActivity
implements EventRegisteredSubject<List<Score>>, NewDataListener, DeleteDataListener {
	/* Dispatchers */
	private ScoreRecordAPIDispatcher scoreRecordAPIDispatcher = new ScoreRecordAPIDispatcher(this);
	
	/**
	 * Latest result delivered by the dispatcher; null or empty switches to the empty view.
	 */
	private List<Score> scoreList = null;
	/**
	 * 0 stands for all courses; any other value is the course number used by onAlert to repeat the
	 * last query.
	 */
	private int selectedCourseNo = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.setContentView(R.layout.common_list_layout);
		super.onCreate(savedInstanceState);
		// Three registrant names are handed to the base activity before the new-data and
		// delete-data listeners are added.
		List<BaseActivity.Registrant> registrantParameter = new ArrayList<>();
		registrantParameter.add(new BaseActivity.Registrant("hiteach_file"));
		registrantParameter.add(new BaseActivity.Registrant("course_add"));
		registrantParameter.add(new BaseActivity.Registrant("course_del"));
		this.setRegistrantParameter(registrantParameter);
		this.addNewDataListener(this);
		this.addDeleteDataListener(this);
	}
	
	@Override
    public void onResume(){
		super.onResume();
        /* 設定目錄標題文字 */
		this.listTitleText.setText(this.getString(R.string.activity_records));
        // A new listener is installed on every resume, replacing the previous one.
        this.listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            	/* 0 is all course*/
            	if(position == 0){
					selectedCourseNo = 0;
					courseHint.setText(getString(R.string.all_course));
            		scoreRecordAPIDispatcher.getScoreList(PreferenceProvider.getInstance().
							getCurrentAcademicYear(), PreferenceProvider.getInstance().
							getCurrentSemesterOrder());
            	}
            	else{
            		selectedCourseNo = courseList.get(position).getCourseNo();
            		courseHint.setText(courseList.get(position).getCourseName());
            		scoreRecordAPIDispatcher.getScoreList(selectedCourseNo);
            	}
            	// After recording the selection, the dropdown is collapsed and the hint bar shown
            	// with full width and wrapped height.
            	courseSelection = position;
            	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            					                         LinearLayout.LayoutParams.MATCH_PARENT,
            					                         LinearLayout.LayoutParams.WRAP_CONTENT);
        		courseHintContainer.setVisibility(View.VISIBLE);
        		listCourseListview.setVisibility(View.GONE);
        		listCourseBarContainer.setLayoutParams(params);
			}
        });
        // On resume only the all-courses view is reloaded, and only when more than one course
        // entry exists; a single selected course is not refetched here.
        if(this.courseList.size() > 1
           && this.courseHint.getText().toString().equals(this.getString(R.string.all_course))){
			this.scoreRecordAPIDispatcher.getScoreList(PreferenceProvider.getInstance().
					getCurrentAcademicYear(), PreferenceProvider.getInstance().
					getCurrentSemesterOrder());
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	@Override
    public void onDestroy(){
        super.onDestroy();
    }
	
	@Override
	public void onDispatchSuccessful(List<Score> scoreList){
		// Closes the dialog opened by onAlert; on first load it may have nothing to close.
		LoadingDialogHelper.getInstance().closeDialog();
		this.scoreList = scoreList;
		if(this.scoreList == null || this.scoreList.size() == 0){
			this.toggleContentView(true, true);
		}
		else{
			/* 產生資訊列表容器 */
			this.listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			// courseList goes to the adapter so a click can look up the student count of the
			// record's course.
			ScoreRecordSummaryListAdapter scoreRecordSummaryListAdapter =
					      new ScoreRecordSummaryListAdapter(this.scoreList, courseList, this);
			this.listRecyclerView.setAdapter(scoreRecordSummaryListAdapter);
			// The second toggle argument is true in both branches, and only the first differs
			// between empty and filled results.
			this.toggleContentView(false, true);
		}
	}
	
	@Override
	public void onDispatchError(Exception e){
		LoadingDialogHelper.getInstance().closeDialog();
		// Errors are only shown as a short toast of the exception message; the current list is
		// left as it was.
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAlert() {
		LoadingDialogHelper.getInstance().createDialog(this, this.getResources().
				getString(R.string.data_update));
		// Repeats whichever query the current selection implies, so a refresh never changes the
		// course filter.
		if(this.selectedCourseNo == 0){
			this.scoreRecordAPIDispatcher.getScoreList(PreferenceProvider.getInstance().
					getCurrentAcademicYear(), PreferenceProvider.getInstance().
					getCurrentSemesterOrder());
		}
		else{
			this.scoreRecordAPIDispatcher.getScoreList(this.selectedCourseNo);
		}
	}

	/**
	 * Registered as listeners in onCreate, yet both callbacks do nothing here.
	 */
	@Override
	public void onDataAdded(String tableName) {}

	@Override
	public void onDataDeleted(String tableName) {}
}
