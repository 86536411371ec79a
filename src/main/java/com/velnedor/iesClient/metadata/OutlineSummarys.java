/*
 * Holds the summary fields of one outline node read from JSON: id, name, level, order, resource
 * and target counts, both completion percentages and the publish time. Unlike Outline it carries
 * counts instead of nested lists. Every field is annotated, so each one maps to a server key.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OutlineSummarys implements Serializable {

    @SerializedName("learn_resource_count")
    private int    learnResourceCount       = 0;
    @SerializedName("learn_target_count")
    private int    learnTargetCount         = 0;
    @SerializedName("id")
    private int    id                       = 0;
    @SerializedName("name")
    private String name                     = "";
    @SerializedName("level")
    private int    level                    = 0;
    @SerializedName("order")
    private int    order                    = 0;
    /**
     * The Java name differs from the key avg_complete_percentage, and the annotation fixes the
     * key. Renaming this field or its accessors therefore leaves the JSON format unchanged, while
     * editing the annotation string stops the key from matching.
     */
    @SerializedName("avg_complete_percentage")
    private double avgCompletePrecentage    = 0.0;
    @SerializedName("my_complete_percentage")
    private double myCompletePrecentage     = 0.0;
    /**
     * Stays null when publish_dt is absent, unlike the numeric fields, which fall back to 0.
     */
    @SerializedName("publish_dt")
    private DateTime publishDT                  = null;

    public double getAvgCompletePrecentage() {
        return avgCompletePrecentage;
    }

    public void setAvgCompletePrecentage(double avgCompletePrecentage) {
        this.avgCompletePrecentage = avgCompletePrecentage;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLearnResourceCount() {
        return learnResourceCount;
    }

    public void setLearnResourceCount(int learnResourceCount) {
        this.learnResourceCount = learnResourceCount;
    }

    public int getLearnTargetCount() {
        return learnTargetCount;
    }

    public void setLearnTargetCount(int learnTargetCount) {
        this.learnTargetCount = learnTargetCount;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getMyCompletePrecentage() {
        return myCompletePrecentage;
    }

    public void setMyCompletePrecentage(double myCompletePrecentage) {
        this.myCompletePrecentage = myCompletePrecentage;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder(){
        return this.order;
    }

    public void setOrder(int order){
        this.order = order;
    }

    public DateTime getPublishDT(){
        return this.publishDT;
    }

    public void setPublishDT(DateTime publishDT){
        this.publishDT = publishDT;
    }



}
