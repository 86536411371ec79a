/*
 * Shows one row per course resource in a RecyclerView: the title, the owning course's name, the
 * creation time and a thumbnail, and opens the video when a row is tapped. Each bind looks up the
 * course name in courseList, reformats the server timestamp, and finds the thumbnail either in the
 * local thumbnail folder or by starting a download. A tap opens the loading dialog and sends the
 * resource id to the VideoAPIDispatcher. The dispatcher then calls back onVideoDispatchSuccessful
 * or onDispatchError, which close that dialog and either start the player or show a notice.
 */
package com.velnedor.aclassonemobile.learningFilm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.util.ImageCompleteListener;
import com.velnedor.aclassonemobile.util.ImageDownloaderTask;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.file.FileUtils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseResource;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class LearningFilmAdapter extends RecyclerView.Adapter<LearningFilmAdapter.ViewHolder> implements VideoEventSubject<MovieVO>
{
	private Context context = null;
	private List<Course> courseList = null;
	private List<CourseResource> courseResourceList = null;
	/**
	 * Both formatters are static, so every adapter instance shares them; the server's "yyyy-MM-dd
	 * HH:mm:ss" text is parsed and re-shown as "yyyy/MM/dd HH:mm", dropping the seconds.
	 */
	private static SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy/MM/dd HH:mm");
	private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * The dispatcher is built with this adapter as its subject, so video lookups started from row
	 * taps come back to this adapter's callbacks.
	 */
	private VideoAPIDispatcher videoAPIDispatcher = new VideoAPIDispatcher(this);
	
	/**
	 * Longest title shown in full; see the truncation in onBindViewHolder.
	 */
	private final int TITLE_TEXT_LENGTH = 19;
	
	public LearningFilmAdapter(List<CourseResource> courseResourceList, List<Course> courseList, Context context)
	{
		this.context = context;
		this.courseList = courseList;
		this.courseResourceList = courseResourceList;
	}
	
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int index)
	{
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.common_list_layout_item, viewGroup, false);
		return new ViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, final int index)
	{
		// The row visibility is set explicitly because the holder may be reused from another row.
		final CourseResource courseResource = courseResourceList.get(index);
		viewHolder.courseResourceListItemLayout.setVisibility(View.VISIBLE);
		String courseName = "";
		// Linear search for the course with the same course number; courseName stays empty when no
		// course matches.
		for (Course course : courseList)
		{
			if (course.getCourseNo() == courseResource.getCourseNo())
			{
				courseName = course.getCourseName();
				break;
			}
		}
		//設定資源名稱
		if (courseResource.getRname().length() < TITLE_TEXT_LENGTH)
			viewHolder.courseResourceListItemLayoutTitleText.setText(courseResource.getRname());
		else
			viewHolder.courseResourceListItemLayoutTitleText.setText(courseResource.getRname().substring(0, TITLE_TEXT_LENGTH) + "...");
		//設定課程名稱
		viewHolder.courseResourceListItemLayoutMakeText.setText(courseName);
		//設定時間
		try
		{
			String formatTimeText = context.getString(R.string.common_list_time_text);
			// The reformatted time is put into the localized template under the key "date"; a
			// parse failure skips the setText below and goes to the catch.
			String[][] settingStrings = {{"date", DATE_PARSER.format(SERVER_DATE_PARSER.parse(courseResource.getCreateDTDate()))}};
			formatTimeText = StringUtils.replaceLocalize(formatTimeText, settingStrings);
			viewHolder.courseResourceListItemLayoutTimeText.setText(formatTimeText);
		}
		catch (ParseException e)
		{
			// When parsing fails, the time text is cleared for this row.
			viewHolder.courseResourceListItemLayoutTimeText.setText("");
			LogHelper.printStackTrace(e);
		}
		viewHolder.courseResourceListItemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The loading dialog opened here is closed in onVideoDispatchSuccessful or onDispatchError.
				LoadingDialogHelper.getInstance().createDialog(context, context.getString(R.string.data_update));
				videoAPIDispatcher.execute(courseResource.getRid());
			}
		});
		//設定預設圖
		viewHolder.courseResourceListItemImageview.setImageResource(R.drawable.list_logo_learningclips_nocover_01);
		// The tag records which resource this holder now shows, so a download that finishes after
		// the holder is reused can be recognised and ignored.
		viewHolder.courseResourceListItemImageview.setTag(courseResource);
		// The placeholder image and blue background are set before any thumbnail work, so a reused
		// holder never keeps the previous row's picture while loading.
		viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(0xFF547CC5);
		//設定縮圖
		final String restfulApi = PreferenceProvider.getInstance().getThumbnailPath();
		// The thumbnail folder is passed to FileUtils.createFolder on every bind, before any file
		// is checked or saved there.
		FileUtils.createFolder(restfulApi);
		// An empty thumbnail or the literal text "null" both mean there is no cover, and the
		// placeholder is used.
		if (!courseResource.getThumbnail().equals("") && !courseResource.getThumbnail().equals("null"))
		{
			// The cache name is courseNo + "_" + rid + the thumbnail's extension, taken from its
			// last "."; course 12, resource 345 and a thumbnail ending in "a.jpg" give
			// "12_345.jpg".
			String thumbFilePath = PreferenceProvider.getInstance().getThumbnailPath() + 
					courseResource.getCourseNo() + "_" + 
					courseResource.getRid() + 
					courseResource.getThumbnail().substring(courseResource.getThumbnail().lastIndexOf("."), courseResource.getThumbnail().length());
			File thumbFile = new File(thumbFilePath);
			if (!thumbFile.exists())
			{
				String savePath = PreferenceProvider.getInstance().getThumbnailPath();
				String fileName = courseResource.getCourseNo() + "_" + 
								  courseResource.getRid() + 
								  courseResource.getThumbnail().substring(courseResource.getThumbnail().lastIndexOf("."), 
								  courseResource.getThumbnail().length());
				// The download is saved under the same folder and file name as thumbFilePath, so
				// the next bind of this resource reads the local file instead.
				ImageDownloaderTask imageDownloaderTask = new ImageDownloaderTask(savePath, fileName, new ImageCompleteListener()
				{
					@Override
					public void onImageSaveComplete(Bitmap bitmap)
					{
						// Compares by identity with the tag set at bind time; if the holder now
						// shows another resource, this late result is dropped.
						if (viewHolder.courseResourceListItemImageview.getTag() != courseResource)
							return;
						if (bitmap != null)
						{
							viewHolder.courseResourceListItemImageview.setImageBitmap(bitmap);
							viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(Color.BLACK);
						}
						else
						{
							viewHolder.courseResourceListItemImageview.setImageResource(R.drawable.list_logo_learningclips_nocover_01);
							viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(0xFF547CC5);
						}
					}
				});
				imageDownloaderTask.execute(courseResource.getThumbnail());
			}
			else
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// A file that exists but cannot be decoded gives null and falls back to the
				// placeholder.
				Bitmap thumbnail = BitmapFactory.decodeFile(thumbFilePath, options);
				if (thumbnail != null)
				{
					viewHolder.courseResourceListItemImageview.setImageBitmap(thumbnail);
					viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(Color.BLACK);
				}
				else
				{
					viewHolder.courseResourceListItemImageview.setImageResource(R.drawable.list_logo_learningclips_nocover_01);
					viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(0xFF547CC5);
				}
			}
		}
		else
		{
			viewHolder.courseResourceListItemImageview.setImageResource(R.drawable.list_logo_learningclips_nocover_01);
			viewHolder.courseResourceListItemImageviewLayout.setBackgroundColor(0xFF547CC5);
		}
	}
	
	@Override
	public int getItemCount()
	{
		// The count comes from the resource list given to the constructor, which must not be null.
		return courseResourceList.size();
	}
	
	/**
	 * Finds the row's views once when the holder is created, so binding does no view lookups.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder
	{
		LinearLayout courseResourceListItemLayout = null;
		ImageView courseResourceListItemImageview = null;
		TextView courseResourceListItemLayoutTitleText = null;
		TextView courseResourceListItemLayoutMakeText = null;
		TextView courseResourceListItemLayoutTimeText = null;
		LinearLayout courseResourceListItemImageviewLayout = null;
		
		public ViewHolder(View view)
		{
			super(view);
			courseResourceListItemLayout = (LinearLayout) view.findViewById(R.id.common_list_item_layout);
			courseResourceListItemImageview = (ImageView) view.findViewById(R.id.common_list_item_imageview);
			courseResourceListItemLayoutTitleText = (TextView) view.findViewById(R.id.common_list_item_layout_title_text);
			courseResourceListItemLayoutMakeText = (TextView) view.findViewById(R.id.common_list_item_layout_make_text);
			courseResourceListItemLayoutTimeText = (TextView) view.findViewById(R.id.common_list_item_layout_time_text);
			courseResourceListItemImageviewLayout = (LinearLayout) view.findViewById(R.id.common_list_item_imageview_layout);
		}
	}
	
	@Override
	public void onVideoDispatchSuccessful(MovieVO movieVO)
	{
		LoadingDialogHelper.getInstance().closeDialog();
		if (movieVO != null)
		{
			// VideoProvider turns the movie data into a launch Intent; a null Intent leads to the
			// notice dialog below instead of playback.
			Intent intent = VideoProvider.getInstance().movieVOProcess(movieVO);
			// The context must be an Activity for this cast; request code 1999 is the same one the
			// home activity uses.
			if (intent != null)
				((Activity) context).startActivityForResult(intent, 1999);
			else
			{
				new AlertDialog.Builder(context).setTitle(R.string.pageset_area_system_notice).setMessage(R.string.video_wait).setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).show();
			}
		}
	}
	
	@Override
	public void onDispatchError(Exception exception)
	{
		// Unlike the home activity, a failed video lookup here only closes the dialog and logs the
		// error, with no message to the user.
		LoadingDialogHelper.getInstance().closeDialog();
		LogHelper.printStackTrace(exception);
	}
}
