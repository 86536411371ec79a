/*
 * Binds Cloudas entries to rows of the shared list item layout in a RecyclerView, one row per
 * entry in the given list. Each row shows a fixed icon, a shortened entry name, the name of the
 * matching course from the course list, and a creation time reformatted from the server pattern.
 * Tapping a row builds a FileHelper.FileMeta for a PDF named after the entry number under the
 * report path. FileHelper then downloads and opens that file. ViewHolder caches each row's views,
 * so binding only sets text, images and listeners.
 */
package com.velnedor.aclassonemobile.cloudas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Cloudas;
import com.velnedor.iesClient.metadata.Course;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CloudasHomeAdapter extends RecyclerView.Adapter<CloudasHomeAdapter.ViewHolder> {

    private List<Cloudas> cloudasList;
    private List<Course> courseList;
    /**
     * Maximum number of title characters shown before the name is cut and "..." is appended.
     */
    private final int TITLE_TEXT_LENGTH = 19;

    private Context context;
    private Cloudas allCloudas;
    /**
     * These static formatters are shared by every adapter instance. SERVER_DATE_PARSER reads the
     * server text and DATE_PARSER writes the shown text, which drops the seconds and uses slashes.
     */
    private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private DatabaseProvider databaseProvider = DatabaseProvider.getInstance();

    public CloudasHomeAdapter(List<Cloudas> cloudasList, List<Course> courseList, Context context) {
        this.courseList = courseList;
        this.context = context;
        this.cloudasList = cloudasList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_list_layout_item, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Cloudas cloudas = cloudasList.get(position);
        // allCloudas is overwritten on every bind, so it holds the entry bound most recently, not
        // the entry at any fixed position.
        allCloudas = cloudas;

        // Set on every bind because RecyclerView reuses holders from other positions.
        holder.cloudasListItemImageviewLayout.setBackgroundColor(Color.WHITE);
        holder.cloudasListItemLayoutTitleText.setText(cloudas.getExName());

        // Names shorter than 19 characters show in full. A 25-character name shows its first 19
        // characters plus "...", 22 characters in all. A name of exactly 19 characters also gets
        // "..." appended.
        if (cloudas.getExName().length() < TITLE_TEXT_LENGTH) {
            holder.cloudasListItemLayoutTitleText.setText(cloudas.getExName());
        } else {
            holder.cloudasListItemLayoutTitleText.setText(cloudas.getExName().substring(0, TITLE_TEXT_LENGTH) + "...");
        }

        // The subtitle comes from the first course whose number matches the entry. If none
        // matches, the text is left empty.
        holder.cloudasListItemLayoutMakeText.setText("");
        for (Course course : courseList) {
            if (course.getCourseNo() == cloudas.getCourseNo()) {
                holder.cloudasListItemLayoutMakeText.setText(course.getCourseName());
                break;
            }
        }
        holder.cloudasListItemImageview.setImageResource(R.drawable.datalist_cloudas_cloudas_01);

        // If the creation date cannot be parsed, the error is logged and the time text is cleared
        // for this row.
        try {
            // The server text is parsed, reformatted and placed into the "date" placeholder of the
            // localized time template.
            String localizeText = StringUtils.replaceLocalize(context.getString(R.string.common_list_time_text), new String[][]{{"date", DATE_PARSER.format(SERVER_DATE_PARSER.parse(cloudas.getCreateDTDate()))}});
            holder.cloudasListItemLayoutTimeText.setText(localizeText);
        } catch (ParseException e) {
            holder.cloudasListItemLayoutTimeText.setText("");
            LogHelper.printStackTrace(e);
        }
        // The listener captures this row's entry, so a tap opens the entry bound at this position.
        holder.cloudasListItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FileMeta is an inner class, so this instance is created on the FileHelper
                // singleton. Its file name is the entry number plus ".pdf", so entry number 42
                // becomes "42.pdf" under the report path.
                FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
                fileMeta.setDownloadType(2);
                fileMeta.setViewerTitle(cloudas.getExName());
                fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getReportPath());
                fileMeta.setFileName(cloudas.getExNo() + ".pdf");
                fileMeta.setFileType("pdf");
                fileMeta.setExNo(cloudas.getExNo());
                FileHelper.getInstance().downloadAndViewFile(context, fileMeta);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the list given to the constructor, so that list must not be null.
        return cloudasList.size();
    }

    /**
     * Looks up each row view once by id, so later binds reuse the same view references.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout cloudasListItemLayout;
        LinearLayout cloudasListItemImageviewLayout;
        ImageView cloudasListItemImageview;
        TextView cloudasListItemLayoutTitleText;
        TextView cloudasListItemLayoutMakeText;
        TextView cloudasListItemLayoutTimeText;

        public ViewHolder(View v) {
            super(v);
            cloudasListItemLayout = (LinearLayout) v.findViewById(R.id.common_list_item_layout);
            cloudasListItemImageview = (ImageView) v.findViewById(R.id.common_list_item_imageview);
            cloudasListItemLayoutTitleText = (TextView) v.findViewById(R.id.common_list_item_layout_title_text);
            cloudasListItemLayoutMakeText = (TextView) v.findViewById(R.id.common_list_item_layout_make_text);
            cloudasListItemLayoutTimeText = (TextView) v.findViewById(R.id.common_list_item_layout_time_text);
            cloudasListItemImageviewLayout = (LinearLayout) v.findViewById(R.id.common_list_item_imageview_layout);
        }
    }
}
