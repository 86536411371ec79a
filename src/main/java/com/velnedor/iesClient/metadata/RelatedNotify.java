/*
 * Holds one link between two notify IDs as a pair of ints with plain accessors.
 */
package com.velnedor.iesClient.metadata;

import java.io.Serializable;

public class RelatedNotify implements Serializable {

    private int     notifyId                    = 0 ;
    private int     relatedNotifyId             = 0 ;

    public RelatedNotify(){

    }

    /**
     * Sets both IDs at once; the no-argument constructor leaves both at 0. Neither constructor
     * checks that the two IDs differ.
     */
    public RelatedNotify(int notifyId, int relatedNotifyId){
        this.notifyId               = notifyId ;
        this.relatedNotifyId        = relatedNotifyId ;

    }



    public int getNotifyId(){
        return this.notifyId ;
    }

    public void setNotifyId(int notifyId){
        this.notifyId = notifyId ;
    }


    public int getRelatedNotifyId(){
        return this.relatedNotifyId ;
    }

    public void setRelatedNotifyId(int relatedNotifyId){
        this.relatedNotifyId = relatedNotifyId ;
    }

}
