// Stand-in for the droidninja FilePicker library's picker screen (com.droidninja:filepicker), which
// no package registry serves. Built in code: a title and a flat list of the photos found under the
// shared DCIM and Pictures folders (the folder view is not built). A tap selects a photo; once
// "max count" photos are selected it returns them (absolute paths) in "SELECTED_PHOTOS" with
// RESULT_OK. Back returns RESULT_CANCELED.
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Photos are found by walking the two folders on disk, in name order within each folder, instead
 * of through the media store as the library does. The list shows bare file names, with no
 * thumbnails and no mark on selected items.
 */
public class FilePickerActivity extends Activity {

    private static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");

    private final List<File> photos = new ArrayList<>();
    private ArrayList<String> selectedPaths;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        int theme = intent.getIntExtra(FilePickerBuilder.EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);

        maxCount = intent.getIntExtra(FilePickerBuilder.EXTRA_MAX_COUNT, 1);
        selectedPaths = intent.getStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_MEDIA);
        if (selectedPaths == null) {
            selectedPaths = new ArrayList<>();
        }
        String title = intent.getStringExtra(FilePickerBuilder.EXTRA_TITLE);
        if (title != null) {
            setTitle(title);
        }

        if (intent.getBooleanExtra(FilePickerBuilder.EXTRA_ENABLE_IMAGES, true)) {
            collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            collectPhotos(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        titleView.setText(getTitle());
        titleView.setTextSize(20);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);

        List<String> names = new ArrayList<>();
        for (File photo : photos) {
            names.add(photo.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPhotoClick(photos.get(position).getAbsolutePath());
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void onPhotoClick(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
            return;
        }
        selectedPaths.add(path);
        // There is no done action as in the library, so a result comes back only once the
        // selection reaches maxCount, with preselected paths counted. For example, with maxCount 3
        // and one path passed in, the second new tap returns.
        if (selectedPaths.size() >= maxCount) {
            Intent data = new Intent();
            data.putStringArrayListExtra(FilePickerBuilder.KEY_SELECTED_MEDIA, selectedPaths);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private void collectPhotos(File folder) {
        File[] files = folder != null ? folder.listFiles() : null;
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collectPhotos(file);
                continue;
            }
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot > 0 && IMAGE_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT))) {
                photos.add(file);
            }
        }
    }
}
