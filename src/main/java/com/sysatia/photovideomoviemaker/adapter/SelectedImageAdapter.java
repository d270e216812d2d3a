/*
 * Shows the images held by ServiceHelper.getSelectedImages as a grid of thumbnails with remove
 * buttons, followed by 20 invisible placeholder cells unless hidePlaceholders is set. Counts, view
 * types and binds all read the store's list live, so removals show after notifyDataSetChanged. In
 * the activity's edit mode, remove buttons are hidden once three or fewer images remain, and a
 * removal also pulls ServiceHelper.currentImageIndex back. An optional ItemClickListener is told
 * about each removed clip.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.activity.SelectImageActivity;
import com.sysatia.photovideomoviemaker.model.MediaItem;

import java.util.ArrayList;

public class SelectedImageAdapter extends RecyclerView.Adapter {
    SelectImageActivity activity;
    private LayoutInflater inflater;
    private ItemClickListener<Object> itemClickListener;
    private RequestManager requestManager;
    private ServiceHelper store;
    /**
     * View type for the empty cells after the real images; itemType marks a real image.
     */
    final int placeholderType = 1;
    final int itemType = 0;
    public boolean hidePlaceholders = false;

    /**
     * True only in the activity's edit mode with 3 or fewer images; e.g. 4 images give false, 3
     * give true.
     */
    private boolean isBelowMinimum() {
        return this.store.getSelectedImages().size() <= 3 && this.activity.isEditMode;
    }

    public class SelectedViewHolder extends RecyclerView.ViewHolder {
        private ImageView editButton;
        private View clickableView;
        private ImageView removeButton;
        View rootView;
        private ImageView thumbView;

        public SelectedViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.thumbView = (ImageView) itemView.findViewById(R.id.ivThumb);
            this.removeButton = (ImageView) itemView.findViewById(R.id.ivRemove);
            this.clickableView = itemView.findViewById(R.id.clickableView);
            this.editButton = (ImageView) itemView.findViewById(R.id.ivEdit);
            // The edit button is hidden for every row, and this adapter never shows it again.
            this.editButton.setVisibility(View.GONE);
        }
    }

    public SelectedImageAdapter(SelectImageActivity activity) {
        this.activity = activity;
        this.store = new ServiceHelper();
        this.inflater = LayoutInflater.from(activity);
        this.requestManager = Glide.with(activity);
    }

    public SelectedViewHolder createSelectedHolder(ViewGroup parent, int viewType) {
        View itemView = this.inflater.inflate(R.layout.grid_selected_item, parent, false);
        SelectedViewHolder viewHolder = new SelectedViewHolder(itemView);
        // The visibility set here does not last, because bindSelected sets it again for every
        // position.
        if (getItemViewType(viewType) == placeholderType) {
            itemView.setVisibility(View.INVISIBLE);
        } else {
            itemView.setVisibility(View.VISIBLE);
        }
        return viewHolder;
    }

    // Unless hidden, 20 empty placeholder slots follow the selected images
    public int getItemCount() {
        // With 5 images this returns 25, or 5 when hidePlaceholders is true.
        ArrayList<MediaItem> clips = this.store.getSelectedImages();
        return this.hidePlaceholders ? clips.size() : clips.size() + 20;
    }

    public int getItemViewType(int position) {
        super.getItemViewType(position);
        // Positions at or past the image count are placeholders; e.g. with 5 images, positions 0
        // to 4 are images and 5 to 24 placeholders, while hidePlaceholders makes every position an
        // image.
        return this.hidePlaceholders || position < this.store.getSelectedImages().size() ? itemType : placeholderType;
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSelectedHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindSelected((SelectedViewHolder) viewHolder, position);
    }


    public void setItemClickListener(ItemClickListener<Object> listener) {
        this.itemClickListener = listener;
    }

    public MediaItem getClipAt(int position) {
        ArrayList<MediaItem> clips = this.store.getSelectedImages();
        // An out-of-range position gives a fresh empty MediaItem instead of throwing.
        return clips.size() <= position ? new MediaItem() : clips.get(position);
    }

    public void bindSelected(final SelectedViewHolder viewHolder, final int position) {
        // Placeholders stay invisible, keep their space in the grid and get no listeners.
        if (getItemViewType(position) == placeholderType) {
            viewHolder.rootView.setVisibility(View.INVISIBLE);
            return;
        }

        viewHolder.rootView.setVisibility(View.VISIBLE);
        final MediaItem clip = getClipAt(position);
        this.requestManager.load(clip.imagePath).into(viewHolder.thumbView);

        // Hiding the remove button is how the three-image minimum is kept in edit mode.
        if (isBelowMinimum()) {
            viewHolder.removeButton.setVisibility(View.GONE);
        } else {
            viewHolder.removeButton.setVisibility(View.VISIBLE);
        }

        viewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.isEditMode) {
                    // Clamps the index so it does not point past the removed slot: with
                    // currentImageIndex 5, removing position 2 gives min(5, 1) = 1, and removing
                    // position 0 gives 0.
                    ServiceHelper.currentImageIndex = Math.min(ServiceHelper.currentImageIndex, Math.max(0, position - 1));
                }
                store.removeSelectedImage(position);
                // clip was fetched at bind time, before this removal, so the listener still
                // receives the removed item.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, clip);
                }
                // Checked after the removal, so in edit mode going from 4 images to 3 shows the
                // message.
                if (isBelowMinimum()) {
                    Toast.makeText(activity, "At least 3 images require \nif you want to remove this images than add more images.", Toast.LENGTH_LONG).show();

                }


                // A full refresh is needed because positions after the removed one shift down and
                // the remove buttons may need hiding.
                notifyDataSetChanged();
            }
        });
    }
}
