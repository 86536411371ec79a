/*
 * Turns a list of outlines into tappable rows. Each row shows a fixed chapter icon, the outline
 * name, the name of the first course with the same course number, and a localized publish time. A
 * tap finds that course and stores it in the shared course field, shows a loading dialog and asks
 * the dispatcher for the outline's detail. The dispatcher answers through the success or error
 * callback, and both close the dialog. On success with an outline, the summary screen opens with
 * that outline and the stored course, so the result is paired with the row tapped last.
 */
package com.velnedor.aclassonemobile.flippedclass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.Outline;

import java.text.SimpleDateFormat;
import java.util.List;

public class FlippedClassListAdapter extends RecyclerView.Adapter<FlippedClassListAdapter.ViewHolder> implements View.OnClickListener, FlippedClassEventSubject<FlippedClassDTO> {

    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout listItemMainContainer;
        LinearLayout listItemImageViewContainer;
        ImageView listItemImageView;
        TextView listItemPublishTime;
        TextView listItemTitleText;
        TextView listItemCourseName;

        public ViewHolder(View view) {
            super(view);
            listItemMainContainer = view.findViewById(R.id.common_list_item_layout);
            listItemImageView = view.findViewById(R.id.common_list_item_imageview);
            listItemTitleText = view.findViewById(R.id.common_list_item_layout_title_text);
            listItemCourseName = view.findViewById(R.id.common_list_item_layout_make_text);
            listItemPublishTime = view.findViewById(R.id.common_list_item_layout_time_text);
            listItemImageViewContainer = view.findViewById(R.id.common_list_item_imageview_layout);
        }
    }

    /**
     * These static formatters are shared by every instance. They turn the server's dash-separated
     * text with seconds into a slash-separated display string with no seconds.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private List<Course> courseList = null;
    private List<Outline> outlineList = null;
    private String flippedClassCourseName = null;
    /**
     * onClick sets this to the course matching the tapped outline, and the success callback reads
     * it. If no course matches, it keeps its earlier value, which may still be null.
     */
    private Course course = null;
    private Context context = null;
    /**
     * The dispatcher is built with this adapter as its event subject, so results come back through
     * onFlippedClassDispatchSuccessful and onDispatchError.
     */
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);


    public FlippedClassListAdapter(Context context, List<Course> courseList, List<Outline> outlineList) {
        this.context = context;
        this.courseList = courseList;
        this.outlineList = outlineList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_layout_item, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Outline data = outlineList.get(position);
        // One shared onClick serves every row, and the outline stored as the row's tag tells it
        // which outline the row shows.
        holder.listItemMainContainer.setOnClickListener(this);

        holder.listItemMainContainer.setTag(data);
        holder.listItemImageView.setImageResource(R.drawable.datalist_flippedclassroom_chapter_01);
        holder.listItemTitleText.setText(data.getName());

        // The text is cleared first because holders are recycled; otherwise a row with no matching
        // course would keep the previous row's course name.
        holder.listItemCourseName.setText("");
        for (Course course : courseList) {
            if (course.getCourseNo() == data.getCourseNo()) {
                holder.listItemCourseName.setText(course.getCourseName());
                break;
            }
        }

        // A null or unparsable publish date lands in the catch and is logged, and the time
        // text is cleared for that row.
        try {
            // The "date" placeholder in the localized template is replaced with the reformatted
            // publish time.
            String displayTime = StringUtils.replaceLocalize(context.getString(R.string.common_list_time_text),
                    new String[][] {
                            {
                                    "date",
                                    DATE_PARSER.format(SERVER_DATE_PARSER.parse(data.getPublishDTDate()))
                            }
                    }
            );
            holder.listItemPublishTime.setText(displayTime);
        } catch (Exception e) {
            holder.listItemPublishTime.setText("");
            LogHelper.printStackTrace(e);
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows outlineList only; courseList is used just as a lookup.
        return outlineList.size();
    }

    @Override
    public void onClick(View v) {
        Outline parent = (Outline) v.getTag();
        for (Course course : courseList) {
            if (course.getCourseNo() == parent.getCourseNo()) {
                this.course = course;
                break;
            }
        }
        // The dialog stays open until one of the two dispatcher callbacks closes it.
        LoadingDialogHelper.getInstance().createDialog(context, context.getResources().getString(R.string.data_update));
        flippedClassAPIDispatcher.loadOutlineDetail(parent.getCourseNo(), parent.getId());
    }

    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO dto) {
        LoadingDialogHelper.getInstance().closeDialog();
        // A null result, or one without an outline, only closes the dialog and opens no screen.
        if (dto != null && dto.getOutline() != null) {
            Intent intent = new Intent(context, FlippedClassSummaryActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("outline", dto.getOutline());
            bundle.putSerializable("course", course);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    public void onDispatchError(Exception e) {
        // Errors only dismiss the dialog; nothing is shown to the user.
        LoadingDialogHelper.getInstance().closeDialog();
    }
}
