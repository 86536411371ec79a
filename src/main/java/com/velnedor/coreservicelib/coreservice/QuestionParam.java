package com.velnedor.coreservicelib.coreservice;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the IRS question in a "State" payload: its id, the answer type ("single" or
 * "multi") and the option list, whose size is the number of keys the student may use.
 */
public class QuestionParam {

    /**
     * An absent "Id" leaves this int at 0.
     */
    @SerializedName("Id")
    public int id;

    @SerializedName("Anstype")
    public String anstype;

    /**
     * Only the number of entries is read, so the entries keep whatever JSON type the host sends.
     */
    @SerializedName("OptionList")
    public List optionList;

    public int getId() {
        return id;
    }

    public String getAnstype() {
        return anstype;
    }

    public List getOptionList() {
        return optionList;
    }
}
