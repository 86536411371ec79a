/*
 * Fills null fields of a Notify in place with empty values and returns that same object; any other
 * object yields null. Null strings become empty strings. A missing deadline or end DateTime is
 * replaced by a new one with empty date and time zone and time-zone type 0, while an existing one
 * only has its null strings filled.
 */
package com.velnedor.iesClient.dbCache;

import com.velnedor.iesClient.metadata.DateTime;
import com.velnedor.iesClient.metadata.Notify;

public class ObjectCheck {
	/**
	 * Changed in place by CheckValue, so any other reference to this object sees the filled
	 * values.
	 */
	private Object object;
	public ObjectCheck(Object object){
		this.object=object;
	}
	public Object CheckValue(){
		if( this.object instanceof Notify){
			if(((Notify)this.object).getNotifyType()==null){
				((Notify)this.object).setNotifyType("");
			}
			if(((Notify)this.object).getFlag()==null){
				((Notify)this.object).setFlag("");
			}		
			// SendDT and CreatedDT are dereferenced without a null check, so a Notify passed here
			// must already hold both; only their date and time-zone strings are filled.
			if(((Notify)this.object).getSendDT().getDate()==null){
				((Notify)this.object).getSendDT().setDate("");
			}
			if(((Notify)this.object).getSendDT().getTimeZone()==null){
				((Notify)this.object).getSendDT().setTimeZone("");
			}
			if(((Notify)this.object).getCreatedDT().getDate()==null){
				((Notify)this.object).getCreatedDT().setDate("");
			}
			if(((Notify)this.object).getCreatedDT().getTimeZone()==null){
				((Notify)this.object).getCreatedDT().setTimeZone("");
			}
			if(((Notify)this.object).getCourseName()==null){
				((Notify)this.object).setCourseName("");
			}
			if(((Notify)this.object).getContent()==null){
				((Notify)this.object).setContent("");
			}
			if(((Notify)this.object).getFileName()==null){
				((Notify)this.object).setFileName("");
			}
			// Unlike SendDT and CreatedDT, a missing deadline is replaced outright, and the new
			// DateTime gets time-zone type 0 along with empty strings.
			if(((Notify)this.object).getDeadLineDT()==null){
				DateTime dt = new DateTime();
				dt.setDate("");
				dt.setTimeZone("");
				dt.setTimeZoneType(0);
				((Notify)this.object).setDeadLineDT(dt);
			}else{
				// An existing deadline keeps its time-zone type; only null strings are replaced.
				if(((Notify)this.object).getDeadLineDT().getDate()==null){
					((Notify)this.object).getDeadLineDT().setDate("");
				}
				if(((Notify)this.object).getDeadLineDT().getTimeZone()==null){
					((Notify)this.object).getDeadLineDT().setTimeZone("");
				}
			}
			
			if(((Notify)this.object).getEventName()==null){
				((Notify)this.object).setEventName("");
			}
			if(((Notify)this.object).getHomeworkTitle()==null){
				((Notify)this.object).setHomeworkTitle("");
			}
			// The end time follows the same rule as the deadline: replaced when absent, otherwise
			// only its null strings are filled.
			if(((Notify)this.object).getEndDT()==null){
				DateTime dt = new DateTime();
				dt.setDate("");
				dt.setTimeZone("");
				dt.setTimeZoneType(0);
				((Notify)this.object).setEndDT(dt);
			}else{
				if(((Notify)this.object).getEndDT().getDate()==null){
					((Notify)this.object).getEndDT().setDate("");
				}
				if(((Notify)this.object).getEndDT().getTimeZone()==null){
					((Notify)this.object).getEndDT().setTimeZone("");
				}			
			}
			
			if(((Notify)this.object).getExName()==null){
				((Notify)this.object).setExName("");
			}
			if(((Notify)this.object).getExHasNote()==null){
				((Notify)this.object).setExHasNote("");
			}
			if(((Notify)this.object).getMyHasOMR()==null){
				((Notify)this.object).setMyHasOMR("");
			}
			if(((Notify)this.object).getRname()==null){
				((Notify)this.object).setRname("");
			}
			if(((Notify)this.object).getSenderName()==null){
				((Notify)this.object).setSenderName("");
			}
			if(((Notify)this.object).getDisplay()==null){
				((Notify)this.object).setDisplay("");
			}

			// The same instance that was passed in, with every checked field now non-null.
			return this.object;
		}else
			return null;
	}
}
