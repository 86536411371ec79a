package com.velnedor.iesClient.metadata;

/**
 * A course together with the created date of one of its notifications (history_notify
 * created_dt_date). The date is null when the course has no matching notification.
 */
public class CourseDate extends Course {

    private String  date            = null;

    public CourseDate() {
        super();
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
