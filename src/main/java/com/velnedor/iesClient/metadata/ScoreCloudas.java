package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class ScoreCloudas implements Serializable {

	//--------------------------------------------------------------------------
	/** <code>exno</code>	練習編號 */
	private int exNo = 0;
	
	/** <code>report_id</code>	報告 ID */
	private int reportID = 0;
	
	/** <code>report_path</code>	報告分析路徑 */
	private String reportPath = "";
	
	//--------------------------------------------------------------------------
	/**<code>exno</code>	練習編號
	 * getter
	 */
	public int getExNo() {
		return exNo;
	}

	/**<code>exno</code>	練習編號
	 * setter
	 * */
	public void setExNo(int exno) {
		this.exNo = exno;
	}	
	
	/**<code>report_id</code>	報告 ID
	 * getter
	 */
	public int getReportID() {
		return reportID;
	}

	/**<code>report_id</code>	報告 ID
	 * setter
	 * */
	public void setReportID(int reportid) {
		this.reportID = reportid;
	}

	/**<code>report_path</code>	報告分析路徑
	 * getter
	 */
	public String getReportPath() {
		return reportPath;
	}

	/**<code>report_path</code>	報告分析路徑
	 * setter
	 * */
	public void setReportPath(String reportpath) {
		this.reportPath = reportpath;
	}
	
	
}
