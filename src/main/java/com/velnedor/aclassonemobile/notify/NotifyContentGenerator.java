/*
 * Turns a Notify into display pieces keyed by its notify type string: a list icon, a to-do icon, a
 * title, and a message built by filling a template for that type with fields of the Notify. The
 * constructor fills four lookup maps once from the Context's resources. The adapters all use the
 * one shared instance from getInstance. getContent and getNotifyTitleContent look up the template,
 * then call getContentString for the key/value pairs and pass both to StringUtils.replaceLocalize.
 * Types missing from a map give 0 for icons and null for text.
 */
package com.velnedor.aclassonemobile.notify;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import com.velnedor.aclassonemobile.R;
import com.velnedor.commonutils.utils.DateUtils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Notify;

import java.util.HashMap;

public class NotifyContentGenerator
{
	// define the resources
	// type of icon
	private HashMap<String, Integer> notifyItemImageMap = new HashMap<String, Integer>();
	// type of icon
	private HashMap<String, Integer> notifyTodoImageMap;
	// type of title
	private HashMap<String, String> notifyTitleMap;
	// type of format content
	private HashMap<String, String> notifyContentMap;

	/**
	 * Created lazily by getInstance and then reused; the strings it holds come from whichever
	 * Context reached the first call.
	 */
	private static NotifyContentGenerator instance;

	/**
	 * Only the first call's context is used. Later calls return the same instance with its strings
	 * unchanged, even if their context's language differs.
	 */
	public static NotifyContentGenerator getInstance(Context context)
	{
		if (instance == null) {
			instance = new NotifyContentGenerator(context);
		}
		return instance;
	}

	/**
	 * Public, so a caller can also build a separate generator; doing so does not replace the
	 * shared instance.
	 */
	public NotifyContentGenerator(Context context)
	{
		// init the notify item image map
		notifyItemImageMap.put("elec_paper", R.drawable.list_logo_epeper_01);
		notifyItemImageMap.put("course_announce", R.drawable.list_logo_announcement_01);
		notifyItemImageMap.put("course_add", R.drawable.list_logo_joinclassroom_01);
		notifyItemImageMap.put("course_del", R.drawable.list_logo_leaveclassroom_01);
		notifyItemImageMap.put("flipclass", R.drawable.list_logo_flippedclassroom_01);
		notifyItemImageMap.put("flipclass_outline", R.drawable.list_logo_flippedclassroom_01);
		notifyItemImageMap.put("homework", R.drawable.list_logo_homework_01);
		notifyItemImageMap.put("exam", R.drawable.list_logo_onlinequiz_01);
        notifyItemImageMap.put("movie", R.drawable.list_logo_learningclips_01);
        notifyItemImageMap.put("hiteach", R.drawable.list_logo_assessmentrecords_01);
        notifyItemImageMap.put("hiteach_file", R.drawable.list_logo_enotes_01);
        notifyItemImageMap.put("ez", R.drawable.list_logo_learningclips_01);
        notifyItemImageMap.put("omr", R.drawable.list_logo_assessmentrecords_01);
        notifyItemImageMap.put("omr_file", R.drawable.list_logo_assessmentrecords_01);
        notifyItemImageMap.put("adas", R.drawable.list_logo_cloudasreport_01);
        notifyItemImageMap.put("adas_grade", R.drawable.list_logo_cloudasreport_01);

		// init the todo item image map
		notifyTodoImageMap = new HashMap<String, Integer>();
		notifyTodoImageMap.put("flipclass", R.drawable.takslist_logo_flippedclassroom_01);
		notifyTodoImageMap.put("flipclass_outline", R.drawable.takslist_logo_flippedclassroom_01);
		notifyTodoImageMap.put("homework", R.drawable.takslist_logo_homework_01);
		notifyTodoImageMap.put("exam", R.drawable.takslist_logo_onlinequiz_01);

		// init the notify item title map
		notifyTitleMap = new HashMap<String, String>();
		notifyTitleMap.put("elec_paper", context.getString(R.string.elec_paper));
		notifyTitleMap.put("course_announce", context.getString(R.string.course_announce));
		// The empty titles keep these types in the title map, so getNotifyTitleContent still
		// builds a message for them; that message then starts with the newline separator.
		notifyTitleMap.put("course_add", "");
		notifyTitleMap.put("course_del", "");
		notifyTitleMap.put("flipclass", context.getString(R.string.flip_classroom));
		notifyTitleMap.put("flipclass_outline", context.getString(R.string.flip_classroom));
		notifyTitleMap.put("homework", context.getString(R.string.homeworks));
		notifyTitleMap.put("exam", context.getString(R.string.assessment_quiz));
        notifyTitleMap.put("movie", context.getString(R.string.learning_videos));
        notifyTitleMap.put("hiteach", context.getString(R.string.activity_records));
        notifyTitleMap.put("hiteach_file", context.getString(R.string.electronic_notes));
        notifyTitleMap.put("ez", context.getString(R.string.learning_videos));
        notifyTitleMap.put("omr", context.getString(R.string.activity_records));
        notifyTitleMap.put("omr_file", context.getString(R.string.omr_file));
        notifyTitleMap.put("adas", context.getString(R.string.diagnostic_report));
        notifyTitleMap.put("adas_grade", context.getString(R.string.diagnostic_report));

		// init notify item content map
		notifyContentMap = new HashMap<String, String>();
		notifyContentMap.put("elec_paper", context.getString(R.string.notify_message_template_elec_paper));
		notifyContentMap.put("course_announce", context.getString(R.string.notify_message_template_course_announce));
		notifyContentMap.put("course_add", context.getString(R.string.notify_message_template_course_add));
		notifyContentMap.put("course_del", context.getString(R.string.notify_message_template_course_delete));
		notifyContentMap.put("flipclass", context.getString(R.string.notify_message_template_flip_class));
		notifyContentMap.put("flipclass_outline", context.getString(R.string.notify_message_template_flip_class));
		notifyContentMap.put("homework", context.getString(R.string.notify_message_template_homework));
		notifyContentMap.put("exam", context.getString(R.string.notify_message_template_exam));
        notifyContentMap.put("movie", context.getString(R.string.notify_message_template_movie));
        notifyContentMap.put("hiteach", context.getString(R.string.notify_message_template_hiteach));
        notifyContentMap.put("hiteach_file", context.getString(R.string.notify_message_template_hiteach_file));
        notifyContentMap.put("ez", context.getString(R.string.notify_message_template_ez));
        notifyContentMap.put("omr", context.getString(R.string.notify_message_template_omr));
        notifyContentMap.put("omr_file", context.getString(R.string.notify_message_template_omr_file));
        notifyContentMap.put("adas", context.getString(R.string.notify_message_template_adas));
        notifyContentMap.put("adas_grade", context.getString(R.string.notify_message_template_adas));
	}

	/**
	 * get the item icon depended on the notify type
	 */
	public int getNotifyItemIcon(Notify notify)
	{
		// The containsKey check comes first because get returns null for an unknown type, and
		// unboxing that null into the int return would throw NullPointerException; 0 stands for
		// "no icon".
		if (!notifyItemImageMap.containsKey(notify.getNotifyType())) {
			return 0;
		} else {
			return notifyItemImageMap.get(notify.getNotifyType());
		}
	}

	/**
	 * get the icon for todo item depended on the notify type
	 */
	public int getNotifyTodoIcon(Notify notify)
	{
		// Same null-unboxing guard as getNotifyItemIcon; with only four to-do types, a type such
		// as "movie" returns 0.
		if (!notifyTodoImageMap.containsKey(notify.getNotifyType())) {
			return 0;
		} else {
			return notifyTodoImageMap.get(notify.getNotifyType());
		}
	}

	/**
	 * get the title and content of the notify for notification
	 */
	public String getNotifyTitleContent(Notify notify)
	{
		// Both a title and a template must exist for the type; if either is missing, the result is
		// null rather than a partial string.
		if (!notifyTitleMap.containsKey(notify.getNotifyType())) {
			return null;
		}
		if (!notifyContentMap.containsKey(notify.getNotifyType())) {
			return null;
		} else {
			// Example: for "course_add" the title is empty, so the result is a newline followed by
			// the course-add template filled with the courseName pair.
			StringBuffer buffer = new StringBuffer();
			buffer.append(notifyTitleMap.get(notify.getNotifyType()));
			buffer.append("\n");
			buffer.append(StringUtils.replaceLocalize(notifyContentMap.get(notify.getNotifyType()),
			        getContentString(notify)));
			return buffer.toString();
		}
	}

	/**
	 * get the title content
	 */
	public String getTitle(Notify notify)
	{
		// Gives "" for course_add and course_del, and null for types not in the map.
		if (!notifyTitleMap.containsKey(notify.getNotifyType())) {
			return null;
		} else {
			return notifyTitleMap.get(notify.getNotifyType());
		}
	}

	/**
	 * get content of the notify
	 */
	public String getContent(Notify notify)
	{
		if (!notifyContentMap.containsKey(notify.getNotifyType())) {
			return null;
		} else {
			// The template is refilled from getContentString on every call; nothing is cached per
			// Notify.
			return StringUtils.replaceLocalize(notifyContentMap.get(notify.getNotifyType()), getContentString(notify));
		}
	}

	/**
	 * get the key/value pairs that fill the content template of the notify type
	 */
	private String[][] getContentString(Notify notify)
	{
		// Each inner array is a {key, value} pair handed to StringUtils.replaceLocalize together
		// with the type's template; a type with no branch leaves this null.
		String[][] strPattern0 = null;
		// Callers in this class reach here only after finding the type in notifyContentMap, so the
		// type is never null when called from them.
		if ("elec_paper".equals(notify.getNotifyType())) {
			strPattern0 = new String[][] { { "sender", notify.getSenderName() }, { "content", notify.getContent() } };
		} else if (notify.getNotifyType().equals("course_announce")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "content", notify.getContent() } };
		} else if (notify.getNotifyType().equals("course_add")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() } };
		} else if (notify.getNotifyType().equals("course_del")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() } };
		} else if (notify.getNotifyType().equals("flipclass")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "eventName", notify.getEventName() } };
		} else if (notify.getNotifyType().equals("flipclass_outline")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "eventName", notify.getEventName() } };
		} else if (notify.getNotifyType().equals("homework")) {
			// Homework and exam add a third pair, endDate, taken from the end time's date string
			// through DateUtils.getIESTimeStampDatePart, so getEndDT() must be non-null for these
			// two types.
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "homeworkTitle", notify.getHomeworkTitle() },
			        { "endDate", DateUtils.getIESTimeStampDatePart(notify.getEndDT().getDate()) } };
		} else if (notify.getNotifyType().equals("exam")) {
			strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "exerciseName", notify.getExName() },
			        { "endDate", DateUtils.getIESTimeStampDatePart(notify.getEndDT().getDate()) } };
        } else if (notify.getNotifyType().equals("movie")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "videoName", notify.getRname() } };
        } else if (notify.getNotifyType().equals("hiteach")) {
            // hiteach, hiteach_file, omr, omr_file and the adas types all read getExName, but
            // under different keys: examName, noteName or reportName.
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "examName", notify.getExName() } };
        } else if (notify.getNotifyType().equals("hiteach_file")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "noteName", notify.getExName() } };
        } else if (notify.getNotifyType().equals("ez")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "videoName", notify.getRname() } };
        } else if (notify.getNotifyType().equals("omr")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "examName", notify.getExName() } };
        } else if (notify.getNotifyType().equals("omr_file")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "examName", notify.getExName() } };
        } else if (notify.getNotifyType().equals("adas") || notify.getNotifyType().equals("adas_grade")) {
            strPattern0 = new String[][] { { "courseName", notify.getCourseName() }, { "reportName", notify.getExName() } };
        }

		return strPattern0;
	}

	/**
	 * Makes the first four characters of the title bold. setSpan throws IndexOutOfBoundsException
	 * when the title has fewer than four characters, so callers must pass at least four.
	 */
	public SpannableString changeTitleText(String title)
	{
		SpannableString sstr = new SpannableString(title);
		sstr.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sstr;
	}
}
