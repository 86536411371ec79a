/*
 * Maps the info block of a learning resource through Gson: the rid and name, its type fields,
 * video, thumbnail, file download and web addresses, and an update time. Each string defaults to
 * empty and the update time to null when its key is missing, so an absent address reads as ""
 * rather than null.
 */
package com.velnedor.iesClient.metadata.outline;

import com.google.gson.annotations.SerializedName;
import com.velnedor.iesClient.metadata.DateTime;

public class OutlineFeedbackLearnResourceInfo {

    /**
     * Defaults to 0 when the rid key is missing.
     */
    @SerializedName("rid")
    private int rid = 0;

    /**
     * Read from the JSON key rname; its accessors are getrName and setrName.
     */
    @SerializedName("rname")
    private String rName = "";

    @SerializedName("type")
    private String type = "";

    /**
     * video_url and video_vga_url arrive as two separate addresses; nothing here chooses between
     * them.
     */
    @SerializedName("video_url")
    private String videoUrl = "";

    @SerializedName("video_vga_url")
    private String videoVgaUrl = "";

    @SerializedName("thumbnail")
    private String thumbnail = "";

    @SerializedName("class_type")
    private String classType = "";

    /**
     * Holds the youtube_id string as sent. The type, class_type and player_type strings beside it
     * are likewise stored without checks.
     */
    @SerializedName("youtube_id")
    private String youtubeId = "";

    @SerializedName("player_type")
    private String playerType = "";

    @SerializedName("file_download_url")
    private String fileDownloadUrl = "";

    @SerializedName("web_url")
    private String webUrl = "";

    /**
     * The only field defaulting to null, so callers of getUpdateDT must handle a missing
     * update_dt.
     */
    @SerializedName("update_dt")
    private DateTime updateDT = null;

    public String getClassType() {
        return classType;
    }

    public void setClassType(String pClassType) { classType = pClassType; }

    public String getFileDownloadUrl() {
        return fileDownloadUrl;
    }

    public void setFileDownloadUrl(String pFileDownloadUrl) {
        fileDownloadUrl = pFileDownloadUrl;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String pPlayerType) {
        playerType = pPlayerType;
    }

    public int getRid() {
        return rid;
    }

    public void setRid(int pRid) {
        rid = pRid;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String pRName) {
        rName = pRName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String pThumbnail) {
        thumbnail = pThumbnail;
    }

    public String getType() {
        return type;
    }

    public void setType(String pType) {
        type = pType;
    }

    public DateTime getUpdateDT() {
        return updateDT;
    }

    public void setUpdateDT(DateTime pUpdateDT) { updateDT = pUpdateDT; }

    public String getVideoUrl() {
            return videoUrl;
        }

    public void setVideoUrl(String pVideoUrl) {
        videoUrl = pVideoUrl;
    }

    public String getVideoVgaUrl() {
        return videoVgaUrl;
    }

    public void setVideoVgaUrl(String pVideoVgaUrl) {
        videoVgaUrl = pVideoVgaUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String pWebUrl) {
        webUrl = pWebUrl;
    }

    public String getYoutubeId() {
        return youtubeId;
    }

    public void setYoutubeId(String pYoutubeId) {
        youtubeId = pYoutubeId;
    }
}
