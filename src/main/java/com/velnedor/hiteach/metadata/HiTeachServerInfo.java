package com.velnedor.hiteach.metadata;

/**
 * Holder for the details of the HiTeach host the client works with. The cloud classroom keeps
 * its host details in the MQTT preferences instead, so nothing is stored here yet.
 */
public class HiTeachServerInfo {

    public HiTeachServerInfo() {

        super();

    }

}
