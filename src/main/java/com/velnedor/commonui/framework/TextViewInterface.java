package com.velnedor.commonui.framework;

/**
 * Marks classes that render a page's text boxes. It declares no members: SDK_LEVEL, which those
 * classes compare, comes from CommonDefineInterface, and declaring it here as well would make the
 * name ambiguous.
 */
public interface TextViewInterface {

}
