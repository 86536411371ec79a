/*
 * Turns a list of answers into a JSON array string, with one object per item holding item_index
 * and answer_list. The fields are scratch variables reassigned on every loop pass and reused by
 * test, so one instance must not run writeJSON from two threads at once.
 */
package com.velnedor.iesClient.json;

import com.velnedor.iesClient.metadata.UploadAnswer;
import com.velnedor.iesInterface.interfaceDef.IESAPIKeyInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadAnswerJSONBuilder implements IESAPIKeyInterface {

    private JSONObject uploadAnswerJSONObject;
    private JSONArray uploadAnswerJSONArray;
    private JSONArray answerListJSONArray;

    private ArrayList<UploadAnswer> uploadAnswerList;
    private UploadAnswer uploadAnswer;
    private ArrayList<String> answerList;

    public String writeJSON(List<UploadAnswer> dataList) {
        uploadAnswerJSONArray = new JSONArray();

        // A null or empty list yields "[]".
        if (dataList != null) {
            for (UploadAnswer dataObj: dataList) {

                try {
                    uploadAnswerJSONObject = new JSONObject();
                    uploadAnswerJSONObject.put("item_index",
                            dataObj.getItemIndex());

                    answerList = dataObj.getAnswerList();
                    
                    //沒有答案的題目不可沿用前一題的答案。
                    answerListJSONArray = null;
                    if (answerList != null) {
                        answerListJSONArray = new JSONArray();

                        for (String answerStr: answerList) {
                            answerListJSONArray.put(answerStr);
                        }
                    }
                    // In org.json, putting a null value removes the key, so an item without
                    // answers is written with only item_index rather than with "answer_list":
                    // null.
                    uploadAnswerJSONObject.put("answer_list", answerListJSONArray);
                    uploadAnswerJSONArray.put(uploadAnswerJSONObject); 
                    
                } catch (JSONException e) {
                    // An item whose put throws is dropped while the rest are still written,
                    // because the object is added only after both puts succeed.
                    continue;
                }
            }
        }
        return uploadAnswerJSONArray.toString();
    }
    
    public void test() { 
        uploadAnswerList = new ArrayList<UploadAnswer>();
        
        uploadAnswer = new UploadAnswer(1);
        answerList = new ArrayList<String>();
        answerList.add("2");
        uploadAnswer.setAnswerList(answerList);
        uploadAnswerList.add(uploadAnswer);
        
        uploadAnswer = new UploadAnswer(2);
        answerList = new ArrayList<String>();
        answerList.add("1");
        answerList.add("3");
        answerList.add("4");
        uploadAnswer.setAnswerList(answerList);
        uploadAnswerList.add(uploadAnswer);
        
        uploadAnswer = new UploadAnswer(3);
        answerList = new ArrayList<String>();
        answerList.add("T");
        uploadAnswer.setAnswerList(answerList);
        uploadAnswerList.add(uploadAnswer);
        
        uploadAnswer = new UploadAnswer(4);
        answerList = new ArrayList<String>();
        answerList.add("Apple");
        answerList.add("Gossip paper");
        uploadAnswer.setAnswerList(answerList);
        uploadAnswerList.add(uploadAnswer);
        
        // The sample items carry one, three, one and two answers, and the array string that
        // writeJSON returns is not kept.
        writeJSON(uploadAnswerList);
    }

}
