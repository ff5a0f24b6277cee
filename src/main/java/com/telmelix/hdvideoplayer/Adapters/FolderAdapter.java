/*
 * Binds each Folder of the shared list to a folder row, and drops folders by path from that same
 * list.
 */
package com.telmelix.hdvideoplayer.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.telmelix.hdvideoplayer.Model.Folder;
import com.telmelix.hdvideoplayer.R;

import java.util.Iterator;
import java.util.List;

public class FolderAdapter extends SelectableAdapter<Folder> {

    public FolderAdapter(Context context, List<Folder> folders) {
        super(context, folders, R.layout.row_folder);
    }

    /**
     * A count of 1 reads "1 video"; any other count, such as 0 or 2, takes "videos".
     */
    @Override
    protected void bind(View row, Folder folder) {
        ((TextView) row.findViewById(R.id.folder_name)).setText(folder.getName());
        ((TextView) row.findViewById(R.id.total_videos)).setText(folder.getTotalVideos() + (folder.getTotalVideos() == 1 ? " video" : " videos"));
    }

    /** Removes the folders at those paths from the list; the caller refreshes the view. */
    public void deleteFolder(List<String> paths) {
        // Removing through the iterator avoids a ConcurrentModificationException; paths match only
        // as exact strings, and a path with no folder removes nothing.
        Iterator<Folder> iterator = items.iterator();
        while (iterator.hasNext()) {
            if (paths.contains(iterator.next().getPath())) {
                iterator.remove();
            }
        }
    }
}
