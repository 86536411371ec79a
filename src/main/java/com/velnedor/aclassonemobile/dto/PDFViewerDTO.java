/*
 * Holds a PDF file path and a hint message; both fields are public, so callers can read or write
 * them without the getters and setters.
 */
package com.velnedor.aclassonemobile.dto;

public class PDFViewerDTO {
	public String pdfFilePath;
	public String hintMessage;
	public String getPdfFilePath() {
		return pdfFilePath;
	}
	public void setPdfFilePath(String pdfFilePath) {
		this.pdfFilePath = pdfFilePath;
	}
	public String getHintMessage() {
		return hintMessage;
	}
	public void setHintMessage(String hintMessage) {
		this.hintMessage = hintMessage;
	}
}
