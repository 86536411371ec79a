/*
 * Shows the detail page of one flipped-class learning resource: its title, class size, completion
 * time and rank, description, a viewer or download entry chosen by display type, and the outline's
 * forum subjects. newInstance stores the resource, outline and count in fields, onCreateView binds
 * the views, and onResume fills them from that state on every resume. A tap on an unread resource
 * first calls updateOutlineResourceReadFlag, and onFlippedClassDispatchSuccessful then marks it
 * complete, refreshes rank and time and calls displayResource. displayResource downloads and views
 * files, asks the video dispatcher for a stream, or opens a web link. updateForums edits
 * forumSubjectList in place, and the next onResume redraws the forum items from it.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.ForumSubject;
import com.velnedor.iesClient.metadata.LearnResource;
import com.velnedor.iesClient.metadata.Outline;
import com.velnedor.iesClient.metadata.OutlineFeedbackUpdateResult;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlippedClassLearnResourceFragment
        extends Fragment
        implements View.OnClickListener,
        FlippedClassEventSubject<FlippedClassDTO>,
        VideoEventSubject<MovieVO>
{
    // 課程名單人數
    private int courseStudentCount = 0;

    // 大綱
    private Outline outline = null;

    // 學習資源
    private LearnResource learnResource = null;

    /**
     * Display format with an embedded line break, so the date and the time sit on separate lines
     * of the finished-time label.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd \n HH:mm");
    /**
     * Format of completion timestamps from the server, which SERVER_DATE_PARSER parses before
     * DATE_PARSER reformats them for display.
     */
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private TextView resourceOutlineTitle = null;
    private TextView resourceCourseStudentCount = null;
    private TextView resourcePlace = null;
    private TextView resourceFinishedTime = null;
    private TextView resourceDescription = null;
    private TextView resourceNewTopic = null;
    private TextView resourceDownloaderText = null;
    private Button resourceViewerButton = null;
    private Button resourceDownloaderImage = null;
    private LinearLayout resourceViewerContainer = null;
    private LinearLayout resourceDownloadContainer = null;
    private LinearLayout resourceForumsContainer = null;
    private LinearLayout resourceForumsItemContainer = null;

    /**
     * Both dispatchers report back to this fragment through the FlippedClassEventSubject and
     * VideoEventSubject callbacks.
     */
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);
    private VideoAPIDispatcher videoAPIDispatcher = new VideoAPIDispatcher(this);

    // 主旨(forums)
    private List<ForumSubject> forumSubjectList = null;


    /**
     * State is handed over by assigning fields directly rather than through an arguments Bundle.
     * outline must be non-null, because its forum list is read here.
     */
    public static FlippedClassLearnResourceFragment newInstance(LearnResource learnResource,
                                                                int courseStudentCount,
                                                                Outline outline)
    {
        FlippedClassLearnResourceFragment result = new FlippedClassLearnResourceFragment();
        result.learnResource = learnResource;
        result.courseStudentCount = courseStudentCount;
        result.outline = outline;
        // 取得forum subject dto
        if(result.outline.getForumSubjectList() != null) {
            result.forumSubjectList = outline.getForumSubjectList();
        }
        else {
            result.forumSubjectList = new ArrayList<ForumSubject>();
        }

        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view is not attached to the container here; the fragment manager attaches it.
        View result = inflater.inflate(R.layout.flipped_class_detail_learn_resource,
                container,
                false);

        resourceOutlineTitle = result.findViewById(R.id.resource_outline_title);
        resourceCourseStudentCount = result.findViewById(R.id.resource_course_student_count);
        resourcePlace = result.findViewById(R.id.resource_place);
        resourceFinishedTime = result.findViewById(R.id.resource_finished_time);
        resourceDescription = result.findViewById(R.id.resource_description);
        resourceDownloaderImage = result.findViewById(R.id.resource_downloader_image);
        resourceDownloaderText = result.findViewById(R.id.resource_downloader_text);
        resourceViewerContainer = result.findViewById(R.id.resource_viewer_container);
        resourceDownloadContainer = result.findViewById(R.id.resource_downloader_container);
        resourceNewTopic = result.findViewById(R.id.resource_new_topic);

        resourceViewerButton = result.findViewById(R.id.resource_download_button);
        resourceForumsContainer = result.findViewById(R.id.resourse_forums_container);
        resourceForumsItemContainer = result.findViewById(R.id.resourse_forums_item_container);

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // With no outline, nothing is filled in and the layout keeps its defaults.
        if(outline != null) {
            // 學習資源名稱
            resourceOutlineTitle.setText(learnResource.getName());
            // 課程名單人數
            StringBuffer courseStudentCountText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_course_student_count))
                    .append("\n")
                    .append(courseStudentCount);
            resourceCourseStudentCount.setText(courseStudentCountText.toString());
            // 完成時間
            try {
                StringBuffer finishedTimeTextBuffer = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time));
                finishedTimeTextBuffer.append("\n");
                // A time is shown only when the resource is flagged "T" and has a completion
                // timestamp. Any other case shows the placeholder, and a parse failure is logged
                // and leaves the label unchanged.
                if(learnResource.getMyHasComplete().equals("T") && learnResource.getMyCompleteDTDate() != null) {
                    finishedTimeTextBuffer.append(DATE_PARSER.format(SERVER_DATE_PARSER.parse(learnResource.getMyCompleteDTDate())));
                }
                else {
                    finishedTimeTextBuffer.append("--/--/--");
                }
                resourceFinishedTime.setText(finishedTimeTextBuffer.toString());
            }
            catch(Exception e) {
                LogHelper.printStackTrace(e);
            }
            // 第幾個完成
            StringBuffer rankText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_place))
                    .append("\n")
                    .append(learnResource.getMyHasComplete().equals("T") && (learnResource.getMyCompleteRank() > 0)? learnResource.getMyCompleteRank(): "-");

            resourcePlace.setText(rankText);

            // 描述
            resourceDescription.setText(learnResource.getDesc());

            // 資源型態
            switch(learnResource.getDisplayType())
            {
                case "pdf":
                    resourceViewerContainer.setOnClickListener(this);
                    resourceViewerButton.setOnClickListener(this);
                    resourceViewerButton.setText(getString(R.string.flipped_detail_learn_resource_pdf));
                    resourceDownloadContainer.setVisibility(View.GONE);
                    break;
                case "image":
                    resourceViewerContainer.setOnClickListener(this);
                    resourceViewerButton.setOnClickListener(this);
                    resourceViewerButton.setText(getString(R.string.flipped_detail_learn_resource_image));
                    resourceDownloadContainer.setVisibility(View.GONE);
                    break;
                case "file":
                    resourceDownloadContainer.setOnClickListener(this);
                    resourceDownloaderImage.setOnClickListener(this);
                    resourceDownloaderImage.setText(getContext().getString(R.string.flipped_detail_learn_resource_download));

                    resourceViewerContainer.setVisibility(View.GONE);
                    resourceDownloaderText.setText(getString(R.string.flipped_detail_learn_resource_download));
                    break;
                case "video":
                    resourceViewerContainer.setOnClickListener(this);
                    resourceViewerButton.setOnClickListener(this);
                    resourceViewerButton.setText(getString(R.string.flipped_detail_learn_resource_video));
                    resourceDownloadContainer.setVisibility(View.GONE);
                    break;
                case "web":
                    resourceViewerContainer.setOnClickListener(this);
                    resourceViewerButton.setOnClickListener(this);
                    resourceDownloadContainer.setVisibility(View.GONE);
                    resourceViewerButton.setText(getString(R.string.flipped_detail_learn_resource_web));
                    break;
            }

            // 大綱開啟forum功能,顯示新增主旨及討論區,否則隱藏
            if(outline.getCanForum().equals("T")) {
                //大綱開啟forum功能
                resourceForumsItemContainer.setVisibility(View.VISIBLE);
                resourceNewTopic.setOnClickListener(this);

                // 有留言
                if(forumSubjectList != null && !forumSubjectList.isEmpty()) {
                    // Clearing first stops items from piling up, since onResume rebuilds the list
                    // each time the fragment resumes.
                    resourceForumsItemContainer.removeAllViews();

                    // i runs from the last subject backwards while j counts up, so the newest
                    // subject is shown first. With three subjects, index 2 goes to position 0,
                    // index 1 to position 1 and index 0 to position 2.
                    for (int i = forumSubjectList.size() - 1, j = 0; i >= 0; i--, j++) {
                        LinearLayout targetForumsItemContainer = new LinearLayout(getActivity());
                        targetForumsItemContainer.removeAllViews();
                        LinearLayout.LayoutParams forumsItemLayoutParam = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                        );
                        targetForumsItemContainer.setLayoutParams(forumsItemLayoutParam);
                        //forums item
                        FlippedClassForumsItem item = new FlippedClassForumsItem(
                                FlippedClassLearnResourceFragment.this,
                                targetForumsItemContainer,
                                outline,
                                forumSubjectList,
                                i
                        );
                        //將item加到forum item container
                        resourceForumsItemContainer.addView(targetForumsItemContainer, j);
                    }
                }
            }
            else{
                //大綱未開啟forum功能,隱藏新增主旨及討論區
                resourceForumsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // 新增主旨
        if(v.getId() == R.id.resource_new_topic) {
            // The editor is started for result with request code 1 and carries the outline ID, so
            // a new subject is created under this outline.
            Intent intent = new Intent(getActivity(), FlippedClassForumsTopicEditor.class);
            intent.putExtra("requestCode", 1);
            intent.putExtra("outlineID", outline.getId());
            startActivityForResult(intent, 1);
        }
        else if(v.getId() == R.id.resource_viewer_container || v.getId() == R.id.resource_download_button) {
            //開啟學習檔,依據是否閱讀
            if("T".equals(learnResource.getMyHasComplete())) {
                this.displayResource();
            }
            else {
                LoadingDialogHelper.getInstance().createDialog(getActivity(), getActivity().getResources().getString(R.string.data_update));
                // The result returns through onFlippedClassDispatchSuccessful tagged
                // READED_RESOURCE, or through onDispatchError, which only closes the dialog.
                flippedClassAPIDispatcher.updateOutlineResourceReadFlag(learnResource.getId(), 1);
            }
        }
        else if (v.getId() == R.id.resource_downloader_container || v.getId() == R.id.resource_downloader_image) {
            //開啟學習檔,依據是否閱讀
            if("T".equals(learnResource.getMyHasComplete())) {
                //學習檔已讀
                this.displayResource();
            }
            else {
                //學習檔未讀,呼叫api變更flag
                switch (learnResource.getDisplayType()) {
                    case "file":
                        LoadingDialogHelper.getInstance().createDialog(getActivity(), getActivity().getResources().getString(R.string.data_update));
                        flippedClassAPIDispatcher.updateOutlineResourceReadFlag(learnResource.getId(), 1);
                        break;
                    case "web":
                        // 複製連結到剪貼簿
                        ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("text", learnResource.getCmsInfo().getWebURL()));
                        Toast.makeText(getActivity(), "連結已複製", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO obj)
    {
        // The dialog is closed first for every result, including a null DTO or another tag.
        LoadingDialogHelper.getInstance().closeDialog();

        // 閱讀學習資源
        if(obj != null && obj.getFlippedClassEventTag().equals(FlippedClassAPIDispatcher.TAG.READED_RESOURCE)) {
            // 已閱讀
            learnResource.setMyHasComplete("T");
            OutlineFeedbackUpdateResult outlineFeedbackUpdateResult = obj.getOutlineFeedbackUpdateResult();
            // 設完成順序
            StringBuffer rankText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_place))
                    .append("\n")
                    .append(outlineFeedbackUpdateResult.getLearnResource().getCompleteCount());
            resourcePlace.setText(rankText);
            learnResource.setCompleteCount(outlineFeedbackUpdateResult.getLearnResource().getCompleteCount());
            learnResource.setMyCompleteRank(outlineFeedbackUpdateResult.getLearnResource().getCompleteCount());

            // If the server timestamp fails to parse, the old label and the stored date stay as
            // they were, but the resource is still displayed below.
            try {
                // 設完成時間
                Date myCompleteDTDate = SERVER_DATE_PARSER.parse(outlineFeedbackUpdateResult.getLearnResource().getMyCompleteDTDate());
                StringBuffer finishedTimeText = new StringBuffer(getString(R.string.flipped_detail_learn_resource_finished_time))
                        .append("\n")
                        .append(DATE_PARSER.format(myCompleteDTDate));
                resourceFinishedTime.setText(finishedTimeText.toString());
                learnResource.setMyCompleteDTDate(outlineFeedbackUpdateResult.getLearnResource().getMyCompleteDTDate());
            }
            catch(ParseException pe) {
                LogHelper.printStackTrace(pe);
            }

            // 顯示資源
            this.displayResource();
        }
    }

    @Override
    public void onVideoDispatchSuccessful(MovieVO obj)
    {
        LoadingDialogHelper.getInstance().closeDialog();

        // A null MovieVO is ignored after closing the dialog. A non-null one is turned into a
        // playback intent by VideoProvider.
        if(obj != null) {
            Intent videoIntent = VideoProvider.getInstance().movieVOProcess(obj);
            if(videoIntent != null) {
                startActivityForResult(videoIntent, 1999);
            }
            else {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.pageset_area_system_notice)
                        .setMessage(R.string.video_wait)
                        .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which){
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Errors from both dispatchers end here, and only the loading dialog is dismissed, so the
     * resource stays unread and unopened.
     */
    @Override
    public void onDispatchError(Exception e) {
        LoadingDialogHelper.getInstance().closeDialog();
    }

    /**
     * 更新留言內容,
     * 依requestCode新增主旨、更新主旨內容或新增主旨reply
     */
    public void updateForums(int requestCode, FlippedClassDTO dto) {
        // 102 appends the new subject and stores the list back on the outline, so a list that
        // started out as the empty fallback becomes the outline's list.
        if(requestCode == 102) {
            if(dto != null) {
                forumSubjectList.add(dto.getForumUpdateResult().getForumSubject());
                outline.setForumSubjectList(forumSubjectList);
            }
        }
        else if(requestCode == 101) {
            if(dto != null) {
                // 101 and 100 match on subjectID and change every matching subject. A subjectID
                // not in the list changes nothing.
                for(ForumSubject subject : forumSubjectList) {
                    if(subject.getSubjectID() == dto.getForumUpdateResult().getForumSubject().getSubjectID()) {
                        subject.setContent(dto.getForumUpdateResult().getForumSubject().getContent());
                    }
                }
            }
        }
        else if(requestCode == 100) {
            if(dto != null) {
                for(ForumSubject subject : forumSubjectList) {
                    if(subject.getSubjectID() == dto.getForumUpdateResult().getForumSubject().getSubjectID()) {
                        subject.getSubjectReplyList().add(dto.getForumUpdateResult().getSubjectReply());
                    }
                }
            }
        }
    }

    /**
     * Called only after the resource is known to be read, either directly from onClick or from the
     * read-flag success callback.
     */
    private void displayResource()
    {
        if(learnResource.getDisplayType().equals("pdf") ||
               learnResource.getDisplayType().equals("file") ||
               learnResource.getDisplayType().equals("image")) {
                // 該檔案的儲存路徑
                String filePathWithoutFileName = PreferenceProvider.getInstance().getFlippedClassPath()
                        + outline.getId()
                        + "/LearnResource/";

                String fileName = learnResource.getName()
                        + "."
                        + learnResource.getCmsInfo().getType();


                FileHelper.FileMeta meta = FileHelper.getInstance().new FileMeta();
                meta.setDownloadType(6);
                meta.setViewerTitle(fileName);
                meta.setFilePathWithoutFileName(filePathWithoutFileName);
                meta.setFileName(fileName);
                meta.setFileType(learnResource.getDisplayType());
                meta.setFileUrl(learnResource.getCmsInfo().getFileDownloadURL());

                // FileHelper receives the full meta, including the download URL and the display
                // type, and carries out both the download and the opening of the viewer.
                FileHelper.getInstance().downloadAndViewFile(getActivity(), meta);
        }
        else if(learnResource.getDisplayType().equals("video")) {
            // The result arrives in onVideoDispatchSuccessful.
            videoAPIDispatcher.execute(learnResource.getCmsInfo().getRid());
        }
        else if(learnResource.getDisplayType().equals("web")) {
            try{
                // A malformed URL, or no app to handle it, lands in the catch, which shows a toast
                // instead of crashing.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(learnResource.getCmsInfo().getWebURL()));
                startActivity(webIntent);
            }
            catch(Exception e) {
                Toast.makeText(getActivity(), R.string.url_format_error, Toast.LENGTH_SHORT).show();
                LogHelper.printStackTrace(e);
            }
        }
    }
}
