/*
 * Carries one CMS resource record that Gson reads from or writes to JSON; the @SerializedName keys
 * map snake_case names such as video_url onto the camelCase fields. Gson builds the object through
 * its no-argument constructor, so a field whose key is absent keeps its default: rid of -1, empty
 * strings, or a null updateDT. The three updateDT* fields beside the DateTime are plain bean
 * state. Nothing here derives them from updateDT, so a caller that wants them must fill them
 * through their setters.
 */
package com.velnedor.iesClient.metadata;

import com.google.gson.annotations.SerializedName;
import com.velnedor.commonclient.interfacedef.CommonClientInterface;

import java.io.Serializable;

public class CMSInfo implements CommonClientInterface, Serializable {
	
	/**
	 * Starts at -1, so a value of -1 after parsing means the JSON carried no rid or carried -1
	 * itself.
	 */
	@SerializedName("rid") 
	private int rid = -1;
	@SerializedName("rname") 
	private String rname = "";
	@SerializedName("type") 
	private String type = "";
	@SerializedName("video_url") 
	private String videoURL = "";
	@SerializedName("video_vga_url") 
	private String videoVgaURL = "";
	@SerializedName("thumbnail") 
	private String thumbnail = "";
	@SerializedName("class_type") 
	private String classType = "";
	@SerializedName("youtube_id") 
	private String youTubeId = "";
	@SerializedName("player_type") 
	private String playerType = "";
	@SerializedName("file_download_url") 
	private String fileDownloadURL = "";
	@SerializedName("web_url") 
	private String webURL = "";
	/**
	 * Stays null when update_dt is missing, so callers of getUpdateDT must check for null before
	 * using it.
	 */
	@SerializedName("update_dt") 
	private DateTime updateDT = null;
	
	private String updateDTDate = "";
	private String updateDTTimeZone = "";
	private int updateDTTimeZoneType = 0;
	
	
	public int getRid() {
		return this.rid;
	}
	
	public void setRid(int rid) {
		this.rid = rid;
	}
	
	public String getRname() {
		return this.rname;
	}
	
	public void setRname(String rname) {
		this.rname = rname;
	}
	
	public String getType() {
		return this.type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getVideoURL() {
		return this.videoURL;
	}
	
	public void setVideoURL(String videoURL) {
		this.videoURL = videoURL;
	}
	
	public String getVideoVgaURL() {
		return this.videoVgaURL;
	}
	
	public void setVideoVgaURL(String videoVgaURL) {
		this.videoVgaURL = videoVgaURL;
	}
	
	public String getThumbnail() {
		return this.thumbnail;
	}
	
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public String getClassType() {
		return this.classType;
	}
	
	public void setClassType(String classType) {
		this.classType = classType;
	}
	
	public String getYouTubeId() {
		return this.youTubeId;
	}
	
	public void setYouTubeId(String youTubeId) {
		this.youTubeId = youTubeId;
	}
	
	public String getPlayerType() {
		return this.playerType;
	}
	
	public void setPlayerType(String playerType) {
		this.playerType = playerType;
	}
	
	public String getFileDownloadURL() {
		return this.fileDownloadURL;
	}
	
	public void setFileDownloadURL(String fileDownloadURL) {
		this.fileDownloadURL = fileDownloadURL;
	}
	
	public String getWebURL() {
		return this.webURL;
	}
	
	public void setWebURL(String webURL) {
		this.webURL = webURL;
	}
	
	public String getUpdateDTDate() {
		return this.updateDTDate;
	}
	
	public void setUpdateDTDate(String updateDTDate) {
		this.updateDTDate = updateDTDate;
	}
	
	public String getUpdateDTTimeZone() {
		return this.updateDTTimeZone;
	}
	
	public void setUpdateDTTimeZone(String updateDTTimeZone) {
		this.updateDTTimeZone = updateDTTimeZone;
	}
	
	public int getUpdateDTTimeZoneType() {
		return this.updateDTTimeZoneType;
	}
	
	public void setUpdateDTTimeZoneType(int updateDTTimeZoneType) {
		this.updateDTTimeZoneType = updateDTTimeZoneType;
	}
	
	public DateTime getUpdateDT() {
		return this.updateDT;
	}
	
	public void setUpdateDT(DateTime updateDT) {
		this.updateDT = updateDT;
	}
}
