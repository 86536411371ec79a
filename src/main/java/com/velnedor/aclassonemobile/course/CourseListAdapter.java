/*
 * Binds CourseDateDTO items to rows of the shared list item layout for the course screen, one row
 * per item. Each row shows a fixed icon, the course name, a line with the academic year and
 * semester label, and the reformatted date. The major code follows the date in parentheses when
 * one is present. The row click listener takes no action, and ViewHolder caches each row's views
 * once.
 */
package com.velnedor.aclassonemobile.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dto.CourseDateDTO;
import com.velnedor.commonutils.utils.StringUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

    private String exName;
    private String exNoteName;
    private String exNoteType;
    private String filePath = "";
    private File documentFile;
    private Context context;
    private List<CourseDateDTO> courseList;
    /**
     * These static formatters are shared by all instances. SERVER_DATE_PARSER reads the item date
     * and DATE_PARSER writes the shown form, which drops the seconds.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * The activity builds this adapter only for a non-null, non-empty result, which getItemCount
     * relies on.
     */
    public CourseListAdapter(List<CourseDateDTO> courseList, Context context) {
        this.context = context;
        this.courseList = courseList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_layout_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CourseDateDTO course = courseList.get(position);

        holder.courseListItemImageview.setImageResource(R.drawable.datalist_enote_enote_01);

        holder.courseListItemLayoutTitleText.setText(course.getCourse().getCourseName());
        // Sorder 0 selects the first-semester label and any other value selects the second. The
        // line is the academic year, the setting_area_title text, a slash and that label.
        if(course.getCourse().getSorder() == 0){
            holder.courseListItemLayoutMakeText.setText(course.getCourse().getAcademicYear()
                    + context.getResources().getString(R.string.setting_area_title) + "/"
                    + context.getResources().getString(R.string.setting_first_semester_title));
        } else {
            holder.courseListItemLayoutMakeText.setText(course.getCourse().getAcademicYear()
                    + context.getResources().getString(R.string.setting_area_title) + "/"
                    + context.getResources().getString(R.string.setting_second_semester_title));
        }

        try {
            // The reformatted date fills the "date" placeholder of the localized time template.
            String localizeText = StringUtils.replaceLocalize(context.getString(R.string.common_list_time_text), new String[][]{{"date", DATE_PARSER.format(SERVER_DATE_PARSER.parse(course.getDate()))}});

            // A null major code and the literal text "null" both count as absent. Otherwise the
            // code follows in parentheses, so code X gives the time text plus "(X)".
            if(course.getCourse().getMajorCode() != null && !course.getCourse().getMajorCode().equals("null")){
                holder.courseListItemLayoutTimeText.setText(localizeText + "(" + course.getCourse().getMajorCode() +")");
            } else {
                holder.courseListItemLayoutTimeText.setText(localizeText);
            }

        } catch (ParseException e) {
            // If the date cannot be parsed, the time text is cleared for this row.
            holder.courseListItemLayoutTimeText.setText("");
            // The stack trace is printed, and the row still shows its title and semester line.
            e.printStackTrace();
        }

        // Taps on a row are caught by this listener and have no effect.
        holder.courseListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    /**
     * Looks up the row views once by id, so later binds reuse the same view references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout courseListItemLayout;
        LinearLayout noteListItemImageviewLayout;
        ImageView courseListItemImageview;
        TextView courseListItemLayoutTitleText;
        TextView courseListItemLayoutMakeText;
        TextView courseListItemLayoutTimeText;

        public ViewHolder(View v) {
            super(v);
            courseListItemLayout = (LinearLayout) v.findViewById(R.id.common_list_item_layout);
            courseListItemImageview = (ImageView) v.findViewById(R.id.common_list_item_imageview);
            courseListItemLayoutTitleText = (TextView) v.findViewById(R.id.common_list_item_layout_title_text);
            courseListItemLayoutMakeText = (TextView) v.findViewById(R.id.common_list_item_layout_make_text);
            courseListItemLayoutTimeText = (TextView) v.findViewById(R.id.common_list_item_layout_time_text);
            noteListItemImageviewLayout = (LinearLayout) v.findViewById(R.id.common_list_item_imageview_layout);
        }
    }
}
