/*
 * Shows one learn target's online exam: student count, completion place, finish time, description,
 * star rank, and a quiz button whose label depends on completion state and type. It also holds a
 * collapsible list of per-question results. newInstance stores the target and count, and
 * onActivityCreated restores them from the arguments when the fields are empty. Each onResume
 * renders them through initView, which also asks the dispatcher for the exam's test items. The
 * success callback fills the hidden container with one row per item. Tapping the header shows or
 * hides that container, and updateExamResult copies a returned completion into the target and
 * renders again.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.onlinequiz.OnlineQuizActivity;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.LearnTarget;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.text.SimpleDateFormat;
import java.util.List;

public class FlippedClassOnlineExamFragment extends Fragment implements TestItemInfoEventSubject<TestItemInfoDTO>, View.OnClickListener{

    /**
     * The display format puts a line break between the date and the time, so they appear on two
     * lines.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd \n HH:mm");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TextView resourceCourseStudentCount = null;
    private TextView resourcePlace = null;
    private TextView resourceFinishedTime = null;
    private TextView resourceDescription = null;
    private Button resourceStartQuiz = null;
    private LearnTarget learnTarget = null;
    private Outline outline = null;
    private int courseStudentCount = 0;
    private TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = new TestItemInfoAPIDispatcher(this);
    private ImageView startRank01 = null;
    private ImageView startRank02 = null;
    private ImageView startRank03 = null;
    private ImageView expansionImageView = null;
    private TextView expansionText = null;
    private TextView onlineQuizCount = null;
    private List<TestItemInfo> testItemInfoList = null;
    private LinearLayout flippedClassExamItem = null;
    private LinearLayout onlineQuizExpansion = null;
    private FlippedClassQuizDataItem flippedClassQuizDataItem = null;
    /**
     * This is true while the per-question list is visible. It starts false to match the GONE
     * visibility set in onCreateView.
     */
    private boolean expansionFlag = false;

    /**
     * Both values are stored in fields of this instance and in the fragment's arguments bundle,
     * from which onActivityCreated reads them back when the system recreates the fragment.
     */
    public static FlippedClassOnlineExamFragment newInstance(LearnTarget learnTarget, int courseStudentCount) {
        FlippedClassOnlineExamFragment fragment = new FlippedClassOnlineExamFragment();
        fragment.learnTarget = learnTarget;
        fragment.courseStudentCount = courseStudentCount;
        Bundle arguments = new Bundle();
        arguments.putSerializable("learnTarget", learnTarget);
        arguments.putInt("courseStudentCount", courseStudentCount);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flipped_class_detail_online_exam, container, false);
        resourceCourseStudentCount = view.findViewById(R.id.resource_course_student_count);
        resourcePlace = view.findViewById(R.id.resource_place);
        resourceFinishedTime = view.findViewById(R.id.resource_finished_time);
        resourceDescription = view.findViewById(R.id.resource_description);
        resourceStartQuiz = view.findViewById(R.id.online_quiz_button);
        onlineQuizCount = view.findViewById(R.id.online_quiz_count);
        onlineQuizExpansion = view.findViewById(R.id.flipped_expansion);
        flippedClassExamItem = view.findViewById(R.id.flippedClassExamItem);
        flippedClassExamItem.setVisibility(View.GONE);
        expansionText = view.findViewById(R.id.expantion_text);
        expansionImageView = view.findViewById(R.id.expantion_icon);
        startRank01 = view.findViewById((R.id.startRank01));
        startRank02 = view.findViewById((R.id.startRank02));
        startRank03 = view.findViewById((R.id.startRank03));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the system recreates the fragment, the fields set by newInstance are empty, so
        // both values come from the arguments. Otherwise the fields are used as they are.
        if(learnTarget == null){
            learnTarget = (LearnTarget) getArguments().getSerializable("learnTarget");
            courseStudentCount = getArguments().getInt("courseStudentCount");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is rebuilt on every resume from the label, a newline and the stored count.
        StringBuffer sb = new StringBuffer(getString(R.string.flipped_detail_learn_resource_course_student_count)).append("\n").append(courseStudentCount);
        resourceCourseStudentCount.setText(sb.toString());
        initView();
    }

    private void initView(){
        // The expansion header has three states. A completed type "4" target hides it (INVISIBLE
        // keeps its space). Any other completed target gets the toggle listener and a lit icon. An
        // incomplete target gets an unlit icon and greyed text with no listener, so its list can
        // never be opened.
        if(learnTarget.getMyHasComplete().equals("T") && learnTarget.getType().equals("4")){
            onlineQuizExpansion.setVisibility(View.INVISIBLE);
            expansionImageView.setVisibility(View.INVISIBLE);
            expansionText.setVisibility(View.INVISIBLE);
        }else if(learnTarget.getMyHasComplete().equals("T")){
            onlineQuizExpansion.setOnClickListener(this);
            expansionImageView.setImageResource(R.drawable.flippedclassroom_forums_opentopic_highlight);
            expansionText.setText(getString(R.string.flipped_expantion_item));
        }else{
            expansionImageView.setImageResource(R.drawable.flippedclassroom_forums_opentopic_unlight);
            expansionText.setText(getString(R.string.flipped_expantion_default));
            expansionText.setTextColor(ContextCompat.getColor(getActivity(), R.color.quiz_no_data_color));
        }
        // The button label depends on the state. "F" gives the start label. Completed type "4"
        // gets the finished label, colour and background. Completed type "2" gets the retry label.
        // Any other combination keeps the label from the layout or an earlier call.
        if(learnTarget.getMyHasComplete().equals("F")){
            resourceStartQuiz.setText(getString(R.string.flipped_detail_start_quiz));
        }else if(learnTarget.getMyHasComplete().equals("T") && learnTarget.getType().equals("4")){
            resourceStartQuiz.setText(getString(R.string.flipped_detail_finish_quiz));
            resourceStartQuiz.setTextColor(ContextCompat.getColor( getActivity(), R.color.quiz_finish_color));
            resourceStartQuiz.setBackgroundResource(R.drawable.flippedclassroom_onlinequiz_finished);
        }else if(learnTarget.getMyHasComplete().equals("T") && learnTarget.getType().equals("2")){
            resourceStartQuiz.setText(getString(R.string.flipped_detail_again_quiz));
        }
        try {
            resourceFinishedTime.setText(learnTarget.getMyHasComplete().equals("T") && learnTarget.getMyCompleteDTDate() != null ? DATE_PARSER.format(SERVER_DATE_PARSER.parse(learnTarget.getMyCompleteDTDate())) : "--/--/--");
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        // The text is the label, a newline, then the reformatted completion time. "--/--/--" is
        // used when the target is incomplete or has no date. A parse failure is logged and the
        // text is left as it was.
        try {
            StringBuffer sb = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time));
            sb.append("\n");
            if(learnTarget.getMyHasComplete().equals("T") && learnTarget.getMyCompleteDTDate() != null) sb.append(DATE_PARSER.format(SERVER_DATE_PARSER.parse(learnTarget.getMyCompleteDTDate())));
            else sb.append("--/--/--");
            resourceFinishedTime.setText(sb.toString());
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
        // The place is shown only when the target is complete and completeCount is positive. For
        // example, complete with a count of 0 shows "-".
        StringBuffer sbPlace = new StringBuffer(getString(R.string.flipped_detail_learn_resource_place)).append("\n").append(learnTarget.getMyHasComplete().equals("T") && learnTarget.getCompleteCount() > 0 ? learnTarget.getCompleteCount() : "-");
        resourcePlace.setText(sbPlace);
        resourceDescription.setText(learnTarget.getDesc());
        resourceStartQuiz.setOnClickListener(this);
        // Ranks 0 to 3 light that many stars from the left, so rank 2 lights the first two. Any
        // other value leaves the three images unchanged.
        switch (learnTarget.getExamSummary().getMyStarRank()) {
            case 0:
                startRank01.setImageResource(R.drawable.tags_star_unlight);
                startRank02.setImageResource(R.drawable.tags_star_unlight);
                startRank03.setImageResource(R.drawable.tags_star_unlight);
                break;
            case 1:
                startRank01.setImageResource(R.drawable.tags_star_highlight);
                startRank02.setImageResource(R.drawable.tags_star_unlight);
                startRank03.setImageResource(R.drawable.tags_star_unlight);
                break;
            case 2:
                startRank01.setImageResource(R.drawable.tags_star_highlight);
                startRank02.setImageResource(R.drawable.tags_star_highlight);
                startRank03.setImageResource(R.drawable.tags_star_unlight);
                break;
            case 3:
                startRank01.setImageResource(R.drawable.tags_star_highlight);
                startRank02.setImageResource(R.drawable.tags_star_highlight);
                startRank03.setImageResource(R.drawable.tags_star_highlight);
                break;
        }
        // Every initView call, on each resume and each updateExamResult, requests the test items
        // again by exam number.
        testItemInfoAPIDispatcher.execute(learnTarget.getExNo());
    }

    @Override
    public void onStop() {
        super.onStop();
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
    public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO dto) {
        // A null list leaves the existing rows and count untouched.
        if(dto.getTestItemInfoList() != null){
            testItemInfoList = dto.getTestItemInfoList();
            onlineQuizCount.setText(String.valueOf(testItemInfoList.size()));
            // Old rows are removed first so repeated responses, such as one per resume, do not
            // stack duplicates.
            flippedClassExamItem.removeAllViews();
            for(int i=0; i<testItemInfoList.size(); i++){
                LinearLayout confirm = new LinearLayout(getActivity());
                confirm.removeAllViews();
                confirm.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                // Each FlippedClassQuizDataItem inflates its row into confirm. The field keeps
                // only the last one created.
                flippedClassQuizDataItem = new FlippedClassQuizDataItem(getActivity(), confirm, testItemInfoList, i);
                flippedClassExamItem.addView(confirm, i);
            }
        }
    }

    @Override
    public void onTestItemInfoDispatchError(Exception e) {
        LoadingDialogHelper.getInstance().closeDialog();
        // The exception's message is shown as a short toast; the item list and count keep their
        // previous contents.
        Toast.makeText(getActivity(), e.getMessage(),  Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flipped_expansion:
                // Each tap flips the header text between the expand and collapse strings and shows
                // or hides the per-question list to match.
                if(expansionFlag == true){
                    expansionText.setText(getString(R.string.flipped_expantion_item));
                    flippedClassExamItem.setVisibility(View.GONE);
                    expansionFlag = false;
                }else{
                    expansionText.setText(getString(R.string.flipped_collapse_item));
                    flippedClassExamItem.setVisibility(View.VISIBLE);
                    expansionFlag = true;
                }
                break;
            case R.id.online_quiz_button:
                Intent intent = new Intent(getActivity(), OnlineQuizActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                // The quiz screen is started for a result. It receives the exam number, the learn
                // target id and a false flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Bundle bundle = new Bundle();
                bundle.putInt("exNo", learnTarget.getExNo());
                bundle.putInt("learnTargetId", learnTarget.getId());
                bundle.putBoolean("flag", false);
                intent.putExtras(bundle);
                startActivityForResult(intent,666);
                break;
        }
    }

    /**
     * Nothing changes when the result carries no learn target. Otherwise only the completion flag,
     * date and star rank are copied, and completeCount is not, so the place text keeps its old
     * value. initView then renders again and re-requests the items.
     */
    public void updateExamResult(TestItemInfoDTO tag) {
        if (tag.getOutlineFeedbackUpdateResult().getLearnTarget() != null) {

            learnTarget.setMyHasComplete("T");
            learnTarget.setMyCompleteDTDate(tag.getOutlineFeedbackUpdateResult().getLearnTarget().getMyCompleteDTDate());
            learnTarget.getExamSummary().setMyStarRank(tag.getOutlineFeedbackUpdateResult().getLearnTarget().getExamSummary().getMyStarRank());
            initView();
        }
    }
}
