/*
 * Shows the user's courses with their dates, loaded through CourseDateApiDispatcher with the
 * "course_add" key on every resume and after a successful data update. The floating button starts
 * a permission check for QR scanning. onActivityResult then turns a scan into a course add, taken
 * either from a 7-character code or from a console link whose "s" parameter carries Base64 JSON
 * with a major code. A broadcast receiver on the "LOADING" action follows the update service's
 * status: it clears the loading flag, shows toasts or alerts and reloads the list. Results come
 * back through onDispatchSuccessful or onDispatchError, which fill the RecyclerView or show the
 * empty view.
 */
package com.velnedor.aclassonemobile.course;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velnedor.aclassonemobile.CategoryActivity;
import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.context.ApplicationContextProvider;
import com.velnedor.aclassonemobile.dispatcher.CourseDateApiDispatcher;
import com.velnedor.aclassonemobile.dto.CourseDateDTO;
import com.velnedor.aclassonemobile.eventsubject.EventRegisteredSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.NetworkProvider;
import com.velnedor.aclassonemobile.util.PermissionHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.aclassonemobile.widget.AlertDialogHelper;
import com.velnedor.aclassonemobile.widget.CommonCourseAdapter;
import com.velnedor.aclassonemobile.widget.LoadingDialogHelper;
import com.velnedor.commonutils.utils.Base64Utils;
import com.velnedor.commonutils.utils.StringUtils;
import com.velnedor.iesClient.metadata.Semester;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends CategoryActivity implements EventRegisteredSubject<List<CourseDateDTO>> {

    /**
     * Refreshed from the database's semester table on every resume.
     */
    private List<Semester> semesterList;
    /**
     * Permission callback that takes no action on the result.
     */
    private PermissionHelper permissionHelper = new PermissionHelper() {
        @Override
        public void checkComplete(boolean granted) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_course);
        super.onCreate(savedInstanceState);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the permission helper and the permission list used here are inherited from
                // CategoryActivity.
                permissionHelperForQRCodeScan.checkPermssion(CourseActivity.this, permissionsToCheckForQRCodeScan);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful QR scan result is handled here; every other result goes to the base
        // class.
        if (requestCode == REQUEST_CODE_FOR_QRCODE_SCAN && resultCode == RESULT_OK) {
            String qrCodeResult = data.getStringExtra("scan_result");
            // A 7-character result is taken as a course code as it stands. Text of any other
            // length is used only if it is a console link.
            if (qrCodeResult.length() == 7) {
                addCourse(qrCodeResult);
            } else {
                if (qrCodeResult.contains("/cms/aclass_one/home/index?s=")) {
                    // Link QR code: the "s" parameter holds Base64-encoded JSON with the major code
                    try {
                        Uri cloudConsoleLink = Uri.parse(qrCodeResult);
                        String s = cloudConsoleLink.getQueryParameter("s");
                        // Plus signs are escaped to %2B before URLDecoder.decode because that
                        // decoder turns a bare "+" into a space, and "+" is a Base64 character.
                        // The decoded text is then Base64-decoded and parsed as JSON.
                        JSONObject jasonObject = new JSONObject(Base64Utils.decode(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8.name())));
                        String majorCode = jasonObject.optString("major_code");
                        // optString returns an empty string when "major_code" is missing, so a
                        // missing key and an empty value both count as invalid.
                        if (majorCode.isEmpty()) {
                            handleQRCodeForInvalid();
                        } else {
                            addCourse(majorCode);
                        }

                    } catch (UnsupportedEncodingException e) {
                        handleQRCodeForInvalid();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        handleQRCodeForInvalid();
                    }
                } else {
                    // Scan text that is neither a 7-character code nor a console link is left to
                    // the base class.
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        semesterList = DatabaseProvider.getInstance().getSemesterDAO().getAllData();

        listTitleText.setText(getString(R.string.menu_course));

        // Removes any click listener on the course bar, so taps on it do nothing on this screen.
        listCourseBarContainer.setOnClickListener(null);
        courseHint.setText(getResources().getString(R.string.course_choice_menu));

        CourseDateApiDispatcher courseDateApiDispatcher = new CourseDateApiDispatcher(this);
        // The course dates reload every time the screen resumes.
        courseDateApiDispatcher.loadCourseDate("course_add");
    }

    @Override
    protected void updateCourseList() {
        // Each update builds a new adapter with the current selection and scrolls the list to that
        // row.
        CommonCourseAdapter courseAdapter = new CommonCourseAdapter(this, courseList, courseSelection);
        listCourseListview.setAdapter(courseAdapter);
        listCourseListview.setSelection(courseSelection);
    }

    /**
     * Builds the localized semester label. semesterOrder 1 picks the second-semester title and any
     * other value picks the first. For example, year 110 with order 1 fills "year" with "110" and
     * "semester" with the second-semester title.
     */
    public static String getSemesterItemText(Context context, int academicYear, int semesterOrder) {
        int semesterNameRes = R.string.setting_first_semester_title;
        if (semesterOrder == 1) {
            semesterNameRes = R.string.setting_second_semester_title;
        }
        return StringUtils.replaceLocalize(context.getString(R.string.setting_semester_full_info), new String[][]{{"year", String.valueOf(academicYear)}, {"semester", context.getString(semesterNameRes)}});
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDispatchSuccessful(List<CourseDateDTO> result) {
        // A null or empty result is handled like an error. Passing null works because
        // onDispatchError does not read the exception.
        if (result == null || result.size() == 0) {
            onDispatchError(null);
        } else {
            listRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            CourseListAdapter adapter = new CourseListAdapter(result, this);
            listRecyclerView.setAdapter(adapter);
            toggleContentView(false, true);
        }
    }

    @Override
    public void onDispatchError(Exception e) {
        toggleContentView(true, true);
    }

    @Override
    protected void register() {
        // Replaces the base registration with one receiver for the "LOADING" action.
        IntentFilter filter = new IntentFilter("LOADING");
        refreshedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The loading dialog closes on every broadcast, before any of the checks below can
                // return early.
                LoadingDialogHelper.getInstance().closeDialog();

                if (!"LOADING".equals(intent.getAction())) {
                    return;
                }

                // Without a network connection, extras or a ServiceStatus extra, the broadcast is
                // ignored and the loading flag is left unchanged.
                if (!NetworkProvider.getInstance().isNetworkConnected()) {
                    return;
                }

                if (intent.getExtras() == null) {
                    return;
                }

                if (intent.getExtras().get("ServiceStatus") == null) {
                    return;
                }

                String status = (String) intent.getExtras().get("ServiceStatus");
                // Success, timeout and no-license each clear the loading flag. Success also
                // reloads the course dates, while the other two show a system-notice alert.
                if ("LOADING_STATUS_SUCCESSFUL".equals(status)) {
                    PreferenceProvider.getInstance().setLoading(false);
                    Toast.makeText(ApplicationContextProvider.getContext(), context.getString(R.string.data_update_success), Toast.LENGTH_SHORT).show();
                    CourseDateApiDispatcher courseDateApiDispatcher = new CourseDateApiDispatcher(CourseActivity.this);
                    courseDateApiDispatcher.loadCourseDate("course_add");
                } else if ("LOADING_STATUS_TIMEOUT".equals(status)) {
                    PreferenceProvider.getInstance().setLoading(false);
                    AlertDialogHelper.getInstance().createDialog(CourseActivity.this, getResources().getString(R.string.pageset_area_system_notice),
                            getResources().getString(R.string.data_update_timeout), null, null);
                } else if ("LOADING_NO_LICENSE".equals(status)) {
                    PreferenceProvider.getInstance().setLoading(false);
                    AlertDialogHelper.getInstance().createDialog(CourseActivity.this, getResources().getString(R.string.pageset_area_system_notice),
                            getResources().getString(R.string.data_update_no_license), null, null);
                } else {
                    // Any other status is taken as an update in progress: a toast and a debug log
                    // are shown and the loading flag stays as it is.
                    Toast.makeText(ApplicationContextProvider.getContext(), context.getString(R.string.data_update), Toast.LENGTH_SHORT).show();
                    LogHelper.debugLog(getClass().getSimpleName(), intent.getAction() + " : 開始更新");
                }
            }
        };
        registerReceiver(refreshedReceiver, filter);
    }

    @Override
    public void onAlert() {
        // do nothing
    }
}
