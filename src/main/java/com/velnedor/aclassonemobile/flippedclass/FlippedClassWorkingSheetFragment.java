/*
 * Shows one worksheet-type learn target with its student count, place, description and completion
 * time, and downloads its file when the button is clicked. newInstance stores the target and count
 * in fields and in arguments. onCreateView reads them back when the fields are empty, then fills
 * every view once. onClick builds a FileHelper.FileMeta from the target's download name and URL
 * and the configured download folder, and passes it to downloadAndViewFile.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.LearnTarget;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FlippedClassWorkingSheetFragment extends Fragment implements View.OnClickListener {
    private TextView resourceFinishedTime;
    private int courseStudentCount = 0;
    private LearnTarget learnTarget;
    private Context context;
    /**
     * With no Locale argument, both formats use the default locale; the output pattern puts date
     * and time on separate lines below the label.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd \n HH:mm");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FlippedClassWorkingSheetFragment(){
    }

    /**
     * learnTarget must be non-null, because onCreateView and onClick dereference it without
     * checks.
     */
    public static FlippedClassWorkingSheetFragment newInstance(LearnTarget learnTarget, int courseStudentCount){
        FlippedClassWorkingSheetFragment flippedClassWorkingSheetFragment = new FlippedClassWorkingSheetFragment();
        flippedClassWorkingSheetFragment.learnTarget = learnTarget;
        flippedClassWorkingSheetFragment.courseStudentCount = courseStudentCount;
        Bundle arguments = new Bundle();
        arguments.putSerializable("learnTarget", learnTarget);
        arguments.putInt("courseStudentCount", courseStudentCount);
        flippedClassWorkingSheetFragment.setArguments(arguments);
        return flippedClassWorkingSheetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment the system recreates through the empty constructor gets its values back
        // from the arguments newInstance set.
        if (learnTarget == null) {
            learnTarget = (LearnTarget) getArguments().getSerializable("learnTarget");
            courseStudentCount = getArguments().getInt("courseStudentCount");
        }
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.flipped_class_detail_working_sheet, container, false);

        TextView resourceCourseStudentCount = (TextView) fragmentView.findViewById(R.id.resource_course_student_count);
        TextView resourcePlace = (TextView) fragmentView.findViewById(R.id.resource_place);
        resourceFinishedTime = (TextView) fragmentView.findViewById(R.id.resource_finished_time);
        TextView resourceDescription = (TextView) fragmentView.findViewById(R.id.resource_description);
        Button downloadBtn = (Button) fragmentView.findViewById(R.id.download_button);
        context = getActivity();
        downloadBtn.setOnClickListener(this);

        //set Resource Course Student Count
        StringBuffer courseStudentCountText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_course_student_count));
        courseStudentCountText.append("\n").append(courseStudentCount);
        resourceCourseStudentCount.setText(courseStudentCountText.toString());

        //set place
        StringBuffer placeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_place));
        // No place data is read; the value is always "-".
        placeText.append("\n").append("-");
        resourcePlace.setText(placeText);

        //set desc
        resourceDescription.setText(learnTarget.getDesc());

        //set finished time
        String finishedTime;
        // Only a target marked "T" shows a time. A completed target whose time fails to parse is
        // logged and falls back to the same placeholder as an incomplete one.
        if (learnTarget.getMyHasComplete().equals("T")) {
            try {
                Date d = SERVER_DATE_PARSER.parse(learnTarget.getMyCompleteDTDate());
                finishedTime = DATE_PARSER.format(d);
            }catch(Exception e){
                LogHelper.printStackTrace(e);
                finishedTime = "--/--/--";
            }
        }else {
            finishedTime = "--/--/--";
        }
        // Set once here; nothing in this class updates the finished time later.
        StringBuffer finishedTimeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time));
        finishedTimeText.append("\n").append(finishedTime);
        resourceFinishedTime.setText(finishedTimeText.toString());

        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        // A time-of-day prefix goes before the stored file name: downloading "sheet.pdf" at
        // 14:05:09 saves it as "140509sheet.pdf", while the viewer title stays "sheet.pdf".
        String currentTime = new SimpleDateFormat("HHmmss").format(new Date());
        FileHelper.FileMeta meta = FileHelper.getInstance().new FileMeta();
        meta.setDownloadType(6);
        // The folder comes from preferences; the file name is set separately below.
        meta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getFlippedClassDownloadPath());
        meta.setViewerTitle(learnTarget.getFileDownloadName());
        meta.setFileName(currentTime + learnTarget.getFileDownloadName());
        meta.setFileType("file");
        meta.setFileUrl(learnTarget.getFileDownloadURL());
        // Only the download button is registered with this listener, so every click starts a
        // download.
        FileHelper.getInstance().downloadAndViewFile(getActivity(), meta);
    }
}
