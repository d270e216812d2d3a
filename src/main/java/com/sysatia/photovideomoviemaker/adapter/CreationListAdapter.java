/*
 * Shows a list of saved video files by path, each row with the file name, a Glide thumbnail and
 * buttons for play, share and delete. Taps on the thumbnail or play icon go back to the
 * CreationActionListener with the row index, while share and delete are handled here. Deleting
 * removes the file from disk and its path from the list passed to the constructor. The adapter
 * holds that list by reference, so the caller's list shrinks too. Sharing scans the file with
 * MediaScannerConnection and then opens a system chooser.
 */
package com.sysatia.photovideomoviemaker.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sysatia.photovideomoviemaker.R;
import com.sysatia.photovideomoviemaker.util.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CreationListAdapter extends RecyclerView.Adapter {
    private CreationActionListener listener;
    private Context context;
    /**
     * Same list object the caller passed in; getItemCount and bindItem read it live, so changes
     * made elsewhere show after the next notify call.
     */
    private List<String> videoPaths;


    public CreationListAdapter(Context context, ArrayList<String> videoPaths, CreationActionListener creationActionListener) {
        this.context = context;
        this.videoPaths = videoPaths;
        this.listener = creationActionListener;
    }

    @Override
    public int getItemCount() {
        return videoPaths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * The cast holds because createItemHolder is the only place holders are made here.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem((CreationViewHolder) viewHolder, position);
    }


    /**
     * Looks up the row's views once, so rebinding a recycled row does not call findViewById again.
     */
    public class CreationViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView thumbnailView;
        public ImageView playPauseView;
        public ImageView shareView;
        public ImageView deleteView;

        public CreationViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
            playPauseView = (ImageView) view.findViewById(R.id.playpause);
            shareView = (ImageView) view.findViewById(R.id.btnShare);
            deleteView = (ImageView) view.findViewById(R.id.btnDelete);


        }
    }

    /**
     * Callback for taps on a row's thumbnail or play icon; it receives the adapter position, not
     * the path, so the receiver needs the same list to turn it into a file.
     */
    public interface CreationActionListener {
        void onItemClick(int position);
    }

    /**
     * Listeners capture the index position given at bind time, not the path.
     */
    public void bindItem(CreationViewHolder viewHolder, final int position) {
        final String path = videoPaths.get(position);
        File file = new File(path);
        // The title is only the last path segment, e.g. /sdcard/Movies/clip1.mp4 shows as
        // clip1.mp4.
        viewHolder.titleView.setText(file.getName());
        Glide.with(context).load(path).into(viewHolder.thumbnailView);

        viewHolder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        viewHolder.playPauseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClick(position);
            }
        });

        viewHolder.shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read again at click time from the current list at the captured
                // index, rather than reusing the one found at bind time.
                String path = videoPaths.get(position);
                shareVideo("Share Video", path);
            }
        });

        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Are you sure to delete ?");
                builder.setCancelable(true);
                builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String path = videoPaths.get(position);
                        File file = new File(path);
                        // If the file is already gone from disk, neither delete nor remove runs,
                        // so the row stays; the list is still refreshed below.
                        if (file.exists()) {
                            file.delete();
                            // remove(Object) drops the first entry equal to this string, which is
                            // the entry at position unless the list holds the same path twice.
                            videoPaths.remove(path);
                        }
                        // A full refresh rebinds every visible row, so their listeners pick up new
                        // indices; after deleting row 0, the old row 1 is rebound as position 0.
                        notifyDataSetChanged();

                        // Whether the empty message shows is decided by the size of
                        // AppConstants.videoList, not of videoPaths.
                        if (AppConstants.videoList.size()==0){
                            Toast.makeText(context, "No Video Found..", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }

        });
    }

    /**
     * Returns at once; the chooser opens later from the scan callback, and title fills both the
     * subject and title extras.
     */
    public void shareVideo(final String title, String path) {
        // Scan the file first so the share intent gets a content Uri for it
        MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
            @Override
            public void onScanCompleted(String scannedPath, Uri uri) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, title);
                intent.putExtra(Intent.EXTRA_TITLE, title);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                context.startActivity(Intent.createChooser(intent, "share"));
            }
        });
    }

    public CreationViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false so RecyclerView attaches the row itself while the
        // parent's layout params still apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.creation_item, parent, false);
        return new CreationViewHolder(view);
    }
}
