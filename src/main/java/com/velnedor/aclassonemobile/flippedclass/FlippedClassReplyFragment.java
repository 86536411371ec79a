/*
 * Shows one reply-style learn target and lets the student send a text reply for it. newInstance
 * stores the target and student count both in fields and in arguments, onActivityCreated restores
 * them after recreation, and onResume fills the views and installs the click and touch listeners.
 * A click on the send area opens a loading dialog and hands the text to the
 * FlippedClassAPIDispatcher built with this fragment as its event subject.
 * onFlippedClassDispatchSuccessful and onDispatchError each close that dialog, and on success the
 * server's values are copied into the LearnTarget that was passed in.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.LearnTarget;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FlippedClassReplyFragment extends Fragment implements FlippedClassEventSubject<FlippedClassDTO>,View.OnClickListener{
    private LinearLayout commentScreen;
    private LinearLayout replySendContainer;
    private TextView resourceCourseStudentCount;
    private TextView resourcePlace;
    private TextView resourceFinishedTime;
    private TextView replyContain;
    private EditText replyEditText;
    /**
     * Fetched in onResume, which is also where the click listeners are installed, so onClick can
     * rely on it being set.
     */
    private InputMethodManager imm;
    /**
     * Zero until newInstance or the arguments supply a count; it is shown under the student-count
     * label.
     */
    private int courseStudentCount = 0;
    private LearnTarget learnTarget;
    /**
     * The output pattern contains a line break, so with the label's own line break the
     * finished-time view shows label, date and time on three lines.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd \n HH:mm", Locale.getDefault());
    /**
     * Pattern of the completion time the server sends; a string that doesn't match throws
     * ParseException, which both callers catch and log.
     */
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Built when the fragment object is constructed, with this fragment passed in; it serves every
     * send started from onClick.
     */
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);


    /**
     * Needed so the system can recreate the fragment; such an instance starts with null fields and
     * relies on the arguments.
     */
    public FlippedClassReplyFragment(){
    }

    /**
     * learnTarget must be non-null, because onResume and onClick dereference it without checks.
     * Both values are also kept in the fragment's arguments, from which onActivityCreated reads
     * them back when the system recreates the fragment through the empty constructor.
     */
    public static FlippedClassReplyFragment newInstance(LearnTarget learnTarget , int courseStudentCount){
        FlippedClassReplyFragment flippedClassReplyFragment = new FlippedClassReplyFragment();
        flippedClassReplyFragment.learnTarget = learnTarget;
        flippedClassReplyFragment.courseStudentCount = courseStudentCount;
        Bundle arguments = new Bundle();
        arguments.putSerializable("learnTarget", learnTarget);
        arguments.putInt("courseStudentCount", courseStudentCount);
        flippedClassReplyFragment.setArguments(arguments);
        return flippedClassReplyFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.flipped_class_detail_comment_reply, container, false);

        resourceCourseStudentCount = (TextView) fragmentView.findViewById(R.id.resource_course_student_count);
        resourcePlace = (TextView) fragmentView.findViewById(R.id.resource_place);
        resourceFinishedTime = (TextView) fragmentView.findViewById(R.id.resource_finished_time);
        replyContain = (TextView) fragmentView.findViewById(R.id.reply_contain);
        replyEditText = (EditText) fragmentView.findViewById(R.id.reply_edit_text);
        commentScreen = (LinearLayout) fragmentView.findViewById(R.id.reply_main_container);
        replySendContainer = (LinearLayout) fragmentView.findViewById(R.id.comment_reply_send_layout);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After newInstance the fields are already set; only a recreated instance has a null
        // target and reads both values back from the arguments.
        if(learnTarget == null){
            learnTarget = (LearnTarget) getArguments().getSerializable("learnTarget");
            courseStudentCount = getArguments().getInt("courseStudentCount");
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onResume() {
        super.onResume();
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        commentScreen.setOnClickListener(this);
        replySendContainer.setOnClickListener(this);
        // While a finger is on the reply field, its ancestors are asked not to intercept the
        // touch, so a drag inside the field isn't taken over by a parent; lifting the finger gives
        // interception back.
        replyEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.getId() ==R.id.reply_edit_text) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking keeps only the action code, so the ACTION_UP case matches however
                    // the event is encoded.
                    switch (event.getAction() & MotionEvent.ACTION_MASK){
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the event unconsumed, so the EditText still handles it
                // for focus, cursor and scrolling.
                return false;
            }
        });

        //set Resource Course Student Count
        StringBuffer courseStudentCountText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_course_student_count));
        courseStudentCountText.append("\n").append(courseStudentCount);
        resourceCourseStudentCount.setText(courseStudentCountText.toString());

        // "T" marks a completed target; its stored reply is put in the field for editing,
        // otherwise the field stays empty and shows the hint.
        if (learnTarget.getMyHasComplete().equals("T")) {
            replyEditText.setText(learnTarget.getCommentReply());
        }else {
            //show remind : enter reply
            replyEditText.setHint(R.string.flipped_comment_reply);
        }

        //set finished time
        try {
            StringBuffer finishedTimeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time));
            finishedTimeText.append("\n");
            // A completed target without a completion time shows the same placeholder as an
            // incomplete one; a time that fails to parse leaves the view with the text from the
            // layout.
            if (learnTarget.getMyHasComplete().equals("T") && learnTarget.getMyCompleteDTDate()!=null) {
                finishedTimeText.append(DATE_PARSER.format(SERVER_DATE_PARSER.parse(learnTarget.getMyCompleteDTDate())));
            }else {
                finishedTimeText.append("--/--/--");
            }
            resourceFinishedTime.setText(finishedTimeText.toString());
        } catch (Exception e) {
            LogHelper.printStackTrace(e);
        }

        // set place
        StringBuffer placeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_place));
        // No place data is read; the value is always "-".
        placeText.append("\n").append("-");
        resourcePlace.setText(placeText);

        //set comment answer contain
        replyContain.setText(learnTarget.getDesc());
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO result) {
        LoadingDialogHelper.getInstance().closeDialog();
        Toast.makeText(getActivity(), "Upload Success !!!" , Toast.LENGTH_SHORT).show();
        // The server's completion flag, time and reply are written into the same LearnTarget
        // object the activity's list holds. Reopening the item then shows the updated state.
        learnTarget.setMyHasComplete(result.getOutlineFeedbackUpdateResult().getLearnTarget().getMyHasComplete());
        learnTarget.setMyCompleteDTDate(result.getOutlineFeedbackUpdateResult().getLearnTarget().getMyCompleteDTDate());
        learnTarget.setCommentReply(result.getOutlineFeedbackUpdateResult().getLearnTarget().getCommentReply());
        try {
            // Unlike onResume, there is no completion check here: a null or unparsable server time
            // is caught and logged, and the view keeps its previous text.
            StringBuffer finishedTimeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time))
                    .append("\n")
                    .append(DATE_PARSER.format(SERVER_DATE_PARSER.parse(learnTarget.getMyCompleteDTDate())));

            resourceFinishedTime.setText(finishedTimeText.toString());
        }catch (Exception e) {
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    public void onDispatchError(Exception error) {
        LoadingDialogHelper.getInstance().closeDialog();
        // The target is left unchanged on failure, and the field still holds the unsent text.
        Toast.makeText(getActivity(), "Upload Fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.comment_reply_send_layout) {

            // An empty field sends nothing and opens no dialog, and in that case the keyboard is
            // not hidden either.
            if(!replyEditText.getText().toString().equals("")) {
                LoadingDialogHelper.getInstance().createDialog(getActivity(), getActivity().getResources().getString(R.string.flipped_comment_send_loading));

                // Sends the target's id with the current text; the outcome arrives later in one of
                // the two callbacks above, which close the dialog opened here.
                flippedClassAPIDispatcher.updateOutlineTargetReply(learnTarget.getId(), replyEditText.getText().toString());

                // Focus and keyboard are dropped as soon as the request is sent, without waiting
                // for its result.
                replyEditText.clearFocus();
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            }
        }else {
            // This test is always true in this branch. Any other registered view, here the main
            // container, just drops focus and hides the keyboard, so tapping outside the field
            // dismisses it.
            if(v.getId()!=R.id.comment_reply_send_layout){
                replyEditText.clearFocus();
                imm.hideSoftInputFromWindow(replyEditText.getWindowToken(), 0);
            }
        }
    }
}
