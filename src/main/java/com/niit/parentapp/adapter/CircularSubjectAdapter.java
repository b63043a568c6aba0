/*
 * Lists the circulars of one subject, with each row showing date, subject, description and a
 * Base64 image loaded through Glide. View and Save buttons appear only when contentData is
 * present. Save decodes contentData and writes it as fileName into the directory from
 * CommonUtils.getOutputMediaFile after checking that the name stays inside it. View opens a file
 * of that name from Downloads/NIIT through FileOpen. A missing storage permission triggers a
 * request and parks the tapped Save view in pendingSave for savePending to replay once granted,
 * and See more renders the description as HTML in a full-screen WebView dialog.
 */
package com.niit.parentapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.snackbar.Snackbar;
import com.niit.parentapp.R;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.DialogUtils;
import com.niit.parentapp.utils.FileOpen;
import com.niit.parentapp.webApi.Circular;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class CircularSubjectAdapter extends RecyclerView.Adapter<CircularSubjectAdapter.ViewHolder> {

    private Context context;
    /**
     * Read by position on every bind and every click; the adapter itself never changes it.
     */
    private List<Circular> circularList;
    /** The Save button whose tap waits for the storage permission, or null. */
    private View pendingSave;

    public CircularSubjectAdapter(Context context, List<Circular> circularList) {
        this.context = context;
        this.circularList = circularList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_circulars_subject, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Odd positions get the darker grey and even ones white, so row 0 is white and row 1 grey;
        // See more is made visible in both cases.
        if (position % 2 == 1) {
            holder.ll_circulars.setBackgroundColor(ContextCompat.getColor(context, R.color.light_grey_drak));
            holder.tv_seeMore.setVisibility(View.VISIBLE);
        } else {
            holder.ll_circulars.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            holder.tv_seeMore.setVisibility(View.VISIBLE);
        }

        holder.tvDateCircular.setText(circularList.get(position).circularDate);

        // Set here as plain text, while See more renders the same string as HTML in the dialog.
        holder.tvCircularDriscriptions.setText(circularList.get(position).description);
        holder.tvSubjectCircular.setText(circularList.get(position).subject);


        // Collapse long descriptions to two lines once the text has been laid out
        holder.tvCircularDriscriptions.post(new Runnable() {
            @Override
            public void run() {
                // Runs after layout, when getLineCount is known; a description longer than one
                // line is cut to two lines with an ellipsis, and See more stays visible either
                // way.
                if (holder.tvCircularDriscriptions.getLineCount() > 1) {
                    holder.tvCircularDriscriptions.setMaxLines(2);
                    holder.tv_seeMore.setVisibility(View.VISIBLE);
                    holder.tvCircularDriscriptions.setEllipsize(TextUtils.TruncateAt.END);
                } else {
                    holder.tv_seeMore.setVisibility(View.VISIBLE);

                }
            }
        });

        // Null or empty contentData hides View and Save; any other value shows both.
        if (circularList.get(position).contentData != null && !circularList.get(position).contentData.equalsIgnoreCase("")) {
            holder.tvViewSave.setVisibility(View.VISIBLE);
            holder.tvSave.setVisibility(View.VISIBLE);
        } else {
            holder.tvViewSave.setVisibility(View.GONE);
            holder.tvSave.setVisibility(View.GONE);
        }


        holder.tv_seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty description shows the circular_not_abailable snackbar instead of
                // opening an empty dialog.
                if (circularList.get(position).description != null && !circularList.get(position).description.equalsIgnoreCase("")) {
                    showAsginmentDetail(context, circularList.get(position).description);
                } else {
                    Snackbar.make(holder.tvSave, R.string.circular_not_abailable, Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        holder.tvViewSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the file only if it already exists in Downloads/NIIT under the item's
                // fileName; a missing file and any failure from FileOpen.openFile both show
                // save_file.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "NIIT", circularList.get(position).fileName);
                if (file.exists()) {
                    try {
                        FileOpen.openFile(context, file);
                    } catch (Exception e) {
                        Snackbar.make(holder.tvViewSave, R.string.save_file, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(holder.tvViewSave, R.string.save_file, Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        holder.tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-checks contentData at tap time because the listener reads circularList when
                // clicked.
                if (circularList.get(position).contentData != null && !circularList.get(position).contentData.equalsIgnoreCase("")) {

                    // Below API 23 the permission is granted at install, so the file is written
                    // without a runtime check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int hasWRITE_EXTERNAL_STORAGEPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWRITE_EXTERNAL_STORAGEPermission == PackageManager.PERMISSION_GRANTED) {
                            convertByteArrayToFile(position);
                            Snackbar.make(holder.tvSave, R.string.circular_save, Snackbar.LENGTH_SHORT).show();
                        } else {
                            // The file is written once the user grants it (savePending).
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                            // Remembers the tapped button so savePending can replay this click;
                            // the request uses code 1 and casts the context, which therefore has
                            // to be an Activity.
                            pendingSave = v;

                        }
                    } else {
                        convertByteArrayToFile(position);
                        Snackbar.make(holder.tvSave, R.string.circular_save, Snackbar.LENGTH_SHORT).show();

                    }

                } else {
                    Snackbar.make(holder.tvSave, R.string.circular_not_abailable, Snackbar.LENGTH_SHORT).show();
                }

            }
        });

        //Set the data into Circular Image
        if (circularList.get(position).circularPhoto != null && !circularList.get(position).circularPhoto.equalsIgnoreCase("")) {
            // The image arrives as a Base64 string; its decoded bytes go to Glide, which decodes
            // the bitmap off the UI thread and shows the profile placeholder until it is ready.
            byte[] decodedImageByte = Base64.decode(circularList.get(position).circularPhoto, Base64.DEFAULT);

            Glide.with(context)
                    .load(decodedImageByte)
                    .asBitmap()
                    .placeholder(R.mipmap.profile)
                    .into(holder.ivCircularImage);
        } else {
            // A recycled row drops the former item's picture, and any load of it still running.
            Glide.clear(holder.ivCircularImage);
            holder.ivCircularImage.setImageResource(R.mipmap.place_holder);
        }

    }

    /** Taps again the Save button that waited for the storage permission, now granted. */
    public void savePending() {
        if (pendingSave != null) {
            // Cleared before performClick because the Save listener runs synchronously and may set
            // pendingSave again if the permission is still denied; clearing afterwards would drop
            // that new value.
            View save = pendingSave;
            pendingSave = null;
            save.performClick();
        }
    }

    @Override
    public int getItemCount() {
        return circularList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvSubjectCircular, tvCircularDriscriptions, tvDateCircular, tvViewSave, tvSave;
        /**
         * Public, unlike the other views of the holder, so code outside the holder can reach the
         * See more link.
         */
        public TextView tv_seeMore;
        private ImageView ivCircularImage;
        private LinearLayout ll_circulars;

        public ViewHolder(View row) {
            super(row);

            ivCircularImage = (ImageView) row.findViewById(R.id.iv_image);
            tvSubjectCircular = (TextView) row.findViewById(R.id.tvSubjectCircular);
            tv_seeMore = (TextView) row.findViewById(R.id.tv_seeMore);
            tvCircularDriscriptions = (TextView) row.findViewById(R.id.tvCircularDriscriptions);
            tvDateCircular = (TextView) row.findViewById(R.id.tvDateCircular);
            tvViewSave = (TextView) row.findViewById(R.id.tvViewSave);
            ll_circulars = (LinearLayout) row.findViewById(R.id.ll_circulars);
            tvSave = (TextView) row.findViewById(R.id.tvSave);
        }
    }


    private void convertByteArrayToFile(final int position) {


        // The whole payload is decoded into memory before any file is touched.
        byte[] decodeByteData = Base64.decode(circularList.get(position).contentData, Base64.DEFAULT);

        File filePath = CommonUtils.getOutputMediaFile();

        try {
            // fileName comes from the item data, so it may contain '..' or separators; a name
            // resolving outside filePath throws an IOException that the catch below only prints,
            // so nothing is written.
            File f = new File(filePath, circularList.get(position).fileName);
            if (!isInsideDirectory(filePath, f)) {
                throw new IOException("Invalid file name: " + circularList.get(position).fileName);
            }
            // Creates or truncates the file, so saving the same circular again overwrites the
            // earlier copy.
            OutputStream os = new FileOutputStream(f);
            os.write(decodeByteData);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        // Canonical paths resolve '..' and symbolic links before the comparison; a null dir falls
        // back to the working directory. For base /d/NIIT and name ../c.pdf the target is
        // /d/c.pdf, which lacks /d/NIIT/ and is rejected.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String target = file.getCanonicalPath();
        // Appending the separator stops /d/NIIT2/c.pdf from matching /d/NIIT, and it also rejects
        // the directory itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    public void showAsginmentDetail(Context context, String detail) {
        final Dialog dialog = DialogUtils.createCustomDialog(context, R.layout.asignment_details);
        // Stretches the dialog to fill the window, then loads the description into the WebView as
        // raw HTML; the null encoding means it is not read as Base64.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        String mimeType = "text/html";
        webView.loadData(detail, mimeType, null);

        ImageView ivCross = (ImageView) dialog.findViewById(R.id.ivCross);
        // The cross icon dismisses the dialog; no reference to it is kept afterwards.
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
