/*
 * Shows a summary of one online quiz passed in the launching intent under "exercise": its name,
 * course, completed/enrolled count, type label and question count, plus a three-column grid of its
 * attachments. The start button opens OnlineQuizActivity with request code 1, and a successful
 * quiz result also closes this screen. The grid is set up only after its first layout, once its
 * size is known. A tap branches on the attachment's file type: links open in a viewer app, PDFs
 * and other files are fetched behind a loading dialog and opened locally, and movies become a
 * playback intent.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.ExerciseFileDownloadAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.PDFAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.PDFViewerDTO;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.eventsubject.PDFEventSubject;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.ViewFileActivityInvoker;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.ExerciseAttach;

import java.io.File;

public class OnlineQuizSummaryActivity extends AppCompatActivity {
    private ImageView onlineQuizSummaryStartButton;
    private AppCompatTextView examSummaryExamName;
    private AppCompatTextView examSummaryExamCourseName;
    private AppCompatTextView examSummaryPersonalNumber;
    private AppCompatTextView examSummaryExamType;
    private AppCompatTextView examSummaryExamQuestionNumber;
    private ConstraintLayout onlineQuizSummaryResourceConstraintLayout;
    private GridView onlineQuizSummaryResourceConstraintGridview;
    private ImageView onlineQuizSummaryBack;
    private AppCompatTextView onlineQuizSummaryNoAttachmentTips;
    /**
     * Assigned in onCreate from the intent extras. The click listeners read it only after onCreate
     * returns, because clicks are dispatched on the same UI thread.
     */
    private Exercise exercise;


    /**
     * Passes the exercise number under "exNo" and a "flag" of true. It uses request code 1 so that
     * onActivityResult can tell the quiz's reply apart from other results.
     */
    private View.OnClickListener examStart = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getApplicationContext(), OnlineQuizActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("exNo", exercise.getExNo());
            bundle.putBoolean("flag", true);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the quiz, is handled. RESULT_OK finishes this summary so the user
        // does not land back on it, while a cancelled quiz leaves it showing. Code 999 from the
        // video branch falls through with no action.
        switch(requestCode) {
            case 1 :
                if(resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or the framework throws.
        // The full-screen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.onlinequiz_summary);
        super.onCreate(savedInstanceState);

        // Each view is looked up by id in onlinequiz_summary, and the casts assume the layout
        // declares exactly these widget types.
        onlineQuizSummaryStartButton = (ImageView) findViewById(R.id.online_quiz_summary_start_button);
        examSummaryExamName = (AppCompatTextView) findViewById(R.id.exam_summary_exam_name);
        examSummaryExamCourseName = (AppCompatTextView) findViewById(R.id.exam_summary_exam_course_name);
        examSummaryPersonalNumber = (AppCompatTextView) findViewById(R.id.exam_summary_personal_number);
        examSummaryExamType = (AppCompatTextView) findViewById(R.id.exam_summary_exam_type);
        examSummaryExamQuestionNumber = (AppCompatTextView) findViewById(R.id.exam_summary_exam_question_number);
        onlineQuizSummaryResourceConstraintLayout = (ConstraintLayout) findViewById(R.id.online_quiz_summary_resource_constraint_layout);
        onlineQuizSummaryResourceConstraintGridview = (GridView) findViewById(R.id.online_quiz_summary_resource_constraint_gridview);
        onlineQuizSummaryBack = (ImageView) findViewById(R.id.online_quiz_summary_back);
        onlineQuizSummaryNoAttachmentTips = (AppCompatTextView) findViewById(R.id.online_quiz_summary_no_attachment_tips);

        onlineQuizSummaryStartButton.setOnClickListener(examStart);

        // 取得問卷資訊
        exercise = (Exercise) getIntent().getExtras().get("exercise");
        exercise.getExerciseAttachList();
        examSummaryExamName.setText(exercise.getExName());
        examSummaryExamCourseName.setText(exercise.getCourseName());
        // Shows completed members over enrolled members; for example, 12 done out of 30 gives
        // "12/30".
        examSummaryPersonalNumber.setText(String.valueOf(String.valueOf(exercise.getCompleteMemberCount()) + "/" + exercise.getCourseMemberCount()));

        // The no-attachment tip is shown for both a null list and an empty list, and hidden
        // otherwise.
        if(exercise.getExerciseAttachList() == null || exercise.getExerciseAttachList().size() == 0)
            onlineQuizSummaryNoAttachmentTips.setVisibility(View.VISIBLE);
        else
            onlineQuizSummaryNoAttachmentTips.setVisibility(View.GONE);

        onlineQuizSummaryBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Type "I" gets the simulation label, and any other type string gets the online-quiz
        // label.
        if(exercise.getExType().equals("I"))
            examSummaryExamType.setText(getResources().getString(R.string.ex_typename_simulation));
        else
            examSummaryExamType.setText(R.string.ex_typename_online_quiz);
        // Converting to a String matters here, because setText(int) would treat the bare count as
        // a string resource id.
        examSummaryExamQuestionNumber.setText(String.valueOf(exercise.getQuesCount()));

        // 調整grid view的相關設定
        onlineQuizSummaryResourceConstraintGridview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                OnlineQuizSummaryResourceAdapter onlineQuizSummaryResourceAdapter = null;
                int width = onlineQuizSummaryResourceConstraintGridview.getWidth();
                int imageWidth = onlineQuizSummaryResourceConstraintGridview.getHeight();
                // The listener removes itself at once so that later layout passes do not build the
                // adapter and click listener again.
                onlineQuizSummaryResourceConstraintGridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // 設定adapter
                onlineQuizSummaryResourceAdapter = new OnlineQuizSummaryResourceAdapter(OnlineQuizSummaryActivity.this, exercise.getExerciseAttachList());
                onlineQuizSummaryResourceConstraintGridview.setNumColumns(3);
                // Spacing is (5 × width − 6 × height) / 10 pixels. For example, width 1000 and
                // height 300 give (5000 − 1800) / 10 = 320. If six heights exceed five widths, the
                // result is negative.
                onlineQuizSummaryResourceConstraintGridview.setHorizontalSpacing((width * 5 - imageWidth * 6) / 10);
                onlineQuizSummaryResourceConstraintGridview.setAdapter(onlineQuizSummaryResourceAdapter);

                // 設定listener
                onlineQuizSummaryResourceConstraintGridview.setOnItemClickListener(new GridView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // An external attachment's URL is handed to any app that can view it, with
                        // no download and no loading dialog.
                        if (exercise.getExerciseAttachList().get(position).getFileType().equals("external")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(exercise.getExerciseAttachList().get(position).getExternalURL()));
                            startActivity(intent);
                        } else if(exercise.getExerciseAttachList().get(position).getFileType().equals("pdf")) {
                            // 開啟等待視窗
                            LoadingDialogHelper.getInstance().createDialog(OnlineQuizSummaryActivity.this, getResources().getString(R.string.wait_for_load_file));

                            // The dispatcher fetches the PDF for this attachment and reports back
                            // through this subject. Both callbacks close the loading dialog opened
                            // just above.
                            PDFAPIDispatcher pdfAPIDispatcher = new PDFAPIDispatcher(new PDFEventSubject<PDFViewerDTO>() {
                                // On success, the local path in the DTO is opened only if a file
                                // exists there; otherwise nothing opens.
                                @Override
                                public void onPDFDispatchSuccessful(PDFViewerDTO pdfViewerDTO) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();

                                    // 使用取得的路徑開啟本地端PDF
                                    if(new File(pdfViewerDTO.getPdfFilePath()).exists()) {
                                        File file = new File(pdfViewerDTO.getPdfFilePath());

                                        // MuPDFActivity receives the file URI typed as
                                        // application/pdf, plus the attachment title under
                                        // "DOCUMENT_NAME" to use as the document name.
                                        Intent intent = new Intent(ApplicationContextProvider.getContext(), MuPDFActivity.class);
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                        // PDF檔名
                                        Bundle bundle = new Bundle();
                                        bundle.putString("DOCUMENT_NAME", exercise.getExerciseAttachList().get(position).getTitle());
                                        intent.putExtras(bundle);
                                        startActivity(intent);
                                    }
                                }

                                // On failure the dialog is closed and nothing else happens.
                                @Override
                                public void onDispatchError(Exception e) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();
                                }
                            });

                            // 執行呼叫API
                            pdfAPIDispatcher.execute(exercise.getExerciseAttachList().get(position).getExNo(), PDFAPIDispatcher.ViewType.EXERCISEFILE, exercise.getExerciseAttachList().get(position).getTitle());

                        } else if(exercise.getExerciseAttachList().get(position).getFileType().equals("movie")) {
                            // Movies are looked up by film id. A non-null MovieVO is turned into a
                            // playback intent by VideoProvider, and a null one is ignored.
                            VideoAPIDispatcher videoAPIDispatcher = new VideoAPIDispatcher(new VideoEventSubject<MovieVO>() {
                                @Override
                                public void onVideoDispatchSuccessful(MovieVO movieVO) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();

                                    if(movieVO != null) {
                                        // 使用外部程式開啟VIDEO
                                        Intent intent = VideoProvider.getInstance().movieVOProcess(movieVO);
                                        // onActivityResult has no case for 999, so returning from
                                        // playback leaves this screen as it was.
                                        startActivityForResult(intent, 999);
                                    }

                                }

                                @Override
                                public void onDispatchError(Exception e) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();
                                }
                            });

                            videoAPIDispatcher.execute(exercise.getExerciseAttachList().get(position).getFilmRId());
                        } else {
                            // 開啟等待視窗
                            LoadingDialogHelper.getInstance().createDialog(
                                    OnlineQuizSummaryActivity.this,
                                    getString(R.string.wait_for_load_file));

                            // Any other file type is downloaded by the attachment's exercise
                            // number, with the "download" action and its title. The string passed
                            // to the success callback is used as a local file path.
                            ExerciseFileDownloadAPIDispatcher exerciseFileDownloadAPIDispatcher = new ExerciseFileDownloadAPIDispatcher(new ExerciseEventSubject<String>() {
                                @Override
                                public void onExerciseDispatchSuccessful(String s) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();

                                    File file = new File(s);

                                    // Only a file that exists is handed to
                                    // ViewFileActivityInvoker, together with the localized
                                    // file-not-supported text.
                                    if(file.exists() == true)
                                        ViewFileActivityInvoker.invokeViewActivity(OnlineQuizSummaryActivity.this, file, (String) getResources().getText(R.string.file_not_supported));
                                }

                                @Override
                                public void onDispatchError(Exception e) {
                                    // 關閉等待視窗
                                    LoadingDialogHelper.getInstance().closeDialog();
                                }
                            });

                            LoadingDialogHelper.getInstance().createDialog(OnlineQuizSummaryActivity.this, getResources().getString(R.string.wait_for_load_file));
                            exerciseFileDownloadAPIDispatcher.execute(exercise.getExerciseAttachList().get(position).getExNo(), "download", exercise.getExerciseAttachList().get(position).getTitle());
                        }
                    }
                });

            }
        });
    }
}
