package com.velnedor.aclassonemobile.util;

import com.velnedor.iesClient.metadata.Notify;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders notifies by end date, earliest first.
 */
public class NotifyDateComparator implements Comparator<Notify> {
	/**
	 * SimpleDateFormat keeps parse state, so one comparator must not be shared by concurrent
	 * sorts.
	 */
	private SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	@Override
	public int compare(Notify o1, Notify o2) {
		try {
			return DATE_PARSER.parse(o1.getEndDT().getDate()).compareTo(DATE_PARSER.parse(o2.getEndDT().getDate()));
		}
		catch (Exception e) {
			// A missing or unparsable date on either side makes the pair compare as equal.
			return 0;
		}
	}
}
