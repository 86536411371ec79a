/*
 * Shows the question list for one exam and lets the user filter it by answer status. onCreate
 * reads the course, exam, exam type and student count from the fragment arguments. onCreateView
 * wires the list and status radio group, then starts the dispatcher for the exam number; its
 * success callback and every radio change both end in setTestItemAdapter. That method rebuilds the
 * adapter and hands the dispatcher one batch of items whose OMR image has a URL but no local file
 * yet.
 */
package com.velnedor.aclassonemobile.scoreRecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.dispatcher.TestItemInfoAPIDispatcher;
import com.velnedor.aclassonemobile.dto.TestItemInfoDTO;
import com.velnedor.aclassonemobile.eventsubject.TestItemInfoEventSubject;
import com.velnedor.aclassonemobile.util.DatabaseProvider;
import com.velnedor.aclassonemobile.util.LogHelper;
import com.velnedor.aclassonemobile.util.preference.PreferenceProvider;
import com.velnedor.iesClient.metadata.TestItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ScoreDetailTestItemInfoFragment extends Fragment
implements TestItemInfoEventSubject<TestItemInfoDTO>,
		   RadioGroup.OnCheckedChangeListener {
	/**
	 * Exam number that keys both the dispatcher request in onCreateView and every DAO query in
	 * onCheckedChanged.
	 */
	private int exNo = 0;
	private int courseNo = 0;
	private String exType = "";
	private int studentCount = 0;
	private RecyclerView testItemInfoListView = null;
	private RadioGroup testItemInfoStatusContainer = null;
	/* Dispatchers */
	private TestItemInfoAPIDispatcher testItemInfoAPIDispatcher = new TestItemInfoAPIDispatcher(this);

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		/* 從 Bundle 物件中取出參數值 */
		Bundle bundle = getArguments();
		// These keys match the ones ScoreRecordSummaryListAdapter puts in the bundle before
		// starting ScoreSummaryActivity, which passes that bundle on as this fragment's arguments.
		this.courseNo = bundle.getInt("currentCourseNo");
		this.exNo = bundle.getInt("currentExNo");
		this.exType = bundle.getString("currentExType");
		// The default is the field's initial 0, so a bundle without studentCount leaves it at 0.
		this.studentCount = bundle.getInt("studentCount", this.studentCount);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		View rootView = inflater.inflate(R.layout.score_detail_test_item_list, container, false);
		this.testItemInfoListView = (RecyclerView) rootView.findViewById(R.id.test_item_info_list);
		this.testItemInfoStatusContainer = (RadioGroup) rootView.findViewById(R.id.status_container);
		this.testItemInfoStatusContainer.setOnCheckedChangeListener(this);
        /* 執行測驗題目資訊資料存取執行緒 */
		this.testItemInfoAPIDispatcher.execute(exNo);
		return rootView;
	}

	@Override
    public void onResume(){
        super.onResume();
    }
	
	@Override
	public void onPause(){
		super.onPause();
	}

    @Override
    public void onStop(){
        super.onStop();
    }

	@Override
    public void onDestroy(){
        super.onDestroy();
    }

	/**
	 * 當使用者點選題目狀態時，顯示符合該狀態所有的題目
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId){
		List<TestItemInfo> testItemInfoList = null;
		// Each filter re-reads the local DAO rather than the network: all uses the one-argument
		// query, correctly passes (true, false), incorrectly passes (false, true), and any other
		// id falls back to the full list.
		switch(checkedId){
		case R.id.status_all:
			testItemInfoList = DatabaseProvider.getInstance().
					getTestItemInfoDAO().getTestItemInfoList(this.exNo);
			break;
		case R.id.status_correctly:
			testItemInfoList = DatabaseProvider.getInstance().
					getTestItemInfoDAO().getTestItemInfoList(this.exNo, true, false);
			break;
		case R.id.status_incorrectly:
			testItemInfoList = DatabaseProvider.getInstance().
					getTestItemInfoDAO().getTestItemInfoList(this.exNo, false, true);
			break;
		default:
			testItemInfoList = DatabaseProvider.getInstance().
					getTestItemInfoDAO().getTestItemInfoList(this.exNo);
		}
		this.setTestItemAdapter(testItemInfoList);
	}

	/**
	 * 當測驗題目資訊資料存取執行緒成功取得資料時此方法會被呼叫
	 */
	@Override
	public void onTestItemInfoDispatchSuccessful(TestItemInfoDTO data){
		/* 產生題目列表容器 */
		this.setTestItemAdapter(data.getTestItemInfoList());
	}

	/**
	 * 當測驗題目資訊資料存取執行緒發生錯誤時此方法會被呼叫
	 */
	@Override
	public void onTestItemInfoDispatchError(Exception e){
		// Errors are only logged, so the list keeps whatever it showed before.
		LogHelper.printStackTrace(e);
	}

	/**
	 * 建立題目列表，並下載本機尚未存在的 OMR 圖片
	 */
	private void setTestItemAdapter(List<TestItemInfo> testItemInfoList){
		// A null list leaves the current adapter in place and schedules no downloads.
		if(testItemInfoList != null){
            List<TestItemInfo> testItemInfosWillDownload = new ArrayList<>();

            // A fresh adapter and layout manager are built on every call, so switching status
            // replaces the whole list rather than updating it.
            ScoreDetailTestItemInfoAdapter testItemInfoAdapter =
                new ScoreDetailTestItemInfoAdapter(this.getContext(),
                    testItemInfoList, this.exType, this.studentCount);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.testItemInfoListView.setLayoutManager(layoutManager);
			this.testItemInfoListView.setAdapter(testItemInfoAdapter);

            for(TestItemInfo testItemInfo: testItemInfoList) {
                // For example, exam 12 and item index 3 give "<test item path>/12/3.jpg"; the
                // download step depends on this layout to detect images already saved.
                String saveFilePath = PreferenceProvider.getInstance().getTestItemPath() + "/" +
                    testItemInfo.getExNo() + "/" + testItemInfo.getItemIndex() + ".jpg";
                File file = new File(saveFilePath);

                // Items with an empty OMR URL have nothing to fetch, and items whose file already
                // exists are skipped so images are not downloaded again.
                if (!testItemInfo.getOmrURL().isEmpty() && !file.exists()) {
                    testItemInfosWillDownload.add(testItemInfo);
                }
            }

            // All missing images go to the dispatcher in one call, and nothing is dispatched when
            // the batch is empty.
            if(!testItemInfosWillDownload.isEmpty()) {
                testItemInfoAPIDispatcher.downloadOMRImage(testItemInfosWillDownload);
            }
		}
	}
}
