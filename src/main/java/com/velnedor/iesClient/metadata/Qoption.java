/*
 * Represents one option of a question. Its text and correctness flag are read from JSON, and three
 * unannotated position ints stay at -1 until set.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Qoption implements Serializable {

    /**
     * These three fields have no annotations, so only the setters or JSON keys spelled like the
     * field names fill them.
     */
    private int     exNo                = -1;
    private int     itemIndex           = -1;
    private int     qOptionID           = -1;

    @SerializedName("desc")
    private String   desc                = "";

    @SerializedName("is_correct")
    private String   isCorrect           = "";


    public int getExNo() {
        return exNo;
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }



    public int getqOptionID() {
        return qOptionID;
    }

    public void setqOptionID(int qOptionID) {
        this.qOptionID = qOptionID;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getIsCorrect() {
        return isCorrect;
    }

    public void setIsCorrect(String isCorrect) {
        this.isCorrect = isCorrect;
    }


    /**
     * Joins the five values with slashes. For example, exNo 3, itemIndex 2, qOptionID 7, desc A
     * and isCorrect Y give 3/2/7/A/Y, and a fresh instance gives -1/-1/-1//.
     */
    @Override
    public String toString(){
        return new StringBuffer("").append(this.exNo).append("/")
                                    .append(this.itemIndex).append("/")
                                    .append(this.qOptionID).append("/")
                                    .append(this.desc).append("/")
                                    .append(this.isCorrect).toString();
    }
}
