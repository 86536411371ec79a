/*
 * Base screen for course-filtered lists. On resume it measures the title and course bar heights
 * and drops both into view. Except in DetailActivity, it also asks the course dispatcher for the
 * current academic year and semester's courses. The dispatcher reports back through
 * onCourseDispatchSuccessful or onDispatchError; on success an "all courses" entry is put first
 * and the course ListView gets an adapter. Clicking the course bar swaps the hint for the course
 * list, and any other click swaps it back. animateOpen and animateClose trade the title and bar
 * for the pull-down menu, so onResume must have measured the heights before either runs.
 */
package com.velnedor.aclassonemobile;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.dispatcher.CourseAPIDispatcher;
import com.velnedor.aclassonemobile.dto.CourseDTO;
import com.velnedor.aclassonemobile.eventsubject.CourseEventSubject;
import com.velnedor.aclassonemobile.notify.NotifyActivity;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.CommonCourseAdapter;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Course;

import java.util.List;

/**
 * The type Category activity.
 * 
 * 
 */
public abstract class CategoryActivity extends BaseActivity implements CourseEventSubject<CourseDTO> {

	protected TextView listTitleText = null;
	protected ImageView listCourseListImage = null;
	protected ListView listCourseListview = null;
	protected LinearLayout listCourseBarContainer = null;
	protected TextView courseHint = null;
	protected LinearLayout listSearchNoDataContainer = null;
	protected TextView listSearchNoDataTextLine1 = null;
	protected TextView listSearchNoDataTextLine2 = null;
	protected RecyclerView listRecyclerView = null;
	protected LinearLayout courseHintContainer = null;
	protected ImageView courseHintImage = null;
	/**
	 * Null until the first successful dispatch; after that it holds the dispatched courses with
	 * the all-courses entry at index 0.
	 */
	protected List<Course> courseList = null;
	/**
	 * Index into courseList, handed to the adapter and used as the ListView selection; 0 is the
	 * all-courses entry.
	 */
	protected int courseSelection = 0;

	/**
	 * Measured in onResume and used as the full-open heights of the drop animations.
	 */
	private int titleTextHeight = 0;
	private int searchHeight = 0;
	/**
	 * Built with this activity as its subject, so results come back through
	 * onCourseDispatchSuccessful and onDispatchError.
	 */
	private CourseAPIDispatcher courseAPIDispatcher = new CourseAPIDispatcher(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each lookup gives null unless the current content view has that id, and onResume and
		// onClick use these fields without null checks.
		listCourseBarContainer = (LinearLayout) findViewById(R.id.list_course_bar_container);
		listSearchNoDataContainer = (LinearLayout) findViewById(R.id.list_search_no_data_container);
		listSearchNoDataTextLine1 = (TextView) findViewById(R.id.list_search_no_data_text_line1);
		listSearchNoDataTextLine2 = (TextView) findViewById(R.id.list_search_no_data_text_line2);
		listCourseListImage = (ImageView) findViewById(R.id.list_course_list_image);
		listCourseListview = (ListView) findViewById(R.id.list_course_listview);
		listRecyclerView = (RecyclerView) findViewById(R.id.list_recycler_view);
		listTitleText = (TextView) findViewById(R.id.list_title_text);
		courseHint = (TextView) findViewById(R.id.course_hint);
		courseHintImage = (ImageView) findViewById(R.id.course_hint_image);
		courseHintContainer = (LinearLayout) findViewById(R.id.course_hint_container);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// measure(0, 0) asks for the unconstrained natural size, which works even before layout
		// has run.
		listCourseBarContainer.measure(0, 0);
		listTitleText.measure(0, 0);
		titleTextHeight = listTitleText.getMeasuredHeight();
		searchHeight = listCourseBarContainer.getMeasuredHeight();
		// Must follow the measuring, since the animations grow to the heights just stored.
		resumeAnimate();
		menuBtn.setImageResource(R.drawable.ctrlbar_btn_menu_01);
		// DetailActivity skips the hint reset and the course fetch.
		if (!(this instanceof DetailActivity)) {
			// A course list left open is folded back to the hint.
			if (courseHintContainer.getVisibility() == View.GONE) {
				courseHintContainer.setVisibility(View.VISIBLE);
				listCourseListview.setVisibility(View.GONE);
			}
			
			// Runs on every resume, so the courses reload each time the screen returns to the
			// foreground.
			courseAPIDispatcher.execute(PreferenceProvider.getInstance().getCurrentAcademicYear(),
					PreferenceProvider.getInstance().getCurrentSemesterOrder());
		}
		mFlag = false;
	}

	/**
	 * isOnlyFilterEmpty only picks the message texts, and isEmpty only picks visibility; for
	 * example, (true, true) shows the search-not-found texts and hides the recycler.
	 */
	protected void toggleContentView(boolean isEmpty, boolean isOnlyFilterEmpty) {
		if (isOnlyFilterEmpty) {
			listSearchNoDataTextLine1.setText(getString(R.string.common_list_search_data_not_found_text_line1));
			listSearchNoDataTextLine2.setText(getString(R.string.common_list_search_data_not_found_text_line2));
		} else {
			listSearchNoDataTextLine1.setText(getString(R.string.common_list_no_data_text_line1));
			listSearchNoDataTextLine2.setText(getString(R.string.common_list_no_data_text_line2));
		}
		if (!isEmpty) {
			listSearchNoDataContainer.setVisibility(View.GONE);
			listRecyclerView.setVisibility(View.VISIBLE);
		} else {
			listSearchNoDataContainer.setVisibility(View.VISIBLE);
			listRecyclerView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void animateOpen(View pullDownView) {
		pullDownView.setVisibility(View.VISIBLE);
		// The title and bar shrink from their measured heights to 0 and become GONE when done,
		// while the pull-down grows from 0 to menuHeight.
		ValueAnimator va = createDropAnimator(listTitleText, titleTextHeight, 0);
		va.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listTitleText.setVisibility(View.GONE);
			}
		});
		va.start();
		ValueAnimator va1 = createDropAnimator(listCourseBarContainer, searchHeight, 0);
		va1.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				listCourseBarContainer.setVisibility(View.GONE);
			}
		});
		va1.start();
		ValueAnimator va2 = createDropAnimator(pullDownView, 0, menuHeight);
		va2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
			}
		});
		va2.start();
	}

	@Override
	protected void animateClose(final View pullDownView) {
		listTitleText.setVisibility(View.VISIBLE);
		// Classes matched by simple name keep the course bar hidden, so renaming one of them
		// changes this behaviour; resumeAnimate repeats the same check.
		if (this.getClass().getSimpleName().equals("ProtfolioHomeActivity")
				|| this.getClass().getSimpleName().equals("MessengerHomeActivity")
				|| this.getClass().getSimpleName().equals("ScoreSummaryActivity")
				|| this.getClass().getSimpleName().equals("OnlineQuizSummaryActivity")) {
			listCourseBarContainer.setVisibility(View.GONE);
		} else {
			listCourseBarContainer.setVisibility(View.VISIBLE);
		}

		// Reverses animateOpen; the pull-down becomes GONE only after its shrink animation ends.
		ValueAnimator va = createDropAnimator(listTitleText, 0, titleTextHeight);
		va.start();
		ValueAnimator va1 = createDropAnimator(listCourseBarContainer, 0, searchHeight);
		va1.start();
		ValueAnimator va2 = createDropAnimator(pullDownView, menuHeight, 0);
		va2.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				pullDownView.setVisibility(View.GONE);
			}
		});
		va2.start();
	}

	/**
	 * The first half of animateClose without the pull-down view.
	 */
	private void resumeAnimate() {
		listTitleText.setVisibility(View.VISIBLE);
		if (this.getClass().getSimpleName().equals("ProtfolioHomeActivity")
				|| this.getClass().getSimpleName().equals("MessengerHomeActivity")
				|| this.getClass().getSimpleName().equals("ScoreSummaryActivity")
				|| this.getClass().getSimpleName().equals("OnlineQuizSummaryActivity")) {
			listCourseBarContainer.setVisibility(View.GONE);
		} else {
			listCourseBarContainer.setVisibility(View.VISIBLE);
		}

		ValueAnimator va = createDropAnimator(listTitleText, 0, titleTextHeight);
		va.start();
		ValueAnimator va1 = createDropAnimator(listCourseBarContainer, 0, searchHeight);
		va1.start();
	}

	@Override
	public void onCourseDispatchSuccessful(CourseDTO courseDTO) {
		// Stored even when null or empty; the all-courses entry is inserted into this same list
		// object, which is why selection 0 points to it.
		this.courseList = courseDTO.getCourseList();
		if (null != courseDTO.getCourseList() && !courseDTO.getCourseList().isEmpty()) {
			Course c = new Course();
			c.setCourseName(getString(R.string.all_course));
			courseList.add(0, c);
			updateCourseList();
			// The bar listens for clicks only when there are courses, so the course list cannot be
			// opened otherwise.
			listCourseBarContainer.setOnClickListener(this);
		} else {
			// With no courses the hint is dimmed to 0.21 alpha and the no-data texts are shown.
			courseHintContainer.setAlpha(0.21f);
			toggleContentView(true, false);
		}
		
	}

	protected void updateCourseList() {
		// A new adapter is built on every call so that it picks up the current list and selection.
		CommonCourseAdapter commonCourseAdapter = new CommonCourseAdapter(this, courseList, courseSelection);
		listCourseListview.setAdapter(commonCourseAdapter);
		listCourseListview.setSelection(courseSelection);
	}

	@Override
	public void onDispatchError(Exception e) {
		// Closes the loading dialog before showing the error message in a toast.
		LoadingDialogHelper.getInstance().closeDialog();
		Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View view) {
		if(!(this instanceof DetailActivity)){
			if (view.getId() == R.id.list_course_bar_container) {
				if (listCourseListview.getVisibility() == View.GONE) {
					courseHintContainer.setVisibility(View.GONE);
					listCourseListview.setVisibility(View.VISIBLE);
					updateCourseList();
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);
					// More than three entries, which means at least three real courses plus the
					// all-courses entry, caps the bar at 130 dp; otherwise it wraps its content.
					if (courseList.size() > 3) {
						listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								getDPI(130, dm)));
					} else {
						listCourseBarContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));
					}
				}
			} else {
				// Any other view's click closes an open course list.
				if (listCourseListview.getVisibility() == View.VISIBLE) {
					courseHintContainer.setVisibility(View.VISIBLE);
					listCourseListview.setVisibility(View.GONE);
				}
			}
		}
		// The base handler runs after the list toggling, for every click.
		super.onClick(view);
	}

	@Override
	public void onBackPressed() {
		// Back opens NotifyActivity with CLEAR_TOP, and finish then removes this screen.
		Intent intent = new Intent(this, NotifyActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, 0);
		finish();
	}

	/**
	 * Converts a size in dp to pixels for the given display metrics.
	 *
	 * @param dp
	 *            the dp
	 * @param dm
	 *            the dm
	 * @return the size in pixels
	 */
	protected int getDPI(int dp, DisplayMetrics dm) {
		// Multiplies before dividing so integer math keeps precision: 130 dp at 480 dpi gives
		// 62400 / 160 = 390 px, and any fraction is dropped.
		return dp * dm.densityDpi / 160;
	}
}
