/*
 * Lists the folders that hold videos and lets the user open, delete or inspect them. getAllFolders
 * loads the folder list off the UI thread and hands it to a FolderAdapter; tapping a row replaces
 * this fragment with AllVideos for that folder's path and name, on the back stack. A multi-choice
 * action mode keeps two parallel selections, folder paths for deletion and Folder objects for the
 * details dialog, both cleared when a mode starts. DeleteFolders copies the paths when it is
 * created, deletes those folders in the background and then removes them from the adapter.
 */
package com.telmelix.hdvideoplayer.Fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telmelix.hdvideoplayer.Activities.MainActivity;
import com.telmelix.hdvideoplayer.Adapters.FolderAdapter;
import com.telmelix.hdvideoplayer.Model.Folder;
import com.telmelix.hdvideoplayer.R;
import com.telmelix.hdvideoplayer.Utils.TheUtility;
import com.telmelix.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Folders extends Fragment {

    /**
     * Replaced by getAllFolders in the background; the click listener indexes into it by list
     * position.
     */
    private List<Folder> folders = new ArrayList<Folder>();
    private ListView listView;
    /**
     * Set only once loading finishes; the selection callbacks use it for items and row state.
     */
    private FolderAdapter folderAdapter;
    /**
     * Paths of the checked folders, read only by the delete action.
     */
    private List<String> selectedFolders = new ArrayList<String>();
    /**
     * Checked Folder objects in check order, read only by the details action; kept in step with
     * selectedFolders.
     */
    private List<Folder> foldersSelected = new ArrayList<Folder>();

    public Folders() {
        // Required empty public constructor

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        listView = (ListView) view.findViewById(R.id.listview);

        //fetch all folders using VideosAndFoldersUtility class
        new getAllFolders().execute();

        // Open the videos of the clicked folder
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //Bundle up info to send to new Fragment
                AllVideos fragment = AllVideos.newInstance(folders.get(position).getPath(),folders.get(position).getName());

                //push to next fragment and back stack it i.e. current fragment
                getFragmentManager().beginTransaction().replace(R.id.flContent,fragment).addToBackStack(null).commit();

            }
        });

        // Returning false leaves the long click unhandled, so the list's multi-choice mode can
        // start and check the row.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return false;
            }
        });

        //Handle for multiple selection
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

        //Listens to when the user checks or selects a list view item
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            private int nr;
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Lets the adapter drop its selection state whenever the mode closes, including
                // right after a confirmed delete.
                folderAdapter.endSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                //Uses an action mode menu that will perform contextual operations when multi-selection is occurring
                nr = 0;
                // Start a new selection without folders left from an earlier one
                selectedFolders.clear();
                foldersSelected.clear();
                getActivity().getMenuInflater().inflate(R.menu.menu_cab_folders,menu);
                return true;
            }

            // Handle the contextual menu actions
            @Override
            public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {

                View dialogLayout;
                Button okButton;

                switch (item.getItemId()) {

                    // Only asks for confirmation; on OK the delete task takes the checked paths
                    // and the mode is closed.
                    case R.id.menu_delete:
                        nr = 0;

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        dialogLayout = inflater.inflate(R.layout.dialog_box_delete,null);
                        TextView messageTextView = (TextView) dialogLayout.findViewById(R.id.message);
                        TextView titleTextView = (TextView) dialogLayout.findViewById(R.id.title_text);
                        titleTextView.setText(getResources().getString(R.string.delete_folder));
                        messageTextView.setText(getResources().getString(R.string.this_will_delete_folder));
                        Button deleteOkButton = (Button) dialogLayout.findViewById(R.id.btn_ok);
                        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btn_cancel);

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(dialogLayout);

                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = dialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }

                        dialog.show();
                        deleteOkButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The task is constructed here, so its copy holds the paths
                                // checked at this moment.
                                new DeleteFolders().execute();
                                dialog.dismiss();
                                // The mode finishes while the delete task is still running; the
                                // task keeps its own copy of the chosen paths.
                                mode.finish();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        break;
                    case R.id.menu_details:
                        // One folder shows name, path, video count and size; any other count shows
                        // the number selected and the summed size.
                        if (foldersSelected.size() == 1) {
                            LayoutInflater li = LayoutInflater.from(getActivity());
                            dialogLayout = li.inflate(R.layout.dialog_box_details_folder,null);
                            TextView folderName = (TextView) dialogLayout.findViewById(R.id.folder_name);
                            TextView folderPath = (TextView) dialogLayout.findViewById(R.id.folder_path);
                            TextView totalVideo = (TextView) dialogLayout.findViewById(R.id.total_videos);
                            TextView size = (TextView) dialogLayout.findViewById(R.id.size);
                            okButton = (Button) dialogLayout.findViewById(R.id.btn_ok);

                            folderName.setText(foldersSelected.get(0).getName());
                            folderPath.setText(foldersSelected.get(0).getPath());
                            // Locale.US keeps the digits in ASCII whatever the device locale.
                            totalVideo.setText(String.format(Locale.US,"%d",foldersSelected.get(0).getTotalVideos()));
                            size.setText(TheUtility.humanReadableByteCount(foldersSelected.get(0).getTotalSize(), false));

                        }
                        else {
                            LayoutInflater li = LayoutInflater.from(getActivity());
                            dialogLayout = li.inflate(R.layout.dialog_box_details_multiple_folder,null);
                            TextView videoSize = (TextView) dialogLayout.findViewById(R.id.video_size);
                            okButton = (Button) dialogLayout.findViewById(R.id.btn_ok);
                            TextView totalSelected = (TextView) dialogLayout.findViewById(R.id.total_selected);
                            totalSelected.setText(""+foldersSelected.size());
                            long size = 0;

                            // Totals are summed as long, so several folders of a few GB each do
                            // not overflow before formatting.
                            for (int i = 0; i < foldersSelected.size(); i++) {
                                size += foldersSelected.get(i).getTotalSize();
                            }
                            videoSize.setText(TheUtility.humanReadableByteCount(size,false));
                        }

                        // Both branches share this dialog setup; okButton was bound in whichever
                        // branch ran.
                        final Dialog detailsDialog = new Dialog(getActivity());
                        detailsDialog.setContentView(dialogLayout);

                        detailsDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        int detailsDividerId = detailsDialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View detailsDivider = detailsDialog.findViewById(detailsDividerId);
                        if (detailsDivider != null) {
                            detailsDivider.setBackgroundColor(Color.TRANSPARENT);
                        }

                        detailsDialog.show();

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                detailsDialog.dismiss();
                            }
                        });

                        break;
                }
                // False reports the item as not handled here; only the delete confirmation
                // finishes the mode.
                return false;
            }

            // Track the selected folders and their count
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                if(checked){
                    nr++;
                    // Paths and Folder objects are added and removed together, so both lists
                    // describe the same selection.
                    selectedFolders.add(folderAdapter.getItem(position).getPath());
                    foldersSelected.add(folderAdapter.getItem(position));
                }else{
                    selectedFolders.remove(folderAdapter.getItem(position).getPath());
                    foldersSelected.remove(folderAdapter.getItem(position));
                    nr--;
                }
                folderAdapter.setSelection(position,checked);
                // E.g. checking two folders and unchecking one shows "1 selected".
                mode.setTitle(nr + " selected");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False means the menu inflated in onCreateActionMode is left unchanged.
                return false;
            }
        });

        // Let the activity show its interstitial
        ((MainActivity)getActivity()).showInter();
        return view;
    }

    /**
     * Always the fixed text, as this list is not tied to one folder; it also replaces a folder
     * name left by AllVideos when back returns here.
     */
    @Override
    public void onResume() {
        // Set title
        getActivity().setTitle("All Videos");
        super.onResume();
    }

    /*
    * Get all Folders Async Task
    * */
    private class getAllFolders extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            VideosAndFoldersUtility videosAndFolders = new VideosAndFoldersUtility(getActivity());
            // Runs on the same utility instance right before fetchAllFolders; only the folder list
            // is stored.
            videosAndFolders.fetchAllVideos();
            folders = videosAndFolders.fetchAllFolders();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after loading; from here rows exist, so clicks and selections
            // can reach folders and folderAdapter.
            folderAdapter = new FolderAdapter(getActivity(), folders);
            listView.setAdapter(folderAdapter);
            super.onPostExecute(result);

        }
    }

    /*
    * Delete folders Async Task
    * */
    private class DeleteFolders extends AsyncTask<Void, Void, Void> {
        // The paths confirmed in the dialog, copied on the UI thread, as a new selection clears
        // selectedFolders while the task runs.
        private final List<String> paths = new ArrayList<String>(selectedFolders);

        @Override
        protected Void doInBackground(Void... params) {
            // The folders are deleted here; their rows leave the adapter's data on the UI thread in
            // onPostExecute.
            new VideosAndFoldersUtility(getActivity()).deleteFolders(paths);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread and removes rows by the same copied paths, then redraws; the
            // action mode was already finished when OK was pressed.
            folderAdapter.deleteFolder(paths);
            folderAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }
    }
}
