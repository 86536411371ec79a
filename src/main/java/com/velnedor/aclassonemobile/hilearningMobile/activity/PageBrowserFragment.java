/*
 * Shows the .jpg and .png files in one folder as a three-column grid, newest first, and opens a
 * tapped image full screen. onActivityCreated builds the grid from loadImageFromDir, and
 * refreshList rescans the folder and swaps in a new adapter. The gallery adapter reports a tap
 * through onCallback with the file path, which replaces the host container with a
 * PictureViewFragment on the back stack.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class PageBrowserFragment extends Fragment implements HiLearningGalleryAdapter.AdapterCallback
{
    private View rootView;

    private RecyclerView recyclerView;
    private HiLearningGalleryAdapter galleryAdapter;
    private Fragment pictureViewFragment;

    private List<File> fileList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // The inflated view is kept and returned again when the view is recreated, for example
        // after coming back from the picture view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pagebrowser, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Without a view or an activity there is nothing to build the grid in.
        if (getView() == null || getActivity() == null) {
            return;
        }

        recyclerView = (RecyclerView) getView().findViewById(R.id.gallery_recycleview);
        recyclerView.setHasFixedSize(true);
        // Three cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        fileList = loadImageFromDir();

        galleryAdapter = new HiLearningGalleryAdapter(getActivity().getApplicationContext(), fileList, this);
        recyclerView.setAdapter(galleryAdapter);
    }

    @Override
    public void onResume()
    {
        super.onResume();

    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    /**
     * A name passes the filter if it contains ".jpg" or ".png" anywhere, so "a.png.bak" passes
     * too; the match is case-sensitive.
     */
    private List<File> loadImageFromDir() {
        List<File> searchAll = new ArrayList<>();
        FilenameFilter filter = new FilenameFilter()
        {
            private String[] filter = {".jpg", ".png"};

            public boolean accept(File dir, String name)
            {
                for (int i = 0; i < this.filter.length; i++) {
                    if (name.contains(this.filter[i]))
                        return true;
                }
                return false;
            }
        };
        File targetDirector = new File("/sdcard/AclassOneMobile/pagepush/");
        File[] files = targetDirector.listFiles(filter);
        // listFiles returns null when the folder is missing or unreadable, and the result is then
        // an empty list.
        if (files != null) {
            Arrays.sort(files, new Comparator<File>()
            {
                @Override
                public boolean equals(Object obj)
                {
                    return true;
                }
                @Override
                public int compare(File f1, File f2)
                {
                    // Newer files sort first. If f1 is stamped 2000 and f2 is stamped 1000, diff
                    // is 1000 and the result is -1, so f1 comes first.
                    long diff = f1.lastModified() - f2.lastModified();
                    if (diff > 0)
                        return -1;
                    else if (diff == 0)
                        return 0;
                    else
                        return 1;
                }
            });
            searchAll = new ArrayList<>(Arrays.asList(files));
        }
        return searchAll;
    }

    @Override
    public void onCallback(String path)
    {
        pictureViewFragment = new PictureViewFragment();
        if(getFragmentManager() != null) {
            Bundle bundle = new Bundle();
            bundle.putString(PictureViewFragment.EXTRA_PHOTO, path);
            pictureViewFragment.setArguments(bundle);
            // The four animations are for enter, exit, pop enter and pop exit. Adding to the back
            // stack lets Back return to the grid.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.card_flip_left_in, R.anim.card_flip_left_out,
                    R.anim.card_flip_right_in, R.anim.card_flip_right_out).replace(R.id.fragmentLayout, pictureViewFragment, "pictureViewFragment")
                    .addToBackStack(PictureViewFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Needs onActivityCreated to have run and the fragment to be attached, because it uses
     * recyclerView and getActivity().
     */
    public void refreshList() {
        fileList = loadImageFromDir();

        galleryAdapter = new HiLearningGalleryAdapter(getActivity().getApplicationContext(), fileList, this);

        recyclerView.setAdapter(galleryAdapter);
    }
}
