package com.velnedor.hiteach.metadata;

/**
 * One message pushed by the HiTeach host, as buffered in the page push queue.
 */
public class EBookServerMessage {

    public EBookServerMessage() {

        super();

    }

}
