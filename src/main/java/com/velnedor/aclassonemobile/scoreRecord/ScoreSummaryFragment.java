/*
 * Shows the user's own result for one exam. onCreate reads the course and exam numbers from the
 * fragment arguments and loads the matching Score through DatabaseProvider's score DAO.
 * onCreateView then fills the header, the paper-analysis fields and the difficulty icon from that
 * score. Two arc animations and a bar chart compare personal figures with overall ones, and a
 * three-column grid gets one image button per attachment the record offers. Each button's tag is
 * the drawable ID it shows: the touch listener uses it to swap in a pressed image, and onClick
 * uses it to play a film or to download and view a note, answer sheet or report.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.OMRAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.OMREvenetSubject;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.NumberUtils;
import com.velnedor.iesClient.metadata.Score;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Implements the click listener for its own attachment buttons and both dispatcher callback
 * interfaces, so the dispatchers created in onCreateView report back here.
 */
public class ScoreSummaryFragment extends Fragment implements View.OnClickListener, VideoEventSubject<MovieVO>, OMREvenetSubject<String>
{
    private VideoAPIDispatcher videoAPIDispatcher;
    private OMRAPIDispatcher omrAPIDispatcher;
    /**
     * Loaded once in onCreate and dereferenced without a null check by onCreateView, the drawing
     * methods and the listeners.
     */
    private Score score;
    /**
     * Taken from the arguments; together they select the Score record to load.
     */
    private int courseNo, exNo;
    /**
     * Static, so it holds the arguments of whichever instance ran onCreate most recently; onCreate
     * reads the course and exam numbers from it straight away.
     */
    private static Bundle bundle;
    /**
     * Parses the completion time in the server's form, with seconds; DISPLAY_DATE_PARSER then
     * writes it with slashes and without seconds.
     */
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
    private static SimpleDateFormat DISPLAY_DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm",Locale.getDefault());
    private LinearLayout barChart;
    /**
     * Filled by DrawAttachButton in the order of the attachment index map, so films come first and
     * a film button's index is also its position in the score's film list.
     */
    private ImageButton attach_button_array[];
    private GridLayout attach_gridlayout;
    private ScoreSummaryArc scoreArc, countArc;
    private DatabaseProvider databaseProvider = DatabaseProvider.getInstance();
    private TextView score_summary_title, score_summary_course, score_summary_score, score_summary_score_total;
    private TextView score_type_textview, score_question_textview, score_people_textview, score_finishtime_textview,score_total_textview,score_averagescore_textview ;
    private ImageView score_type_imageview, score_level_imageview;

    /**
     * Runs before onCreateView, which needs score already loaded; if an argument key is missing,
     * that number falls back to 0.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.bundle = getArguments();
        this.courseNo = bundle.getInt("currentCourseNo", 0);
        this.exNo = bundle.getInt("currentExNo", 0);
        this.score = databaseProvider.getScoreDAO().getScoreRecordDetail(this.courseNo, this.exNo);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.score_detail_summary, container, false);

        // Both dispatchers take this fragment as their callback target, so results arrive in
        // onVideoDispatchSuccessful, onDispatchError and onOMRDispatchSuccessful; openOMRRecord
        // also asks omrAPIDispatcher for a file path.
        videoAPIDispatcher = new VideoAPIDispatcher(this);
        omrAPIDispatcher = new OMRAPIDispatcher(this);

        attach_gridlayout = (GridLayout)view.findViewById(R.id.attach_layout);
        scoreArc = (ScoreSummaryArc)view.findViewById(R.id.score_layout);
        countArc  = (ScoreSummaryArc)view.findViewById(R.id.rate_layout);

        barChart = (LinearLayout) view.findViewById(R.id.barChart);

        score_summary_title = (TextView) view.findViewById(R.id.score_summary_title);
        score_summary_course = (TextView) view.findViewById(R.id.score_summary_course);
        score_summary_score = (TextView) view.findViewById(R.id.score_summary_score);
        score_summary_score_total = (TextView) view.findViewById(R.id.score_summary_score_total);

        // 考卷分析
        score_type_textview = (TextView) view.findViewById(R.id.score_type_content);
        score_question_textview = (TextView) view.findViewById(R.id.score_question_content);
        score_people_textview = (TextView) view.findViewById(R.id.score_people_content);
        score_finishtime_textview = (TextView) view.findViewById(R.id.score_finishtime_content);
        score_total_textview = (TextView) view.findViewById(R.id.score_total_content);
        score_averagescore_textview = (TextView) view.findViewById(R.id.score_average_content);
        score_type_imageview = (ImageView) view.findViewById(R.id.score_type_image);
        score_level_imageview = (ImageView) view.findViewById(R.id.score_level_content);

        // Only the exact flag "T" counts as complete; any other value shows an empty score and
        // "N/A" as the total.
        boolean isComplete = false;
        if(score.getMyHasComplete().equals("T"))
            isComplete = true;

        // Title, course, type name, question count and student count are filled whether or not the
        // exam is complete.
        score_summary_title.setText(score.getExName());
        score_summary_course.setText(score.getCourseName());
        score_type_textview.setText(getExTypeNameResID(score.getExType()));
        score_question_textview.setText(String.valueOf(score.getQuesCount()));
        score_people_textview.setText(String.valueOf(score.getStuCount()));



        if(isComplete)
        {
            // Math.round returns a long, so a score of 86.5 shows as 87 and a total of 100.0 shows
            // as /100.
            score_summary_score.setText(Long.toString(Math.round(score.getMyScore())));
            score_summary_score_total.setText("/" + Long.toString(Math.round(score.getTotalScore())));
        }
        else
        {
            score_summary_score.setText("");
            score_summary_score_total.setText("N/A");
        }
        try
        {
            // If parsing throws, the stack trace is printed and the finish-time view keeps
            // whatever text the layout gave it.
            score_finishtime_textview.setText(DISPLAY_DATE_PARSER.format(SERVER_DATE_PARSER.parse(score.getCompleteDT().getDate())));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        score_total_textview.setText(String.valueOf(score.getMyAnsCount()));
        score_averagescore_textview.setText(NumberUtils.doubleFormater(score.getAvgScore(), 1));
        score_type_imageview.setImageResource(getExTypeImageResID(score.getExType()));

        // Maps the overall correct rate to five difficulty levels in steps of 20. A rate of 75
        // gives ceil(25 / 20.0) = 2, a rate of 80 gives exactly 1, and 0 gives 5. A rate of 100
        // gives 0, and rates outside 0 to 100 give values outside 1 to 5; the default branch shows
        // level 1 for all of these.
        int difficulty =(int) Math.ceil((100-score.getTrueRate())/20.0);
        switch (difficulty)
        {
            case 1:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv1);
                break;
            case 2:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv2);
                break;
            case 3:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv3);
                break;
            case 4:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv4);
                break;
            case 5:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv5);
                break;
            default:
                score_level_imageview.setImageResource(R.drawable.assessmentrecords_status_difficulty_lv1);
                break;
        }
        // DrawAttachButton must run before any touch or click, because both listeners loop over
        // attach_button_array, which it creates.
        DrawChartBar();
        DrawAttachButton();
        return view;
    }

    /**
     * The DisplayMetrics filled from the default display are used only for their density, which
     * the bar chart view receives.
     */
    private void DrawChartBar()
    {

        DisplayMetrics dm =  new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int width = getResources().getDisplayMetrics().widthPixels;

        scoreArc.setTitleName(getActivity().getString(R.string.score_person_score));
        // Passes own score, average score, own correct rate and overall correct rate in that
        // order; startAnimation then runs it on scoreArc for 850 ms.
        ScoreSummaryAnimationArc scoreAnimation=new ScoreSummaryAnimationArc(scoreArc,getActivity().getString(R.string.score_person_score)
                                                                                    ,score.getMyScore()
                                                                                    ,score.getAvgScore()
                                                                                    ,score.getMyTrueRate()
                                                                                    ,score.getTrueRate());



        scoreAnimation.setDuration(850L);
        scoreArc.startAnimation(scoreAnimation);

        // Rates are percentages of the question count, so 8 correct out of 10 questions gives
        // 80.0. Because 100.0 is a double, a question count of 0 yields NaN or infinity instead of
        // throwing.
        countArc.setTitleName(getActivity().getString(R.string.score_person_correct));
        // Same argument order as the score arc: own count, class count, then the two rates. The
        // own and class rates both use *100.0.
        ScoreSummaryAnimationArc countAnimation=new ScoreSummaryAnimationArc(countArc,getActivity().getString(R.string.score_person_correct)
                                                                                     , score.getMyTrueCount()
                                                                                     , score.getTrueCount()
                                                                                     , (score.getMyTrueCount()* 100.0)/score.getQuesCount()
                                                                                     , (score.getTrueCount()*100.0/score.getQuesCount()));

        countAnimation.setDuration(850L);
        countArc.startAnimation(countAnimation);

        // The grouped data from calculateScoreRateGroup is what the chart draws; the new view is
        // appended to the barChart layout each time this runs.
        ScoreDetailStatGraphicChartView scoreRate = new ScoreDetailStatGraphicChartView(getActivity(),dm.density,score.calculateScoreRateGroup());
        scoreRate.invalidate();
        barChart.addView(scoreRate);
    }

    private void DrawAttachButton()
    {
        // Default margins are off, so only the left margins set below space the buttons across the
        // three columns.
        attach_gridlayout.setColumnCount(3);
        attach_gridlayout.setUseDefaultMargins(false);

        // Attachments get consecutive integer keys: films first, then e-note, OMR and Cloudas in
        // that order. Two films, a note flag of "T", an OMR flag of "F" and a Cloudas flag of "T"
        // give {0 filmIndex, 1 filmIndex, 2 eNote, 3 Cloudas}. The grid then shows a full row of
        // three buttons and one more on the next row.
        Map<Integer, String> attachType = new HashMap<Integer, String>();
        int listLength = 0;

        for(int i = 0 ; i < score.getScoreFilmList().size() ; i++)
        {
            attachType.put(listLength,"filmIndex");
            listLength++;
        }

        if(score.getExHasNote().equals("T"))
        {
            attachType.put(listLength,"eNote");
            listLength++;
        }
        if(score.getMyHasOMR().equals("T"))
        {
            attachType.put(listLength,"OMR");
            listLength++;
        }
        if(score.getMyHasCloudas().equals("T"))
        {
            attachType.put(listLength,"Cloudas");
            listLength++;
        }

        // The array length equals the number of map entries, so every index passed to
        // getTypeImageResID has an entry and its string switch never receives null.
        attach_button_array = new ImageButton[listLength];

        final Resources resources = getResources();


        for(int i=0; i < attach_button_array.length ;i++)
        {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();

            attach_button_array[i] = new ImageButton(getActivity());

            // Each button is a square a quarter of the screen wide, and the left margin splits the
            // leftover width by four. On a 1080-pixel screen the side is 270 and the margin is
            // (1080 - 810) / 4 = 67, truncated from 67.5.
            layoutParams.width = Double.valueOf(resources.getDisplayMetrics().widthPixels/4).intValue();
            layoutParams.height = layoutParams.width;
            layoutParams.setMargins((resources.getDisplayMetrics().widthPixels-(layoutParams.width*3))/4, 0, 0, 0);

            attach_button_array[i].setLayoutParams(layoutParams);
            attach_button_array[i].setBackgroundColor(Color.TRANSPARENT);
            attach_button_array[i].setImageResource(getTypeImageResID(attachType,i));

            // The tag holds the same drawable ID as the image, which is how both listeners tell
            // the kinds of button apart; every film button gets the same tag value.
            attach_button_array[i].setTag(getTypeImageResID(attachType,i));
            attach_button_array[i].setAdjustViewBounds(true);

            attach_button_array[i].setOnClickListener(this);
            // The touch listener only swaps images and returns false, so the button still
            // processes the tap itself and onClick can follow.
            attach_button_array[i].setOnTouchListener(touchListener);
            attach_gridlayout.addView(attach_button_array[i]);
        }
    }

    /**
     * Null and any code not listed fall through to the else name, while the empty string gets the
     * all name.
     */
    private int getExTypeNameResID(String exType)
    {
        if (exType != null)
        {
            if(exType.equals(""))
                return R.string.ex_typename_all;
            else if (exType.equals("H"))
                return R.string.ex_typename_hiteach;
            else if (exType.equals("I"))
                return R.string.ex_typename_simulation;
            else if (exType.equals("O"))
                return R.string.ex_typename_online_correct;
            else if (exType.equals("A"))
                return R.string.ex_typename_online_quiz;
            else if (exType.equals("K"))
                return R.string.ex_typename_competition;
            else if (exType.equals("L"))
                return R.string.ex_typename_event;
        }
        return R.string.ex_typename_else;
    }

    /**
     * Turns the type string at the index into a code from 0 to 3, then into a drawable. The
     * default 0 comes back only for a string other than the four that DrawAttachButton puts in the
     * map.
     */
    private int getTypeImageResID(Map<Integer, String> attachType, int index)
    {
        int result = -1;
        switch(attachType.get(index))
        {
            case "filmIndex":
                result = 0;
                break;
            case "eNote":
                result = 1;
                break;
            case "OMR":
                result = 2;
                break;
            case "Cloudas":
                result = 3;
                break;
        }

        switch(result)
        {
            case 0:
                return R.drawable.assessmentrecords_accessory_clips;
            // "O" shows the exam-paper icon and every other exam type the e-note icon. Both tags
            // route the tap to openENote.
            case 1:
                if("H".equals(score.getExType()))
                    return R.drawable.assessmentrecords_accessory_enote;
                else if ("O".equals(score.getExType()))
                    return R.drawable.assessmentrecords_accessory_exampaper;
                return R.drawable.assessmentrecords_accessory_enote;
            case 2:
                return R.drawable.assessmentrecords_accessory_answerpaper;
            case 3:
                return R.drawable.assessmentrecords_accessory_cloudas;

            default:
                return 0;
        }
    }

    /**
     * Null gets the online quiz icon. Any other code not listed, including "I" and the empty
     * string, leaves the result at 0.
     */
    private int getExTypeImageResID(String exType)
    {
        int result = 0;
        if(exType!=null)
        {
            if (exType.equals("H"))
                result = R.drawable.datalist_assessmentrecords_hiteach_01;
            else if (exType.equals("O"))
                result = R.drawable.datalist_assessmentrecords_marking;
            else if (exType.equals("A"))
                result = R.drawable.datalist_assessmentrecords_onlinequiz;
            else if (exType.equals("K"))
                result = R.drawable.datalist_assessmentrecords_competition;
            else if (exType.equals("L"))
                result = R.drawable.datalist_assessmentrecords_event;
        }
        else
        {
            result = R.drawable.datalist_assessmentrecords_onlinequiz;
        }
        return result;
    }



    /**
     * On press, shows the effect variant of the icon matching the button's tag; on release or
     * cancel, restores the plain icon. The exam-paper icon has its own pair, so it keeps its look
     * even though it shares the e-note action.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            for(int i=0;i < attach_button_array.length;i++)
            {
                if(view.getTag()==attach_button_array[i].getTag())
                {
                    if(event.getAction()== MotionEvent.ACTION_DOWN)
                    {
                        switch ((int)attach_button_array[i].getTag())
                        {
                            case R.drawable.assessmentrecords_accessory_clips:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_clips_effect);
                                break;
                            case R.drawable.assessmentrecords_accessory_enote:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_enote_effect);
                                break;
                            case R.drawable.assessmentrecords_accessory_exampaper:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_exampaper_effect);
                                break;
                            case R.drawable.assessmentrecords_accessory_answerpaper:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_answerpaper_effect);
                                break;
                            case R.drawable.assessmentrecords_accessory_cloudas:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_cloudas_effect);
                                break;
                        }
                    }
                    else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_CANCEL)
                    {
                        switch ((int)attach_button_array[i].getTag())
                        {
                            case R.drawable.assessmentrecords_accessory_clips:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_clips);
                                break;
                            case R.drawable.assessmentrecords_accessory_enote:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_enote);
                                break;
                            case R.drawable.assessmentrecords_accessory_exampaper:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_exampaper);
                                break;
                            case R.drawable.assessmentrecords_accessory_answerpaper:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_answerpaper);
                                break;
                            case R.drawable.assessmentrecords_accessory_cloudas:
                                attach_button_array[i].setImageResource(R.drawable.assessmentrecords_accessory_cloudas);
                                break;
                        }
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the ImageButton's own touch handling
            // still runs and a completed tap reaches onClick.
            return false;
        }
    };

    /**
     * Chooses the action by tag. A film button plays the film at index i of the score's film list
     * through videoAPIDispatcher, which lines up because film buttons occupy the first indexes.
     * E-note and exam-paper icons both open the note, and the other two open the OMR sheet or the
     * Cloudas report.
     */
    @Override
    public void onClick(View v)
    {
        for(int i=0;i<attach_button_array.length;i++)
        {
            if(v.getTag()==attach_button_array[i].getTag())
            {
                switch ((int)attach_button_array[i].getTag())
                {
                    case R.drawable.assessmentrecords_accessory_clips:
                        videoAPIDispatcher.execute(score.getScoreFilmList().get(i).getRid());
                        break;
                    case R.drawable.assessmentrecords_accessory_enote:
                    case R.drawable.assessmentrecords_accessory_exampaper:
                        openENote();
                        break;
                    case R.drawable.assessmentrecords_accessory_answerpaper:
                        openOMRRecord();
                        break;
                    case R.drawable.assessmentrecords_accessory_cloudas:
                        openCloudas();
                        break;
                }
            }
        }
    }

    private void openENote()
    {
        // Download type 1; the folder is the preference note path followed by the exam number, and
        // the file name and type come from the score's note fields.
        FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
        fileMeta.setDownloadType(1);
        fileMeta.setViewerTitle(score.getExName());
        fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getNotePath() + score.getExNo());
        fileMeta.setFileName(score.getExNoteName());
        fileMeta.setFileType(score.getExNoteType());
        fileMeta.setExNo(score.getExNo());

        FileHelper.getInstance().downloadAndViewFile(getContext(),fileMeta);
    }

    private void openOMRRecord()
    {
        FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
        // Download type 5; omrAPIDispatcher supplies the folder for this exam, the file is the
        // exam number plus .png, and the type comes from the score's own OMR type.
        fileMeta.setDownloadType(5);
        fileMeta.setViewerTitle(score.getExName());
        fileMeta.setFilePathWithoutFileName(omrAPIDispatcher.getFilePath(score.getExNo()));
        fileMeta.setFileName(score.getExNo() + ".png");
        fileMeta.setFileType(score.getMyOmrType());
        fileMeta.setExNo(score.getExNo());

        FileHelper.getInstance().downloadAndViewFile(getContext(), fileMeta);
    }

    private void openCloudas()
    {
        FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
        // Download type 2; the preference report path holds a PDF named after the exam number.
        fileMeta.setDownloadType(2);
        fileMeta.setViewerTitle(score.getExName());
        fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getReportPath());
        fileMeta.setFileName(score.getExNo() + ".pdf");
        fileMeta.setFileType("pdf");
        fileMeta.setExNo(score.getExNo());

        FileHelper.getInstance().downloadAndViewFile(getContext(), fileMeta);
    }

    /**
     * A null result is ignored. If VideoProvider returns no intent, a notice dialog with the
     * video_wait message is shown instead; otherwise the player starts with request code 1999.
     */
    @Override
    public void onVideoDispatchSuccessful(MovieVO movieVO)
    {
        if (movieVO != null)
        {
            Intent videoIntent = VideoProvider.getInstance().movieVOProcess(movieVO);
            if(videoIntent!=null)
            {
                startActivityForResult(videoIntent,1999);
            }
            else
            {
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.pageset_area_system_notice)
                        .setMessage(R.string.video_wait)
                        .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Closes the shared loading dialog first, then shows the exception's message as a short toast.
     */
    @Override
    public void onDispatchError(Exception throwable)
    {
        LoadingDialogHelper.getInstance().closeDialog();
        Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onOMRDispatchSuccessful(String result)
    {

    }
}
