/*
 * Lists learning videos for either every course in the current academic year and semester or a
 * single chosen course, using fields and helpers from CategoryActivity. Choosing an entry in the
 * course list calls LearningFilmAPIDispatcher, and onLearningFilmDispatchSuccessful then builds a
 * fresh LearningFilmAdapter or shows the empty view. selectedCourseNo is shared between the
 * item-click handler and onAlert, so an update notice reloads the same selection the user last
 * chose. Update notices are subscribed through the service names registered in onCreate.
 */
package com.velnedor.aclassonemobile.learningFilm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.LearningFilmAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.CourseResourceDTO;
import com.velnedor.aclassonemobile.eventsubject.LearningFilmEventSubject;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.DeleteDataListener;
import com.velnedor.aclassonemobile.util.ModifyDataListener;
import com.velnedor.aclassonemobile.util.NewDataListener;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.CourseResource;

import java.util.ArrayList;
import java.util.List;

public class LearningFilmHomeActivity extends CategoryActivity implements LearningFilmEventSubject<CourseResourceDTO>, VideoEventSubject<MovieVO>, NewDataListener, ModifyDataListener, DeleteDataListener
{
	private LearningFilmAPIDispatcher learningFilmAPIDispatcher = new LearningFilmAPIDispatcher(this);
	private VideoAPIDispatcher videoAPIDispatcher = new VideoAPIDispatcher(this);
	
	private List<CourseResource> courseResourceList = null;
	/**
	 * 0 marks the "all courses" choice; any other value is the course number passed to
	 * loadCourseResourceList.
	 */
	private int selectedCourseNo = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The layout is set before super.onCreate, so the superclass setup runs with this layout
		// already in place.
		setContentView(R.layout.common_list_layout);
		super.onCreate(savedInstanceState);
		
		// The service names whose update notices this screen subscribes to, covering movie add,
		// update and delete and course add and delete.
		List<BaseActivity.Registrant> settingParameters = new ArrayList<BaseActivity.Registrant>();
		settingParameters.add(new BaseActivity.Registrant("movie"));
		settingParameters.add(new BaseActivity.Registrant("movie_upd"));
		settingParameters.add(new BaseActivity.Registrant("movie_del"));
		settingParameters.add(new BaseActivity.Registrant("course_add"));
		settingParameters.add(new BaseActivity.Registrant("course_del"));
		
		setRegistrantParameter(settingParameters);
		
		//註冊相關的更新資訊事件
		this.addNewDataListener(this);
		// The activity registers itself as the listener for added, modified and deleted data.
		this.addModifyDataListener(this);
		this.addDeleteDataListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		listTitleText.setText(getString(R.string.learning_videos));
		listCourseListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id)
			{
				// Row 0 is the "all courses" entry and reloads by the current academic year and
				// semester instead of by course.
				if (index == 0)
				{
					selectedCourseNo = 0;
					courseHint.setText(LearningFilmHomeActivity.this.getString(R.string.all_course));
					learningFilmAPIDispatcher.getCourseResourceList(
							PreferenceProvider.getInstance().getCurrentAcademicYear(), 
							PreferenceProvider.getInstance().getCurrentSemesterOrder());
				}
				else
				{
					// List positions line up with courseList entries, so position 2 reads
					// courseList.get(2).
					selectedCourseNo = courseList.get(index).getCourseNo();
					courseHint.setText(courseList.get(index).getCourseName());
					learningFilmAPIDispatcher.loadCourseResourceList(selectedCourseNo);
				}
				
				// Stores the chosen position in the superclass field so the selection survives
				// later redraws of the list.
				courseSelection = index;
				//設定提示層的顯示或消失
				courseHintContainer.setVisibility(View.VISIBLE);
				listCourseListview.setVisibility(View.GONE);
				// After a choice the course list is hidden, the hint bar is shown, and the bar
				// container shrinks to wrap its content.
				listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}
		});
		// On resume, the list reloads only when there is more than one course and the hint still
		// reads "all courses"; a single-course selection is not reloaded here.
		if (courseList.size() > 1)
		{
			if (courseHint.getText().toString().equals(getString(R.string.all_course)))
			{
				learningFilmAPIDispatcher.getCourseResourceList(
						PreferenceProvider.getInstance().getCurrentAcademicYear(), 
						PreferenceProvider.getInstance().getCurrentSemesterOrder());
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
	
	/**
	 *	載入課程資源完成
	 */
	@Override
	public void onLearningFilmDispatchSuccessful(CourseResourceDTO courseResourceDTO)
	{
		// The loading dialog is closed for every load type, but only COURSE_RESOURCE_LIST results
		// change the screen.
		LoadingDialogHelper.getInstance().closeDialog();
		if (courseResourceDTO.getLoadType().equals(LearningFilmAPIDispatcher.LoadType.COURSE_RESOURCE_LIST))
		{
			courseResourceList = courseResourceDTO.getCourseResourceList();
			// A null or empty result shows the empty view instead of the list.
			if (courseResourceList == null || courseResourceList.size() == 0)
				toggleContentView(true, true);
			else
			{
				listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
				// A new adapter is built for each result, given the same courseList so rows can
				// show course names.
				LearningFilmAdapter learningFilmAdapter = new LearningFilmAdapter(courseResourceList, this.courseList, this);
				listRecyclerView.setAdapter(learningFilmAdapter);
				toggleContentView(false, true);
			}
		}
	}
	
	/**
	 *	調度發生錯誤
	 */
	@Override
	public void onDispatchError(Exception exception)
	{
		LoadingDialogHelper.getInstance().closeDialog();
		// Shows the exception's message as a short toast.
		Toast.makeText(this, exception.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 *	取得影片資料完成
	 *	@param movieVO 影片資料
	 */
	@Override
	public void onVideoDispatchSuccessful(MovieVO movieVO)
	{
		LoadingDialogHelper.getInstance().closeDialog();
		if (movieVO != null)
		{
			Intent intent = VideoProvider.getInstance().movieVOProcess(movieVO);
			// Request code 1999 matches the one LearningFilmAdapter uses when it starts playback.
			if (intent != null)
				startActivityForResult(intent, 1999);
			else
			{
				new AlertDialog.Builder(this).setTitle(R.string.pageset_area_system_notice).setMessage(R.string.video_wait).setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
		}
	}

	/**
	 * Runs on a subscribed update notice. With all courses chosen it loads by the current
	 * academic year and semester through getCourseResourceList.
	 */
	@Override
	public void onAlert()
	{
		// The dialog opened here is closed by onLearningFilmDispatchSuccessful or onDispatchError
		// when the reload finishes.
		LoadingDialogHelper.getInstance().createDialog(LearningFilmHomeActivity.this, getResources().getString(R.string.data_update));
		if (selectedCourseNo == 0)
			learningFilmAPIDispatcher.getCourseResourceList(
					PreferenceProvider.getInstance().getCurrentAcademicYear(), 
					PreferenceProvider.getInstance().getCurrentSemesterOrder());
		else
			learningFilmAPIDispatcher.loadCourseResourceList(selectedCourseNo);
	}

	@Override
	public void onDataAdded(String serviceName)
	{
	}

	@Override
	public void onDataDeleted(String serviceName)
	{
	}

	@Override
	public void onDataModified(String serviceName)
	{
	}
}
