/*
 * Lists exam reports as rows with a caption and two actions, viewing a report's PDF or saving it
 * to storage. onBindViewHolder sets the caption and a striped background and attaches listeners
 * that read the Report at the bound position. The View tap checks and decodes the report URL, then
 * calls openPDf, which sends an intent for a locally stored PDF. The Save tap decodes the URL and
 * runs a Download task with it. When the storage permission is missing on Android 6 and later, the
 * tapped Save view is kept in pendingSave, and savePending must be called after the grant to
 * repeat that tap.
 */
package com.niit.parentapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.niit.parentapp.R;
import com.niit.parentapp.provider.GenericFileProvider;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.Download;
import com.niit.parentapp.webApi.Report;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

public class ExaminationAdapter extends RecyclerView.Adapter<ExaminationAdapter.ViewHolder> implements View.OnClickListener {

    private Context context;
    private List<Report> list;
    /**
     * result is shared by all rows; each View tap resets it first.
     */
    private String result;
    /** The Save button whose tap waits for the storage permission, or null. */
    private View pendingSave;
    private Map<Integer, Long> listPDFResults;

    public ExaminationAdapter(Context context, List<Report> list, Map<Integer, Long> listPDFResults) {
        this.context = context;
        this.list = list;
        this.listPDFResults = listPDFResults;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_examination, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Even positions are white and odd ones light grey; both branches set a colour because
        // holders are reused.
        if ((position % 2) == 0) {
            holder.llRowExam.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llRowExam.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }

        holder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result = null;
                try {
                    // The URL is decoded only when URLUtil accepts it; otherwise result stays null.
                    if (URLUtil.isValidUrl(list.get(position).reportURL))
                        result = URLDecoder.decode(list.get(position).reportURL, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The decoded URL only decides whether a file is opened: openPDf picks the file by
                // row position, and an invalid or empty URL shows the no-PDF toast instead.
                if (result != null && !result.equalsIgnoreCase("")) {
                    listPDFResults.get(position);
                    openPDf(position);
                } else {
                    CommonUtils.showToast(context, context.getString(R.string.no_pdf_file));
                }
            }
        });

        holder.tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs only a non-null, non-empty reportURL; unlike View, it does not run
                // the URL through URLUtil first.
                if (list.get(position).reportURL != null && list.get(position).reportURL.length() > 0) {
                    // Runtime permission checks exist only from API 23 (M); below that the
                    // install-time grant applies and the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            try {
                                result = URLDecoder.decode(list.get(position).reportURL, "UTF-8");

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // A new Download is created for each tap with the report's fileName
                            // and run with the decoded URL held in result.
                            Download download = new Download(list.get(position).fileName);
                            download.execute(result);

                            // The snackbar is anchored to this row's View button.
                            Snackbar.make(holder.tvView, R.string.exam_report_save_successfully, BaseTransientBottomBar.LENGTH_SHORT).show();

                        } else {
                            try {
                                result = URLDecoder.decode(list.get(position).reportURL, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }

                            // The download waits for the answer: the screen calls savePending once
                            // the user grants the permission.
                            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            // The context must be an Activity, or the cast throws
                            // ClassCastException; request code 1 is what the hosting screen's
                            // permission callback receives. Keeping the view lets savePending
                            // replay this exact tap, and a later denied tap overwrites it, so only
                            // the latest Save waits.
                            pendingSave = v;
                        }
                    } else {
                        //Code for older version
                        try {
                            result = URLDecoder.decode(list.get(position).reportURL, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        Download download = new Download(list.get(position).fileName);
                        download.execute(result);
                        Snackbar.make(holder.tvView, R.string.exam_report_save, BaseTransientBottomBar.LENGTH_SHORT).show();
                    }

                } else {
                    CommonUtils.showToast(context, context.getString(R.string.no_pdf_file));
                }
            }


        });

        holder.tvHeader.setText(list.get(position).reportCaption);
    }

    /** Taps again the Save button that waited for the storage permission, now granted. */
    public void savePending() {
        // pendingSave is cleared before the click is replayed: if the permission is still missing
        // the click stores the view again, and a call with nothing pending does nothing.
        if (pendingSave != null) {
            View save = pendingSave;
            pendingSave = null;
            save.performClick();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    @Override
    public void onClick(View v) {
    }

    void openPDf(int position) {
        // The file name comes from the row position, so row 3 opens
        // Downloads/NIIT/Results/3count.pdf.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/NIIT/Results", position + "count.pdf");
        Uri path;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 (N), file URIs may not be passed to other apps, so a content URI is
            // built through GenericFileProvider; the authority string must match the provider's
            // declaration in the manifest.
            path = GenericFileProvider.getUriForFile(context, context.getPackageName() + ".com.niit.parentapp.provider", file);
        } else {
            path = Uri.fromFile(file);
        }
        Log.i("ExaminationAdapter", String.valueOf(path));
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the receiving viewer open the content URI.
        pdfIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pdfIntent.setDataAndType(path, "application/pdf");
        try {
            // With no app able to show a PDF, the ActivityNotFoundException is caught and nothing
            // is shown to the user.
            context.startActivity(pdfIntent);
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * Looks up the row's views once per inflated row so binding does no view searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView civImage;
        private TextView tvHeader, tvView, tvSave;
        private final LinearLayout llRowExam;

        public ViewHolder(View view) {
            super(view);
            civImage = view.findViewById(R.id.civImage);
            tvHeader = view.findViewById(R.id.tvHeader);
            tvView = view.findViewById(R.id.tvView);
            tvSave = view.findViewById(R.id.tvSave);
            llRowExam = view.findViewById(R.id.llRowExam);
        }
    }
}
