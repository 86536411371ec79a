/*
 * Builds one forum topic row in a flipped-class detail screen and handles its taps. The
 * constructor inflates the row into the given parent and fills it from the topic at the given list
 * position. Like and unlike change the count and icon at once, then send the request through the
 * dispatcher. The dispatcher's success callback syncs the topic's like flag or drops the topic
 * from the shared list and outline. Its error callback uses pendingEditType to undo the like
 * change. Reply and edit open FlippedClassForumsTopicEditor for a result that returns to the
 * hosting fragment.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.ForumSubject;
import com.velnedor.iesClient.metadata.Outline;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own click, popup-menu and dispatcher listener, so every callback reads and writes
 * the same topic, list and like state.
 */
public class FlippedClassForumsItem implements
        View.OnClickListener, PopupMenu.OnMenuItemClickListener, FlippedClassEventSubject<FlippedClassDTO> {

    /**
     * DELETE and REPORT remove the row before the server answers, while LIKE and UNLIKE shift the
     * shown count ahead of the server answer.
     */
    private enum EDIT_TYPE {
        LIKE, UNLIKE, DELETE, REPORT
    }

    private Fragment context = null;

    private Outline outline = null;

    /**
     * Shared with the caller: a successful delete or report removes this topic from it and writes
     * the list back to the outline.
     */
    private List<ForumSubject> forumSubjectList = null;

    private ForumSubject forumSubject = null;

    private View view = null;

    private TextView forumsCreateName = null;

    private TextView forumsCreateTime = null;

    private TextView forumsContent = null;

    private TextView forumsLikeCount = null;

    private TextView forumsMoreText = null;

    private ImageView forumsMoreImage = null;

    private ImageView forumsCreateFigure = null;

    private ImageView forumsLikeImage = null;

    private LinearLayout forumsLikeContainer = null;

    private LinearLayout forumsReplyContainer = null;

    private LinearLayout forumsSettingContainer = null;

    private LinearLayout forumsReplyItemContainer = null;

    private LinearLayout forumsMoreContainer = null;

    /**
     * Parses the server's timestamp strings for the topic and each reply.
     */
    private SimpleDateFormat simpleDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Display pattern; the leading space is part of the shown text.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(" yyyy/MM/dd HH:mm");

    /**
     * Built with this item as listener, so results arrive in onFlippedClassDispatchSuccessful or
     * onDispatchError.
     */
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);

    /**
     * Shown like count, kept locally so optimistic changes can be undone; for example 5 becomes 6
     * on LIKE and returns to 5 if that request fails.
     */
    private int likeCount;

    /**
     * Set before every request; only onDispatchError reads it, to know which like change to
     * reverse.
     */
    private EDIT_TYPE pendingEditType = null;

    /**
     * position must be a valid index into forumSubjectList, otherwise get throws before any view
     * is built.
     */
    public FlippedClassForumsItem(Fragment context, ViewGroup parent, Outline outline, List<ForumSubject> forumSubjectList, int position){
        this.context = context;
        this.outline = outline;
        this.forumSubjectList = forumSubjectList;
        this.forumSubject = this.forumSubjectList.get(position);

        LayoutInflater inflater = LayoutInflater.from(context.getActivity());
        // Passing parent as root attaches the inflated layout to it.
        this.view = inflater.inflate(R.layout.flipped_class_detail_forums, parent);

        initializeView();
    }

    private void initializeView(){
        this.forumsCreateFigure = (ImageView)this.view.findViewById(R.id.forums_create_figure_image);
        this.forumsCreateName = (TextView)this.view.findViewById(R.id.forums_create_name);
        this.forumsCreateTime = (TextView)this.view.findViewById(R.id.forums_create_time);
        this.forumsContent = (TextView)this.view.findViewById(R.id.forums_content);
        this.forumsLikeCount = (TextView)this.view.findViewById(R.id.forums_like_count);
        this.forumsMoreText = (TextView)this.view.findViewById(R.id.forums_more_text);
        this.forumsMoreImage = (ImageView)this.view.findViewById(R.id.forums_more_image);
        this.forumsLikeImage = (ImageView)this.view.findViewById(R.id.forums_like_image);
        this.forumsLikeContainer = (LinearLayout)this.view.findViewById(R.id.forums_like_container);
        this.forumsSettingContainer = (LinearLayout)this.view.findViewById(R.id.forums_setting_container);
        this.forumsReplyContainer = (LinearLayout)this.view.findViewById(R.id.forums_reply_container);
        this.forumsReplyItemContainer = (LinearLayout)this.view.findViewById(R.id.forums_reply_items_container);
        this.forumsMoreContainer = (LinearLayout)this.view.findViewById(R.id.forums_more_container);

        // 是否為學生
        if(this.forumSubject.getMemberType().equals("S")){
            this.forumsCreateName.setTextColor(0xFF2ABB9B);
            this.forumsCreateFigure.setImageResource(R.drawable.flippedclassroom_forums_listicon_student_01);
        }else{
            this.forumsCreateName.setTextColor(0xFF1348AA);
            this.forumsCreateFigure.setImageResource(R.drawable.flippedclassroom_forums_listicon_teacher_01);
        }

        // 設定創建者名稱
        this.forumsCreateName.setText(this.forumSubject.getMemberName());

        // 設定內文, 如果加換行符號就要讓他乖乖換行
        String strTemp = this.forumSubject.getContent().replaceAll("\\<.*?\\>", "");
        int star = this.forumSubject.getContent().indexOf("\\n");
        for(int offset = 0; this.forumSubject.getContent().indexOf("\\n", star + offset) != -1; offset++){
            String strTemp2 = new StringBuilder(strTemp).toString();
            this.forumsContent.setSingleLine(false);
            this.forumsContent.setText(strTemp2);
            this.forumsLikeCount.setText(String.valueOf(this.forumSubject.getLikeCount()));

        }
        // Multi-line mode lets line breaks in the stripped text show.
        this.forumsContent.setSingleLine(false);
        this.forumsContent.setText(strTemp);
        this.forumsLikeCount.setText(String.valueOf(this.forumSubject.getLikeCount()));

        // 設定創建時間
        try {
            // On a parse failure the exception is only logged and the time view keeps its layout
            // text.
            Date date = this.simpleDateTimeFormat.parse(this.forumSubject.getCreateDTDate());
            this.forumsCreateTime.setText(this.simpleDateFormat.format(date));
        } catch (ParseException e) {
            LogHelper.printStackTrace(e);
        }

        // 設定個數及圖示, 這裡如果是自己的則不可按讚
        this.likeCount = this.forumSubject.getLikeCount();
        // On the user's own topic the like container gets no listener, so it cannot be tapped, and
        // its icon and count are greyed.
        if(this.forumSubject.getMemberID() != PreferenceProvider.getInstance().getMemberID()){
            if(this.forumSubject.getMyIsLike().equals("T")) {
                this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_highlight_01);
            }else{
                this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_01);
            }
            this.forumsLikeContainer.setOnClickListener(this);
        }else{
            this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operationg_like_disable_01);
            this.forumsLikeCount.setTextColor(0xFFC9CACA);
        }

        // The show-more toggle gets a listener only when replies exist; with none it is greyed and
        // not clickable.
        if(this.forumSubject.getSubjectReplyList().size() > 0){
            this.forumsMoreText.setText(R.string.flipped_detail_forums_show_more);
            this.forumsMoreText.setTextColor(0xFF525154);
            this.forumsMoreImage.setImageResource(R.drawable.flippedclassroom_forums_opentopic_highlight);
            this.forumsMoreContainer.setOnClickListener(this);
        }else{
            this.forumsMoreText.setText(R.string.flipped_detail_forums_no_more);
            this.forumsMoreText.setTextColor(0xFFC3C2C3);
            this.forumsMoreImage.setImageResource(R.drawable.flippedclassroom_forums_opentopic_unlight);
        }

        // Reply and settings are clickable on every topic, own or not.
        this.forumsReplyContainer.setOnClickListener(this);

        this.forumsSettingContainer.setOnClickListener(this);

    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onClick(View view) {
        int viewID = view.getId();
        Intent intent;
        switch (viewID) {
            case R.id.forums_like_container:
                // Only "F" sends LIKE; any other flag value sends UNLIKE, and the flag itself
                // changes only in the success callback.
                if(this.forumSubject.getMyIsLike().equals("F")){
                    updateViewAndData(EDIT_TYPE.LIKE, this.forumSubject.getSubjectID(), "");
                }else{
                    updateViewAndData(EDIT_TYPE.UNLIKE, this.forumSubject.getSubjectID(), "");
                }
                break;

            case R.id.forums_more_container:
                // Collapsing removes the reply views, so each expand rebuilds them from the
                // current reply list.
                if(this.forumsReplyItemContainer.getVisibility() == View.GONE) {
                    expandReplyArea();
                    this.forumsMoreText.setText(R.string.flipped_detail_forums_hide_more);
                    this.forumsMoreImage.setImageResource(R.drawable.flippedclassroom_forums_closetopic);
                }else{
                    this.forumsReplyItemContainer.removeAllViews();
                    this.forumsReplyItemContainer.setVisibility(View.GONE);
                    this.forumsMoreText.setText(R.string.flipped_detail_forums_show_more);
                    this.forumsMoreImage.setImageResource(R.drawable.flippedclassroom_forums_opentopic_highlight);
                }
                break;

            case R.id.forums_reply_container:
                intent = new Intent(this.context.getActivity(), FlippedClassForumsTopicEditor.class);
                // Code 3 puts the editor in reply mode; starting it from the fragment routes the
                // editor's result to that fragment.
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_REQUEST_CODE_KEY, 3);
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_OUTLINE_ID_KEY, this.outline.getId());
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_SUBJECT_ID_KEY, this.forumSubject.getSubjectID());
                this.context.startActivityForResult(intent, 3);
                break;

            case R.id.forums_setting_container:
                PopupMenu popup = new PopupMenu(this.context.getActivity(), view);
                popup.setOnMenuItemClickListener(this);
                popup.inflate(R.menu.forums_setting_menu);
                // Own topic: report is hidden; someone else's topic: edit and delete are hidden.
                if(this.forumSubject.getMemberID() == PreferenceProvider.getInstance().getMemberID()){
                    popup.getMenu().findItem(R.id.topic_report).setVisible(false);
                }else{
                    popup.getMenu().findItem(R.id.topic_edit).setVisible(false);
                    popup.getMenu().findItem(R.id.topic_delete).setVisible(false);
                }
                // MenuPopupHelper is restricted API, hence the SuppressLint on onClick; it is used
                // here to force icons into the menu.
                MenuPopupHelper menuPopupHelper = new MenuPopupHelper(this.context.getActivity(), (MenuBuilder) popup.getMenu(), view);
                menuPopupHelper.setForceShowIcon(true); // Icon will be shown
                menuPopupHelper.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO result) {
        // Closes the dialog opened in updateViewAndData.
        LoadingDialogHelper.getInstance().closeDialog();
        if(result != null){
            if (result.getFlippedClassEventTag().equals(FlippedClassAPIDispatcher.TAG.UPD_FLIPCLASS_FORUM_SUBJECT)) {
                // Update type 65501 sets the flag to "T" only when the returned subject says "T";
                // 65502 sets "F" only when it says "F"; any other type leaves the flag alone. The
                // count and icon already changed in updateViewAndData are not touched.
                switch (result.getUpdateType()){
                    case 65501:
                        if(result.getForumUpdateResult().getForumSubject().getMyIsLike().equals("T"))
                            this.forumSubject.setMyIsLike("T");
                        break;

                    case 65502:
                        if(result.getForumUpdateResult().getForumSubject().getMyIsLike().equals("F"))
                            this.forumSubject.setMyIsLike("F");
                        break;

                    default:
                        break;
                }
            }

            // Checked for any event tag; the row's view was already removed in updateViewAndData,
            // so only the data is updated here.
            if(result.getUpdateType() == 65701 ||
                    result.getUpdateType() == 65303){
                this.forumSubjectList.remove(this.forumSubject);
                this.outline.setForumSubjectList(this.forumSubjectList);
            }
        }

    }

    @Override
    public void onDispatchError(Exception e) {
        // Only like changes are reversed: with a count of 5 shown as 6 after LIKE, failure shows 5
        // again with the plain icon. DELETE and REPORT failures restore nothing.
        LoadingDialogHelper.getInstance().closeDialog();
        if(this.pendingEditType == EDIT_TYPE.LIKE){
            this.forumsLikeCount.setText(String.valueOf(--this.likeCount));
            this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_01);
        }else if(this.pendingEditType == EDIT_TYPE.UNLIKE){
            this.forumsLikeCount.setText(String.valueOf(++this.likeCount));
            this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_highlight_01);
        }
    }

    /**
     * Makes the reply container visible and adds one inflated view per reply.
     */
    private void expandReplyArea(){
        int insertIndex = 0;
        this.forumsReplyItemContainer.setVisibility(View.VISIBLE);
        // Walks the list backwards: with three replies, index 2 goes to slot 0 and indexes 1 then
        // 0 are appended, so the rows show as 2, 1, 0.
        for(int i=this.forumSubject.getSubjectReplyList().size()-1; i >= 0; i--) {
            LayoutInflater inflater = LayoutInflater.from(this.context.getActivity());
            // Inflated with no root, so the view stays detached until addView.
            View replyView = inflater.inflate(R.layout.filpped_class_detail_forums_reply_item, null);
            TextView name = (TextView) replyView.findViewById(R.id.forums_reply_item_name);
            TextView content = (TextView) replyView.findViewById(R.id.forums_reply_item_content);
            TextView createTime = (TextView) replyView.findViewById(R.id.forums_reply_item_create_time);
            name.setText(this.forumSubject.getSubjectReplyList().get(i).getMemberName());
            // Name colour is chosen from the topic's member type rather than the reply's.
            if(this.forumSubject.getMemberType().equals("T")){
                name.setTextColor(0xFF1348AA);
            }else{
                name.setTextColor(0xFF2ABB9B);
            }
            content.setText(this.forumSubject.getSubjectReplyList().get(i).getContent());
            try {
                // A parse failure is only logged and leaves the layout's time text.
                Date date = this.simpleDateTimeFormat.parse(this.forumSubject.getSubjectReplyList().get(i).getCreateDTDate());
                createTime.setText(this.simpleDateFormat.format(date));
            } catch (ParseException e) {
                LogHelper.printStackTrace(e);
            }
            // 第一筆放在最前面, 之後的負數索引會接在最後
            this.forumsReplyItemContainer.addView(replyView, insertIndex);
            insertIndex--;
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.topic_edit:
                Intent intent = new Intent(this.context.getActivity(), FlippedClassForumsTopicEditor.class);
                // Code 2 opens the editor in edit mode, with the current content passed along so
                // the editor can prefill it.
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_REQUEST_CODE_KEY, 2);
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_OUTLINE_ID_KEY, this.outline.getId());
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_SUBJECT_ID_KEY, this.forumSubject.getSubjectID());
                intent.putExtra(FlippedClassForumsTopicEditor.INTENT_SUBJECT_CONTENT_KEY, this.forumSubject.getContent());
                this.context.startActivityForResult(intent, 2);
                return true;

            case R.id.topic_delete:
                updateViewAndData(EDIT_TYPE.DELETE, this.forumSubject.getSubjectID(), "");
                return true;

            case R.id.topic_report:
                updateViewAndData(EDIT_TYPE.REPORT, this.forumSubject.getSubjectID(), "");
                return true;

            default:
                return false;
        }
    }

    /**
     * Shows the loading dialog, records pendingEditType before the dispatch so the error callback
     * can undo it, applies the optimistic UI change, then sends the matching request. An empty
     * replyID means the topic itself; every call here passes "".
     */
    private void updateViewAndData(EDIT_TYPE editType, int postID, String replyID){
        LoadingDialogHelper.getInstance().createDialog(this.context.getActivity(), ApplicationContextProvider.getContext().getResources().getString(R.string.data_update));
        this.pendingEditType = editType;

        if (editType.equals(EDIT_TYPE.DELETE) || editType.equals(EDIT_TYPE.REPORT)) {
            // Only a whole-topic edit (empty replyID) removes the row from its parent, before the
            // server answers.
            if(replyID.isEmpty()) {
                ViewGroup parent = (ViewGroup) this.view.getParent();
                parent.removeView(this.view);
                parent.postInvalidate();
            }
        }else if(editType.equals(EDIT_TYPE.LIKE) || editType.equals(EDIT_TYPE.UNLIKE)){
            if(editType.equals(EDIT_TYPE.LIKE)){
                this.forumsLikeCount.setText(String.valueOf(++this.likeCount));
                this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_highlight_01);
            }else{
                this.forumsLikeImage.setImageResource(R.drawable.flippedclassroom_forums_operating_like_01);
                this.forumsLikeCount.setText(String.valueOf(--this.likeCount));
            }
        }

        if(editType.equals(EDIT_TYPE.DELETE)){
            this.flippedClassAPIDispatcher.updateOutlineForumDelSubject(this.forumSubject.getOutlineId(), postID, replyID);
        }else if(editType.equals(EDIT_TYPE.REPORT)){
            this.flippedClassAPIDispatcher.updateOutlineForumReportSubject(this.forumSubject.getOutlineId(), postID, replyID);
        }else if(editType.equals(EDIT_TYPE.LIKE)){
            this.flippedClassAPIDispatcher.updateOutlineForumLikeSubject(this.forumSubject.getOutlineId(), postID, replyID, true);
        }else if(editType.equals(EDIT_TYPE.UNLIKE)){
            this.flippedClassAPIDispatcher.updateOutlineForumLikeSubject(this.forumSubject.getOutlineId(), postID, replyID, false);
        }
    }
}
