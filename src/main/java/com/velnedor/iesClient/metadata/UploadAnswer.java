package com.velnedor.iesClient.metadata;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answers given to one test item, as sent in the answers parameter:
 * {"item_index":1,"answer_list":["2","4"]}. The answer list starts empty, so answers can be added
 * to it right after construction.
 */
public class UploadAnswer implements Serializable {

    private int                 itemIndex   = 0;
    private ArrayList<String>   answerList  = new ArrayList<String>();

    public UploadAnswer(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /**
     * Returns the live list, so adding to it changes this answer.
     */
    public ArrayList<String> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(ArrayList<String> answerList) {
        this.answerList = answerList;
    }
}
