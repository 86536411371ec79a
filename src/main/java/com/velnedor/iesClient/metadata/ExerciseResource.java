package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.interfaceDef.FilmItemInterface;

import java.io.Serializable;

/**
 * An explaining film of an exercise, one entry of a score's movie_list: {"rid":12,"rname":"..."}.
 * The exercise number is not in the JSON; it comes from the score, and the pair is kept in the
 * exercise_resources table.
 */
public class ExerciseResource implements FilmItem, FilmItemInterface, Serializable {

    private int     exNo        = 0;

    @SerializedName("rid")
    private int     rid         = 0;

    @SerializedName("rname")
    private String  rname       = "";

    private String  filmURL     = "";
    private int     filmType    = FILM_TYPE_NORMAL;

    public ExerciseResource() {
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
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
