/*
 * A plain mutable bean: each setter replaces its field without checks, so a null passed to a
 * String setter is kept instead of the "" default. Only rid, rname, filmURL and filmType are
 * overrides, the members that FilmItem and FilmItemInterface callers reach; the course number,
 * created date, owner, category, description, view count and thumbnail are read only through this
 * class.
 */
package com.velnedor.iesClient.metadata;

import com.velnedor.iesClient.interfaceDef.FilmItemInterface;

import java.io.Serializable;

/**
 * One learning film of a course, as kept in the course_resources table. The created date is held
 * as its three parts. The film type starts as FILM_TYPE_NORMAL, the type the app plays directly.
 */
public class CourseResource implements FilmItem, FilmItemInterface, Serializable {

    private int     courseNo                = 0;
    private int     rid                     = 0;
    private String  rname                   = "";
    /**
     * The three createDT fields hold one created date as date text, time-zone type and time-zone
     * name; each has its own setter, so nothing keeps them in step.
     */
    private String  createDTDate            = "";
    private int     createDTTimeZoneType    = 0;
    private String  createDTTimeZone        = "";
    private String  ownerName               = "";
    private String  category                = "";
    private String  desc                    = "";
    private int     viewCount               = 0;
    /**
     * Absolute URL of the film's thumbnail image.
     */
    private String  thumbnail               = "";
    private String  filmURL                 = "";
    /**
     * Independent of filmURL: changing either one leaves the other as it was.
     */
    private int     filmType                = FILM_TYPE_NORMAL;

    /**
     * Every field keeps its initializer: 0 for numbers, "" for texts and FILM_TYPE_NORMAL for the
     * film type.
     */
    public CourseResource() {
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    @Override
    public int getRid() {
        return rid;
    }

    @Override
    public void setRid(int rid) {
        this.rid = rid;
    }

    @Override
    public String getRname() {
        return rname;
    }

    @Override
    public void setRname(String rname) {
        this.rname = rname;
    }

    public String getCreateDTDate() {
        return createDTDate;
    }

    public void setCreateDTDate(String createDTDate) {
        this.createDTDate = createDTDate;
    }

    public int getCreateDTTimeZoneType() {
        return createDTTimeZoneType;
    }

    public void setCreateDTTimeZoneType(int createDTTimeZoneType) {
        this.createDTTimeZoneType = createDTTimeZoneType;
    }

    public String getCreateDTTimeZone() {
        return createDTTimeZone;
    }

    public void setCreateDTTimeZone(String createDTTimeZone) {
        this.createDTTimeZone = createDTTimeZone;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Returns "" until setFilmURL is called.
     */
    @Override
    public String getFilmURL() {
        return filmURL;
    }

    @Override
    public void setFilmURL(String filmURL) {
        this.filmURL = filmURL;
    }

    @Override
    public int getFilmType() {
        return filmType;
    }

    @Override
    public void setFilmType(int filmType) {
        this.filmType = filmType;
    }
}
