/*
 * Shows a test's questions on a score-detail screen as a list in which only one row is expanded at
 * a time. A collapsed row shows the result icon, score, number, a title cut to three lines and an
 * importance marker. Expanding a row adds the options with the student's picks, answer counts, an
 * optional OMR image and a grid of remedy resources. The shared expandArray and lastPosition hold
 * the expansion state, and each tap rebinds the whole list. Toggling importance flips the tag
 * locally, then sends it through the dispatcher, and an error callback undoes the flip.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.pictureview.PictureViewHomeActivity;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.graphic.GraphicUtils;
import com.velnedor.iesClient.metadata.Qoption;
import com.velnedor.iesClient.metadata.Remedy;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as both the RecyclerView adapter and the event subject that the dispatcher reports its
 * results to.
 */
public class ScoreDetailTestItemInfoAdapter
        extends RecyclerView.Adapter<ScoreDetailTestItemInfoAdapter.ViewHolder>
        implements TestItemInfoEventSubject<TestItemInfoDTO> {

    /**
     * Holds one row's views and handles clicks on the header container, the importance marker and
     * the OMR images that displayContentAfterExpand attaches with this holder as their listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        LinearLayout questionRootContainer;
        LinearLayout scoreDetailTestItemQuestionContainer;
        ImageView questionCorrectImage;
        TextView questionNo;
        TextView questionTitle;
        TextView questionScore;
        ImageView questionImportant;
        TextView questionCorrectPerson;
        LinearLayout questionOptionContainer;
        View questionRemedyListSpace;
        GridView questionRemedyList;

        public ViewHolder(View convertView) {
            super(convertView);
            questionRootContainer = (LinearLayout)convertView.findViewById(R.id.question_root_container);
            scoreDetailTestItemQuestionContainer = (LinearLayout) convertView.findViewById(R.id.score_detail_test_item_question_container);
            // The container's tag holds the row position, which onBindViewHolder sets on every
            // bind so that onClick can find the row.
            scoreDetailTestItemQuestionContainer.setOnClickListener(this);
            questionCorrectImage = (ImageView) convertView.findViewById(R.id.question_correct_image);
            questionNo = (TextView) convertView.findViewById(R.id.question_no);
            questionTitle = (TextView) convertView.findViewById(R.id.question_title);
            questionScore = (TextView) convertView.findViewById(R.id.question_score);
            questionImportant = (ImageView) convertView.findViewById(R.id.question_important);
            questionCorrectPerson = (TextView) convertView.findViewById(R.id.question_correct_person);
            questionOptionContainer = (LinearLayout)convertView.findViewById(R.id.question_option_container);
            questionImportant.setOnClickListener(this);
            questionRemedyListSpace = convertView.findViewById(R.id.question_remedy_list_space);
            questionRemedyList = (GridView) convertView.findViewById(R.id.question_remedy_list);
        }

        @Override
        public void onClick(View view) {
            // Each case reads its tag with a different type: an Integer position for the container
            // and a TestItemInfo for the marker and the OMR image.
            switch (view.getId()) {
                case R.id.score_detail_test_item_question_container:
                    final int position = (int)view.getTag();
                    // Accordion toggle: if rows 2 and 5 exist and row 2 is open, tapping row 5
                    // sets expandArray[2] false, sets [5] true and makes lastPosition 5. Tapping
                    // row 5 again only closes it, and lastPosition stays 5.
                    if(expandArray[position] == true) {
                        expandArray[position] = false;
                    } else {
                        expandArray[position] = true;
                        if(lastPosition != -1 && lastPosition != position) {
                            expandArray[lastPosition] = false;
                        }
                        lastPosition = position;
                    }
                    // A full refresh is used because up to two rows, the new one and the previous
                    // one, change at once.
                    notifyDataSetChanged();
                    break;
                case R.id.question_important: {
                    TestItemInfo info = (TestItemInfo) view.getTag();
                    // The marker is toggled at once, before the server confirms the change.
                    view.setSelected(!view.isSelected());
                    LoadingDialogHelper.getInstance().createDialog(context ,context.getResources().getString(R.string.data_update));
                    // abs(tag - 1) flips between 0 and 1, so 1 becomes 0 and 0 becomes 1.
                    info.setMajorTag(Math.abs(info.getMajorTag()-1));
                    // The item is kept so that onTestItemInfoDispatchError can flip it back if the
                    // update fails.
                    pendingTagInfo = info;
                    // The result comes back through onTestItemInfoDispatchSuccessful or
                    // onTestItemInfoDispatchError, which close the loading dialog opened above.
                    testItemInfoAPIDispatcher.updateTestItemTag(info.getExNo(),info.getItemIndex(),81301,info.getMajorTag());
                }
                break;
                // The image path is built the same way as in displayContentAfterExpand: the test
                // item path, then exNo, "/", itemIndex and ".jpg". For exNo 12 and index 3 it ends
                // in "12/3.jpg".
                case R.id.test_omr_image: {
                    final TestItemInfo info = (TestItemInfo) view.getTag();
                    StringBuffer f = new StringBuffer(PreferenceProvider.getInstance().getTestItemPath());
                    f.append(info.getExNo());
                    f.append("/");
                    f.append(info.getItemIndex());
                    f.append(".jpg");
                    // The picture viewer opens only when the file is on local storage, otherwise a
                    // short toast is shown.
                    if (new File(f.toString()).exists()) {
                        Intent pictureViewActivity = new Intent(context, PictureViewHomeActivity.class);
                        pictureViewActivity.setAction(Intent.ACTION_VIEW);
                        Bundle bundle = new Bundle();
                        bundle.putString("PICTUREVIEW_PATH", f.toString());
                        bundle.putString("PICTUREVIEW_TITLE", info.getItemIndex() + ".jpg");
                        pictureViewActivity.putExtras(bundle);
                        context.startActivity(pictureViewActivity);
                    } else {
                        Toast.makeText(context, context.getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
        }
    }

    private Context context;
    private List<TestItemInfo> testItemInfoList;
    /**
     * The value "O" turns on the OMR section of expanded rows.
     */
    private String exType;
    /**
     * Used as the denominator of the submitted count when a question has no answer key.
     */
    private int studentCount;
    /**
     * Built with this adapter as its subject, so its callbacks arrive in the two dispatch methods
     * below.
     */
    private TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = new TestItemInfoAPIDispatcher(this);
    /**
     * -1 means no row has been expanded yet.
     */
    private int lastPosition = -1;
    /**
     * The item whose tag change is waiting for a reply. It is cleared on success, or reverted and
     * cleared on error.
     */
    private TestItemInfo pendingTagInfo = null;
    /**
     * Holds one expansion flag per question, indexed by adapter position. It stays null when the
     * list is null.
     */
    private boolean[] expandArray = null;

    public ScoreDetailTestItemInfoAdapter(Context context, List<TestItemInfo> testItemInfoList, String exType, int studentCount) {
        this.context = context;
        this.testItemInfoList = testItemInfoList;
        this.exType = exType;
        this.studentCount = studentCount;

        // The array length is fixed to the list size at construction, and onBindViewHolder indexes
        // it by position, so the list must not grow after this.
        if (testItemInfoList != null) {
            expandArray = new boolean[testItemInfoList.size()];
            for(int i = 0; i < testItemInfoList.size(); i++) {
                expandArray[i] = false;
            }
        }
    }

    @Override
    public int getItemCount() {
        if(testItemInfoList != null) {
            return testItemInfoList.size();
        }
        return 0;
    }

    @Override
    public ScoreDetailTestItemInfoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View questionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.score_detail_test_item, null);
        ViewHolder holder = new ViewHolder(questionView);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // These guards stop binding when the list is missing or the position is past its end.
        if (testItemInfoList == null) return;

        if (position >= testItemInfoList.size()) return;

        TestItemInfo info = testItemInfoList.get(position);
        // The tags give the click handlers the row position and the question item.
        holder.scoreDetailTestItemQuestionContainer.setTag(position);
        holder.questionImportant.setTag(info);
        displayContentBeforeExpand(info, holder);

        // A collapsed row hides the details and cuts the title to three lines with an ellipsis.
        // The expanded branch lifts that limit inside displayContentAfterExpand.
        if(expandArray[position] == false) {
            holder.questionOptionContainer.setVisibility(View.GONE);
            holder.questionCorrectPerson.setVisibility(View.GONE);
            holder.questionRemedyList.setVisibility(View.GONE);
            holder.questionTitle.setMaxLines(3);
            holder.questionTitle.setEllipsize(TextUtils.TruncateAt.END);
        } else {
            holder.questionOptionContainer.setVisibility(View.VISIBLE);
            holder.questionCorrectPerson.setVisibility(View.VISIBLE);
            this.displayContentAfterExpand(info, holder);

            // The remedy grid is shown when there is either a non-empty teacher explanation or at
            // least one remedy. RemedyListAdapter merges the two into one list.
            boolean hasExplain = info.getExplain1() != null && !info.getExplain1().isEmpty() ? true : false;
            boolean hasRemedy = info.getRemedyList() != null && info.getRemedyList().size() > 0 ? true : false;
            if(hasExplain || hasRemedy) {
                holder.questionRemedyList.setVisibility(View.VISIBLE);
                this.displayRemedyList(info, holder);
            }
        }
    }

    /**
     * The tag was already flipped locally, so success only forgets the pending item and closes the
     * dialog.
     */
    @Override
    public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO dto) {
        pendingTagInfo = null;
        LoadingDialogHelper.getInstance().closeDialog();
    }

    @Override
    public void onTestItemInfoDispatchError(Exception ex) {
        LoadingDialogHelper.getInstance().closeDialog();
        if (pendingTagInfo != null) {
            pendingTagInfo.setMajorTag(Math.abs(pendingTagInfo.getMajorTag()-1));
            pendingTagInfo = null;
            notifyDataSetChanged();
        }
        Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * hasAnswer "T" means an answer key exists, and getHasAnswer and getMyIsCorrect must not be
     * null because equals is called on them. The score reads myPoint/qScore, such as "3/5", or
     * "-/-" without a key.
     */
    private void displayContentBeforeExpand(final TestItemInfo info, ViewHolder holder) {
        if(!info.getHasAnswer().equals("T")) {
            holder.questionCorrectImage.setImageResource(R.drawable.assessmentrecords_topiclist_noanswer_01);
            holder.questionScore.setText("-/-");
        } else {
            if(info.getMyIsCorrect().equals("T")) {
                holder.questionCorrectImage.setImageResource(R.drawable.assessmentrecords_topiclist_righttopic_01);
                holder.questionScore.setText(info.getMyPoint() + "/" + info.getQScore());
            } else {
                holder.questionCorrectImage.setImageResource(R.drawable.assessmentrecords_topiclist_wrongtopic_01);
                holder.questionScore.setText(info.getMyPoint() + "/" + info.getQScore());
            }
        }

        holder.questionNo.setText("Q." + info.getItemIndex());
        holder.questionTitle.setText(info.getQSubject());
        holder.questionImportant.setSelected(info.getMajorTag()==1);
    }

    /**
     * A new grid adapter is built on every bind, sized from the spacer view's current width.
     */
    private void displayRemedyList(TestItemInfo info, ViewHolder holder) {
        RemedyListAdapter remedyListAdapter = new RemedyListAdapter(context, holder.questionRemedyList, holder.questionRemedyListSpace.getWidth(), info);
        holder.questionRemedyList.setAdapter(remedyListAdapter);
    }

    /**
     * Fills in the expanded part of a row: the full title, the answer counts, the option list and,
     * for OMR tests, the answer image.
     */
    private void displayContentAfterExpand(final TestItemInfo info, ViewHolder holder) {
        holder.questionTitle.setMaxLines(Integer.MAX_VALUE);
        holder.questionTitle.setText(info.getQSubject());

        // With a key the line reads trueCount / ansCount, and without one it reads ansCount /
        // studentCount. For example, 12 answers out of 30 students reads "12 / 30".
        if(info.getHasAnswer().equals("T")) {
            StringBuffer countContent = new StringBuffer(context.getString(R.string.score_detail_test_item_correctly_answered_count)).append(info.getTrueCount()).append(" / ").append(info.getAnsCount());
            holder.questionCorrectPerson.setText(countContent.toString());
        } else {
            StringBuffer countContent = new StringBuffer(context.getString(R.string.score_detail_test_item_sumitted_count)).append(info.getAnsCount()).append(" / ").append(studentCount);
            holder.questionCorrectPerson.setText(countContent.toString());
        }

        if(info.getOptionList() != null && info.getOptionList().size() > 0) {
            String[] options;
            // myAnswer is a colon-separated list of option IDs. "1:3" gives {"1","3"}, which
            // highlights options 1 and 3.
            if(info.getMyAnswer() != null && !info.getMyAnswer().isEmpty()) {
                options = info.getMyAnswer().split(":");
            } else {
                options = new String[0];
            }
            // Old option views are removed first so that rebinding the same holder does not add
            // them twice.
            holder.questionOptionContainer.removeAllViews();
            for (Qoption option : info.getOptionList()) {
                View optionView = LayoutInflater.from(context).inflate(R.layout.score_detail_test_option, holder.questionOptionContainer,false);

                LinearLayout omrContainer = (LinearLayout)optionView.findViewById(R.id.test_omr_image_container);
                omrContainer.setVisibility(View.GONE);

                TextView correctAnswer = (TextView)optionView.findViewById(R.id.test_correct_answer);
                correctAnswer.setVisibility(View.GONE);

                TextView optionTextView = (TextView) optionView.findViewById(R.id.test_option);
                optionTextView.setText(option.getqOptionID()+". "+ option.getDesc());
                int textColor = Color.BLACK;
                // Correct options are drawn in the highlight colour and the rest in black. The
                // student's picks also get a background shape.
                if("T".equalsIgnoreCase(option.getIsCorrect())) {
                    textColor = ContextCompat.getColor(context, R.color.score_detail_correctly_color);
                }
                optionTextView.setTextColor(textColor);
                for (String myAnswer : options) {
                    if (Integer.toString(option.getqOptionID()).equals(myAnswer)) {
                        optionTextView.setBackgroundResource(R.drawable.test_item_option_shape);
                    }
                }
                holder.questionOptionContainer.addView(optionView);
            }
        }
        // The OMR row appears only for exType "O" with a non-empty omrURL. It reuses the option
        // layout, hides its option text and shows the answer text and image instead.
        boolean isOmr = "O".equals(exType) && info.getOmrURL()!=null && !info.getOmrURL().isEmpty() ? true : false ;
        if (isOmr) {
            View correctOption;
            correctOption = LayoutInflater.from(context).inflate(R.layout.score_detail_test_option, holder.questionOptionContainer,false);

            TextView optionTextView = (TextView) correctOption.findViewById(R.id.test_option);
            optionTextView.setVisibility(View.GONE);

            TextView correctAnswer = (TextView)correctOption.findViewById(R.id.test_correct_answer);
            // Only hasAnswer "F" hides the correct-answer text, and any other value shows it.
            if(info.getHasAnswer().equals("F")) {
                correctAnswer.setVisibility(View.GONE);
            } else {
                correctAnswer.setText(new StringBuffer(context.getString(R.string.score_detail_test_item_correctly_answer)).append("\n").append(info.getAnswer()).toString());
            }
            Bitmap bitmap = null;
            StringBuffer testItemPath = new StringBuffer(PreferenceProvider.getInstance().getTestItemPath());
            testItemPath.append(info.getExNo());
            testItemPath.append("/");
            testItemPath.append(info.getItemIndex());
            testItemPath.append(".jpg");
            File f = new File(testItemPath.toString());
            // If the local image decodes and is taller than 150 px, only its top 100 rows are kept
            // at full width. An 800x400 image becomes 800x100, while an 800x120 image is left as
            // it is.
            if (f.exists()) {
                bitmap = GraphicUtils.scaleFileToBitmap(testItemPath.toString(), 0);
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (height > 150) {
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, 100);
                    }
                }
            }
            ImageView iv = (ImageView) correctOption.findViewById(R.id.test_omr_image);
            iv.setTag(info);
            // Clicks reach ViewHolder.onClick through its test_omr_image case.
            iv.setOnClickListener(holder);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
            holder.questionOptionContainer.addView(correctOption);
        }
    }

    /**
     * Fills the remedy grid: the teacher explanation becomes the first tile, followed by the
     * item's remedies, and the grid is given a fixed height that shows every row.
     */
    private class RemedyListAdapter extends BaseAdapter {
        private int itemWidth = 0;
        private int itemHeight = 0;
        private LayoutInflater mInflater;
        private List<Remedy> remedyList;

        RemedyListAdapter(Context context, GridView gridView, int gridWidth, TestItemInfo info) {
            mInflater = LayoutInflater.from(context);

            // Spacing is 3% of the grid width, and tiles share the remaining width with a
            // height-to-width ratio of 0.62. For gridWidth 1000 and 3 columns the spacing is 30,
            // the width is (1000-60)/3=313 by integer division, the height is 194 and the padding
            // is 19.
            int itemSpace = Double.valueOf((gridWidth * 0.03)).intValue();
            int numColumns = context.getResources().getInteger(R.integer.score_detail_testitem_info_remedy_count_per_row);
            double rate = 0.62;

            itemWidth = Double.valueOf(((gridWidth - (itemSpace * (numColumns - 1))) / numColumns)).intValue();
            itemHeight = Double.valueOf(itemWidth * rate).intValue();

            int horizontalPadding = Double.valueOf(itemHeight * 0.1).intValue();

            remedyList = new ArrayList<Remedy>();
            if (info.getRemedyList() != null) {
                remedyList.addAll(info.getRemedyList());
            }

            // The explanation becomes a synthetic "teacherExplain" remedy inserted at index 0. It
            // is skipped when empty or when its text is "null" in any case.
            if (info.getExplain1() != null && !info.getExplain1().isEmpty()
                    && !"null".equalsIgnoreCase(info.getExplain1())) {
                Remedy remedy = new Remedy();
                remedy.setRemedyType("teacherExplain");
                remedy.setTitle(info.getExplain1());
                remedyList.add(0, remedy);
            }

            // Rows are rounded up. With 4 tiles in 3 columns there are 2 rows, so the height is
            // 2*194 plus 1*19, which is 407. An empty list gives a height of 0.
            int allGridHeight = 0;
            int rowSize = remedyList.size() / numColumns;
            if (remedyList.size() % numColumns != 0) {
                rowSize = rowSize + 1;
            }
            allGridHeight = allGridHeight + (itemHeight * rowSize) ;
            allGridHeight = allGridHeight + (Math.max(rowSize - 1, 0) * horizontalPadding) ;

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            params.height = allGridHeight;
            gridView.setLayoutParams(params);
        }

        @Override
        public int getCount() {
            return this.remedyList.size();
        }

        @Override
        public Object getItem(int position) {
            return this.remedyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is the remedy's own id, which for the synthetic explanation tile is
            // whatever a new Remedy holds.
            return this.remedyList.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only a freshly inflated view stores its button under the remedy_btn tag key and
            // receives the tile size. Recycled views keep both.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.score_detail_test_remedy, parent, false);
                convertView.setTag(R.id.remedy_btn, convertView.findViewById(R.id.remedy_btn));

                LinearLayout remedyContainer = (LinearLayout)convertView.findViewById(R.id.remedy_container);
                ViewGroup.LayoutParams layoutParams = remedyContainer.getLayoutParams();
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                remedyContainer.setLayoutParams(layoutParams);
            }

            final Remedy remedy = this.remedyList.get(position);
            ImageButton remedyBtn = (ImageButton) convertView.getTag(R.id.remedy_btn);

            // The icon and click handler are chosen by the type, ignoring case. The download, pdf
            // and image types share the file handler, and other types get no icon or listener from
            // this call.
            if("teacherExplain".equalsIgnoreCase(remedy.getRemedyType())){
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_teachercomment);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForTeacherExplain(remedy);
                    }
                });
            } else if("download".equalsIgnoreCase(remedy.getRemedyType())) {
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_unknowfiles);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForFile(remedy);
                    }
                });
            } else if("pdf".equalsIgnoreCase(remedy.getRemedyType())) {
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_pdffiles);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForFile(remedy);
                    }
                });
            } else if("image".equalsIgnoreCase(remedy.getRemedyType())) {
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_images);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForFile(remedy);
                    }
                });
            } else if("video".equalsIgnoreCase(remedy.getRemedyType())) {
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_clips);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForVideo(remedy);
                    }
                });
            } else if("www".equalsIgnoreCase(remedy.getRemedyType())) {
                remedyBtn.setImageResource(R.drawable.assessmentrecords_remedyresource_webpage);
                remedyBtn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handleClickForWww(remedy);
                    }
                });
            }

            return convertView;
        }

        /**
         * Shows the explanation text in a full-screen, untitled dialog with a transparent
         * background, and its button dismisses the dialog.
         */
        private void handleClickForTeacherExplain(Remedy remedy) {
            final Dialog teacherExplainDialog = new Dialog(context);
            // The dialog is not shown at all if it has no window.
            if(teacherExplainDialog.getWindow() == null) return;

            teacherExplainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            teacherExplainDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            teacherExplainDialog.setContentView(R.layout.score_detail_test_teacher_explain_dialog);

            TextView teacherExplainTextView = (TextView)teacherExplainDialog.findViewById(R.id.teacher_explain_textview);
            teacherExplainTextView.setText(remedy.getTitle());

            Button teacherExplainOkButton = (Button)teacherExplainDialog.findViewById(R.id.teacher_explain_btn);
            teacherExplainOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    teacherExplainDialog.dismiss();
                }
            });

            teacherExplainDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            teacherExplainDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            teacherExplainDialog.setCancelable(false);
            teacherExplainDialog.setCanceledOnTouchOutside(true);

            teacherExplainDialog.show();
        }

        /**
         * The file is described to FileHelper using the remedy directory, the title as both file
         * name and viewer title, the type in lower case and the remedy id. FileHelper then
         * downloads and opens it.
         */
        private void handleClickForFile(Remedy remedy) {
            String remedyPath = PreferenceProvider.getInstance().getRemedyPath();
            String fileTitle = remedy.getTitle();
            String fileType = remedy.getRemedyType().toLowerCase();

            FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
            // download type 7: remedy file
            fileMeta.setDownloadType(7);
            fileMeta.setViewerTitle(fileTitle);
            fileMeta.setFilePathWithoutFileName(remedyPath);
            fileMeta.setFileName(fileTitle);
            fileMeta.setFileType(fileType);
            fileMeta.setRemedyId(remedy.getId());

            FileHelper.getInstance().downloadAndViewFile(context, fileMeta);
        }

        private void handleClickForWww(Remedy remedy) {
            StringBuffer remedyUrl = new StringBuffer(remedy.getRemedyURL());
            if(!(remedyUrl.toString().toLowerCase().startsWith("http://") || remedyUrl.toString().toLowerCase().startsWith("https://"))) {
                remedyUrl.insert(0, "http://");
            }
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(remedyUrl.toString()));
            context.startActivity(browser);
        }

        /**
         * VideoProvider builds the playback intent from the remedy's title and URL, and this
         * method only starts it.
         */
        private void handleClickForVideo(Remedy remedy) {
            Intent intent = VideoProvider.getInstance().movieProcess(remedy.getTitle(), remedy.getRemedyURL());
            context.startActivity(intent);
        }
    }
}
