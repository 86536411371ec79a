package com.velnedor.iesClient.metadata;

import java.io.Serializable;

/**
 * Common base of the items shown in a flipped-class outline: learning resources, learning
 * targets and forum subjects. It holds no data of its own; callers tell the kinds apart with
 * instanceof.
 */
public abstract class OutlineAttach implements Serializable {

    public OutlineAttach() {
    }
}
