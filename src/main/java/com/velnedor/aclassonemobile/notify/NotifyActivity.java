/*
 * Runs the notification screen as a two-page pager: page 0 lists history notifications grouped
 * under display-date headers, and page 1 lists upcoming to-do notifications. Each resume, and each
 * successful LOADING broadcast, runs NotifyListAPIDispatcher, whose onDispatchSuccessful callback
 * rebuilds both lists. Swipe-to-refresh starts LoadingService, and the receiver from register()
 * reacts to the LOADING broadcast it produces. Clicks are routed by notify type to other
 * activities, file downloads, or async fetches (video, course announce, flipped-class outline),
 * and their callbacks finish the navigation. The fields notifyMap, dateString and status must stay
 * aligned with the list adapter, and the course and pending-announce fields carry state from a
 * click to its callback.
 */
package com.velnedor.aclassonemobile.notify;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.velnedor.aclassonemobile.BaseActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.CourseAnnounceAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.NotifyListAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.VideoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.dto.NotifyListDTO;
import com.velnedor.aclassonemobile.eventsubject.CourseAnnounceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.eventsubject.VideoEventSubject;
import com.velnedor.aclassonemobile.flippedclass.FlippedClassListActivity;
import com.velnedor.aclassonemobile.flippedclass.FlippedClassSummaryActivity;
import com.velnedor.aclassonemobile.loadingservice.LoadingService;
import com.velnedor.aclassonemobile.onlinequiz.OnlineQuizSummaryActivity;
import com.velnedor.aclassonemobile.scoreRecord.ScoreSummaryActivity;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.FileHelper;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.NotifyDateComparator;
import com.velnedor.aclassonemobile.util.VideoProvider;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.videojsontranslation.MovieVO;
import com.velnedor.aclassonemobile.widget.AlertDialogHelper;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.iesClient.metadata.Announce;
import com.velnedor.iesClient.metadata.Course;
import com.velnedor.iesClient.metadata.CourseResource;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.Note;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.Score;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The activity registers itself as the callback target for four dispatchers and as the click,
 * child-click and refresh listener for its own views. The shared fields below therefore link user
 * actions to asynchronous results.
 */
public class NotifyActivity extends BaseActivity implements EventRegisteredSubject<NotifyListDTO>,
        CourseAnnounceEventSubject<Announce>, View.OnClickListener,
        VideoEventSubject<MovieVO>, ExpandableListView.OnChildClickListener, SwipeRefreshLayout.OnRefreshListener,
        FlippedClassEventSubject<FlippedClassDTO> {

    private List<View> viewList = new ArrayList<View>();
    private ExpandableListView notifyListView;
    private ListView futureListView = null;
    private RelativeLayout menuLayout = null;

    /**
     * Parses timestamps as the server sends them, such as the send and end times of a
     * notification. The static instance is shared by every instance of the activity.
     */
    private static SimpleDateFormat SERVER_DATE_PARSER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());

    /**
     * Formats a parsed send time into the group header label: year.month.day, then the weekday
     * name in the default locale. Notifications with the same label share one group.
     */
    private static SimpleDateFormat DISPLAY_DATE_PARSER = new SimpleDateFormat("yyyy.MM.dd EEEE",
            Locale.getDefault());

    private ViewPager viewPager = null;
    private FrameLayout taskView_remind = null;
    private FrameLayout taskView_todo = null;
    private LinearLayout linearNotifyRefreshHint;
    private TextView taskView = null;
    private TextView titleView = null;
    private TextView dateView = null;
    private static SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy EEEE", Locale.getDefault());
    private static SimpleDateFormat sdfday = new SimpleDateFormat("dd", Locale.getDefault());
    private TextView dayView = null;
    private SwipeRefreshLayout refreshLayout = null;
    private SwipeRefreshLayout noDataRefreshLayout = null;
    private SwipeRefreshLayout todoRefreshLayout = null;
    private LinearLayout notifyLoadingContainer = null;
    private TextView notifyDate;
    private TextView notifyNoDataHint;
    private LinearLayout notifyListSearchNoDataContainer;
    private ImageView todoArrow;
    private Announce announce = null;
    private Course course = null;
    /**
     * These three fields record which list row a pending course-announce fetch belongs to.
     * onChildClick sets them, and onCourseAnnounceDispatchSuccessful reads them and clears the
     * holder. The position stays -1 until the first announce click.
     */
    private NotifyItemAdapter.ViewHolder pendingAnnounceHolder = null;
    private String pendingAnnounceDate = null;
    private int pendingAnnouncePosition = -1;

    /**
     * Maps each date label to the notifications under it. It is replaced as a whole at the end of
     * onDispatchSuccessful, together with dateString, so onChildClick can turn a group and child
     * position back into a Notify.
     */
    private HashMap<String, List<Notify>> notifyMap = new HashMap<>();
    private List<String> dateString = null;
    private List<Notify> todoNotifyListTemp = null;
    private List<Notify> todoNotifyList = null;

    private NotifyListAPIDispatcher notifyListAPIDispatcher = new NotifyListAPIDispatcher(this);
    private VideoAPIDispatcher videoAPIDispatcher = new VideoAPIDispatcher(this);
    private CourseAnnounceAPIDispatcher courseAnnounceAPIDispatcher = new CourseAnnounceAPIDispatcher(this);
    private FlippedClassAPIDispatcher flippedClassAPIDispatcher = new FlippedClassAPIDispatcher(this);
    private DatabaseProvider databaseProvider = DatabaseProvider.getInstance();
    private int currentSelectedPosition = 0;
    /**
     * Debounce window in milliseconds for the task-panel toggle in onClick.
     */
    public static final int MIN_CLICK_DELAY_TIME = 600;
    private long lastClickTime = 0;
    /**
     * Maps each date label to one flag per child. A flag is true when that row's attachment icon
     * is shown. The adapter receives this map, and the announce callback updates it.
     */
    private HashMap<String, List<Boolean>> status = new HashMap<String, List<Boolean>>();
    /**
     * Set when a swipe refresh starts LoadingService. Only the success and timeout branches of the
     * LOADING receiver clear it, so further swipes are ignored until then.
     */
    private boolean isUnderRefresh = false;

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view,
                                int index, long arg3) {
            Notify aMessage = todoNotifyList.get(index);
            String notifyType = aMessage.getNotifyType();
            int courseNo = aMessage.getCourseNo();
            // Stored in the field so onFlippedClassDispatchSuccessful can attach the course to the
            // summary screen after the outline has loaded.
            course = DatabaseProvider.getInstance().getCourseDAO().getCourse(courseNo);
            // An outline notification does not navigate right away. A loading dialog is shown, and
            // the outline detail is fetched; onFlippedClassDispatchSuccessful closes the dialog
            // and opens the summary screen.
            if (notifyType.equals("flipclass_outline")) {
                LoadingDialogHelper.getInstance().createDialog(
                        NotifyActivity.this,
                        NotifyActivity.this.getResources().getString(
                                R.string.data_update));
                flippedClassAPIDispatcher.loadOutlineDetail(
                        aMessage.getCourseNo(), aMessage.getOutlineId());
            } else if (notifyType.equals("flipclass")) {
                Intent intent = new Intent(
                        NotifyActivity.this.getApplicationContext(), FlippedClassListActivity.class);
                intent.putExtra("courseNo", courseNo);
                intent.setAction("android.intent.action.VIEW");
                NotifyActivity.this.startActivity(intent);
            } else if (notifyType.equals("exam")) {
                // Finds the local exercise whose exNo matches the notification by a linear scan of
                // the full exercise list fetched with -1 and nulls.
                DatabaseProvider dp = DatabaseProvider.getInstance();
                List<Exercise> exerciseList = dp.getExerciseDAO().getExerciseList(-1, null, null);
                // The index stops at the first match. If nothing matches, the loop runs to the end
                // and the index equals the list size. For example, with 3 exercises and a match at
                // the second, the index is 1; with no match it is 3, and the size check below
                // skips navigation.
                int exDataindex = 0;
                for (Exercise exercise:exerciseList) {
                    if(exercise.getExNo() == aMessage.getExNo()){
                        break;
                    }
                    exDataindex++;
                }
                if(exDataindex != exerciseList.size()){
                    Exercise exercise = exerciseList.get(exDataindex);
                    // Status "O" opens the online quiz summary with the whole exercise serialized.
                    // Status "CT" opens the score summary. Any other status does nothing.
                    if(exercise.getStatus().equals("O")){
                        Intent intent = new Intent(
                                NotifyActivity.this, OnlineQuizSummaryActivity.class);
                        intent.setAction("android.intent.action.VIEW");
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("exercise", exercise);

                        intent.putExtras(bundle);
                        NotifyActivity.this.startActivity(intent);
                    }else if(exercise.getStatus().equals("CT")){
                        Intent intentOver = new Intent(
                                NotifyActivity.this, ScoreSummaryActivity.class);
                        intentOver.setAction("android.intent.action.VIEW");
                        Bundle bundleover = new Bundle();
                        bundleover.putInt("currentCourseNo", exercise.getCourseNo());
                        bundleover.putInt("currentExNo", exercise.getExNo());
                        bundleover.putString("currentExType", exercise.getExType());
                        // The score summary from this path always receives a student count of 0.
                        // The history-list path for omr/hiteach instead looks up the real count.
                        final int mCouresStudent = 0;
                        bundleover.putInt("studentCount", mCouresStudent);

                        intentOver.putExtras(bundleover);
                        NotifyActivity.this.startActivity(intentOver);
                    }
                }
            }
        }

    };
    /**
     * Only onPageScrolled does any work here. It receives the position of the leftmost page on
     * screen, so the home button is hidden while page 0 is showing and shown once page 1 takes
     * over.
     */
    private ViewPager.OnPageChangeListener changePage = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg0 == 0) {
                homeBtn.setVisibility(View.INVISIBLE);
            } else if (arg0 == 1) {
                homeBtn.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Creates the view-pager layout with two inflated pages and attaches the page listener.
        // Loading data is left to onResume.
        this.setContentView(R.layout.notify);
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = getLayoutInflater();
        /* viewpager */
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);
        notifyLoadingContainer = (LinearLayout) findViewById(R.id.notify_loading_container);
        /* remind */
        View remind = inflater.inflate(R.layout.notify_remind_layout, null);
        // Every widget below comes from the inflated remind page, not the activity layout, so
        // findViewById is called on that page's root.
        notifyListView = (ExpandableListView) remind
                .findViewById(R.id.remind_listview);
        titleView = (TextView) remind.findViewById(R.id.title_view);
        taskView = (TextView) remind.findViewById(R.id.title_view_remind);
        taskView_remind = (FrameLayout) remind
                .findViewById(R.id.task_view_remind);
        refreshLayout = (SwipeRefreshLayout) remind.findViewById(R.id.refresh_layout);
        noDataRefreshLayout = (SwipeRefreshLayout) remind.findViewById(R.id.nodata_refresh_layout);
        todoArrow = (ImageView) remind.findViewById(R.id.title_arrow);
        notifyDate = (TextView) remind.findViewById(R.id.notify_date);
        notifyNoDataHint = (TextView) remind.findViewById(R.id.notify_no_data_hint);
        notifyListSearchNoDataContainer = (LinearLayout) remind.findViewById(R.id.notify_list_search_no_data_container);
        linearNotifyRefreshHint = (LinearLayout) remind.findViewById(R.id.linear_notify_refresh_hint);
        // The order of adds sets page indices: remind is added first, so it becomes page 0.
        viewList.add(remind);

        /* todo */
        View todo = inflater.inflate(R.layout.notify_todo_layout, null);
        futureListView = (ListView) todo.findViewById(R.id.todoListView);
        taskView_todo = (FrameLayout) todo.findViewById(R.id.tesk_view_todo);
        dateView = (TextView) todo.findViewById(R.id.title_view_todo);
        dayView = (TextView) todo.findViewById(R.id.title_view_todo_day);
        todoRefreshLayout = (SwipeRefreshLayout) todo.findViewById(R.id.todo_refresh_layout);
        viewList.add(todo);

        // Both pages are complete when the adapter is built from viewList, so the pager gets its
        // two pages immediately.
        NotifyPagerAdapter pagerAdapter = new NotifyPagerAdapter(viewList);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(changePage);
        DatabaseProvider.getInstance(true);
    }

    /**
     * Resets the screen to page 0 with the remind panel open on every return, then requests a
     * fresh notification list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // While a background load is marked as running, the loading overlay is shown. Its touch
        // listener returns true, which consumes every touch so the list underneath cannot be used.
        // The LOADING receiver hides the overlay again.
        if (PreferenceProvider.getInstance().isLoading()) {
            notifyLoadingContainer.setVisibility(View.VISIBLE);
            notifyLoadingContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    return true;
                }
            });
        }
        homeBtn.setVisibility(View.INVISIBLE);
        viewPager.setCurrentItem(0);
        taskView_remind.setVisibility(View.VISIBLE);
        taskView_todo.setVisibility(View.GONE);
        dateView.setText(sdf.format(new java.util.Date()));
        dayView.setText(sdfday.format(new java.util.Date()));
        // A stored height of 0 means the remind panel has not been measured yet. Measuring with
        // UNSPECIFIED specs gives its natural height, which is saved once and later used as the
        // open target by taskOpen and taskClose.
        if (PreferenceProvider.getInstance().getTaskViewLayoutHeight() == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            taskView_remind.measure(w, h);
            PreferenceProvider.getInstance().setTaskViewLayoutHeight(taskView_remind.getMeasuredHeight());
        }

        // Each resume starts a new list load. The result arrives in onDispatchSuccessful, which
        // rebuilds both pages.
        notifyListAPIDispatcher.execute();
        titleView.setText(R.string.notify_future);
        // Restores the scroll position that onChildClick saved before leaving the screen.
        notifyListView.setSelection(currentSelectedPosition);

        // Animates the refresh hint from 0 up to its measured height, starting after 3 s and
        // running for 5 s. The success branch of the LOADING receiver later runs the reverse
        // animation and hides it.
        ValueAnimator dropAnimator = createDropAnimator(linearNotifyRefreshHint, 0, linearNotifyRefreshHint.getMeasuredHeight());
        dropAnimator.setDuration(5000);
        dropAnimator.setStartDelay(3000);
        dropAnimator.start();
    }

    /**
     * Shared by all three swipe layouts; they are wired to this activity only in
     * onDispatchSuccessful, and only when no load is running.
     */
    @Override
    public void onRefresh() {
        if(isUnderRefresh){
            return;
        }
        isUnderRefresh = true;
        // Starting LoadingService does not reload the list by itself. The list is reloaded only
        // after the service broadcasts LOADING with a success status.
        startService(new Intent(this.getBaseContext(), LoadingService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the menu and restores the open task panel, so the next visit starts from the
        // default state.
        animateClose(menuLayout);
        taskOpen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The panel toggles only if more than 600 ms have passed since the last accepted click,
        // and lastClickTime moves only on an accepted click. For example, clicks at 1000, 1400 and
        // 1700 ms toggle at 1000, ignore 1400 (400 ms gap), and toggle at 1700 (700 ms gap). mFlag
        // selects between close and open.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            if (mFlag) {
                taskClose();
            } else {
                taskOpen();
            }
        }

        if (v.getId() == R.id.notify_attatch) {
            //------------------Download and view the announce attachment---------------------------------------
            Object attachTag = v.getTag(R.id.notify_attatch);
            // The announce stored on the icon by onCourseAnnounceDispatchSuccessful takes
            // priority. Without such a tag, the last fetched announce in the field is used.
            if (attachTag instanceof Announce) {
                announce = (Announce) attachTag;
            }
            // Each announce gets its own folder: the base attach path, then the announce id, then
            // a slash. For id 42 that is the base path followed by "42/", with the attachment name
            // as the file name.
            String saveToPath = PreferenceProvider.getInstance().getNotifyAnnounceAttachPath()
                    + announce.getAnnounceId() + "/";
            String sFileName = announce.getAnnounceAttachName();
            FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
            fileMeta.setDownloadType(3);
            fileMeta.setViewerTitle(sFileName);
            fileMeta.setFilePathWithoutFileName(saveToPath);
            fileMeta.setFileName(sFileName);
            fileMeta.setFileType(announce.getAnnounceAttachType());
            fileMeta.setExNo(announce.getAnnounceId());
            FileHelper.getInstance().downloadAndViewFile(this, fileMeta);
        } else if (v.getId() == R.id.title_view_remind
                || v.getId() == R.id.title_arrow) {
            // Moves to the next page without smooth scrolling and shows the home button right
            // away, instead of waiting for onPageScrolled.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
            homeBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDispatchSuccessful(NotifyListDTO data) {
        // Refresh and title listeners are attached only when no background load is running. During
        // a load, swiping and tapping the title do nothing until a later dispatch attaches them.
        if (!PreferenceProvider.getInstance().isLoading()) {
            refreshLayout.setOnRefreshListener(this);
            noDataRefreshLayout.setOnRefreshListener(this);
            todoRefreshLayout.setOnRefreshListener(this);
            taskView.setOnClickListener(this);
            todoArrow.setOnClickListener(this);
        }
        if (this.todoNotifyListTemp == null) {
            this.todoNotifyListTemp = new ArrayList<Notify>();
        } else {
            this.todoNotifyListTemp.clear();
        }
        // notifications and attach states of the current date group
        List<Notify> orderList = new ArrayList<Notify>();
        // orderList and orderstatus always point at the most recently created group. Each
        // qualifying notification is appended to these current lists.
        List<Boolean> orderstatus = new ArrayList<Boolean>();
        Date now = new Date();

        // dates keeps the labels in first-seen order, and this order becomes the group order in
        // the expandable list.
        List<String> dates = new ArrayList<String>();
        HashMap<String, List<Notify>> orderMap = new HashMap<String, List<Notify>>();
        for (Notify notify : data.getHistoryNotifications()) {
            // Only notifications whose display flag is "T" appear anywhere; all others are dropped
            // from both pages.
            if (notify.getDisplay().equals("T")) {
                if (notify.getSendDT() != null
                        && !notify.getSendDT().getDate().isEmpty()) {
                    String date;
                    // A send time that does not parse falls back to an empty label instead of
                    // aborting the whole list.
                    try {
                        date = DISPLAY_DATE_PARSER.format(SERVER_DATE_PARSER.parse(notify.getSendDT().getDate()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        date = "";
                    }
                    // A new label creates a fresh notification list and status list, registers
                    // both under that label and makes them current. The same status list object is
                    // shared with the adapter through the status map.
                    if (orderMap.get(date) == null) {
                        orderList = new ArrayList<Notify>();
                        orderstatus = new ArrayList<Boolean>();
                        status.put(date, orderstatus);
                        orderMap.put(date, orderList);
                        dates.add(date);
                    }
                    // Each notification starts with its attachment flag false; only the announce
                    // callback can set it true.
                    orderList.add(notify);
                    orderstatus.add(false);
                }
                // Because && binds tighter than ||, an item qualifies if it is a future item with
                // a non-empty end time, or if it is any flipclass or flipclass_outline item,
                // whatever its flag or end time.
                if (notify.getFlag().equals("future")
                        && notify.getEndDT() != null
                        && !notify.getEndDT().getDate().isEmpty()
                        || notify.getNotifyType().equals("flipclass")
                        || notify.getNotifyType().equals("flipclass_outline")) {


                    Course course = DatabaseProvider.getInstance().getCourseDAO()
                            .getCourse(notify.getCourseNo());
                    if (course!=null && course.getCourseNo() == notify.getCourseNo()) {
                        // Flipped-class and homework items are always kept. Other types are kept
                        // only while their end time is still ahead of the moment this dispatch
                        // started.
                        if (notify.getNotifyType().equals("flipclass")|| notify.getNotifyType().equals("flipclass_outline")|| notify.getNotifyType().equals("homework")) {
                            this.todoNotifyListTemp.add(notify);
                        }else{
                            // If the end time fails to parse, end_time keeps the Date created
                            // here, and the comparison uses that value.
                            Date end_time = new Date();
                            try {
                                end_time = SERVER_DATE_PARSER.parse(notify.getEndDT().getDate());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (now.before(end_time)) {
                                this.todoNotifyListTemp.add(notify);
                            }
                        }
                    }
                }
            }
        }
        // With no history notifications, the no-data layout replaces the list and shows today's
        // date with a hint.
        if(data.getHistoryNotifications() == null || data.getHistoryNotifications().size() == 0){
            CharSequence today = DateFormat.format("yyyy.MM.dd EEEE", Calendar.getInstance().getTime());
            noDataRefreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);

            notifyDate.setText(today);
            notifyNoDataHint.setText(getResources().getString(R.string.notify_no_data_hint));
        }else {
            // 依日期分組的通知
            NotifyItemAdapter notifyItemAdapter = new NotifyItemAdapter(this, dates, orderMap, status);
            // The adapter receives the same dates, orderMap and status objects that are stored in
            // fields at the end of this method, so child clicks resolve to the rows shown.
            notifyListView.setAdapter(notifyItemAdapter);
            notifyListView.setOnChildClickListener(this);

            // disable expand action
            notifyListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                // Returning true consumes the group click, so headers cannot collapse their
                // groups.
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            // expand all parents
            for (int i = 0; i < dates.size(); i++) {
                // Every group is expanded once here, and the group click handler above keeps them
                // expanded.
                notifyListView.expandGroup(i);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            noDataRefreshLayout.setVisibility(View.GONE);
        }

        // 未來提醒
        if (this.todoNotifyListTemp != null) {
            taskView.setText(String.valueOf(this.todoNotifyListTemp.size()));
            // Display order: all non-flipped-class items first, sorted with NotifyDateComparator,
            // then flipped-class items in the order they arrived. For example, temp [flipclass A,
            // homework B, exam C] becomes the sorted pair of B and C, followed by A.
            if (!this.todoNotifyListTemp.isEmpty()) {
                List<Notify> futureList = new ArrayList<Notify>();
                todoNotifyList = new ArrayList<Notify>();
                for (Notify aMessage : todoNotifyListTemp) {
                    if (!aMessage.getNotifyType().equals("flipclass")
                            && !aMessage.getNotifyType().equals("flipclass_outline")) {
                        futureList.add(aMessage);
                    }
                }
                Collections.sort(futureList, new NotifyDateComparator());
                todoNotifyList.addAll(futureList);

                for (Notify aMessage : todoNotifyListTemp) {
                    if (aMessage.getNotifyType().equals("flipclass")
                            || aMessage.getNotifyType().equals("flipclass_outline")) {
                        todoNotifyList.add(aMessage);
                    }
                }

                // The click listener is attached only when the list is non-empty. The else branch
                // just installs an empty adapter so old rows disappear.
                NotifyTodoAdapter notifyTodoAdapter = new NotifyTodoAdapter(NotifyActivity.this, todoNotifyList);
                futureListView.setAdapter(notifyTodoAdapter);
                futureListView.setOnItemClickListener(onItemClickListener);
            } else {
                todoNotifyList = new ArrayList<Notify>();
                futureListView.setAdapter(new NotifyTodoAdapter(NotifyActivity.this, todoNotifyList));
            }
        }
        // Publishing the new map and labels last means onChildClick keeps using the previous pair
        // until the new adapter is set.
        notifyMap = orderMap;
        dateString = dates;
    }

    /**
     * A failed dispatch only closes any loading dialog; the lists keep their previous contents.
     */
    @Override
    public void onDispatchError(Exception e) {
        LoadingDialogHelper.getInstance().closeDialog();
    }

    /**
     * Handles the video lookup started for movie/ez rows. A null result is ignored.
     */
    @Override
    public void onVideoDispatchSuccessful(MovieVO data) {
        if (data != null) {
            // VideoProvider turns the movie data into a launch intent. A null intent leads to a
            // notice dialog about waiting for the video, with a single confirm button that
            // dismisses it.
            Intent intent = VideoProvider.getInstance().movieVOProcess(data);
            if (intent != null) {
                // The result for request code 1999 goes to onActivityResult, which only forwards
                // it to the superclass.
                startActivityForResult(intent, 1999);
            } else {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.pageset_area_system_notice)
                        .setMessage(R.string.video_wait)
                        .setPositiveButton(R.string.confirm_option, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * Completes the course-announce row click. It closes the dialog, keeps the announce, and
     * updates the attachment icon of the row stored in pendingAnnounceHolder.
     */
    @Override
    public void onCourseAnnounceDispatchSuccessful(Announce data) {
        LoadingDialogHelper.getInstance().closeDialog();
        if (data != null) {
            announce = data;
            // The holder is consumed once, so a late or repeated result cannot change a row twice.
            // A result with no pending holder only updates the announce field.
            NotifyItemAdapter.ViewHolder holder = pendingAnnounceHolder;
            if (holder != null) {
                pendingAnnounceHolder = null;
                // The icon is shown only when the announce has an attachment and the icon is
                // currently hidden. A row whose icon is already visible goes to the else branch
                // and is hidden, so repeated clicks on that row alternate the icon. In both cases
                // the status flag for that date and position is updated to match, so the adapter
                // redraws the row the same way.
                if (data.getAnnounceHasAttach().equals("T") && holder.notifyAttach.getVisibility() == View.GONE) {
                    holder.notifyAttach.setVisibility(View.VISIBLE);
                    holder.notifyAttach.setFocusable(false);
                    holder.notifyAttach.setOnClickListener(this);
                    holder.notifyAttach.setTag(R.id.notify_attatch, data);
                    // The status list for the stored date must still hold an entry at the stored
                    // position; both values come from the same onChildClick call that set the
                    // holder.
                    List<Boolean> list = status.get(pendingAnnounceDate);
                    list.set(pendingAnnouncePosition, true);
                } else {
                    holder.notifyAttach.setVisibility(View.GONE);
                    List<Boolean> list = status.get(pendingAnnounceDate);
                    list.set(pendingAnnouncePosition, false);
                }
            }
        }
    }

    /**
     * Opens the flipped-class summary once the outline detail arrives. A missing DTO or outline
     * only closes the dialog.
     */
    @Override
    public void onFlippedClassDispatchSuccessful(FlippedClassDTO data) {
        LoadingDialogHelper.getInstance().closeDialog();
        if (data == null || data.getOutline() == null) {
            return;
        }
        Intent intent = new Intent(
                getApplicationContext(), FlippedClassSummaryActivity.class);
        intent.setAction("android.intent.action.VIEW");
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing summary activity in the back stack and clears
        // the activities above it, instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle bundle = new Bundle();
        bundle.putSerializable("outline", data.getOutline());
        bundle.putSerializable("course", course);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back sends the whole task to the background instead of finishing this activity, so the
     * screen and its state stay alive.
     */
    @Override
    public void onBackPressed() {
        this.moveTaskToBack(true);
    }

    /**
     * Resolves the clicked row through dateString and notifyMap, which match the current adapter,
     * then acts by notify type. Every branch returns true, so the list does no default handling.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        String checkdate = dateString.get(groupPosition);
        Notify aMessage = notifyMap.get(checkdate).get(childPosition);
        String notifyType = aMessage.getNotifyType();
        int courseNo = aMessage.getCourseNo();
        int exNo = aMessage.getExNo();

        // Saves the scroll position before any navigation, and onResume restores it.
        currentSelectedPosition = notifyListView.getFirstVisiblePosition();

        if (notifyType.equals("movie") || notifyType.equals("ez")) {
            CourseResource courseResource = new CourseResource();
            if (courseResource.getFilmType() == 11002) {
                videoAPIDispatcher.execute(aMessage.getRid());
            }
        } else if (notifyType.equals("hiteach_file")) {
            // Opening a note needs its detail in the local database. Without it, a two-line
            // download error toast is shown instead.
            if (databaseProvider.getNoteDAO().getNoteDetail(courseNo, exNo) != null) {
                Note aNote = databaseProvider.getNoteDAO().getNoteDetail(courseNo, exNo);
                FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
                fileMeta.setDownloadType(1);
                fileMeta.setViewerTitle(aNote.getExName());
                // The note folder is the note path with the exercise number appended directly,
                // with no separator added here.
                fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getNotePath() + aNote.getExNo());
                fileMeta.setFileName(aNote.getExNoteName());
                fileMeta.setFileType(aNote.getExNoteType());
                fileMeta.setExNo(aNote.getExNo());
                FileHelper.getInstance().downloadAndViewFile(this, fileMeta);
            } else {
                StringBuffer errorSb = new StringBuffer();
                errorSb.append(this.getString(R.string.flipped_download_error_line1));
                errorSb.append(this.getString(R.string.flipped_download_error_line2));
                Toast.makeText(ApplicationContextProvider.getContext(), errorSb.toString(), Toast.LENGTH_SHORT).show();
            }
        } else if (notifyType.equals("adas") || notifyType.equals("adas_grade")) {
            // Reports are always shown as PDFs named after the exercise number, in the shared
            // report folder. For example, exNo 7 gives "7.pdf".
            FileHelper.FileMeta fileMeta = FileHelper.getInstance().new FileMeta();
            fileMeta.setDownloadType(2);
            fileMeta.setViewerTitle(aMessage.getExName());
            fileMeta.setFilePathWithoutFileName(PreferenceProvider.getInstance().getReportPath());
            fileMeta.setFileName(aMessage.getExNo() + ".pdf");
            fileMeta.setFileType("pdf");
            fileMeta.setExNo(aMessage.getExNo());
            FileHelper.getInstance().downloadAndViewFile(this, fileMeta);
        } else if(notifyType.equals("elec_paper")) {
            // The row's ViewHolder is stored as the view tag, which lets the text be expanded or
            // collapsed in place without rebuilding the adapter.
            NotifyItemAdapter.ViewHolder holder = (NotifyItemAdapter.ViewHolder) v.getTag();
            // Only text that fills at least three lines can toggle. A maximum of 3 lines means
            // collapsed, so the click expands it without limit and selects the row to bring it
            // into view. Any other maximum collapses it back to 3 lines with a trailing ellipsis.
            // The text is set again afterwards so the new line settings take effect.
            if(holder.notifyContent.getLineCount() >= 3){
                if(holder.notifyContent.getMaxLines()== 3){
                    holder.notifyContent.setMaxLines(Integer.MAX_VALUE);
                    holder.notifyContent.setEllipsize(null);
                    notifyListView.setSelectedChild(groupPosition,childPosition,true);
                }else{
                    holder.notifyContent.setMaxLines(3);
                    holder.notifyContent.setEllipsize(TextUtils.TruncateAt.END);
                }
                holder.notifyContent.setText(NotifyContentGenerator.getInstance(this).getContent(aMessage));
            }

        } else if (notifyType.equals("course_announce")) {
            // Announce rows toggle like elec_paper rows, but without the three-line check, and
            // they also start an announce fetch.
            NotifyItemAdapter.ViewHolder holder = (NotifyItemAdapter.ViewHolder) v.getTag();
            if(holder.notifyContent.getMaxLines()== 3){
                holder.notifyContent.setMaxLines(Integer.MAX_VALUE);
                holder.notifyContent.setEllipsize(null);
                notifyListView.setSelectedChild(groupPosition,childPosition,true);
            }else{
                holder.notifyContent.setMaxLines(3);
                holder.notifyContent.setEllipsize(TextUtils.TruncateAt.END);
            }
            holder.notifyContent.setText(NotifyContentGenerator.getInstance(this).getContent(aMessage));
            // The attach icon is decided in onCourseAnnounceDispatchSuccessful, once the announce
            // for this row has loaded.
            pendingAnnounceHolder = holder;
            pendingAnnounceDate = checkdate;
            pendingAnnouncePosition = childPosition;
            courseAnnounceAPIDispatcher.excute(aMessage.getAnnounceId());

        } else if (notifyType.equals("omr") || notifyType.equals("hiteach")) {
            // Opens the score summary only when a local score record exists; otherwise the click
            // does nothing.
            if (databaseProvider.getScoreDAO().getScoreRecordDetail(courseNo, exNo) != null) {
                Score aRecord = databaseProvider.getScoreDAO().getScoreRecordDetail(courseNo, exNo);
                //取得該課程學生數目
                int mCouresStudent = databaseProvider.getCourseDAO().getStudentCount(PreferenceProvider.getInstance().getCurrentAcademicYear(),
                        PreferenceProvider.getInstance().getCurrentSemesterOrder(),
                        courseNo );
                // The student count comes from the course for the current academic year and
                // semester, and 0 is passed when none is found.
                Intent intent = new Intent(this, ScoreSummaryActivity.class);
                intent.setAction("android.intent.action.VIEW");
                Bundle bundle = new Bundle();
                bundle.putInt("currentCourseNo", aRecord.getCourseNo());
                bundle.putInt("currentExNo", aRecord.getExNo());
                bundle.putString("currentExType", aRecord.getExType());
                if(mCouresStudent != 0){ //學生若不等於0
                    bundle.putInt("studentCount", mCouresStudent);
                }else{//找不到學生就放0
                    mCouresStudent = 0;
                    bundle.putInt("studentCount", mCouresStudent);
                }
                intent.putExtras(bundle);
                this.startActivity(intent);
            }
        } else if (notifyType.equals("flipclass")) {
            // Flipped-class rows open the course's flipped-class list only when the course is
            // stored locally.
            course = DatabaseProvider.getInstance().getCourseDAO().getCourse(courseNo);
            if (course != null) {
                Intent intent = new Intent(
                        getApplicationContext(), FlippedClassListActivity.class);
                intent.putExtra("courseNo", course.getCourseNo());
                intent.setAction("android.intent.action.VIEW");
                this.startActivity(intent);
            }
        } else if (notifyType.equals("flipclass_outline")) {
            course = DatabaseProvider.getInstance().getCourseDAO().getCourse(courseNo);
            LoadingDialogHelper.getInstance().createDialog(
                    NotifyActivity.this,
                    this.getResources().getString(
                            R.string.data_update));
            flippedClassAPIDispatcher.loadOutlineDetail(
                    aMessage.getCourseNo(), aMessage.getOutlineId());
        } else if (notifyType.equals("exam")) {
            // Same lookup as in onItemClickListener. A linear scan finds the exercise index, and
            // an index equal to the list size means no match, in which case nothing happens.
            DatabaseProvider dp = DatabaseProvider.getInstance();
            List<Exercise> exerciseList = dp.getExerciseDAO().getExerciseList(-1, null, null);
            int exDataindex = 0;
            for (Exercise exercise:exerciseList) {
                if(exercise.getExNo() == aMessage.getExNo()){
                    break;
                }
                exDataindex++;
            }
            if(exDataindex != exerciseList.size()){
                Exercise exercise = exerciseList.get(exDataindex);
                // "O" opens the online quiz summary and "CT" opens the score summary with a
                // student count of 0; other statuses are ignored.
                if(exercise.getStatus().equals("O")){
                    Intent intent = new Intent(
                            this, OnlineQuizSummaryActivity.class);
                    intent.setAction("android.intent.action.VIEW");
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("exercise", exercise);

                    intent.putExtras(bundle);
                    this.startActivity(intent);
                }else if(exercise.getStatus().equals("CT")){
                    Intent intentOver = new Intent(
                            this, ScoreSummaryActivity.class);
                    intentOver.setAction("android.intent.action.VIEW");
                    Bundle bundleover = new Bundle();
                    bundleover.putInt("currentCourseNo", exercise.getCourseNo());
                    bundleover.putInt("currentExNo", exercise.getExNo());
                    bundleover.putString("currentExType", exercise.getExType());
                    final int mCouresStudent = 0;
                    bundleover.putInt("studentCount", mCouresStudent);

                    intentOver.putExtras(bundleover);
                    this.startActivity(intentOver);
                }
            }
        }
        // Always reports the click as handled.
        return true;
    }

    @Override
    public void onAlert() {
    }

    /**
     * Animation that resizes a view's layout height between two values. At each frame, the height
     * is the start value plus the distance times the interpolated time.
     */
    class SlideAnimation extends Animation {
        View mView;
        int mFromHeight;
        int mToHeight;

        /**
         * The heights are in pixels, and either one may be the larger, so the animation can grow
         * or shrink the view.
         */
        public SlideAnimation(View v, int fromHeight, int toHeight) {
            this.mView = v;
            this.mFromHeight = fromHeight;
            this.mToHeight = toHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            // Frames stop changing the height once the view's current height equals the target.
            if (mView.getHeight() != this.mToHeight)// 尚未到達目標高度
            {
                // Example: from 0 to 200 at interpolated time 0.25 gives 0 + 200 × 0.25 = 50.
                // requestLayout then applies the new height.
                mView.getLayoutParams().height = (int) (this.mFromHeight + (mToHeight - mFromHeight)
                        * interpolatedTime);
                mView.requestLayout();
            }
        }

        @Override
        public void initialize(int width, int height, int parentWidth,
                               int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        /**
         * Returning true declares that the animation changes the view's bounds.
         */
        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

    private void taskOpen() {
        taskView_remind.setVisibility(View.VISIBLE);
        taskView_todo.setVisibility(View.GONE);
        createDropAnimator(taskView_remind, 0,
                PreferenceProvider.getInstance().getTaskViewLayoutHeight()).start();
        createDropAnimator(taskView_todo, 0,
                PreferenceProvider.getInstance().getTaskViewLayoutHeight()).start();
    }

    /**
     * Collapses both panels from the cached height to 0. Each listener hides its panel only when
     * its animation ends, so the shrink stays visible until it finishes.
     */
    private void taskClose() {
        ValueAnimator taskViewCloseAnim = createDropAnimator(taskView_remind,
                PreferenceProvider.getInstance().getTaskViewLayoutHeight(), 0);
        taskViewCloseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                taskView_remind.setVisibility(View.GONE);
            }
        });
        taskViewCloseAnim.start();

        ValueAnimator todoViewCloseAnim = createDropAnimator(taskView_todo,
                PreferenceProvider.getInstance().getTaskViewLayoutHeight(), 0);
        todoViewCloseAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                taskView_todo.setVisibility(View.GONE);
            }
        });
        todoViewCloseAnim.start();
    }

    /**
     * Listens for the LOADING broadcast from the background load and turns its ServiceStatus into
     * UI updates. unregister() undoes this.
     */
    @Override
    protected void register() {
        IntentFilter updateFilter = new IntentFilter(
                "LOADING");
        // The receiver is kept in the inherited refreshedReceiver field, so unregister() can find
        // it.
        refreshedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any loading dialog is closed first, for every broadcast, even one rejected by
                // the checks below.
                LoadingDialogHelper.getInstance().closeDialog();
                if (!"LOADING".equals(intent.getAction())) {
                    return;
                }
                // Broadcasts are ignored while offline, or when they carry no status.
                if (!NetworkProvider.getInstance().isNetworkConnected()) {
                    return;
                }
                if (intent.getExtras() == null) {
                    return;
                }
                if (intent.getExtras().get("ServiceStatus") == null) {
                    return;
                }
                // The status selects one of four cases. Success and timeout end the refresh and
                // clear the loading flags. No-license only shows a toast. Any other status is
                // treated as loading still in progress: a toast is shown and a debug line is
                // logged.
                String serviceStatus = (String) intent.getExtras().get("ServiceStatus");
                if ("LOADING_STATUS_SUCCESSFUL".equals(serviceStatus)) {
                    // 更新成功
                    refreshLayout.setRefreshing(false);
                    todoRefreshLayout.setRefreshing(false);
                    noDataRefreshLayout.setRefreshing(false);
                    isUnderRefresh = false;
                    PreferenceProvider.getInstance().setLoading(false);
                    notifyLoadingContainer.setVisibility(View.GONE);
                    Toast.makeText(ApplicationContextProvider.getContext(),
                            context.getString(R.string.data_update_success),
                            Toast.LENGTH_SHORT).show();

                    // A new dispatcher instance is created for each reload after a successful
                    // load, and it reloads the list through onDispatchSuccessful.
                    notifyListAPIDispatcher = new NotifyListAPIDispatcher(NotifyActivity.this);
                    notifyListAPIDispatcher.execute();

                    // Reverse of the onResume hint animation: after a 3 s delay, the hint shrinks
                    // to 0 over 5 s, then is set to GONE so it takes no space.
                    ValueAnimator timerAnimator = createDropAnimator(linearNotifyRefreshHint,
                            linearNotifyRefreshHint.getMeasuredHeight(), 0);
                    timerAnimator.setDuration(5000);
                    timerAnimator.setStartDelay(3000);
                    timerAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            NotifyActivity.this.findViewById(R.id.linear_notify_refresh_hint).setVisibility(View.GONE);
                        }
                    });
                    timerAnimator.start();
                } else if ("LOADING_STATUS_TIMEOUT".equals(serviceStatus)) {
                    // Timeout stops all three spinners and unblocks refresh as success does, but
                    // keeps the current list and shows a notice dialog instead of reloading.
                    refreshLayout.setRefreshing(false);
                    todoRefreshLayout.setRefreshing(false);
                    noDataRefreshLayout.setRefreshing(false);
                    isUnderRefresh = false;
                    // 更新逾時
                    PreferenceProvider.getInstance().setLoading(false);
                    notifyLoadingContainer.setVisibility(View.GONE);
                    AlertDialogHelper.getInstance().createDialog(
                            NotifyActivity.this,
                            NotifyActivity.this.getResources().getString(
                                    R.string.pageset_area_system_notice),
                            NotifyActivity.this
                                    .getResources()
                                    .getString(
                                            R.string.data_update_timeout),
                            null, null);
                } else if ("LOADING_NO_LICENSE".equals(serviceStatus)) {
                    // A missing license only shows a toast. The refreshing state and loading flags
                    // are left as they are.
                    Toast.makeText(ApplicationContextProvider.getContext(),
                            context.getString(R.string.data_update_no_license),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Any other status counts as an update still in progress.
                    Toast.makeText(ApplicationContextProvider.getContext(),
                            context.getString(R.string.data_update),
                            Toast.LENGTH_SHORT).show();
                    LogHelper.debugLog(
                            getClass().getSimpleName(),
                            intent.getAction()
                                    + " : 開始更新");
                }
            }
        };
        this.registerReceiver(refreshedReceiver, updateFilter);
    }

    @Override
    protected void unregister() {
        // Nulling the field after unregistering makes a second call a no-op. Calling
        // unregisterReceiver on a receiver that is not registered throws IllegalArgumentException.
        if (refreshedReceiver != null) {
            this.unregisterReceiver(refreshedReceiver);
            refreshedReceiver = null;
        }
    }

}
