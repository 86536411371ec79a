/*
 * Lists the user's electronic notes, filtered by a course picker whose fields (courseList,
 * courseHint, listCourseListview) come from the CategoryActivity base class. The first picker
 * entry loads notes for the current academic year and semester through EnoteAPIDispatcher, and any
 * other entry loads one course's notes by its number. Results arrive in onDispatchSuccessful or
 * onDispatchError, which close the loading dialog and then either fill the list or show a toast.
 */
package com.velnedor.aclassonemobile.enote;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.EnoteAPIDispatcher;
import com.velnedor.aclassonemobile.dto.EnoteDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Note;

import java.util.ArrayList;
import java.util.List;

public class ENoteHomeActivity extends CategoryActivity implements EventRegisteredSubject<EnoteDTO>, NewDataListener, DeleteDataListener {

	private EnoteAPIDispatcher enoteAPIDispatcher = new EnoteAPIDispatcher(this);
	private List<Note> noteList = null;
	/**
	 * 0 means all courses; any other value is the course number last picked, and onAlert reads it
	 * to repeat the matching request.
	 */
	private int selectedCourseNo = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.common_list_layout);	
		super.onCreate(savedInstanceState);
		List<Registrant> registrantList = new ArrayList<Registrant>();
    	registrantList.add(new Registrant("hiteach_file"));
    	registrantList.add(new Registrant("course_add"));
		registrantList.add(new Registrant("course_del"));
		this.setRegistrantParameter(registrantList);
		addNewDataListener(this);
		addDeleteDataListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		listTitleText.setText(getString(R.string.electronic_notes));
		// Set again on every resume, replacing the earlier listener.
		listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the all-courses entry; picking position 2, for example, stores
				// courseList.get(2).getCourseNo() and loads just that course.
				if (position == 0) {
					selectedCourseNo = 0;
					courseHint.setText(getString(R.string.all_course));
					enoteAPIDispatcher.getNoteList(
							PreferenceProvider.getInstance().getCurrentAcademicYear(), 
							PreferenceProvider.getInstance().getCurrentSemesterOrder());
				} else {
					selectedCourseNo = courseList.get(position).getCourseNo();
					courseHint.setText(courseList.get(position).getCourseName());
					enoteAPIDispatcher.loadNoteList(selectedCourseNo);
				}
				
				// The picker then collapses: the hint with the chosen name appears, the list is
				// hidden and its bar shrinks to wrap its content.
				courseSelection = position;
				courseHintContainer.setVisibility(View.VISIBLE);
				listCourseListview.setVisibility(View.GONE);
				listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
		// A resume reloads notes only when courseList has more than one entry and the hint still
		// reads the all-courses text, so a resume while one course is picked does not reload.
		if(courseList.size()>1 && courseHint.getText().toString().equals(getString(R.string.all_course))) {
			enoteAPIDispatcher.getNoteList(
	        		PreferenceProvider.getInstance().getCurrentAcademicYear(), 
	    			PreferenceProvider.getInstance().getCurrentSemesterOrder());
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
	public void onDispatchSuccessful(EnoteDTO data) {
		LoadingDialogHelper.getInstance().closeDialog();
		noteList = data.getNoteList();
		// A null or empty list shows the empty view; otherwise a new layout manager and adapter
		// replace the previous ones on every reply.
		if(noteList == null || noteList.size() == 0) {			
			toggleContentView(true, true);
		} else {
			listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
			NoteListAdapter adapter = new NoteListAdapter(noteList, this);
			listRecyclerView.setAdapter(adapter);
			toggleContentView(false, true);
		}
	}
	
	@Override
	public void onDispatchError(Exception e) {
		LoadingDialogHelper.getInstance().closeDialog();
		Toast.makeText(this, e.getMessage() ,Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onAlert() {
		// When all courses are shown, selectedCourseNo is 0, so this reloads through getNoteList.
		LoadingDialogHelper.getInstance().createDialog(this, this.getResources().getString(R.string.data_update));
		if(selectedCourseNo == 0) {
			enoteAPIDispatcher.getNoteList(PreferenceProvider.getInstance().getCurrentAcademicYear(), PreferenceProvider.getInstance().getCurrentSemesterOrder());
		} else {
			enoteAPIDispatcher.loadNoteList(selectedCourseNo);
		}
	}

	@Override
	public void onDataAdded(String str) {

	}
	
	@Override
	public void onDataDeleted(String str) {
		
	}

}
