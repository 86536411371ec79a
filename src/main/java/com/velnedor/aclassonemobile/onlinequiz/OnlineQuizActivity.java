/*
 * Shows an online quiz for one exercise and submits it. onCreate reads the exercise number, learn
 * target ID and flag from the intent extras and asks TestItemInfoAPIDispatcher, created with this
 * activity, for the items. onTestItemInfoDispatchSuccessful branches on the DTO tag: it either
 * finishes with a result, offers the score summary, or loads the items into a ViewPager and wires
 * the quit and submit buttons. Page changes update the page counter, hint button and last-page
 * hint. Submit compares the number of answers stored in the local database with the item count
 * and, after confirmation, uploads by one of two dispatcher calls chosen by the flag.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.scoreRecord.ScoreSummaryActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.util.List;

public class OnlineQuizActivity extends AppCompatActivity implements TestItemInfoEventSubject<TestItemInfoDTO> {
    private LinearLayout quitButton, onlineQuizQuitHintLayout, questionHintLayout;
    private TextView quizPageNumber, questionHintText;
    private ViewPager quizPager;
    private ImageView hintButton, submitButton;
    /**
     * Null until the first item list arrives. The page listener, initHint and the adapter index
     * into it.
     */
    List<TestItemInfo> testItemInfoList;
    private int quizNumber;
    /**
     * Read from the "flag" extra; it chooses which upload call submit makes.
     */
    private Boolean flag;

    private int testItemInfoExNo = 0;//學生測驗id
    /**
     * Read from the "learnTargetId" extra and used only by uploadOutlineTargetExam.
     */
    private int filppedClassLearnTargetId = 0;

    TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = new TestItemInfoAPIDispatcher(this);
    private ViewPager.OnPageChangeListener changePage = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Example: selecting position 2 of 5 items shows "3/5". The hint panel is hidden and the
        // plain icon set before initHint, which may switch to the highlighted icon. Only the last
        // page shows the quit hint.
        @Override
        public void onPageSelected(final int position) {
            quizPageNumber.setText(position + 1 + "/" + testItemInfoList.size());
            quizNumber = position + 1;//切page記錄配合DB 編號0=>1
            questionHintLayout.setVisibility(View.GONE);

            hintButton.setImageResource(R.drawable.quiz_ui_prompt_01);
            initHint(position);
            setAnswerList(testItemInfoList.get(position));

            if (OnlineQuizActivity.this.getCurrentFocus() != null) {
                ((InputMethodManager) OnlineQuizActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(OnlineQuizActivity.this.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
            }
            if(position + 1 ==testItemInfoList.size() ){
                onlineQuizQuitHintLayout.setVisibility(View.VISIBLE);
            }else {
                onlineQuizQuitHintLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Lazy lookup of the pager; onCreate already assigns the field, so this usually returns it
     * directly.
     */
    public ViewPager getViewPager() {
        if (quizPager == null) {
            quizPager = (ViewPager) findViewById(R.id.online_quiz_pager);
        }
        return quizPager;
    }

    private View.OnClickListener exitButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            exitDialog();
        }
    };
    /**
     * Opens the loading dialog before the confirmation dialog. The positive button, which has the
     * cancel text, closes it. The confirm path leaves it open for the dispatch callbacks, which
     * close it.
     */
    private View.OnClickListener submit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LoadingDialogHelper.getInstance().createDialog(OnlineQuizActivity.this, OnlineQuizActivity.this.getResources().getString(R.string.data_update));
            if (testItemInfoList != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(OnlineQuizActivity.this);
                builder.setTitle("");
                // Counts the answers saved for this exercise number. Example: 5 items and 5
                // answers show the complete message; 3 answers show the plain submit message.
                int currentExerciseAnswerCount = DatabaseProvider.getInstance().getExerciseAnswerDAO().getItemIndexCount(testItemInfoExNo);
                if (currentExerciseAnswerCount == testItemInfoList.size()) {
                    builder.setMessage(getString(R.string.online_quiz_submit_complete));
                } else {
                    builder.setMessage(getString(R.string.online_quiz_submit));
                }
                builder.setPositiveButton(getString(R.string.online_quiz_submit_cencel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LoadingDialogHelper.getInstance().closeDialog();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(getString(R.string.online_quiz_submit_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // flag true uploads the exam answers and syncs the score; otherwise the
                        // outline target exam is uploaded with the learn target ID.
                        if(flag==true){
                            dialog.dismiss();
                            Toast.makeText(OnlineQuizActivity.this, getString(R.string.data_update), Toast.LENGTH_LONG).show();
                            testItemInfoAPIDispatcher.uploadExamAnswerAndSyncScoreExerciseTestItemInfo(testItemInfoExNo);

                        }else{
                            dialog.dismiss();
                            Toast.makeText(OnlineQuizActivity.this, getString(R.string.data_update),
                                    Toast.LENGTH_LONG).show();
                            testItemInfoAPIDispatcher.uploadOutlineTargetExam(testItemInfoExNo,filppedClassLearnTargetId);

                        }
                    }
                });
                builder.show();
            } else {
                // With no item list loaded, submit just closes the quiz.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.online_quiz);
        quitButton = (LinearLayout) findViewById(R.id.online_quiz_quit_button_layout);
        hintButton = (ImageView) findViewById(R.id.online_quiz_hint_button);
        submitButton = (ImageView) findViewById(R.id.online_quiz_submit_button);
        quizPager = (ViewPager) findViewById(R.id.online_quiz_pager);
        quizPageNumber = (TextView) findViewById(R.id.online_quiz_number);
        questionHintLayout = (LinearLayout) findViewById(R.id.online_quiz_hint_layout);
        questionHintText = (TextView) findViewById(R.id.online_quiz_hint_text);
        onlineQuizQuitHintLayout = (LinearLayout) findViewById(R.id.online_quiz_quit_hint_layout);

        // Missing keys read as 0 for the numbers and false for the flag.
        Bundle bundle = getIntent().getExtras();
        testItemInfoExNo = bundle.getInt("exNo");
        filppedClassLearnTargetId = bundle.getInt("learnTargetId");
        flag = bundle.getBoolean("flag");

        // The items load asynchronously and come back through onTestItemInfoDispatchSuccessful or
        // onTestItemInfoDispatchError.
        testItemInfoAPIDispatcher.execute(testItemInfoExNo);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initHint(final int position) {
        // A hint whose text equals "null" counts as no hint. The button is then made invisible and
        // its listener removed, so a stale listener from another page cannot fire.
        if (!testItemInfoList.get(position).getQhint().equals("null")) {
            hintButton.setVisibility(View.VISIBLE);
            hintButton.setImageResource(R.drawable.quiz_ui_prompt_highlight_01);
            // The listener captures the position, so it shows the hint for the page that set it up
            // and toggles the panel on each tap.
            hintButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (questionHintLayout.getVisibility() == View.GONE) {
                        questionHintLayout.setVisibility(View.VISIBLE);
                        questionHintText.setText(testItemInfoList.get(position).getQhint());
                    } else {
                        questionHintLayout.setVisibility(View.GONE);
                        questionHintText.setText("");
                    }

                }
            });
        } else {
            hintButton.setVisibility(View.INVISIBLE);
            questionHintText.setText("");
            hintButton.setImageResource(R.drawable.quiz_ui_prompt_01);
            hintButton.setOnClickListener(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event, with repeat count 0, opens the exit dialog. The method
        // returns false for every key without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            exitDialog();
        }
        return false;
    }

    /**
     * Confirming the exit finishes the activity without uploading anything.
     */
    private void exitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getString(R.string.online_quiz_exit));
        builder.setPositiveButton(getString(R.string.online_quiz_submit_cencel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.online_quiz_submit_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void setAnswerList(TestItemInfo info) {
    }

    @Override
    public void onTestItemInfoDispatchSuccessful(final TestItemInfoDTO result) {
        LoadingDialogHelper.getInstance().closeDialog();
        // Tag 85606 returns the DTO with result code 99 and finishes at once.
        if (result.getTag() == 85606) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(99, intent);
            finish();
        } else if (result.getTag() == 85516 && result.getExercise() != null) {
            Intent intent = new Intent();
            intent.putExtra("result", result);
            setResult(RESULT_OK, intent);
            new AlertDialog.Builder(OnlineQuizActivity.this)
                    .setMessage(getResources().getString(R.string.online_quiz_goto_score_record_title))
                    .setPositiveButton(getResources().getString(R.string.online_quiz_submit_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(OnlineQuizActivity.this, ScoreSummaryActivity.class);
                            intent.setAction(Intent.ACTION_VIEW);

                            Bundle bundle = new Bundle();
                            // ScoreSummaryActivity receives the exercise's course number, exercise
                            // number and type, with studentCount fixed at 0.
                            bundle.putInt("currentCourseNo", result.getExercise().getCourseNo());
                            bundle.putInt("currentExNo", result.getExercise().getExNo());
                            bundle.putString("currentExType", result.getExercise().getExType());
                            bundle.putInt("studentCount", 0);
                            intent.putExtras(bundle);

                            startActivity(intent);
                            OnlineQuizActivity.this.finish();

                        }
                    }).setNegativeButton(getResources().getString(R.string.online_quiz_submit_cencel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    OnlineQuizActivity.this.finish();
                }
            }).show();
        } else {
            // Any other result is treated as the item list. A null or empty list returns RESULT_OK
            // with the DTO and finishes.
            testItemInfoList = result.getTestItemInfoList();
            if(result.getTestItemInfoList() != null && !result.getTestItemInfoList().isEmpty()){
                // The first page is set up by hand because the page listener is only added below
                // and is not called for the initial page.
                initHint(0);
                quizPageNumber.setText("1/" + testItemInfoList.size());
                quizNumber = 1;
                questionHintLayout.setVisibility(View.GONE);
                questionHintText.setText("");
                // With a single item, the first page is already the last, so the quit hint is
                // shown at once.
                onlineQuizQuitHintLayout.setVisibility(testItemInfoList.size() == 1 ? View.VISIBLE : View.GONE);
                setAnswerList(testItemInfoList.get(0));

                OnlineQuizAdapter adapter = new OnlineQuizAdapter(getSupportFragmentManager(), testItemInfoList);

                quizPager.setAdapter(adapter);
                // The listener is added each time this branch runs.
                quizPager.addOnPageChangeListener(changePage);
            }else{
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                finish();
            }

            // The buttons are wired only once a list result arrives. Before that, quit and submit
            // do nothing, but the back key still opens the exit dialog.
            quitButton.setOnClickListener(exitButton);
            submitButton.setOnClickListener(submit);
        }
    }

    /**
     * On error only a toast appears, and the activity stays open with whatever it showed before.
     */
    @Override
    public void onTestItemInfoDispatchError(Exception err) {
        LoadingDialogHelper.getInstance().closeDialog();
        Toast.makeText(this, getString(R.string.online_quiz_upload_error), Toast.LENGTH_LONG).show();
    }


    /**
     * Creates one question fragment per item and passes it the position, exercise number, this
     * activity and whether it is the last page.
     */
    public class OnlineQuizAdapter extends FragmentPagerAdapter {
        private List<TestItemInfo> testItemInfoList;

        public OnlineQuizAdapter(FragmentManager fm, List<TestItemInfo> testItemInfoList) {
            super(fm);
            this.testItemInfoList = testItemInfoList;
        }

        @Override
        public Fragment getItem(int position) {

            Boolean isLast = false;

            // Example: with 4 items, only position 3 is marked last.
            if (position == testItemInfoList.size() - 1) {
                isLast = true;
            }

            return OnlineQuizQuestionFragment.newInstance(testItemInfoList.get(position), position, testItemInfoExNo, OnlineQuizActivity.this, isLast);
        }

        @Override
        public int getCount() {
            return testItemInfoList.size();
        }

    }

}
