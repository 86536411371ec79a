package com.velnedor.aclassonemobile.videojsontranslation;

/**
 * One entry of a student's "irs" array (answers given while the film played). Nothing in the app
 * reads these entries, so no keys are mapped; Gson skips their content.
 */
public class MovieVideoStudentsIrs {
}
