/*
 * Runs server notifications as a queue of typed tasks, one at a time, to bring local course data
 * up to date. Callers enqueue a type string with its Notify list and then call start. runNext
 * picks a task, favouring deletion and course-change types, and hands its list to the handler for
 * that type. Each handler gathers IDs from the notifies and calls a dispatcher whose success and
 * error callbacks both call runNext again, so the next task starts only after the current one
 * reports back. Most handlers also broadcast a DELETE, NEW or MODIFY intent on success, and an
 * empty queue ends loading with a LOADING broadcast.
 */
package com.velnedor.aclassonemobile.loadingservice;

import android.content.Intent;

import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.CloudasAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.CourseAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.CourseAnnounceAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.EnoteAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.ExerciseAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.FlippedClassAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.HomeworkAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.LearningFilmAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.NotifyListAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.ScoreRecordAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.SemesterAPIDispatcher;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.CourseDTO;
import com.velnedor.aclassonemobile.dto.CourseResourceDTO;
import com.velnedor.aclassonemobile.dto.EnoteDTO;
import com.velnedor.aclassonemobile.dto.FlippedClassDTO;
import com.velnedor.aclassonemobile.dto.NotifyListDTO;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.CourseAnnounceEventSubject;
import com.velnedor.aclassonemobile.eventsubject.CourseEventSubject;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.eventsubject.ExerciseEventSubject;
import com.velnedor.aclassonemobile.eventsubject.FlippedClassEventSubject;
import com.velnedor.aclassonemobile.eventsubject.HomeworkEventSubject;
import com.velnedor.aclassonemobile.eventsubject.LearningFilmEventSubject;
import com.velnedor.aclassonemobile.eventsubject.SemesterEventSubject;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.Announce;
import com.velnedor.iesClient.metadata.Cloudas;
import com.velnedor.iesClient.metadata.Exercise;
import com.velnedor.iesClient.metadata.Homework;
import com.velnedor.iesClient.metadata.Notify;
import com.velnedor.iesClient.metadata.Score;
import com.velnedor.iesClient.metadata.Semester;
import com.velnedor.iesClient.metadata.VideoData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Every shown path through a handler ends in one runNext call: the empty-input guard, the success
 * callback and the error callback. That single hand-off per task is what keeps the chain moving
 * until the queue is empty.
 */
public class TaskQueue {
    /**
     * Set by start and read only when the queue runs dry, where it is passed on as the
     * DisplayNotify extra. It stays false if start is never called with true.
     */
    private boolean displayNotify = false;
    /**
     * Pending tasks in arrival order. enqueue appends, and each runNext removes one task, either
     * the first priority match or the head.
     */
    private LinkedList<Task> taskQueue = new LinkedList<>();

    /**
     * Pairs a notify type string with the notifies that share it. The type picks the handler in
     * runNext and must match one of its literals exactly, because equals is case-sensitive. An
     * unmatched type falls through to syncOtherNotifyList.
     */
    private static class Task {
        public String type;
        public List<Notify> notifyList;

        public Task(String type, List<Notify> notifyList) {
            this.type = type;
            this.notifyList = notifyList;
        }
    }

    /**
     * Read once when this queue object is built, not once per task. A later change to the current
     * academic year in preferences is not seen by the homework and exam loaders that pass this
     * value.
     */
    private final int academicYear = PreferenceProvider.getInstance().getCurrentAcademicYear();
    /**
     * Same snapshot rule as academicYear. Both values go to loadHomeworkList, loadExerciseList and
     * uploadExerciseList.
     */
    private final int semesterOrder = PreferenceProvider.getInstance().getCurrentSemesterOrder();

    /**
     * Entry point once the tasks have been enqueued. It records whether the final LOADING
     * broadcast should ask for notices to be shown, then starts the chain. Tasks enqueued after
     * this still run if they are in the list when runNext next looks.
     */
    public void start(boolean displayNotify) {
        this.displayNotify = displayNotify;
        runNext();
    }

    /**
     * Takes one task and starts its handler, or ends loading when no task is left. It returns as
     * soon as the handler has fired its request, and the handler's callback calls runNext again.
     * The queue is therefore drained as a chain of callbacks rather than a loop. Handlers given an
     * empty list call runNext directly, so a run of such tasks nests calls on the stack.
     */
    private void runNext() {
        Task task = null;

        // deletions and course changes are handled before the other tasks
        for (Task t : taskQueue) {
            // Scans in queue order and stops at the first priority type, so priority tasks keep
            // their arrival order among themselves. Example: the queue [homework, course_add,
            // exam_del] runs course_add, then exam_del, then homework. A new type that should
            // pre-empt others must be added both here and to the dispatch chain below.
            if (t.type.equals("elec_paper_del") || t.type.equals("material_del") ||
                    t.type.equals("course_del") || t.type.equals("course_add") ||
                    t.type.equals("course_upd") || t.type.equals("course_announce_del") ||
                    t.type.equals("flipclass_del") || t.type.equals("flipclass_outline_del") ||
                    t.type.equals("exam_del") || t.type.equals("testiteminfo_del") ||
                    t.type.equals("score_del") || t.type.equals("adas_del") ||
                    t.type.equals("movie_del") || t.type.equals("ez_del") ||
                    t.type.equals("homework_del") || t.type.equals("adas_grade_del")) {
                task = t;
                break;
            }
        }

        // With no priority match, poll takes the head. On an empty queue poll returns null, which
        // leads to the end-of-loading branch further down.
        if (task == null) {
            task = taskQueue.poll();
        } else {
            // The priority task can sit anywhere in the list, so it is removed by reference. Task
            // does not override equals, so this removes that exact object even when another task
            // has the same type.
            taskQueue.remove(task);
        }


        if (task != null) {
            LogHelper.debugLog(getClass().getSimpleName(), "task type  = " + task.type);

            // Logs each notify together with the list size. This loop runs before any handler, so
            // it dereferences notifyList even for a list a handler would treat as empty.
            for (Notify notify : task.notifyList) {
                LogHelper.debugLog(getClass().getSimpleName(), "runNext :"
                        + task.notifyList.size() + ":" + notify.getNotifyType() + " : "
                        + notify.getNotifyID());
            }

            // Several types share one handler: course_upd uses courseAdd, ez shares movie's
            // handlers, exam_upd_status shares examStatus, and hiteach and omr share score. A
            // shared handler broadcasts its own fixed type, so course_upd is announced as NEW
            // course_add.
            if (task.type.equals("elec_paper_del")) {
                elecPaperDel(task.notifyList);
            } else if (task.type.equals("course_del")) {
                courseDel(task.notifyList);
            } else if (task.type.equals("course_add") || task.type.equals("course_upd")) {
                courseAdd(task.notifyList);
            } else if (task.type.equals("course_announce_del")) {
                courseAnnounceDel(task.notifyList);
            } else if (task.type.equals("material_del")) {
                meterialDel(task.notifyList);
            } else if (task.type.equals("flipclass_del")) {
                flipClassDel(task.notifyList);
            } else if (task.type.equals("flipclass_outline_del")) {
                flipClassOutlineDel(task.notifyList);
            } else if (task.type.equals("flipclass")) {
                flipClass(task.notifyList);
            } else if (task.type.equals("flipclass_outline")) {
                flipClassOutline(task.notifyList);
            } else if (task.type.equals("flipclass_outline_upd")) {
                flipClassOutlineUpd(task.notifyList);
            } else if (task.type.equals("hiteach_file")) {
                hiteachFile(task.notifyList);
            } else if (task.type.equals("movie_del") || task.type.equals("ez_del")) {
                movieDel(task.notifyList);
            } else if (task.type.equals("movie") || task.type.equals("ez")) {
                movieEZ(task.notifyList);
            } else if (task.type.equals("movie_upd")) {
                movieUdp(task.notifyList);
            } else if (task.type.equals("homework_del")) {
                homeworkDel(task.notifyList);
            } else if (task.type.equals("homework")) {
                homework(task.notifyList);
            } else if (task.type.equals("homework_upd")) {
                homeworkUpd(task.notifyList);
            } else if (task.type.equals("exam_del")) {
                examDel(task.notifyList);
            } else if (task.type.equals("exam") || task.type.equals("exam_upd_status")) {
                examStatus(task.notifyList);
            } else if (task.type.equals("exam_upd_data")) {
                examUpdData(task.notifyList);
            } else if (task.type.equals("testiteminfo_del")) {
                testItemInfoDel(task.notifyList);
            } else if (task.type.equals("testiteminfo")) {
                testItemInfoAdd(task.notifyList);
            } else if (task.type.equals("testiteminfo_upd")) {
                testItemInfoUpd(task.notifyList);
            } else if (task.type.equals("score_del")) {
                scoreDel(task.notifyList);
            } else if (task.type.equals("hiteach") || task.type.equals("omr") || task.type.equals("score")) {
                score(task.notifyList);
            } else if (task.type.equals("adas_del") || task.type.equals("adas_grade_del")) {
                adasDel(task.notifyList);
            } else if (task.type.equals("adas") || task.type.equals("adas_grade")) {
                adas(task.notifyList);
            } else {
                // any other notify type is only synced
                syncOtherNotifyList(task.notifyList);
            }
        }

        // No task left (the last one has called back) ends loading. The loading flag is cleared,
        // then a LOADING broadcast reports success and carries displayNotify.
        if (task == null) {
            // 更新完成, 更新中為 false
            PreferenceProvider.getInstance().setLoading(false);

            // Sent once, when runNext finds the queue empty. Receivers match the LOADING action
            // and read ServiceStatus and DisplayNotify. Error callbacks also call runNext, so a
            // run in which some tasks failed still ends with this same success status.
            Intent intent = new Intent("LOADING");
            intent.putExtra("ServiceStatus", "LOADING_STATUS_SUCCESSFUL");
            intent.putExtra("DisplayNotify", displayNotify);
            ApplicationContextProvider.getContext().sendBroadcast(intent);
        }
    }

    /**
     * Appends without starting any work. Work begins on start, or the task is picked up by a later
     * runNext. The list must be non-null, because runNext iterates it for logging before the
     * handler's null check. An empty list is fine: the handler skips straight to the next task.
     */
    public void enqueue(String type, List<Notify> notifyList) {
        taskQueue.add(new Task(type, notifyList));
    }

    /**
     * Tells receivers what changed. event becomes the intent action (DELETE, NEW or MODIFY in this
     * class) and noticeType goes in the type extra. It is called only from success callbacks, so a
     * failed request sends nothing.
     */
    private void sendBoardcast(String event, String noticeType) {
        Intent intent = new Intent(event);
        intent.putExtra("type", noticeType);
        ApplicationContextProvider.getContext().sendBroadcast(intent);
    }

    /**
     * Fallback for types with no dedicated handler. It passes the notify IDs to setNotifyDataSync,
     * sends no broadcast, and moves on whether the call succeeds or fails.
     */
    private void syncOtherNotifyList(List<Notify> notifyList) {

        // Every handler opens with this guard so that a null or empty list still advances the
        // queue. Returning without calling runNext would leave loading unfinished, because nothing
        // else restarts the chain.
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        // Only notify IDs are needed for the sync call, and they keep the order of notifyList.
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
        }

        // The anonymous subject's field initializer builds a dispatcher that reports to this
        // subject. The trailing .notifyListAPIDispatcher then reaches that field on the new
        // instance to fire the request. Every handler below uses this construct-then-call pattern,
        // and the subject's overridden callbacks are where the queue resumes.
        new EventRegisteredSubject<NotifyListDTO>() {
            NotifyListAPIDispatcher notifyListAPIDispatcher = (NotifyListAPIDispatcher) new NotifyListAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(NotifyListDTO dto) {
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.notifyListAPIDispatcher.setNotifyDataSync(notifyIDList);
    }

    /**
     * Deletes the notify entries through delNotifyList. On success it broadcasts DELETE with type
     * elec_paper_del before the next task starts.
     */
    private void elecPaperDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
        }

        new EventRegisteredSubject<NotifyListDTO>() {
            NotifyListAPIDispatcher notifyListAPIDispatcher = (NotifyListAPIDispatcher) new NotifyListAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(NotifyListDTO dto) {
                sendBoardcast("DELETE", "elec_paper_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.notifyListAPIDispatcher.delNotifyList(notifyIDList);
    }

    /**
     * Course deletion is two requests in a row. The semester list is fetched first, and delCourse
     * is sent only when that succeeds. A semester failure skips the delete and goes straight to
     * the next task, with no broadcast.
     */
    private void courseDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        // Both lists are filled in the same loop, so index i in each comes from the same notify.
        // Example: notifies (course 12, id 5) and (course 30, id 9) give [12, 30] and [5, 9].
        List<Integer> courseNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            courseNoList.add(notify.getCourseNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new SemesterEventSubject<List<Semester>>() {
            SemesterAPIDispatcher semesterAPIDispatcher = (SemesterAPIDispatcher) new SemesterAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> semesterList) {
                // Nested subject: its callbacks, not the semester subject's, decide when the queue
                // resumes after a successful semester fetch.
                new CourseEventSubject<CourseDTO>() {
                    CourseAPIDispatcher courseAPIDispatcher = (CourseAPIDispatcher) new CourseAPIDispatcher(this).setNetworkLoading(true);
                    @Override
                    public void onCourseDispatchSuccessful(CourseDTO courseDTO) {
                        sendBoardcast("DELETE", "course_del");
                        runNext();
                    }

                    @Override
                    public void onDispatchError(Exception e) {
                        runNext();
                    }
                }.courseAPIDispatcher.delCourse(courseNoList, notifyIDList);
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.semesterAPIDispatcher.execute();
    }

    /**
     * Serves both course_add and course_upd. It runs the same semester-then-course chain as
     * courseDel, but loadCourseList fetches the courses instead of deleting them. Success is
     * announced as NEW course_add for either type.
     */
    private void courseAdd(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> courseNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            courseNoList.add(notify.getCourseNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new SemesterEventSubject<List<Semester>>() {
            SemesterAPIDispatcher semesterAPIDispatcher = (SemesterAPIDispatcher) new SemesterAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onSemesterDispatchSuccessful(List<Semester> semesterList) {
                new CourseEventSubject<CourseDTO>() {
                    CourseAPIDispatcher courseAPIDispatcher = (CourseAPIDispatcher) new CourseAPIDispatcher(this).setNetworkLoading(true);
                    @Override
                    public void onCourseDispatchSuccessful(CourseDTO courseDTO) {
                        sendBoardcast("NEW", "course_add");
                        runNext();
                    }

                    @Override
                    public void onDispatchError(Exception e) {
                        runNext();
                    }
                }.courseAPIDispatcher.loadCourseList(courseNoList,notifyIDList);
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.semesterAPIDispatcher.execute();

    }

    /**
     * Deletes announcements by notify ID through deletedCourseAnnounce, and broadcasts DELETE
     * course_announce_del on success.
     */
    private void courseAnnounceDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> notifyIDList = new ArrayList<>();
        List<Integer> announceIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            announceIDList.add(notify.getAnnounceId());
        }

        new CourseAnnounceEventSubject<Announce>() {
            CourseAnnounceAPIDispatcher courseAnnounceAPIDispatcher = (CourseAnnounceAPIDispatcher) new CourseAnnounceAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onCourseAnnounceDispatchSuccessful(Announce announce) {
                sendBoardcast("DELETE", "course_announce_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.courseAnnounceAPIDispatcher.deletedCourseAnnounce(notifyIDList);

    }

    /**
     * Handles material_del by deleting the notify entries only. Unlike elecPaperDel, it sends no
     * broadcast on success.
     */
    private void meterialDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
        }

        new EventRegisteredSubject<NotifyListDTO>() {
            NotifyListAPIDispatcher notifyListAPIDispatcher = (NotifyListAPIDispatcher) new NotifyListAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(NotifyListDTO dto) {
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.notifyListAPIDispatcher.delNotifyList(notifyIDList);
    }

    /**
     * Sends course numbers and notify IDs to the flipped-class dispatcher's delCourse. Unlike
     * courseDel, no semester fetch comes first.
     */
    private void flipClassDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> courseNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            courseNoList.add(notify.getCourseNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new FlippedClassEventSubject<FlippedClassDTO>() {
            FlippedClassAPIDispatcher flippedClassAPIDispatcher = (FlippedClassAPIDispatcher) new FlippedClassAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onFlippedClassDispatchSuccessful(FlippedClassDTO flippedClassDTO) {
                sendBoardcast("DELETE", "flipclass_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.flippedClassAPIDispatcher.delCourse(courseNoList, notifyIDList);
    }

    /**
     * Outline deletions are keyed by outline ID rather than by course number, with notify IDs in
     * matching order.
     */
    private void flipClassOutlineDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> outlineIDList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            outlineIDList.add(notify.getOutlineId());
            notifyIDList.add(notify.getNotifyID());
        }

        new FlippedClassEventSubject<FlippedClassDTO>() {
            FlippedClassAPIDispatcher flippedClassAPIDispatcher = (FlippedClassAPIDispatcher) new FlippedClassAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onFlippedClassDispatchSuccessful(FlippedClassDTO flippedClassDTO) {
                sendBoardcast("DELETE", "flipclass_outline_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.flippedClassAPIDispatcher.delOutline(outlineIDList, notifyIDList);

    }

    /**
     * A new flipped class is fetched through the course dispatcher's loadCourseList, the same call
     * courseAdd makes, but without the semester request first. It is announced as NEW flipclass.
     */
    private void flipClass(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> courseNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            courseNoList.add(notify.getCourseNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new CourseEventSubject<CourseDTO>() {
            CourseAPIDispatcher courseAPIDispatcher = (CourseAPIDispatcher) new CourseAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onCourseDispatchSuccessful(CourseDTO courseDTO) {
                sendBoardcast("NEW", "flipclass");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.courseAPIDispatcher.loadCourseList(courseNoList,notifyIDList);
    }

    private void flipClassOutline(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        // Maps outline ID to course number. A repeated outline ID keeps only its last course
        // number, so the map can be shorter than notifyIDList. Example: two notifies for outline 7
        // give one map entry and two notify IDs.
        HashMap<Integer, Integer> outlineHashMap = new HashMap<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            outlineHashMap.put(notify.getOutlineId(), notify.getCourseNo());
        }

        new FlippedClassEventSubject<FlippedClassDTO>() {
            FlippedClassAPIDispatcher flippedClassAPIDispatcher = (FlippedClassAPIDispatcher) new FlippedClassAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onFlippedClassDispatchSuccessful(FlippedClassDTO flippedClassDTO) {
                sendBoardcast("NEW", "flipclass_outline");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.flippedClassAPIDispatcher.loadOutlineList(outlineHashMap,notifyIDList);
    }

    /**
     * Makes the same loadOutlineList call as flipClassOutline, with the same duplicate-key
     * behaviour. Only the broadcast differs: MODIFY flipclass_outline_upd instead of NEW
     * flipclass_outline.
     */
    private void flipClassOutlineUpd(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        HashMap<Integer, Integer> outlineHashMap = new HashMap<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            outlineHashMap.put(notify.getOutlineId(), notify.getCourseNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new FlippedClassEventSubject<FlippedClassDTO>() {
            FlippedClassAPIDispatcher flippedClassAPIDispatcher = (FlippedClassAPIDispatcher) new FlippedClassAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onFlippedClassDispatchSuccessful(FlippedClassDTO flippedClassDTO) {
                sendBoardcast("MODIFY", "flipclass_outline_upd");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.flippedClassAPIDispatcher.loadOutlineList(outlineHashMap,notifyIDList);
    }

    /**
     * Wraps each course number and rid in a fresh VideoData, so the dispatcher gets one object per
     * notify in notify order. It serves movie_del and ez_del, and both are announced as DELETE
     * movie_del.
     */
    private void movieDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<VideoData> videoDataList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            VideoData videoData = new VideoData();
            videoData.setCourseNo(notify.getCourseNo());
            videoData.setRid(notify.getRid());
            videoDataList.add(videoData);
            notifyIDList.add(notify.getNotifyID());
        }


        new LearningFilmEventSubject<CourseResourceDTO>() {
            LearningFilmAPIDispatcher learningFilmAPIDispatcher = (LearningFilmAPIDispatcher) new LearningFilmAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onLearningFilmDispatchSuccessful(CourseResourceDTO courseResourceDTO) {
                sendBoardcast("DELETE", "movie_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.learningFilmAPIDispatcher.delMovie(videoDataList, notifyIDList);
    }

    /**
     * Serves movie and ez. It builds the same VideoData list as movieDel but loads the resources
     * through loadCourseResourceList, announcing NEW movie for either type.
     */
    private void movieEZ(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<VideoData> videoDataList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            VideoData videoData = new VideoData();
            videoData.setCourseNo(notify.getCourseNo());
            videoData.setRid(notify.getRid());
            videoDataList.add(videoData);
            notifyIDList.add(notify.getNotifyID());
        }

        new LearningFilmEventSubject<CourseResourceDTO>() {
            LearningFilmAPIDispatcher learningFilmAPIDispatcher = (LearningFilmAPIDispatcher) new LearningFilmAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onLearningFilmDispatchSuccessful(CourseResourceDTO courseResourceDTO) {
                sendBoardcast("NEW", "movie");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.learningFilmAPIDispatcher.loadCourseResourceList(videoDataList, notifyIDList);

    }

    /**
     * Passes three parallel lists rather than VideoData objects. updateLearningFilm receives them
     * as notify IDs, course numbers, rids, which is not the order the loop fills them in. Index i
     * still lines up across all three.
     */
    private void movieUdp(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> ridList = new ArrayList<>();
        List<Integer> courseNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            ridList.add(notify.getRid());
            courseNoList.add(notify.getCourseNo());
        }

        new LearningFilmEventSubject<CourseResourceDTO>() {
            LearningFilmAPIDispatcher learningFilmAPIDispatcher = (LearningFilmAPIDispatcher) new LearningFilmAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onLearningFilmDispatchSuccessful(CourseResourceDTO courseResourceDTO) {
                sendBoardcast("MODIFY", "movie_upd");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.learningFilmAPIDispatcher.updateLearningFilm(notifyIDList, courseNoList, ridList);

    }

    /**
     * hiteach_file notifies are keyed by exNo into a map of exNo to course number for
     * loadNoteList. A repeated exNo keeps only its last course number, while every notify ID is
     * kept.
     */
    private void hiteachFile(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        HashMap<Integer, Integer> enoteHashMap = new HashMap<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            enoteHashMap.put(notify.getExNo(), notify.getCourseNo());
        }

        new EventRegisteredSubject<EnoteDTO>() {
            EnoteAPIDispatcher enoteAPIDispatcher = (EnoteAPIDispatcher) new EnoteAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(EnoteDTO enoteDTO) {
                sendBoardcast("NEW", "hiteach_file");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.enoteAPIDispatcher.loadNoteList(enoteHashMap, notifyIDList);
    }

    /**
     * Deletes homework by homework number through delHomeworkList, with notify IDs in matching
     * order, and announces DELETE homework_del.
     */
    private void homeworkDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> notifyIDList = new ArrayList<>();
        List<Integer> homeworkNoList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            homeworkNoList.add(notify.getHomeworkNo());
        }

        new HomeworkEventSubject<List<Homework>>() {
            HomeworkAPIDispatcher homeworkAPIDispatcher = (HomeworkAPIDispatcher) new HomeworkAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onHomeworkDispatchSuccessful(List<Homework> homeworkList) {
                sendBoardcast("DELETE", "homework_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.homeworkAPIDispatcher.delHomeworkList(homeworkNoList, notifyIDList);

    }

    /**
     * Loads the listed homework numbers together with the academic year and semester order
     * captured when this queue was built, and announces NEW homework.
     */
    private void homework(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> homeworkNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            homeworkNoList.add(notify.getHomeworkNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new HomeworkEventSubject<List<Homework>>() {
            HomeworkAPIDispatcher homeworkAPIDispatcher = (HomeworkAPIDispatcher) new HomeworkAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onHomeworkDispatchSuccessful(List<Homework> homeworkList) {
                sendBoardcast("NEW", "homework");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.homeworkAPIDispatcher.loadHomeworkList(academicYear, semesterOrder, homeworkNoList, notifyIDList);
    }

    /**
     * Sends exactly the same loadHomeworkList request as homework. Only the broadcast differs:
     * MODIFY homework_upd.
     */
    private void homeworkUpd(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> homeworkNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            homeworkNoList.add(notify.getHomeworkNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new HomeworkEventSubject<List<Homework>>() {
            HomeworkAPIDispatcher homeworkAPIDispatcher = (HomeworkAPIDispatcher) new HomeworkAPIDispatcher(this).setNetworkLoading(true);
            @Override
            public void onHomeworkDispatchSuccessful(List<Homework> homeworkList) {
                sendBoardcast("MODIFY", "homework_upd");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.homeworkAPIDispatcher.loadHomeworkList(academicYear, semesterOrder, homeworkNoList, notifyIDList);

    }

    /**
     * Exam deletions are keyed by exNo through delExam and announced as DELETE exam_del.
     */
    private void examDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new ExerciseEventSubject<List<Exercise>>() {
            ExerciseAPIDispatcher exerciseAPIDispatcher = (ExerciseAPIDispatcher) new ExerciseAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onExerciseDispatchSuccessful(List<Exercise> exerciseList) {
                sendBoardcast("DELETE", "exam_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.exerciseAPIDispatcher.delExam(ExNoList, notifyIDList);
    }

    /**
     * Serves exam and exam_upd_status. It loads by year, semester order and exNo, and announces
     * NEW exam for both types.
     */
    private void examStatus(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
            LogHelper.debugLog(getClass().getSimpleName(), "Exam_add = " + notify.getNotifyID() + "-" + notify.getExNo());
        }

        new ExerciseEventSubject<List<Exercise>>() {
            ExerciseAPIDispatcher exerciseAPIDispatcher = (ExerciseAPIDispatcher) new ExerciseAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onExerciseDispatchSuccessful(List<Exercise> exerciseList) {
                sendBoardcast("NEW", "exam");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.exerciseAPIDispatcher.loadExerciseList(academicYear, semesterOrder, ExNoList, notifyIDList);
    }

    /**
     * Uses uploadExerciseList rather than loadExerciseList, with the same arguments. It announces
     * MODIFY with type exam_upd_status, which is the string that routes to examStatus when it
     * arrives as a task type.
     */
    private void examUpdData(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }


        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
            LogHelper.debugLog(getClass().getSimpleName(), "Exam_Upd = " + notify.getNotifyID() + "-" + notify.getExNo());
        }

        new ExerciseEventSubject<List<Exercise>>() {
            ExerciseAPIDispatcher exerciseAPIDispatcher = (ExerciseAPIDispatcher) new ExerciseAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onExerciseDispatchSuccessful(List<Exercise> exerciseList) {
                sendBoardcast("MODIFY", "exam_upd_status");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.exerciseAPIDispatcher.uploadExerciseList(academicYear, semesterOrder, ExNoList, notifyIDList);
    }

    /**
     * Test item info subjects report failures through onTestItemInfoDispatchError rather than
     * onDispatchError, so that override is the one that keeps the queue moving for these three
     * handlers.
     */
    private void testItemInfoDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
            LogHelper.debugLog(getClass().getSimpleName(), "Testiteminfo_del = " + notify.getNotifyID() + "-" + notify.getExNo());
        }

        new TestItemInfoEventSubject<TestItemInfoDTO>() {
            TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = (TestItemInfoAPIDispatcher) new TestItemInfoAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO testItemInfoDTO) {
                sendBoardcast("DELETE", "testiteminfo_del");
                runNext();
            }

            @Override
            public void onTestItemInfoDispatchError(Exception e) {
                runNext();
            }
        }.testItemInfoAPIDispatcher.deletedTestItemInfoList(ExNoList, notifyIDList);

    }

    /**
     * Loads test item info by exNo through loadTestItemInfoList and announces NEW testiteminfo.
     * Errors resume the queue through the test-item-specific error callback.
     */
    private void testItemInfoAdd(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
            LogHelper.debugLog(getClass().getSimpleName(), "Testiteminfo_add = " + notify.getNotifyID() + "-" + notify.getExNo());
        }

        new TestItemInfoEventSubject<TestItemInfoDTO>() {
            TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = (TestItemInfoAPIDispatcher) new TestItemInfoAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO testItemInfoDTO) {
                sendBoardcast("NEW", "testiteminfo");
                runNext();
            }

            @Override
            public void onTestItemInfoDispatchError(Exception e) {
                runNext();
            }
        }.testItemInfoAPIDispatcher.loadTestItemInfoList(ExNoList, notifyIDList);

    }

    /**
     * Sends exNo values to updatedTestItemInfoList and announces MODIFY testiteminfo_upd. The
     * logging and list building match the add and delete handlers.
     */
    private void testItemInfoUpd(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        final List<Integer> ExNoList = new ArrayList<>();
        final List<Integer> notifyIDList = new ArrayList<>();

        for (Notify notify : notifyList) {
            ExNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
            LogHelper.debugLog(getClass().getSimpleName(), "Testiteminfo_upd = " + notify.getNotifyID() + "-" + notify.getExNo());
        }

        new TestItemInfoEventSubject<TestItemInfoDTO>() {
            TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = (TestItemInfoAPIDispatcher) new TestItemInfoAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO testItemInfoDTO) {
                sendBoardcast("MODIFY", "testiteminfo_upd");
                runNext();
            }

            @Override
            public void onTestItemInfoDispatchError(Exception e) {
                runNext();
            }
        }.testItemInfoAPIDispatcher.updatedTestItemInfoList(ExNoList, notifyIDList);

    }

    /**
     * Deletes scores by exNo through delScore and announces DELETE score_del on success.
     */
    private void scoreDel(List<Notify> notifyList) {

        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> ExNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            ExNoList.add( notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new EventRegisteredSubject<List<Score>>() {
            ScoreRecordAPIDispatcher scoreRecordAPIDispatcher = (ScoreRecordAPIDispatcher) new ScoreRecordAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(List<Score> scoreList) {
                sendBoardcast("DELETE", "score_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.scoreRecordAPIDispatcher.delScore(ExNoList, notifyIDList);
    }

    /**
     * Serves hiteach, omr and score notifies in the same way. Their exNo values go to
     * loadScoreList, and success is always announced as NEW score.
     */
    private void score(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> exNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            exNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new EventRegisteredSubject<List<Score>>() {
            ScoreRecordAPIDispatcher scoreRecordAPIDispatcher = (ScoreRecordAPIDispatcher) new ScoreRecordAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(List<Score> scoreList) {
                sendBoardcast("NEW", "score");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.scoreRecordAPIDispatcher.loadScoreList(exNoList, notifyIDList);
    }

    /**
     * Deletes by exNo through delAdas for both adas_del and adas_grade_del, and announces DELETE
     * adas_del.
     */
    private void adasDel(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        List<Integer> exNoList = new ArrayList<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            exNoList.add(notify.getExNo());
            notifyIDList.add(notify.getNotifyID());
        }

        new EventRegisteredSubject<List<Cloudas>>() {
            CloudasAPIDispatcher cloudasAPIDispatcher = (CloudasAPIDispatcher) new CloudasAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(List<Cloudas> cloudasList) {
                sendBoardcast("DELETE", "adas_del");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.cloudasAPIDispatcher.delAdas(exNoList, notifyIDList);
    }

    /**
     * Serves adas and adas_grade. It maps exNo to course number for loadCloudasList. A duplicate
     * exNo keeps the last course number, so the map may hold fewer entries than notifyIDList.
     * Success is announced as NEW adas for both types.
     */
    private void adas(List<Notify> notifyList) {
        if (notifyList == null || notifyList.isEmpty()) {
            runNext();
            return;
        }

        HashMap<Integer, Integer> exNoExNoCourse = new HashMap<>();
        List<Integer> notifyIDList = new ArrayList<>();
        for (Notify notify : notifyList) {
            notifyIDList.add(notify.getNotifyID());
            exNoExNoCourse.put(notify.getExNo(), notify.getCourseNo());
        }

        new EventRegisteredSubject<List<Cloudas>>() {
            CloudasAPIDispatcher cloudasAPIDispatcher = (CloudasAPIDispatcher) new CloudasAPIDispatcher(this).setNetworkLoading(true);

            @Override
            public void onDispatchSuccessful(List<Cloudas> cloudasList) {
                sendBoardcast("NEW", "adas");
                runNext();
            }

            @Override
            public void onDispatchError(Exception e) {
                runNext();
            }
        }.cloudasAPIDispatcher.loadCloudasList(exNoExNoCourse, notifyIDList);
    }
}
