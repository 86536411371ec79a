// Stand-in for the droidninja FilePicker library (com.droidninja:filepicker), which no package
// registry serves; only the members this app calls. pickPhoto starts the stand-in's
// FilePickerActivity for request code 233; it answers RESULT_OK with the chosen paths in the
// string-list extra "SELECTED_PHOTOS", as the library does.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Settings only take effect when pickPhoto copies all of them as extras into the intent it starts.
 */
public class FilePickerBuilder {

    public static final int REQUEST_CODE_PHOTO = 233;
    public static final String KEY_SELECTED_MEDIA = "SELECTED_PHOTOS";

    static final String EXTRA_MAX_COUNT = "droidninja.filepicker.MAX_COUNT";
    static final String EXTRA_THEME = "droidninja.filepicker.THEME";
    static final String EXTRA_TITLE = "droidninja.filepicker.TITLE";
    static final String EXTRA_ENABLE_IMAGES = "droidninja.filepicker.ENABLE_IMAGES";
    static final String EXTRA_SHOW_FOLDER_VIEW = "droidninja.filepicker.SHOW_FOLDER_VIEW";

    private int maxCount = 9;
    private ArrayList<String> selectedFiles = new ArrayList<>();
    private int theme;
    private String title;
    private boolean enableImagePicker = true;
    private boolean showFolderView = true;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public FilePickerBuilder setSelectedFiles(ArrayList<String> selectedFiles) {
        this.selectedFiles = selectedFiles;
        return this;
    }

    public FilePickerBuilder setActivityTheme(int theme) {
        this.theme = theme;
        return this;
    }

    public FilePickerBuilder setActivityTitle(String title) {
        this.title = title;
        return this;
    }

    public FilePickerBuilder enableImagePicker(boolean enable) {
        this.enableImagePicker = enable;
        return this;
    }

    public FilePickerBuilder showFolderView(boolean show) {
        this.showFolderView = show;
        return this;
    }

    public void pickPhoto(Activity context) {
        Intent intent = new Intent(context, FilePickerActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, maxCount);
        intent.putStringArrayListExtra(KEY_SELECTED_MEDIA, selectedFiles);
        intent.putExtra(EXTRA_THEME, theme);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_ENABLE_IMAGES, enableImagePicker);
        // Unlike in the library, the activity here never reads this extra, so showFolderView has
        // no effect.
        intent.putExtra(EXTRA_SHOW_FOLDER_VIEW, showFolderView);
        context.startActivityForResult(intent, REQUEST_CODE_PHOTO);
    }
}
