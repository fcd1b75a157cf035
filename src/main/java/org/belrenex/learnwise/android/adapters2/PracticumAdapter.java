/*
 * Shows a practicum listing in a RecyclerView where each entry is either a folder or a file,
 * chosen per item by its MIME type. Folder rows show the name and the sub-folder and file counts,
 * and report taps as onFolderClick with name and path. File rows show the name, the formatted
 * creation date and an icon picked from the file extension, and report view and download taps to
 * PracticumActionListener. A static list of video extensions, filled on first construction and
 * shared by every instance, decides both the view-icon visibility and the video icon.
 * setPracticumList replaces the data and triggers a full rebind.
 */
package org.belrenex.learnwise.android.adapters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.belrenex.learnwise.android.models.newmodels.PracticumDataObject;
import org.belrenex.learnwise.android.utility.AppUtils;
import org.belrenex_foundation.learnwise.android.R;

public class PracticumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PracticumDataObject> practicumList = new ArrayList<>();
    /**
     * May be replaced later through setActionListener. Click handlers read this field when tapped,
     * so the latest listener receives every tap, even from rows bound earlier.
     */
    private PracticumActionListener listener;
    /**
     * Static, so it is filled once per process and shared by all adapters. Entries include the
     * leading dot, and contains() compares them case-sensitively.
     */
    private static final ArrayList<String> videoExtensions = new ArrayList<>();

    public PracticumAdapter(Context context, PracticumActionListener listener) {
        this.context = context;
        this.listener = listener;
        initVideoExtensions();
    }

    private void initVideoExtensions(){
        // Returns early once the list is filled, so constructing more adapters adds no duplicate
        // entries.
        if (!videoExtensions.isEmpty()) {
            return;
        }
        videoExtensions.add(".flv");
        videoExtensions.add(".mp4");
        videoExtensions.add(".3gp");
        videoExtensions.add(".wmv");
        videoExtensions.add(".avi");
        videoExtensions.add(".ogg");
        videoExtensions.add(".qt");
        videoExtensions.add(".ogx");
        videoExtensions.add(".oga");
        videoExtensions.add(".ogv");
        videoExtensions.add(".webm");
    }

    // Folders use view type 1; every other entry, videos included, is shown as a file (type 0).
    @Override
    public int getItemViewType(int position) {
        // Only the exact string text/directory yields a folder; video/mp4 and every other MIME
        // type keep the default of 0.
        String mimeType = practicumList.get(position).getMime();
        int viewType = 0;
        if (mimeType.equals("text/directory"))
            viewType = 1;
        else if (mimeType.equals("video/mp4"))
            viewType = 0;
        return viewType;
    }

    public void setActionListener(PracticumActionListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View itemView;
        // The cases match the only two values getItemViewType returns, so viewHolder is always
        // assigned before it is returned.
        switch (viewType) {
            case 0:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_practicum_file,
                                parent,
                                false);
                viewHolder = new FileViewHolder(itemView);
                break;
            case 1:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_practicum_layout,
                                parent,
                                false);
                viewHolder = new FolderViewHolder(itemView);

                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatches on the holder's own view type, which RecyclerView matches to the type of the
        // position being bound, so each cast fits the holder class.
        switch (holder.getItemViewType()) {
            case 0:
                bindFileViewHolder((FileViewHolder) holder, position);
                break;
            case 1:
                bindFolderViewHolder((FolderViewHolder) holder, position);
                break;
        }
    }

    private void bindFileViewHolder(FileViewHolder holder, int position) {
        PracticumDataObject practicumDataObject = practicumList.get(position);
        // The tag carries the original file name on the row layout.
        holder.pdfFileLayout.setTag(practicumDataObject.getmOriginalFileName());
        holder.fileNameView.setText(practicumDataObject.getmOriginalFileName());
        holder.dateView.setText(practicumDataObject.getmOriginalFileName());
        // The final date text is the createdAt value, which formatDate converts from yyyy-MM-dd to
        // dd MMM, yyyy.
        holder.dateView.setText(formatDate(practicumDataObject.getCreatedAt()));
        // The view icon shows for a MIME type of application/pdf or for a video extension. Any
        // other file hides it with INVISIBLE, which keeps its space in the row, and disables it.
        if ("application/pdf".equals(practicumDataObject.getMime())) {
            holder.viewImage.setVisibility(View.VISIBLE);
        } else if(isVideoFile(practicumDataObject)){
            holder.viewImage.setVisibility(View.VISIBLE);
        } else {
            holder.viewImage.setVisibility(View.INVISIBLE);
            holder.viewImage.setEnabled(false);
        }
        // Both listeners pass the object together with its MIME type and original file name.
        holder.eyeLayout.setOnClickListener(fileViewClickListener(practicumDataObject,practicumDataObject.getMime(),practicumDataObject.getmOriginalFileName()));
        holder.downloadLayout.setOnClickListener(fileDownloadClickListener(practicumDataObject,practicumDataObject.getMime(),practicumDataObject.getmOriginalFileName()));
        setFileIcon(holder, practicumDataObject);
    }

    /**
     * Takes everything from the last dot: "lecture.final.mp4" gives ".mp4" and matches. A name
     * with no dot gives "", and "clip.MP4" gives ".MP4"; neither is found in the list.
     */
    private boolean isVideoFile(PracticumDataObject practicumDataObject) {
        String originalFileName = practicumDataObject.getmOriginalFileName();
        int dotIndex = originalFileName.lastIndexOf(".");
        String extension = dotIndex >= 0 ? originalFileName.substring(dotIndex) : "";
        if(videoExtensions.contains(extension)){
            return true;
        }
        return false;
    }

    private void setFileIcon(FileViewHolder holder, PracticumDataObject practicumDataObject) {
        String originalFileName = practicumDataObject.getmOriginalFileName();
        int dotIndex = originalFileName.lastIndexOf(".");
        String extension = dotIndex >= 0 ? originalFileName.substring(dotIndex) : "";
        // Extensions are compared with string resources in a fixed order and the first match wins.
        // After the pdf and office types, video extensions get the video icon and anything else
        // gets the default icon.
        if (extension.equals(context.getString(R.string.pdf_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.pdf_vector);
        } else if (extension.equals(context.getString(R.string.pptx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.ppt_vector);
        } else if (extension.equals(context.getString(R.string.docx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.doc_vector);
        } else if (extension.equals(context.getString(R.string.doc_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.doc_vector);
        }else if (extension.equals(context.getString(R.string.xls_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.xls_vector);
        } else if (extension.equals(context.getString(R.string.xlsx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.xls_vector);
        } else if (extension.equals(context.getString(R.string.ppt_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.ppt_vector);
        } else if(videoExtensions.contains(extension)){
            holder.iconImage.setBackgroundResource(R.drawable.ic_video);
        } else {
            holder.iconImage.setBackgroundResource(R.drawable.defaut_vector);
        }
    }

    private void bindFolderViewHolder(FolderViewHolder holder, int position) {
        // The listener captures this entry's display name and path at bind time.
        holder.practicumLayout.setOnClickListener(folderClickListener(practicumList.get(position).getFileName(), practicumList.get(position).getPath()));
        holder.nameView.setText(practicumList.get(position).getFileName());
        // Each count follows its label resource and a space, for example the sub_folders label, a
        // space, then the folder count.
        holder.foldersCountView.setText(context.getString(R.string.sub_folders) + " " + practicumList.get(position).getFolderCount());
        holder.filesCountView.setText(context.getString(R.string.files_practicum) + " " + practicumList.get(position).getFileCount());

    }

    private View.OnClickListener folderClickListener(final String name, final String path) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFolderClick(name, path);
            }
        };
    }

    private View.OnClickListener fileViewClickListener(final PracticumDataObject file, final String fileMimeType, final String fileName){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileView(file, fileMimeType, fileName);
            }
        };
    }

    private String formatDate(final String date){
        Calendar calendar = AppUtils.parseCalendar(date,"yyyy-MM-dd");
        return AppUtils.formatCalendar(calendar,"dd MMM, yyyy");
    }

    private View.OnClickListener fileDownloadClickListener(final PracticumDataObject file, final String fileMimeType, final String fileName){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFileDownload(file, fileMimeType, fileName);
            }
        };
    }


    @Override
    public int getItemCount() {
        return practicumList.size();
    }

    /**
     * Stores the caller's list itself, not a copy, and rebinds all rows.
     */
    public void setPracticumList(List<PracticumDataObject> practicumList) {
        this.practicumList = practicumList;
        notifyDataSetChanged();
    }

    /**
     * Each callback is invoked from a View click handler, and so runs on the UI thread.
     */
    public interface PracticumActionListener {
        void onFolderClick(String name, String path);

        void onFileView(PracticumDataObject file, String fileMimeType, String fileName);

        void onFileDownload(PracticumDataObject file, String fileMimeType, String fileName);
    }

    /**
     * Holder for item_practicum_layout rows.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout practicumLayout;
        TextView nameView;
        TextView foldersCountView;
        TextView filesCountView;

        public FolderViewHolder(View view) {
            super(view);
            practicumLayout = view.findViewById(R.id.practicumLayout);
            nameView = view.findViewById(R.id.activityName);
            foldersCountView = view.findViewById(R.id.folders_count);
            filesCountView = view.findViewById(R.id.files_count);
        }
    }

    /**
     * Holder for item_practicum_file rows; the adapter attaches taps to eyeLayout and
     * downloadLayout rather than to the image views.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout pdfFileLayout;
        TextView fileNameView;
        TextView dateView;
        ImageView viewImage;
        ImageView downloadImage;
        ImageView iconImage;
        LinearLayout eyeLayout;
        LinearLayout downloadLayout;

        public FileViewHolder(View itemView) {
            super(itemView);
            pdfFileLayout = itemView.findViewById(R.id.ll_pdf_file_view);
            fileNameView = itemView.findViewById(R.id.fileName);
            dateView = itemView.findViewById(R.id.date);
            viewImage = itemView.findViewById(R.id.view_image);
            downloadImage = itemView.findViewById(R.id.download_image);
            iconImage = itemView.findViewById(R.id.image_icon);
            eyeLayout = itemView.findViewById(R.id.practicum_eye_layout);
            downloadLayout = itemView.findViewById(R.id.practicum_download_layout);
        }


    }
}
