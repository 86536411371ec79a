/*
 * Declares what an activity hosting the fragment-based pages must provide, on top of the
 * HiTeachClient contract: methods to show each page, back navigation driven by a stored fragment
 * trace string, access to the shared HTTP and FTP clients and the photo and upload paths, and
 * forwarding of scanned QR code service info into the pin code or classroom input.
 */
package com.velnedor.hiteachclient.interfacedef;

import com.velnedor.hiteach.EBookFTPClient;
import com.velnedor.hiteach.EBookHTTPClient;
import com.velnedor.hiteach.metadata.QRCodeInfo.QRCodeServiceInfo;

public interface HiLearningMini extends HiTeachClient {
	/* Fragment features start display or route to different pages*/
	public void showAboutFragment();
	public void showLegalFragment();
	public void showMessageFragment();
	public void showSettingFragment();
	public void showIRSFragment();
	public void showBeamPictureFragment();
	public void showDCPictureFragment();
	/* Tracing fragments */
	public void backToPrevFragment();
	public void backToPrevFragment(String previousFragmentTrace);
	/**
	 * The trace set here is what getCurrentFragmentTrace returns.
	 */
	public void setCurrentFragmentTrace(String currentFragmentTrace);
	public String getCurrentFragmentTrace();
	/* Getter/Setter */
	public EBookHTTPClient getEbookClient();
	public EBookFTPClient getUploadFTPClient();
	public String getPhotoPath();
	public String getUploadPath();
	
	/* QRCode */
	public void fillQRScanInputForPincodeFragment(QRCodeServiceInfo qrcodeServiceInfo);
	public void fillQRScanInputForClassroomFragment(QRCodeServiceInfo qrcodeServiceInfo);
}
