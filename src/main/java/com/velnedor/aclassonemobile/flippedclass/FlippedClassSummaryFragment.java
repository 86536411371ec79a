/*
 * Shows an outline's summary: names, description, counts of completed and incomplete items, and a
 * progress ring. Each onResume reloads the outline from the local database by id and recounts
 * items across both learn resources and learn targets. It then starts a background ProgressRunable
 * that steps the ring from 0 up to the completion percentage. That thread only sleeps and posts,
 * and every write to the ring and to mCurrentProgress runs on the UI thread through postProgress.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.Outline;

public class FlippedClassSummaryFragment extends Fragment {

    private TextView flippedOverviewLargeOutline;
    private TextView flippedOverviewOutline;
    private TextView flippedOverviewCourse;
    private TextView flippedSummaryText;
    private TextView flippedResource;
    private TextView flippedCompleteitem;
    private TextView flippedUncompleteitem;

    /**
     * Replaced by the database copy on each resume; only the id of the value passed in is used.
     */
    private Outline outline;
    private Course course;

    private String courseName;
    /**
     * Both counters are reset at the start of each count, so repeated resumes don't add up.
     */
    private int finish_resource_count = 0;
    private int unfinish_resource_count = 0;

    /**
     * Last value posted to the ring, written only on the UI thread.
     */
    private int mCurrentProgress ;
    /**
     * Completion as a fraction; ProgressRunable turns it into a whole percent.
     */
    private double mTotalProgress ;
    private TasksCompletedView tasksCompletedView ;
    /**
     * The thread started by the latest onResume; any earlier one is interrupted before it is
     * replaced.
     */
    private Thread progressThread;

    /**
     * Needed so the system can recreate the fragment; such an instance gets course and outline
     * back from the arguments in onCreate.
     */
    public FlippedClassSummaryFragment(){
    }

    /**
     * outline must be non-null, because onResume dereferences it without checks. A null course,
     * as the activity allows, shows an empty course name. Both are also kept in the fragment's
     * arguments, from which onCreate reads them back when the system recreates the fragment
     * through the empty constructor.
     */
    public static FlippedClassSummaryFragment newInstance(Course course, Outline outline){
        FlippedClassSummaryFragment flippedClassSummaryFragment = new FlippedClassSummaryFragment();
        flippedClassSummaryFragment.course = course;
        flippedClassSummaryFragment.outline = outline;
        Bundle arguments = new Bundle();
        arguments.putSerializable("course", course);
        arguments.putSerializable("outline", outline);
        flippedClassSummaryFragment.setArguments(arguments);
        return flippedClassSummaryFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null outline marks a recreated instance, so both values come back from the arguments.
        if (outline == null) {
            course = (Course) getArguments().getSerializable("course");
            outline = (Outline) getArguments().getSerializable("outline");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.flipped_class_summary_fragment, container, false);

        flippedOverviewLargeOutline = fragmentView.findViewById(R.id.flipped_overview_large_outline);
        flippedOverviewOutline = fragmentView.findViewById(R.id.flipped_overview_outline);
        flippedOverviewCourse = fragmentView.findViewById(R.id.flipped_overview_course);

        tasksCompletedView = fragmentView.findViewById(R.id.tasks_complete_view);
        flippedSummaryText = fragmentView.findViewById(R.id.flipped_summary_text);
        flippedResource = fragmentView.findViewById(R.id.flipped_resource);
        flippedCompleteitem = fragmentView.findViewById(R.id.flipped_completeitem);
        flippedUncompleteitem = fragmentView.findViewById(R.id.flipped_uncompleteitem);

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads by id, so the counts and percentage shown come from the database rather than
        // from the object passed to newInstance.
        outline = DatabaseProvider.getInstance().getOutlineDAO().getOutlineDetail(outline.getId());

        flippedOverviewCourse.setText((course == null)? "" : course.getCourseName());
        flippedOverviewLargeOutline.setText(outline.getName());
        flippedOverviewOutline.setText(outline.getName());
        flippedOverviewOutline.setSingleLine(true);

        // The total comes from the stored counts, not the list sizes; for example, 3 resources and
        // 2 targets show 5.
        flippedResource.setText(String.valueOf(outline.getLearnResourceCount() + outline.getLearnTargetCount()));
        flippedSummaryText.setText(String.valueOf(outline.getDesc()));
        /*count completed item*/
        finish_resource_count = 0;
        unfinish_resource_count = 0;
        if (outline.getLearnResourceList()!=null) {
            for (LearnResource learnResource : outline.getLearnResourceList()) {
                // Only "T" and "F" are counted. Any other value joins neither count, so complete
                // plus incomplete can be less than the total shown.
                if (learnResource.getMyHasComplete().equals("T")) {
                    finish_resource_count = finish_resource_count + 1;
                } else if (learnResource.getMyHasComplete().equals("F")) {
                    unfinish_resource_count = unfinish_resource_count + 1;
                }
            }
        }

        if (outline.getLearnTargetList()!=null) {
            for (LearnTarget learnTarget : outline.getLearnTargetList()) {
                if (learnTarget.getMyHasComplete().equals("T")) {
                    finish_resource_count = finish_resource_count + 1;
                } else if (learnTarget.getMyHasComplete().equals("F")) {
                    unfinish_resource_count = unfinish_resource_count + 1;
                }
            }
        }

        flippedCompleteitem.setText(String.valueOf(finish_resource_count));
        flippedUncompleteitem.setText(String.valueOf(unfinish_resource_count));
        mCurrentProgress = 0;
        // Must be set before the runnable is constructed, because ProgressRunable copies its
        // target from this value at that moment.
        mTotalProgress = outline.getMyCompletePercentage();
        // A new thread starts on every resume and replaces any earlier one. The ring itself is
        // updated on the UI thread.
        if (progressThread != null) {
            // The old runnable returns at its next sleep, so only one thread keeps posting values.
            progressThread.interrupt();
        }
        progressThread = new Thread(new ProgressRunable());
        progressThread.start();
    }

    /**
     * Posting moves each update onto the view's UI thread, where mCurrentProgress and the ring are
     * written together.
     */
    private void postProgress(final TasksCompletedView view, final int value) {
        view.post(new Runnable() {
            @Override
            public void run() {
                mCurrentProgress = value;
                view.setProgress(value);
            }
        });
    }
/*  Using Thread to control progress  */
    class ProgressRunable implements Runnable {
        /**
         * View and target are copied when the runnable is created, so a later resume can't change
         * what this run animates.
         */
        private final TasksCompletedView view = tasksCompletedView;
        /**
         * The cast truncates toward zero: 0.456 gives 45, and 0.29 gives 28 because 0.29 times 100
         * is slightly below 29 in double arithmetic.
         */
        private final int target = (int) (mTotalProgress*100);
        @Override
        public void run() {
            // Resets the ring, waits one second, then raises it by 1 every 25 ms. A target of 45
            // takes about 1.1 s after the wait, and a target of 0 or less leaves the ring at 0.
            postProgress(view, 0);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                return;
            }
            int progress = 0;
            while (progress < target) {
                progress++;
                postProgress(view, progress);
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

}
