/*
 * Activity that writes a new topic, edits a topic or replies to one, chosen by the request code in
 * the launching intent. onCreate reads that code, the outline and subject ids, and any existing
 * content. onResume wires the listeners, caps input at 200 characters and keeps the title showing
 * the mode and character count. Non-empty text is sent through the dispatcher under a loading
 * dialog. On success the activity puts the returned DTO under "result", sets a result code by
 * event tag and update type, and finishes.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;

public class FlippedClassForumsTopicEditor extends FragmentActivity implements View.OnClickListener, FlippedClassEventSubject<FlippedClassDTO> {

    /**
     * Intent extra keys; FlippedClassForumsItem uses the same constants when it launches this
     * activity.
     */
    public static final String INTENT_REQUEST_CODE_KEY = "requestCode";

    public static final String INTENT_OUTLINE_ID_KEY = "outlineID";

    public static final String INTENT_SUBJECT_ID_KEY = "subjectID";

    public static final String INTENT_SUBJECT_CONTENT_KEY = "content";

    /**
     * Shared by the input length filter and the title counter, so the counter tops out at 200.
     */
    public static final int TITLE_EDIT_TEXT_MAX_LENGTH = 200;

    private TextView editorTitle = null;

    private TextView editorSubmit = null;

    private ImageView editorBack = null;

    private EditText editorEdit = null;

    /**
     * Stays -1 when the intent lacks an extra; for the request code that means the title stays
     * empty and submit creates a new topic.
     */
    private int requestCode = -1;

    private int subjectID = -1;

    private int outlineID = -1;

    private String content = "";

    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flipped_class_detail_forums_topic_editor);

        this.editorTitle = (TextView)findViewById(R.id.editor_title);
        this.editorSubmit = (TextView)findViewById(R.id.editor_submit);
        this.editorBack = (ImageView)findViewById(R.id.editor_back_image);
        this.editorEdit = (EditText)findViewById(R.id.editor_edit_text);

        this.requestCode = this.getIntent().getIntExtra(INTENT_REQUEST_CODE_KEY, this.requestCode);
        this.outlineID = this.getIntent().getIntExtra(INTENT_OUTLINE_ID_KEY, this.outlineID);
        this.subjectID = this.getIntent().getIntExtra(INTENT_SUBJECT_ID_KEY, this.subjectID);
        // Null when the extra is absent; only the edit launch supplies it.
        this.content = this.getIntent().getStringExtra(INTENT_SUBJECT_CONTENT_KEY);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.editorBack.setOnClickListener(this);
        this.editorSubmit.setOnClickListener(this);

        // 建立TextEdit監聽器, 只要有讓TextEdit內容有改變, 要立即更新標題文字
        this.editorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(TITLE_EDIT_TEXT_MAX_LENGTH)});
        this.editorEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputes the title on every change so the count follows the text length.
                checkTitleText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the title once before any text arrives. In edit mode the first setText below fires
        // the watcher and updates the counter again, for example "(12 / 200)".
        checkTitleText();

        // 如果是編輯主題, 則要呈現內容; 只在編輯框仍空時呈現, 以免覆蓋使用者已改的文字
        if(this.requestCode == 2 && this.editorEdit.getText().length() == 0){
            editorEdit.setText(this.content);
            editorEdit.setSelection(this.content.length());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard for any tapped view, before the click is handled.
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(),0);
        switch (view.getId()){
            case R.id.editor_back_image:
                this.onBackPressed();
                break;

            case R.id.editor_submit:
                // Empty text sends nothing and shows no dialog.
                if(this.editorEdit.getText().toString().isEmpty())
                    break;

                LoadingDialogHelper.getInstance().createDialog(this, getResources().getString(R.string.data_update));

                if(this.requestCode == 3){
                    // A reply is sent against the subject id with -1 as the second argument;
                    // editing sends outline and subject ids.
                    flippedClassAPIDispatcher.updateOutlineForumReply(this.subjectID, -1, this.editorEdit.getText().toString());
                }else if(this.requestCode == 2){
                    flippedClassAPIDispatcher.updateOutlineForumEditSubject(this.outlineID, this.subjectID, this.editorEdit.getText().toString());
                }else{ // 其餘情況為新增主題
                    flippedClassAPIDispatcher.updateOutlineForumSubject(this.outlineID, -1, this.editorEdit.getText().toString());
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Keeps the keyboard hidden while the activity finishes.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.finish();
        super.onBackPressed();
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO result) {
        LoadingDialogHelper.getInstance().closeDialog();
        // A null result only closes the dialog and leaves the editor open.
        if(result != null){
            Intent intent = new Intent();
            intent.putExtra("result", result);

            // Subject events map update type 65302 to 101 and 65301 to 102, with other types
            // setting no code; reply events always get 100.
            if(result.getFlippedClassEventTag().equals(FlippedClassAPIDispatcher.TAG.UPD_FLIPCLASS_FORUM_SUBJECT)){
                if(result.getUpdateType() == 65302){
                    this.setResult(101, intent);
                }else if(result.getUpdateType() == 65301){
                    this.setResult(102, intent);
                }
            }else if(result.getFlippedClassEventTag().equals(FlippedClassAPIDispatcher.TAG.UPD_FLIPCLASS_FORUM_REPLY)){
                this.setResult(100, intent);
            }

            // Finishes for any non-null result; when no code was set, the caller receives
            // Activity's default of RESULT_CANCELED.
            this.finish();
        }
    }

    @Override
    public void onDispatchError(Exception e) {
        // Only closes the dialog, so the typed text stays for another try.
        LoadingDialogHelper.getInstance().closeDialog();
    }

    /**
     * 共用方法: 更改標題文字
     */
    private void checkTitleText(){
        StringBuffer stringBuffer = new StringBuffer("");
        boolean needUpdateText = false;

        // For code 3 with empty input the title is the reply string followed by "(0 / 200)"; codes
        // outside 1 to 3 produce an empty title.
        if(this.requestCode == 1){
            needUpdateText = true;
            stringBuffer.append(getString(R.string.flipped_detail_editor_add_topic));
        }else if(this.requestCode == 2){
            needUpdateText = true;
            stringBuffer.append(getString(R.string.flipped_detail_editor_edit_topic));
        }else if(this.requestCode == 3){
            needUpdateText = true;
            stringBuffer.append(getString(R.string.flipped_detail_editor_reply_topic));
        }

        if(needUpdateText) {
            stringBuffer.append("(");
            stringBuffer.append(this.editorEdit.getText().length());
            stringBuffer.append(" / ");
            stringBuffer.append(TITLE_EDIT_TEXT_MAX_LENGTH);
            stringBuffer.append(")");
        }

        this.editorTitle.setText(stringBuffer.toString());
    }
}
