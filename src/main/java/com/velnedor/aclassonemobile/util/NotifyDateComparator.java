/*
 * Orders Notify items by end date and time, parsed as text with the device's default locale,
 * earliest first.
 */
package com.velnedor.aclassonemobile.util;

import com.velnedor.iesClient.metadata.Notify;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class NotifyDateComparator implements Comparator<Notify> {
	private SimpleDateFormat DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	@Override
	public int compare(Notify o1, Notify o2) {
		Date d1 = parseEnd(o1);
		Date d2 = parseEnd(o2);
		if (d1 == null || d2 == null) {
			// A missing or unparsable date sorts after every valid one.
			return d1 == null ? (d2 == null ? 0 : 1) : -1;
		}
		return d1.compareTo(d2);
	}

	private Date parseEnd(Notify n) {
		try {
			// Any failure, including a missing end value or text not matching the pattern, yields
			// null so the item sorts last.
			return DATE_PARSER.parse(n.getEndDT().getDate());
		}
		catch (Exception e) {
			return null;
		}
	}
}
