/*
 * Binds a list of Note objects to RecyclerView rows that show each note's name, course name and
 * creation time. The layout manager calls onCreateViewHolder to inflate a row, whose ViewHolder
 * looks up its views once. It then calls onBindViewHolder to fill the row and attach a click
 * handler that downloads and opens the note's file through FileHelper. getItemCount reads the size
 * of the list given to the constructor on each call.
 */
package com.velnedor.aclassonemobile.enote;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Note;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ViewHolder> {

	private List<Note> noteList;
	private Context context;
	/**
	 * Server dates in the second pattern are parsed and reformatted into the first, which drops
	 * the seconds and turns dashes into slashes; both formatters are static, so all adapters share
	 * them.
	 */
	private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String filePath = "";
    private File documentFile;
    private String exName, exNoteName, exNoteType;
	
	public NoteListAdapter(List<Note> dataList, Context context){
	    this.context = context;
	    this.noteList = dataList;
	}
	
	//Provide a reference to the views for each data item
	public class ViewHolder extends RecyclerView.ViewHolder{
		LinearLayout noteListItemLayout, noteListItemImageviewLayout;
		ImageView noteListItemImageview;
		TextView noteListItemLayoutTitleText, noteListItemLayoutMakeText, noteListItemLayoutTimeText;
	    public ViewHolder(View view){
	        super(view);
	        
	        noteListItemLayout = (LinearLayout) view.findViewById(R.id.common_list_item_layout);
	        noteListItemImageview = (ImageView) view.findViewById(R.id.common_list_item_imageview);
	        noteListItemLayoutTitleText = (TextView) view.findViewById(R.id.common_list_item_layout_title_text);
	        noteListItemLayoutMakeText = (TextView) view.findViewById(R.id.common_list_item_layout_make_text);
	        noteListItemLayoutTimeText = (TextView) view.findViewById(R.id.common_list_item_layout_time_text);
	        noteListItemImageviewLayout = (LinearLayout) view.findViewById(R.id.common_list_item_imageview_layout);
	    }
	}

	//Create new views (invoked by the layout manager)
	@Override
	public NoteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
	    //create a new view
	    View view = LayoutInflater.from(parent.getContext())
	            .inflate(R.layout.common_list_layout_item, parent, false);
	    ViewHolder vh = new ViewHolder(view);
	    return vh;
	}

	//Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(NoteListAdapter.ViewHolder holder, int position){
	    // Declared final so the click listener can capture it; when a recycled holder is rebound,
	    // a new listener for the new note replaces the old one.
	    final Note note = noteList.get(position);
	  
	    // Every row shows the same enote icon, whatever the note's file type.
	    holder.noteListItemImageview.setImageResource(R.drawable.datalist_enote_enote_01);
    	holder.noteListItemLayoutTitleText.setText(note.getExName());
    	holder.noteListItemLayoutMakeText.setText(note.getCourseName());
    	try {
 		   // The reformatted date replaces the date key in the common_list_time_text resource
 		   // through StringUtils.replaceLocalize.
 		   String timeText = StringUtils.replaceLocalize(context.getString(R.string.common_list_time_text), new String[][]{{"date", DATE_PARSER.format(SERVER_DATE_PARSER.parse(note.getCreateDT().getDate()))}});
 		   holder.noteListItemLayoutTimeText.setText(timeText);
		   } catch (ParseException e) {
		    // A date that fails to parse is logged and clears the time text, and the click handler
		    // below is still attached.
		    holder.noteListItemLayoutTimeText.setText("");
		    LogHelper.printStackTrace(e);
		   }
    	holder.noteListItemLayout.setOnClickListener(new View.OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// A new FileMeta is built on each click from the note captured above.
    			FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
    			fileMeta.setDownloadType(4);
    			fileMeta.setViewerTitle(note.getExName());
    			// The note's ExNo is appended straight to getNotePath with no separator added
    			// here, so the folder is exactly that concatenation.
    			fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getNotePath() + note.getExNo());
    			fileMeta.setFileName(note.getExNoteName());
    			fileMeta.setFileType(note.getExNoteType());
    			fileMeta.setExNo(note.getExNo());
    			
    			FileHelper.getInstance().downloadAndViewFile(context, fileMeta);
    	  }});
	  
	}

	@Override
	public int getItemCount(){
	    // A null list makes this call fail; ENoteHomeActivity builds the adapter only after
	    // checking that its list is non-null and non-empty.
	    return noteList.size();
	}
	
}
