/*
 * Shows one question of an online quiz as a single page of a view pager, and stores the user's
 * answer through the exercise-answer DAO, keyed by the exercise number exNo and the one-based item
 * index position+1. onCreate reads the question from the fragment arguments and onCreateView binds
 * the views. onActivityCreated then fills them: a numbered option text list, and either a fill-in
 * text box (QType "3") or a horizontal list of option buttons whose taps write single or multiple
 * answers. initAttach runs both there and in onResume, so an attachment image downloaded while the
 * user was away shows inline on return. The back and next buttons move the host
 * OnlineQuizActivity's pager by one page, clamped at both ends.
 */
package com.velnedor.aclassonemobile.onlinequiz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.ExerciseAnswer;
import com.velnedor.iesClient.metadata.Qoption;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One pager page per instance; each instance holds one TestItemInfo and reads and writes only the
 * answer rows for item position+1 of exercise exNo.
 */
public class OnlineQuizQuestionFragment extends Fragment {
    private LinearLayout onlineQuizBackView;
    private TextView onlineQuizStemQuestionText,onlineQuizQuestionType;
    private RecyclerView onlineQuizAnswerListView;
    private LinearLayout onlineQuizStemAttachLayout,onlineQuizNextView,onlineQuizStemAnswerLinearLayout;
    /**
     * The question being shown; its QType picks the layout: "3" is fill-in, "0" single choice, "1"
     * multiple choice, and any other value is treated as yes/no.
     */
    private TestItemInfo testItemInfo;
    private ImageView onlineQuizStemAttachImageView,onlineQuizImageBigView,onlineQuizImage;
    private TextView onlineQuizStemAttachTextview;
    private FrameLayout onlineQuizImageLayout;
    private ProgressBar online_quiz_image_progress;
    private LinearLayout onlineQuizAnswerLayout;
    private EditText onlineQuizAnswerEditText;
    /**
     * position is the zero-based page index, while every DAO call uses position+1, so page 0
     * stores item 1; exNo selects the exercise whose answers are read and written.
     */
    private int position,exNo;
    private Context context;
    /**
     * When true the next button is hidden, because this page is the last one in the pager.
     */
    private Boolean isPageLast;
    OnlineQuizAnswerAdapter onlineQuizAnswerAdapter;
    /**
     * Written by the background decode thread in initAttach and read by the Handler only after the
     * thread has posted its message with what 1.
     */
    Bitmap newBitmap;

    /**
     * The context set here lives only on this instance and is not put in the arguments, so
     * onCreate overwrites it with the host activity.
     */
    public static OnlineQuizQuestionFragment newInstance(TestItemInfo testItemInfo, int position, int exNo, Context context, boolean isPageLast) {
        OnlineQuizQuestionFragment onlineQuizQuestionFragment = new OnlineQuizQuestionFragment();
        // Kept as arguments, which the fragment manager gives back to a fragment it recreates
        // (after a rotation or a process restore); onCreate reads them.
        Bundle bundle = new Bundle();
        bundle.putSerializable("testItemInfo", testItemInfo);
        bundle.putInt("position", position);
        bundle.putInt("exNo", exNo);
        bundle.putBoolean("isPageLast", isPageLast);
        onlineQuizQuestionFragment.setArguments(bundle);
        onlineQuizQuestionFragment.context = context;
        return onlineQuizQuestionFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are present only when the fragment was built through newInstance; the four
        // keys below must match the ones newInstance writes.
        Bundle bundle = getArguments();
        testItemInfo = (TestItemInfo) bundle.getSerializable("testItemInfo");
        position = bundle.getInt("position");
        exNo = bundle.getInt("exNo");
        isPageLast = bundle.getBoolean("isPageLast");
        // The context newInstance is given is this activity; a recreated fragment takes it here.
        context = getActivity();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View view = inflater.inflate(R.layout.online_quiz_stem,container,false);
        onlineQuizStemQuestionText = view.findViewById(R.id.online_quiz_stem_question);
        onlineQuizStemAnswerLinearLayout = view.findViewById(R.id.online_quiz_stem_answer_layout);
        onlineQuizStemAttachLayout = view.findViewById(R.id.online_quiz_stem_attach_layout);
        onlineQuizStemAttachImageView = view.findViewById(R.id.online_quiz_stem_attach_imageview);
        onlineQuizStemAttachTextview = view.findViewById(R.id.online_quiz_stem_attach_textview);
        onlineQuizAnswerListView = view.findViewById(R.id.online_quiz_answer_list_view);
        onlineQuizAnswerLayout = view.findViewById(R.id.online_quiz_answer_layout);
        onlineQuizAnswerEditText = view.findViewById(R.id.online_quiz_answer_edit_text);
        onlineQuizImageLayout = view.findViewById(R.id.online_quiz_image_layout);
        onlineQuizImage = view.findViewById(R.id.online_quiz_image);
        onlineQuizImageBigView = view.findViewById(R.id.online_quiz_image_big_view);
        onlineQuizQuestionType = view.findViewById(R.id.online_quiz_question_type);
        onlineQuizBackView = view.findViewById(R.id.online_quiz_back_view);
        onlineQuizNextView = view.findViewById(R.id.online_quiz_next_view);
        online_quiz_image_progress = view.findViewById(R.id.online_quiz_image_progress);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // INVISIBLE rather than GONE keeps the arrow's space, so the first and last pages keep the
        // same layout as the middle ones.
        if(isPageLast)onlineQuizNextView.setVisibility(View.INVISIBLE);
        else onlineQuizNextView.setVisibility(View.VISIBLE);
        if(position==0)onlineQuizBackView.setVisibility(View.INVISIBLE);
        else onlineQuizBackView.setVisibility(View.VISIBLE);
        onlineQuizBackView.setOnClickListener(backButton);
        onlineQuizNextView.setOnClickListener(nextButton);
        // Keeps the soft keyboard hidden when the page opens, even on fill-in questions whose text
        // box could otherwise take focus.
        getActivity().getWindow().setSoftInputMode(  WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        onlineQuizStemQuestionText.setText(testItemInfo.getQSubject());
        List<Qoption>optionList = testItemInfo.getOptionList();
        LinearLayout.LayoutParams  linearParams;
        // Cleared first so that running this setup again on the same view does not stack a second
        // copy of the option rows.
        onlineQuizStemAnswerLinearLayout.removeAllViews();
        // Non-fill-in questions get one horizontal row per option: a white number badge and the
        // option text. For three options the badges read 1, 2, 3, and those numbers match the
        // answer values the click listener stores.
        if(!testItemInfo.getQType().equals("3")){
            for(int i = 0;i < optionList.size();i++){
                LinearLayout linearLayout = new LinearLayout(getActivity());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                TextView textView = new TextView(getActivity());
                TextView textView2 = new TextView(getActivity());
                textView.setText(String.valueOf(i+1));
                textView.setBackgroundResource(R.drawable.quiz_ui_selectbutton_02);
                textView.setTextColor(Color.WHITE);
                linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Badge size comes from dimension resources, converted to whole pixels by the
                // cast.
                linearParams.width = (int)getResources().getDimension(R.dimen.online_quiz_option_width);
                linearParams.height = (int)getResources().getDimension(R.dimen.online_quiz_option_height);
                linearParams.rightMargin = 5;
                textView.setLayoutParams(linearParams);
                textView.setGravity(Gravity.CENTER);
                // The trailing newline adds an empty line under each description, which spaces the
                // rows apart.
                textView2.setText(optionList.get(i).getDesc()+"\n");
                textView2.setTextColor(Color.WHITE);
                linearLayout.addView(textView, 0);
                linearLayout.addView(textView2, 1);
                onlineQuizStemAnswerLinearLayout.addView(linearLayout, i);
            }
        }
        // initAttach is called here for the first display and again from onResume, so it must be
        // safe to run more than once.
        initAttach();
        if(testItemInfo.getQType().equals("3")){
            onlineQuizQuestionType.setText(getString(R.string.online_quiz_fill));
            onlineQuizAnswerListView.setVisibility(View.GONE);
            onlineQuizAnswerLayout.setVisibility(View.VISIBLE);
            // Restores any text saved earlier for this fill-in item, looked up by exNo and item
            // index position+1.
            List<ExerciseAnswer>exerciseAnswers = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerItemIndexList(exNo,position+1);
            if(exerciseAnswers !=null )onlineQuizAnswerEditText.setText(exerciseAnswers.get(0).getAnswer());
            // Each keystroke saves the whole current text as answer index 1 of the item and
            // replaces the earlier value; typing "ab" writes "a" and then "ab".
            onlineQuizAnswerEditText.addTextChangedListener(new TextWatcher() {
                @Override

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    ExerciseAnswer exerciseAnswer = new ExerciseAnswer();
                    exerciseAnswer.setExNo(exNo);
                    exerciseAnswer.setAnswerIndex(1);
                    exerciseAnswer.setItemIndex(position+1);
                    exerciseAnswer.setAnswer(String.valueOf(s.toString()));
                    DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForSingle(exerciseAnswer,false);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }else{
            if(testItemInfo.getQType().equals("0")){
                onlineQuizQuestionType.setText(getString(R.string.online_quiz_single_choose));
            }else if(testItemInfo.getQType().equals("1")){
                onlineQuizQuestionType.setText(getString(R.string.online_quiz_muti_choose));
            }else{
                onlineQuizQuestionType.setText(getString(R.string.online_quiz_yesno_choose));
            }
            onlineQuizAnswerListView.setVisibility(View.VISIBLE);
            onlineQuizAnswerLayout.setVisibility(View.GONE);
            // A horizontal list of option buttons; the adapter gets the same item index position+1
            // and exNo that the click listener writes.
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            onlineQuizAnswerListView.setLayoutManager(layoutManager);
            onlineQuizAnswerAdapter = new OnlineQuizAnswerAdapter(testItemInfo.getOptionList(),getActivity(),position+1,exNo,testItemInfo);
            onlineQuizAnswerListView.setAdapter(onlineQuizAnswerAdapter);

            // Taps are handled by the touch listener below rather than by the adapter, and it
            // decides what each tap stores.
            onlineQuizAnswerListView.addOnItemTouchListener(recyclerItemClickListener);
        }
    }




    /**
     * Handles a tap on an option button. The parameter position is the tapped option's zero-based
     * index, while the page index is reached as OnlineQuizQuestionFragment.this.position. The
     * stored value is always the option number as a string, position+1.
     */
    RecyclerItemClickListener recyclerItemClickListener = new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Button button = view.findViewById(R.id.answer_select_button);
            // Single choice and yes/no keep exactly one row at answer index 1. If the stored value
            // already equals the tapped option the write is skipped; otherwise it is replaced, so
            // tapping the second option stores "2".
            if(testItemInfo.getQType().equals("0") || testItemInfo.getQType().equals("2") ){
                List<ExerciseAnswer>exerciseAnswerList = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerItemIndexList(exNo, OnlineQuizQuestionFragment.this.position+1);
                if(exerciseAnswerList != null){
                    String getExerciseAnswer = exerciseAnswerList.get(0).getAnswer();
                    if(!getExerciseAnswer.equals(String.valueOf(position+1))){
                        ExerciseAnswer ExerciseAnswer = new ExerciseAnswer();
                        ExerciseAnswer.setExNo(exNo);
                        ExerciseAnswer.setAnswerIndex(1);
                        ExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                        ExerciseAnswer.setAnswer(String.valueOf(position+1));
                        DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForSingle(ExerciseAnswer,false);
                    }
                }else{
                    ExerciseAnswer ExerciseAnswer = new ExerciseAnswer();
                    ExerciseAnswer.setExNo(exNo);
                    ExerciseAnswer.setAnswerIndex(1);
                    ExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                    ExerciseAnswer.setAnswer(String.valueOf(position+1));
                    DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForSingle(ExerciseAnswer,false);
                }
                // Rebuilds the layout manager and adapter so every button redraws from the new
                // state. The touch listener is removed before it is added again, so it stays
                // registered only once. The list then scrolls back to the tapped option.
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                onlineQuizAnswerListView.setLayoutManager(layoutManager);
                onlineQuizAnswerAdapter = new OnlineQuizAnswerAdapter(testItemInfo.getOptionList(),getActivity(),OnlineQuizQuestionFragment.this.position+1,exNo,testItemInfo);
                onlineQuizAnswerListView.setAdapter(onlineQuizAnswerAdapter);
                onlineQuizAnswerListView.removeOnItemTouchListener(recyclerItemClickListener);
                onlineQuizAnswerListView.addOnItemTouchListener(recyclerItemClickListener);
                onlineQuizAnswerListView.scrollToPosition(position);
            }else if(testItemInfo.getQType().equals("1")){
                List<ExerciseAnswer>ExerciseAnswers = DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerItemIndexList(exNo,OnlineQuizQuestionFragment.this.position+1);
                if(ExerciseAnswers != null){
                    // Gathers the answer values stored for this page's item, in the order the DAO
                    // returned them.
                    List<String> exerciseAnswerList = new ArrayList<>();
                    for (ExerciseAnswer ExerciseAnswer : ExerciseAnswers){
                        if(ExerciseAnswer.getItemIndex() == OnlineQuizQuestionFragment.this.position+1){
                            exerciseAnswerList.add(ExerciseAnswer.getAnswer());
                        }
                    }
                    // Linear search: i ends at the index of the tapped option's value, or at the
                    // list size when it is not there.
                    int i = 0;
                    for(String existAnswer : exerciseAnswerList){
                        if(existAnswer.equals(String.valueOf(position+1)))break;
                        else{
                            i++;
                        }
                    }
                    // The option was selected, so it is removed. All rows of the item are deleted
                    // and the rest are written back with answer indexes renumbered from 1. For
                    // example, stored "1","3","4" and a tap on option 3 leaves "1" at index 1 and
                    // "4" at index 2. Removing the last one writes nothing, so the item is left
                    // with no rows.
                    if(i!=exerciseAnswerList.size()){
                        exerciseAnswerList.remove(i);
                        DatabaseProvider.getInstance().getExerciseAnswerDAO().deleteExerciseAnswerItemIndexList(exNo,OnlineQuizQuestionFragment.this.position+1);
                        if(exerciseAnswerList.size()!=0){
                            List<ExerciseAnswer> userAnswers = new ArrayList<>();
                            for(int j=0;j < exerciseAnswerList.size();j++){
                                ExerciseAnswer  AddExerciseAnswer = new ExerciseAnswer();
                                AddExerciseAnswer.setExNo(exNo);
                                AddExerciseAnswer.setAnswerIndex(j+1);
                                AddExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                                AddExerciseAnswer.setAnswer(exerciseAnswerList.get(j));
                                userAnswers.add(AddExerciseAnswer);
                            }
                            DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForMuti(userAnswers,false);
                        }
                        // Only the tapped button's drawable changes here; the list is not rebuilt
                        // in the multiple-choice path.
                        button.setBackgroundResource(R.drawable.quiz_ui_selectbutton_01 );
                    }else{
                        List<ExerciseAnswer> userAnswers = new ArrayList<>();
                        for(int j=0;j < exerciseAnswerList.size();j++){
                            ExerciseAnswer  AddExerciseAnswer = new ExerciseAnswer();
                            AddExerciseAnswer.setExNo(exNo);
                            AddExerciseAnswer.setAnswerIndex(j+1);
                            AddExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                            AddExerciseAnswer.setAnswer(exerciseAnswerList.get(j));
                            userAnswers.add(AddExerciseAnswer);
                        }
                        ExerciseAnswer  AddExerciseAnswer = new ExerciseAnswer();
                        AddExerciseAnswer.setExNo(exNo);
                        AddExerciseAnswer.setAnswerIndex(exerciseAnswerList.size()+1);
                        AddExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                        AddExerciseAnswer.setAnswer(String.valueOf(position+1));
                        userAnswers.add(AddExerciseAnswer);
                        DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForMuti(userAnswers,false);
                        button.setBackgroundResource(R.drawable.quiz_ui_selectbutton_highlight);
                    }
                }else{
                    List<ExerciseAnswer> userAnswers = new ArrayList<>();
                    ExerciseAnswer  AddExerciseAnswer = new ExerciseAnswer();
                    AddExerciseAnswer.setExNo(exNo);
                    AddExerciseAnswer.setAnswerIndex(1);
                    AddExerciseAnswer.setItemIndex(OnlineQuizQuestionFragment.this.position+1);
                    AddExerciseAnswer.setAnswer(String.valueOf(position+1));
                    userAnswers.add(AddExerciseAnswer);
                    DatabaseProvider.getInstance().getExerciseAnswerDAO().updateAnswerListForMuti(  userAnswers ,false);
                    button.setBackgroundResource(R.drawable.quiz_ui_selectbutton_highlight );
                }
            }
            DatabaseProvider.getInstance().getExerciseAnswerDAO().getExerciseAnswerList(exNo);

        }

        @Override
        public void onLongClick(View view, int position) {
        }
    });

    /**
     * The intent comes from VideoProvider, built from the attachment's file name and URL, and is
     * started with request code 1999.
     */
    private View.OnClickListener movieClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = VideoProvider.getInstance().movieProcess( testItemInfo.getAttachFilename(), testItemInfo.getAttachURL() );
            startActivityForResult(intent, 1999);
        }
    };

    /**
     * Opens the attachment URL with ACTION_VIEW, so any installed app that handles the URI's
     * scheme may receive it.
     */
    private View.OnClickListener linkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(testItemInfo.getAttachURL());
            intent.setData( uri );
            startActivity (intent);
        }
    };

    /**
     * Downloads a generic attachment into the quiz folder for this exercise, online quiz path +
     * exNo + "/", and has FileHelper open it with file type "file".
     */
    private View.OnClickListener otherDownloadClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String DownloadPath =  PreferenceProvider.getInstance().getOnlineQuizPath() + testItemInfo.getExNo() + "/";//取得存放Path
            String FileName = testItemInfo.getAttachFilename();  //取得FileName
            FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();

            fileMeta.setDownloadType( 6 );//設定下載種類
            fileMeta.setViewerTitle( FileName );//設定檔名
            fileMeta.setFilePathWithoutFileName( DownloadPath );//設定路徑
            fileMeta.setFileName( FileName );//設定檔名
            fileMeta.setFileType( "file" );//設定種類
            fileMeta.setFileUrl( testItemInfo.getAttachURL() );//設定路徑

            FileHelper.getInstance().downloadAndViewFile ( context, fileMeta );//拿去Helper進行下載

        }
    };

    /**
     * Same download path and metadata as the generic download, but with type "image". A loading
     * dialog is shown first, and onResume closes it when the user comes back to this page.
     */
    private View.OnClickListener imageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Must match the folder initAttach checks; otherwise a downloaded image would never be
            // found and shown inline.
            String DownloadPath =  PreferenceProvider.getInstance().getOnlineQuizPath() + testItemInfo.getExNo() + "/";//取得存放Path
            String FileName = testItemInfo.getAttachFilename();  //取得FileName
            LoadingDialogHelper.getInstance().createDialog(context, context.getResources().getString(R.string.data_update));//按下後出現dialog
            FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
            fileMeta.setDownloadType( 6 );//設定下載種類
            fileMeta.setViewerTitle( FileName );//設定檔名
            fileMeta.setFilePathWithoutFileName( DownloadPath );//設定路徑
            fileMeta.setFileName( FileName );//設定檔名
            fileMeta.setFileType( "image" );//設定種類
            fileMeta.setFileUrl( testItemInfo.getAttachURL() );//設定路徑
            FileHelper.getInstance().downloadAndViewFile ( context, fileMeta );//拿去Helper進行下載

        }
    };

    /**
     * Clears focus from the fill-in box so the text field does not keep focus across the page
     * change. The target is clamped at page 0.
     */
    private View.OnClickListener backButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onlineQuizAnswerEditText!=null){
                onlineQuizAnswerEditText.clearFocus();
            }
            // The host activity is cast to OnlineQuizActivity, so this fragment only works inside
            // that activity's pager.
            int currentItem = ((OnlineQuizActivity)getActivity()).getViewPager().getCurrentItem();
            int targetItem = (currentItem > 0 ) ? currentItem - 1 :currentItem;
            ( (OnlineQuizActivity )getActivity()).getViewPager().setCurrentItem( targetItem );
        }
    };

    /**
     * Moves one page forward. The last index is the adapter count minus one, and at that index the
     * pager stays where it is.
     */
    private View.OnClickListener nextButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(onlineQuizAnswerEditText!=null){
                onlineQuizAnswerEditText.clearFocus();
            }
            int currentItem = ((OnlineQuizActivity)getActivity()).getViewPager().getCurrentItem();
            int itemCount = ((OnlineQuizActivity)getActivity()).getViewPager().getAdapter().getCount()-1;
            // With 5 pages the last index is 4: from page 4 the target stays 4, and from page 2 it
            // becomes 3.
            int targetItem = (currentItem == itemCount ) ? currentItem :currentItem + 1;
            ( (OnlineQuizActivity )getActivity()).getViewPager().setCurrentItem( targetItem );
        }
    };

    /**
     * Runs again after the download viewer or the video closes. Closing the dialog ends the one
     * imageClick opened, and re-running initAttach shows an image that now exists on disk.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadingDialogHelper.getInstance().closeDialog();//解除Dialog
        initAttach();
    }
    /**
     * Sets up the attachment area from the question's attachment fields, but only when
     * getAttachExist is "T"; each attachment type gets its own click handler.
     */
    private void initAttach(){
        if( testItemInfo.getAttachExist().equals("T") ){
            onlineQuizStemAttachLayout.setVisibility(View.VISIBLE);
            onlineQuizStemAttachImageView.setVisibility(View.VISIBLE);
            onlineQuizStemAttachTextview.setVisibility( View.VISIBLE );
            if (testItemInfo.getAttachType().equals("url_video")) {
                onlineQuizStemAttachImageView.setImageResource(R.drawable.quiz_ui_accessory_01);
                onlineQuizStemAttachLayout.setOnClickListener(movieClick);
                onlineQuizImageBigView.setVisibility(View.GONE);
            }else if(testItemInfo.getAttachType().equals("url_image")){
                // Local file location: quiz path + exNo + "/" + attachment name, the same path the
                // download handlers use.
                String path = PreferenceProvider.getInstance().getOnlineQuizPath() + testItemInfo.getExNo() + "/";
                String fileName = testItemInfo.getAttachFilename();
                File imgFile = new File(path + fileName);
                // Once the file is on disk, the small attachment row is hidden and a progress bar
                // shows while the image is decoded off the main thread.
                if(imgFile.exists()){ //如果資料夾裡面有這張圖
                    //loading present
                    online_quiz_image_progress.setVisibility(View.VISIBLE);
                    onlineQuizImageBigView.setVisibility(View.GONE);
                    onlineQuizStemAttachLayout.setVisibility(View.GONE);
                    onlineQuizImageLayout.setVisibility(View.VISIBLE);
                    onlineQuizImage.setVisibility(View.VISIBLE);
                    // Created on the main thread, where onActivityCreated and onResume run, so
                    // handleMessage also runs there and may touch the views.
                    final Handler handler = new Handler(){
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            // A message with what 1 means the decode has finished. Only when
                            // newBitmap is not null do the tap-to-open handler and the enlarge
                            // icon become active.
                            if(msg.what == 1 && newBitmap != null){
                                onlineQuizImage.setImageBitmap(newBitmap);
                                onlineQuizImageLayout.setOnClickListener(imageClick);
                                online_quiz_image_progress.setVisibility(View.GONE);
                                onlineQuizImageBigView.setVisibility(View.VISIBLE);
                            }else if(msg.what == 1){
                                online_quiz_image_progress.setVisibility(View.GONE);
                            }
                        }
                    };
                    // The window manager is taken on the main thread, before the worker starts, so
                    // the worker does not need getActivity.
                    final WindowManager windowManager = getActivity().getWindowManager();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics displayMetrics = new DisplayMetrics();
                            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                            // The decode target is the full screen width in pixels, so the image
                            // is shrunk only when it is wider than the display.
                            int imageWidth = displayMetrics.widthPixels;
                            newBitmap = getBitmapByWidth(imgFile.toString(), imageWidth,1);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }else{
                    onlineQuizStemAttachImageView.setImageResource(R.drawable.quiz_ui_accessory_01);
                    onlineQuizImageBigView.setVisibility(View.GONE);
                    onlineQuizStemAttachImageView.setOnClickListener(imageClick);
                }
            }else if((testItemInfo.getAttachType().equals("url_html"))||(testItemInfo.getAttachType().equals("url_link"))){
                onlineQuizStemAttachImageView.setImageResource(R.drawable.quiz_ui_accessory_01);
                onlineQuizImageBigView.setVisibility(View.GONE);
                onlineQuizStemAttachLayout.setOnClickListener(linkClick);
            }else{
                // Only "url_other" gets a handler. Any unknown type leaves the attachment row
                // visible with no click action set here.
                if (testItemInfo.getAttachType().equals("url_other")) {
                    onlineQuizStemAttachImageView.setImageResource(R.drawable.quiz_ui_accessory_01);
                    onlineQuizStemAttachLayout.setOnClickListener(otherDownloadClick);
                    onlineQuizImageBigView.setVisibility(View.GONE);
                }
            }
        }else{
            // No attachment, so both the attachment row and the inline image frame are hidden.
            onlineQuizStemAttachLayout.setVisibility(View.GONE);
            onlineQuizImageLayout.setVisibility(View.GONE);


        }

    }

    // 依指定寬度縮小取樣讀取圖片
    public Bitmap getBitmapByWidth(String picturePath, int dstWidth , int factor  )
    {
        // Decodes the image at picturePath, shrunk so it is not far wider than dstWidth; an empty
        // path returns null, which the image Handler treats as a failed decode.
        if (TextUtils.isEmpty(picturePath))
        {
            return null;
        }
        Bitmap bitmap = null;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the image size into opts, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile( picturePath, opts );
            int outHeight = opts.outHeight;
            // The sample size is outWidth/dstWidth + 1 + factor. For a 3000 px image, 1080 px
            // target and factor 1 it is 2+1+1 = 4, giving about 750 px. The decoder rounds
            // non-powers of two down, so 5 acts as 4.
            if ( opts.outWidth > dstWidth )
            {
                opts.inSampleSize = opts.outWidth / dstWidth + 1+factor;
                opts.outWidth = dstWidth;
                opts.outHeight = opts.outHeight / opts.inSampleSize;
            }
            // The second pass decodes the pixels using the sample size chosen above.
            opts.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile( picturePath, opts );
        }
        catch ( Throwable vThr )
        {
            vThr.printStackTrace();
        }
        return bitmap;
    }
    /**
     * The pager calls this when the page's visibility changes; clearing focus stops a fill-in box
     * on a page that has scrolled off screen from keeping input focus.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if( onlineQuizAnswerEditText!= null) {
            onlineQuizAnswerEditText.clearFocus();
        }
    }
}
