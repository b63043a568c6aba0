/*
 * Shows each assignment as a RecyclerView row, binding title, submission date and HTML description
 * from the Assignment at that position and alternating white and grey backgrounds. Rows whose
 * fileContent is non-empty get View and Save buttons. Save decodes the Base64 content and writes
 * it as fileName into the directory from CommonUtils.getOutputMediaFile. View opens a file of that
 * name from the public Downloads/NIIT folder through FileOpen. When the storage permission is
 * missing, the Save tap is parked in pendingSave and replayed by savePending after the grant,
 * while See more shows the raw HTML detail in a full-screen WebView dialog.
 */
package com.niit.parentapp.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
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

import com.google.android.material.snackbar.Snackbar;
import com.niit.parentapp.R;
import com.niit.parentapp.model.Assignment;
import com.niit.parentapp.utils.CommonUtils;
import com.niit.parentapp.utils.DialogUtils;
import com.niit.parentapp.utils.FileOpen;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.ViewHolder> implements View.OnClickListener {

    private static final String TAG = AssignmentAdapter.class.getSimpleName();
    private Context context;
    /**
     * Replaced wholesale by setList; every bind and every click reads it by adapter position.
     */
    private List<Assignment> list;
    /** The Save button whose tap waits for the storage permission, or null. */
    private View pendingSave;

    public AssignmentAdapter(Context context, List<Assignment> list) {
        this.context = context;
        this.list = list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tablayout, parent, false);

        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Shown by default here; the posted layout check below hides it again when the description
        // fits on one line.
        holder.tv_seeMore.setVisibility(View.VISIBLE);
        final Assignment model = list.get(position);

        // Even positions get white and odd ones grey, so rows 0, 1 and 2 read white, grey, white.
        if (position % 2 == 0) {
            holder.llAssignment.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.llAssignment.setBackgroundColor(ContextCompat.getColor(context, R.color.lite_gray));
        }
        holder.ivAssignment.setImageResource(R.mipmap.imga);
        holder.tvAssignmentTitle.setText(model.assignmentName);
        holder.tvAssignmentTitle.setTextSize(15);
        // The end date passes through CommonUtils.changeFullDateToDateMonth and is appended after
        // the localized submission label with a single space.
        holder.tvSubmissionDate.setText(context.getString(R.string.submission) + " " + CommonUtils.changeFullDateToDateMonth(model.endDate));

        // Null and empty content both hide the two file buttons; any other string shows them.
        if (list.get(position).fileContent != null && !list.get(position).fileContent.equalsIgnoreCase("")) {
            holder.tvView.setVisibility(View.VISIBLE);
            holder.tvSave.setVisibility(View.VISIBLE);
        } else {
            holder.tvView.setVisibility(View.GONE);
            holder.tvSave.setVisibility(View.GONE);
        }

        if (list.get(position).assignmentDetail != null && !list.get(position).assignmentDetail.equals("")) {
            // Html.fromHtml turns the stored markup into styled text so tags render instead of
            // appearing literally; a null or empty detail clears the view so a recycled row drops
            // the old text.
            holder.tvDescription.setText(Html.fromHtml(list.get(position).assignmentDetail));

        } else {
            holder.tvDescription.setText("");
        }

        // Collapse long descriptions to two lines once the text has been laid out
        holder.tvDescription.post(new Runnable() {
            @Override
            public void run() {
                // getLineCount only means something after layout, which is why this runs in a
                // posted Runnable. A three-line description, for example, is cut to two lines with
                // an ellipsis and keeps See more, while a one-line description hides it.
                if (holder.tvDescription.getLineCount() > 1) {
                    holder.tvDescription.setMaxLines(2);
                    holder.tv_seeMore.setVisibility(View.VISIBLE);
                    holder.tvDescription.setEllipsize(TextUtils.TruncateAt.END);

                } else {
                    holder.tv_seeMore.setVisibility(View.GONE);

                }
            }
        });


        holder.tvView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks only in the public Downloads/NIIT folder for the item's fileName; a
                // missing file and any exception from FileOpen.openFile both show the save_file
                // snackbar.
                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + "NIIT", model.fileName);
                if (file.exists()) {
                    try {
                        FileOpen.openFile(context, file);
                    } catch (Exception e) {
                        Snackbar.make(v, R.string.save_file, Snackbar.LENGTH_SHORT).show();
                    }
                } else {
                    Snackbar.make(v, R.string.save_file, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
        holder.tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked again at tap time because the listener reads the list field when
                // clicked, and setList may have replaced it since the bind.
                if (list.get(position).fileContent != null && !list.get(position).fileContent.equalsIgnoreCase("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From API 23 the write permission is a runtime check; below that the file
                        // is written straight away without asking.
                        int hasWRITE_EXTERNAL_STORAGEPermission = context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasWRITE_EXTERNAL_STORAGEPermission == PackageManager.PERMISSION_GRANTED) {
                            // Decoding and writing run synchronously on the UI thread; IO errors
                            // are caught inside convertByteArrayToFile and only printed.
                            convertByteArrayToFile(position);
                            Snackbar.make(holder.tvView, R.string.assignment_save, Snackbar.LENGTH_SHORT).show();
                        } else {
                            // The file is written once the user grants it (savePending).
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                            // Request code 1 is what the host Activity's
                            // onRequestPermissionsResult receives, and the cast above requires the
                            // adapter's context to be an Activity; the stored view lets
                            // savePending replay this exact click.
                            pendingSave = v;
                        }
                    } else {
                        convertByteArrayToFile(position);
                        Snackbar.make(holder.tvView, R.string.assignment_not_save, Snackbar.LENGTH_SHORT).show();
                    }

                } else {
                    Snackbar.make(holder.tvView, R.string.assignment_Not_available, Snackbar.LENGTH_SHORT).show();
                }

            }
        });
        holder.tv_seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.get(position).assignmentDetail != null && !list.get(position).assignmentDetail.equalsIgnoreCase("")) {
                    showAsginmentDetail(context, list.get(position).assignmentDetail);

                } else {
                    Snackbar.make(holder.tvView, R.string.assignment_Not_available, Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }


    public void setList(List<Assignment> assignmentList) {
        // Swaps the list reference and reports a full change, so every visible row is rebound and
        // its listeners read the new items.
        this.list = assignmentList;
        notifyDataSetChanged();
    }

    /** Taps again the Save button that waited for the storage permission, now granted. */
    public void savePending() {
        if (pendingSave != null) {
            // pendingSave is cleared before the replay because performClick runs the Save listener
            // synchronously, and if the permission is still missing that listener stores the view
            // again; clearing afterwards would wipe that new value.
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
    public void onClick(View view) {
        view.getId();
    }


    /**
     * Looks each row widget up once when the row is inflated so binds only set values; the
     * description view has the id tvCircularDriscriptions in row_tablayout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private CircleImageView ivAssignment;
        private TextView tvAssignmentTitle, tvSubmissionDate, tvDescription, tv_seeMore, tvView, tvSave;
        private final LinearLayout llAssignment;

        public ViewHolder(View row) {
            super(row);

            ivAssignment = (CircleImageView) row.findViewById(R.id.ivAssignment);
            tvAssignmentTitle = (TextView) row.findViewById(R.id.tvAssignmentTitle);
            tv_seeMore = (TextView) row.findViewById(R.id.tv_seeMore);
            tvDescription = (TextView) row.findViewById(R.id.tvCircularDriscriptions);
            tvView = (TextView) row.findViewById(R.id.tvView);
            tvSave = (TextView) row.findViewById(R.id.tvSave);
            llAssignment = (LinearLayout) row.findViewById(R.id.llAssignment);
            tvSubmissionDate = (TextView) row.findViewById(R.id.tvSubmissionDate);
            tv_seeMore.setVisibility(View.VISIBLE);
        }
    }

    public void showAsginmentDetail(Context context, String detail) {
        // The dialog is stretched to fill the window before the WebView gets the detail string as
        // raw HTML; passing a null encoding means the data is not treated as Base64.
        final Dialog dialog = DialogUtils.createCustomDialog(context, R.layout.asignment_details);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WebView webView = (WebView) dialog.findViewById(R.id.webView);
        String mimeType = "text/html";
        webView.loadData(detail, mimeType, null);

        // The cross icon dismisses the dialog; no reference to the dialog or its WebView is kept
        // after that.
        ImageView ivCross = (ImageView) dialog.findViewById(R.id.ivCross);
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    private void convertByteArrayToFile(final int position) {

        // The entire Base64 payload is decoded into one byte array before any file is opened.
        byte[] decodeByteData = Base64.decode(list.get(position).fileContent, Base64.DEFAULT);

        File filePath = CommonUtils.getOutputMediaFile();

        try {
            // fileName comes from the item data, so it may hold separators or '..' segments; a
            // name that resolves outside filePath throws an IOException that the catch below only
            // prints, so nothing is written.
            File f = new File(filePath, list.get(position).fileName);
            if (!isInsideDirectory(filePath, f)) {
                throw new IOException("Invalid file name: " + list.get(position).fileName);
            }
            // FileOutputStream creates or truncates the file, so saving the same assignment again
            // overwrites the earlier copy.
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
        // Compares canonical paths, which resolve '..' and symbolic links; a null dir falls back
        // to the canonical empty path, the working directory. With base /x/NIIT and name ../a.pdf
        // the target is /x/a.pdf, which lacks the prefix /x/NIIT/ and is rejected.
        String base = (dir != null ? dir : new File("")).getCanonicalPath();
        String target = file.getCanonicalPath();
        // The trailing separator keeps a sibling such as /x/NIIT2/a.pdf from passing as inside
        // /x/NIIT, and it also rejects a name that resolves to the directory itself.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }
}
