/*
 * Backs a list of saved images given as file paths, where each row shows a thumbnail, a label, and
 * share and delete buttons. getView inflates or recycles a row, binds click listeners that capture
 * the row's position, and then starts the thumbnail load. Tapping the thumbnail opens the image in
 * a fullscreen dialog, share sends it through a chooser, and delete asks for confirmation before
 * removing the file and its path. The paths list is the shared state every listener reads and the
 * delete action changes.
 */
package app.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import data.GalleryStore;
import app.image.ImageLoader;
import app.image.ImageTransition;
import app.image.RequestOptions;

import com.tool.beauty.plus.beautycamplus.R;

import java.io.File;
import java.util.ArrayList;

public class ImageGalleryAdapter extends BaseAdapter {
    SparseBooleanArray selectedItems;
    /**
     * The constructor replaces this initial list with the caller's list object, so removals by the
     * delete action also shrink the caller's list; a null list makes the constructor throw at the
     * size call.
     */
    ArrayList<String> paths = new ArrayList<>();
    private Activity activity;
    private LayoutInflater inflater = null;

    public ImageGalleryAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(this.paths.size());
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the path, so callers of getItem get an Integer
        // and must look the path up in paths.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // Screen size is read on every call but only used when a row is first inflated.
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.list_item_gallary_change, viewGroup, false);
            holder = new ViewHolder();
            // A new row spans the full screen width and one third of its height; on a 1080 by 2340
            // pixel screen that is 1080 by 780. Recycled rows keep the size set when they were
            // created.
            view.setLayoutParams(new AbsListView.LayoutParams(width, height / 3));
            holder.thumbnail = view.findViewById(R.id.imgIcon);
            holder.nameText = view.findViewById(R.id.img_name);
            holder.thumbnail.setClipToOutline(true);
            holder.deleteButton = view.findViewById(R.id.imgDelete);
            holder.shareButton = view.findViewById(R.id.imgShare);
            view.setTag(holder);
        } else {
            // Recycled rows reuse the holder stored in the tag, so the child views are looked up
            // only once per inflated row.
            holder = (ViewHolder) view.getTag();
        }
        // Listeners are set again on every bind because each captures this call's position;
        // without that, a recycled row would act on the path it showed before.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The translucent no-title theme plus sizing the window to the display's pixel
                // size makes the image cover the whole screen; touching outside closes it.
                Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                // The title and fullscreen requests must come before setContentView.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.fullscreenimage);
                dialog.getWindow().setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
                dialog.setCanceledOnTouchOutside(true);
                ImageView fullImage = dialog.findViewById(R.id.imgDisplay);

                fullImage.setClipToOutline(true);
                // The fullscreen image is read at this position from the list this adapter was given.
                fullImage.setImageURI(Uri.parse(paths.get(position)));
                dialog.show();
            }
        });
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + GalleryStore.folderName);
        // The label is the folder name and the file's name.
        String name = new File(paths.get(position)).getName();
        File imageFile = new File(folder, name + ".jpeg");
        imageFile.renameTo(imageFile);
        // For a path ending in IMG_1.jpg the label is the folder name, a space and IMG_1.jpg,
        // since getName keeps the extension.
        holder.fileName = GalleryStore.folderName + " " + name;
        holder.nameText.setText(holder.fileName);
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            private Uri uri;

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                // The shared text is the app name followed by a line built from this app's package
                // name.
                intent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + activity.getPackageName());
                // From Android M on, a FileProvider content URI is shared; getUriForFile throws
                // IllegalArgumentException unless a provider with this authority is declared and
                // its paths cover the file. Older versions share a plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    uri = FileProvider.getUriForFile(activity, "com.tool.beauty.plus.beautycamplus.provider", new File(paths.get(position)));
                } else {
                    uri = Uri.fromFile(new File(paths.get(position)));
                }
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                activity.startActivity(Intent.createChooser(intent, "Share Image using"));
            }

        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage("Do you want to delete this photo?");
                builder.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The file is deleted only if it exists, but its path is removed from the
                        // list either way, so a missing file still leaves the gallery.
                        File file = new File(paths.get(position));
                        if (file.exists()) {
                            file.delete();
                        }
                        // Removing by index shifts every later path down by one, so the positions
                        // captured by other rows' listeners are stale until they are rebound.
                        paths.remove(position);
                        // The scan request uses the deleted file's path so the media store can
                        // drop its entry; the File object still holds that path after deletion.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                        // Rebinding the visible rows gives their listeners the shifted positions.
                        notifyDataSetChanged();
                        // The toast is shown only after the last path has been removed.
                        if (paths.size() == 0) {
                            Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
                        }
                    }
                });
                builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                });
                builder.create().show();
            }
        });
        // The thumbnail load is started on every bind with this row's path and default options;
        // the click listeners above do not wait for it.
        ImageLoader.with(activity).load(paths.get(position)).apply(new RequestOptions().defaults()).transition(ImageTransition.defaultTransition()).into(holder.thumbnail);
        System.gc();


        return view;
    }


    /**
     * Caches a row's child views so recycled rows skip findViewById; fileName keeps the label last
     * shown in that row.
     */
    static class ViewHolder {
        ImageView deleteButton;
        String fileName;
        TextView nameText;
        ImageView shareButton;
        ImageView thumbnail;

        ViewHolder() {
        }
    }

}
