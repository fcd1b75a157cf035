/*
 * Lists a folder's contents as two kinds of rows, files and directories, chosen per entry by its
 * mime value, and reports taps to a FileActionListener. getItemViewType marks entries whose mime
 * is "directory" as type 1 and the rest as type 0. onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder dispatches on the same type. File taps pass the Ecell given at
 * construction together with the entry's resource path, while directory taps pass only the path.
 * The list is supplied in the constructor, and the adapter has no method to replace it.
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

import java.util.List;

import org.belrenex.learnwise.android.models.EcellDataModel;
import org.belrenex.learnwise.android.models.FilesDirectoryModel;
import org.belrenex_foundation.learnwise.android.R;

public class FilesAdapter extends RecyclerView.Adapter {
    /**
     * Holds only the most recently inflated row, since each onCreateViewHolder call overwrites it.
     */
    private View currentView;
    private FileActionListener listener;
    private Context context;
    /**
     * Not used for display; it is passed back unchanged with each file tap.
     */
    private EcellDataModel.Ecell ecell;
    private List<FilesDirectoryModel> files;

    public FilesAdapter(Context context,
                        List<FilesDirectoryModel> files,
                        FileActionListener listener,
                        EcellDataModel.Ecell ecell) {
        this.context = context;
        this.files = files;
        this.listener = listener;
        this.ecell = ecell;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder;
        // View type 0 gets the download-file layout with a FileViewHolder, and type 1 gets the
        // directory layout with a DirectoryViewHolder. These numbers must match getItemViewType,
        // and any other type returns null.
        switch (viewType) {
            case 0:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecell_download_file, parent, false);
                holder = new FileViewHolder(currentView);
                break;
            case 1:
                currentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ecell_activity_download_layout, parent, false);
                holder = new DirectoryViewHolder(currentView);
                break;
            default: {
                holder = null;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's own view type, so each cast matches the holder created for
        // that type.
        switch (holder.getItemViewType()) {
            case 0:
                bindFileViewHolder((FileViewHolder) holder, position);
                break;
            case 1:
                bindDirectoryViewHolder((DirectoryViewHolder) holder, position);
                break;
            default:
                break;
        }
    }

    private void bindFileViewHolder(final FileViewHolder holder, final int position) {
        // A null or empty list leaves the row unfilled.
        if (files != null && !files.isEmpty()) {
            holder.fileNameText.setText(files.get(position).getFileName());
            holder.practicumDownloadLayout.setOnClickListener(createDownloadClickListener(position));
            setFileIcon(position, holder);
        }
    }

    private void setFileIcon(final int position, final FileViewHolder holder) {
        String projectName = files.get(position).getFileName();
        // lastIndexOf keeps only the final extension, so "report.v2.pdf" yields ".pdf". The
        // extracted text includes the dot and is compared exactly against each extension string
        // resource, so letter case matters.
        int dotIndex = projectName.lastIndexOf(".");
        // Names without an extension fall through to the default icon
        String ext = dotIndex >= 0 ? projectName.substring(dotIndex) : "";
        // The checks run in the order pdf, pptx, docx, doc, xls, xlsx, ppt. Doc and docx share the
        // doc icon, xls and xlsx share the xls icon, and ppt and pptx share the ppt icon. The icon
        // is set as the view's background, not its image source.
        if (ext.equals(context.getString(R.string.pdf_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.pdf_vector);
        } else if (ext.equals(context.getString(R.string.pptx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.ppt_vector);
        } else if (ext.equals(context.getString(R.string.docx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.doc_vector);
        } else if (ext.equals(context.getString(R.string.doc_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.doc_vector);
        } else if (ext.equals(context.getString(R.string.xls_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.xls_vector);
        } else if (ext.equals(context.getString(R.string.xlsx_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.xls_vector);
        } else if (ext.equals(context.getString(R.string.ppt_extension))) {
            holder.iconImage.setBackgroundResource(R.drawable.ppt_vector);
        } else {
            holder.iconImage.setBackgroundResource(R.drawable.defaut_vector);
        }
    }

    /**
     * Only the position is captured, and the entry is read again at tap time, so the path comes
     * from whatever sits at that index when the row is tapped.
     */
    private View.OnClickListener createDownloadClickListener(final int position) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Called without a null check, so the listener must be non-null.
                listener.onFileSelected(ecell, files.get(position).getResourcePath());
            }
        };
    }

    private void bindDirectoryViewHolder(DirectoryViewHolder holder, final int position) {
        // Unlike the file branch, files is not null-checked here. An empty list leaves the row
        // without a name or a tap handler.
        if (!files.isEmpty()) {
            holder.nameText.setText(files.get(position).getFileName());
            holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDirectorySelected(files.get(position).getResourcePath());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Needs the non-null list passed to the constructor.
        return this.files.size();
    }

    @Override
    public int getItemViewType(int position) {
        int indexPosition = 0;
        if (indexPosition < this.files.size()) {
            // The comparison ignores case, so "Directory" also counts, and every entry needs a
            // non-null mime.
            if (this.files.get(position).getMime().equalsIgnoreCase("directory")) {
                return 1;
            } else {
                return 0;
            }
        }
        return position;
    }

    /**
     * Both callbacks receive the entry's resource path; only file taps also receive the Ecell.
     */
    public interface FileActionListener {
        void onFileSelected(EcellDataModel.Ecell ecell, String resourceUrl);

        void onDirectorySelected(String resourceUrl);
    }


    /**
     * The adapter fills fileNameText and iconImage and attaches the tap handler to
     * practicumDownloadLayout.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {
        LinearLayout pdfFileLayout;
        TextView fileNameText;
        TextView dateText;
        ImageView viewImage;
        ImageView downloadImage;
        ImageView iconImage;
        LinearLayout practicumDownloadLayout;
        LinearLayout downloadLayout;

        public FileViewHolder(View root) {
            super(root);
            pdfFileLayout = root.findViewById(R.id.ll_pdf_file_view);
            fileNameText = root.findViewById(R.id.fileName);
            dateText = root.findViewById(R.id.date);
            viewImage = root.findViewById(R.id.view_image);
            downloadImage = root.findViewById(R.id.download_image);
            iconImage = root.findViewById(R.id.image_icon);
            practicumDownloadLayout = root.findViewById(R.id.practicum_download_layout);
            downloadLayout = root.findViewById(R.id.downloadLayout);
        }
    }

    /**
     * The adapter sets the name and attaches the directory tap handler to downloadLayout.
     */
    public class DirectoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout downloadLayout;
        TextView nameText;
        TextView foldersText;
        TextView filesText;

        public DirectoryViewHolder(View root) {
            super(root);
            downloadLayout = root.findViewById(R.id.downloadLayout);
            nameText = root.findViewById(R.id.activityName);
            foldersText = root.findViewById(R.id.folders_count);
            filesText = root.findViewById(R.id.files_count);
        }
    }
}
