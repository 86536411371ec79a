/*
 * Shows a list of image files as a grid of thumbnails in a RecyclerView and reports the absolute
 * path of the tapped file through AdapterCallback. The list is kept by reference, not copied, so a
 * caller that changes it has to call the adapter's notify methods. Each bind decodes its thumbnail
 * again on the calling thread.
 */
package com.velnedor.aclassonemobile.hilearningMobile.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.velnedor.aclassonemobile.R;
import com.velnedor.aclassonemobile.util.BitmapResizeProvider;

import java.io.File;
import java.util.List;

/**
 * Grid cells of the pushed page images: one thumbnail per file. Tapping a cell hands the file's
 * path to the callback.
 */
public class HiLearningGalleryAdapter extends RecyclerView.Adapter<HiLearningGalleryAdapter.ViewHolder> {

    public interface AdapterCallback {
        void onCallback(String path);
    }

    /** Thumbnails are decoded subsampled to about this size, not at full page size. */
    private static final int THUMBNAIL_SIZE = 320;

    private final Context context;
    private final List<File> fileList;
    private final AdapterCallback adapterCallback;

    /**
     * adapterCallback may be null, and taps then do nothing. fileList may be null too:
     * getItemCount then reports 0, so onBindViewHolder never runs.
     */
    public HiLearningGalleryAdapter(Context context, List<File> fileList, AdapterCallback adapterCallback) {
        this.context = context;
        this.fileList = fileList;
        this.adapterCallback = adapterCallback;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.hilearning_gallery_item_image);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the cell itself; passing parent still
        // gives the cell the grid's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.hilearning_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final File file = fileList.get(position);

        // There is no cache: a recycled cell that is bound again decodes its file again.
        Bitmap thumbnail = BitmapResizeProvider.getInstance().decodeBitmap(file, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        holder.imageView.setImageBitmap(thumbnail);

        // Each bind replaces the listener the recycled holder had for its previous file. A tap
        // therefore reports the file that was bound last.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapterCallback != null) {
                    adapterCallback.onCallback(file.getAbsolutePath());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return fileList == null ? 0 : fileList.size();
    }
}
