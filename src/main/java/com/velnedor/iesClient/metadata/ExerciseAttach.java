package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * One attachment of an exercise, as kept in exercises_attach (ex_no, id, title, file_type,
 * external_url, film_rid). The id is the attachment's position in the server's attach_list.
 * fileType is one of "external", "movie", "pdf" or "download".
 */
public class ExerciseAttach implements Serializable {

    private int     exNo            = 0;
    private int     id              = 0;
    private String  title           = "";
    private String  fileType        = "";
    private String  externalURL     = "";
    /**
     * The film's resource id when fileType is "movie" (movie_rid in the JSON).
     */
    private int     filmRId         = 0;

    public ExerciseAttach() {
    }

    public int getExNo() {
        return exNo;
    }

    public void setExNo(int exNo) {
        this.exNo = exNo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getExternalURL() {
        return externalURL;
    }

    public void setExternalURL(String externalURL) {
        this.externalURL = externalURL;
    }

    public int getFilmRId() {
        return filmRId;
    }

    public void setFilmRId(int filmRId) {
        this.filmRId = filmRId;
    }
}
