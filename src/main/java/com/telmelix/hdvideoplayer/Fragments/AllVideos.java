/*
 * Shows a list of videos, either every video or only those of one folder, and lets the user play,
 * delete or inspect them. newInstance stores a folder path and name in the arguments, onCreate
 * reads them back, and onCreateView starts getAllVideos, whose background step fills the videos
 * field and whose onPostExecute wraps that list in a VideoAdapter for the ListView. A tap opens
 * VideoPlayerActivity with the tapped position and the whole list. A multi-choice action mode
 * tracks checked rows in videoSelected, which the delete and info actions read. Rows exist only
 * once the adapter is set, so the click and selection listeners always find videoAdapter filled
 * in.
 */
package com.telmelix.hdvideoplayer.Fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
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
import android.widget.Toast;

import com.telmelix.hdvideoplayer.Activities.MainActivity;
import com.telmelix.hdvideoplayer.Activities.VideoPlayerActivity;
import com.telmelix.hdvideoplayer.Adapters.VideoAdapter;
import com.telmelix.hdvideoplayer.Model.Video;
import com.telmelix.hdvideoplayer.R;
import com.telmelix.hdvideoplayer.Utils.TheUtility;
import com.telmelix.hdvideoplayer.Utils.VideosAndFoldersUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllVideos extends Fragment {
    /**
     * Folder path from the arguments; when it and name are both null, every video is loaded
     * instead of one folder.
     */
    private String path;
    /**
     * Folder name from the arguments, used as the activity title; null in the all-videos mode.
     */
    private String name;
    private ListView listView;
    /**
     * Replaced wholesale by getAllVideos on a background thread; the same list is handed to the
     * adapter and, as a Serializable, to the player.
     */
    private List<Video> videos = new ArrayList<Video>();
    /**
     * Created only in getAllVideos.onPostExecute; the selection listener and DeleteVideos reach
     * items and selection state through it.
     */
    private VideoAdapter videoAdapter;
    /**
     * Set when delete is chosen, so DeleteVideos and onPause can finish the mode later; it stays
     * null until the first delete.
     */
    private ActionMode actionMode;
    /**
     * Checked videos in the order they were checked; cleared on each new action mode and read by
     * the info and delete actions.
     */
    private List<Video> videoSelected = new ArrayList<Video>();

    public AllVideos() {
        // Required empty public constructor
    }
    /**
     * Builds the fragment for one folder; the two strings go into the arguments bundle, which
     * survives the system recreating the fragment, and onCreate reads them from there.
     */
    public static AllVideos newInstance(String path, String name) {
        AllVideos fragment = new AllVideos();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putString("name", name);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as with the public constructor, both fields stay null and the
        // all-videos mode is used.
        if (getArguments() != null) {
            name = getArguments().getString("name");
            path = getArguments().getString("path");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Inflater view and initialize listView
        View view = inflater.inflate(R.layout.fragment_folders, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // The title is set here and again in onResume, which also covers the null case with a
        // fixed text.
        if (name != null) {
            getActivity().setTitle(name);
        }

        // Load all videos, or only those of the given folder
        new getAllVideos().execute();

        // listView Item Click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Settings.System.canWrite exists only from Android 6.0 (M), so older versions
                // skip the check and open the player at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.System.canWrite(getActivity())) {
                        Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", position);
                        // The tapped index and the whole list travel in one nested bundle under
                        // video_info; the index points into that list, e.g. a tap on the third row
                        // sends 2.
                        bundle.putSerializable("video_list", (Serializable) videos);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), "Permission is required", Toast.LENGTH_SHORT).show();
                        // Without the permission, the system screen for this package's
                        // write-settings access opens; its result returns to onActivityResult with
                        // request code 0.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("video_index", position);
                    bundle.putSerializable("video_list", (Serializable) videos);
                    intent.putExtra("video_info", bundle);
                    startActivity(intent);
                }
            }
        });

        // Set Multi Choice Mode Listener to take view of multiple selections
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Count of checked rows shown in the action mode title; reset when a mode starts and
            // kept in step by onItemCheckedStateChanged.
            private int nr;
            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Lets the adapter drop its selection state when the mode closes, whether by back,
                // by a finished delete or by onPause.
                videoAdapter.endSelection();
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {

                nr = 0;
                // Start a new selection without items left from an earlier one
                videoSelected.clear();
                // Returning true is what lets the contextual action bar appear with these items.
                getActivity().getMenuInflater().inflate(R.menu.menu_cab_videos, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    // Only asks for confirmation; nothing is deleted until OK starts DeleteVideos.
                    case R.id.delete: {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View dialogLayout = inflater.inflate(R.layout.dialog_box_delete,null);
                        TextView messageTextView = (TextView) dialogLayout.findViewById(R.id.message);
                        TextView titleTextView = (TextView) dialogLayout.findViewById(R.id.title_text);
                        titleTextView.setText(getResources().getString(R.string.delete_video));
                        messageTextView.setText(getResources().getString(R.string.this_will_delete_video));
                        Button okButton = (Button) dialogLayout.findViewById(R.id.btn_ok);
                        Button cancelButton = (Button) dialogLayout.findViewById(R.id.btn_cancel);

                        final Dialog dialog = new Dialog(getActivity());
                        dialog.setContentView(dialogLayout);

                        // The platform title divider is looked up by name at runtime and, where the
                        // dialog's theme has one, made transparent, so only the custom layout shows.
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
                        // A transparent window background lets the custom layout's own shape show
                        // instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        int dividerId = dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
                        View divider = dialog.findViewById(dividerId);
                        if (divider != null) {
                            divider.setBackgroundColor(Color.TRANSPARENT);
                        }

                        dialog.show();
                        // Stored so DeleteVideos can close this mode once the files are gone;
                        // Cancel leaves the mode open with the same selection.
                        actionMode = mode;

                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The task copies videoSelected when it is constructed here,
                                // before the dialog closes.
                                new DeleteVideos().execute();
                                dialog.dismiss();
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        break;
                    }
                    case R.id.info: {
                        View dialogLayout;
                        // Exactly one checked video shows its full details; any other count falls
                        // to the summary branch with the count and summed size.
                        if (videoSelected.size() == 1) {
                            LayoutInflater li = LayoutInflater.from(getActivity());
                            dialogLayout = li.inflate(R.layout.dialog_box_details_video,null);
                            TextView videoTitle = (TextView) dialogLayout.findViewById(R.id.video_title);
                            TextView videoName = (TextView) dialogLayout.findViewById(R.id.video_name);
                            TextView videoPath = (TextView) dialogLayout.findViewById(R.id.video_path);
                            TextView videoDate = (TextView) dialogLayout.findViewById(R.id.video_date_added);
                            TextView videoMime = (TextView) dialogLayout.findViewById(R.id.video_mime);
                            TextView videoResolution = (TextView) dialogLayout.findViewById(R.id.video_resolution);
                            TextView videoDuration = (TextView) dialogLayout.findViewById(R.id.video_duration);
                            TextView videoSize = (TextView) dialogLayout.findViewById(R.id.video_size);
                            Button okButton = (Button) dialogLayout.findViewById(R.id.btn_ok);

                            if (videoSelected.get(0) != null) {
                                videoTitle.setText(videoSelected.get(0).getTitle());
                                videoName.setText(videoSelected.get(0).getName());
                                videoPath.setText(videoSelected.get(0).getData());
                                videoDate.setText(videoSelected.get(0).getDateAdded());
                                videoMime.setText(videoSelected.get(0).getMime());
                                videoResolution.setText(videoSelected.get(0).getResolution());
                                videoDuration.setText(videoSelected.get(0).getDuration());
                                videoSize.setText(videoSelected.get(0).getSizeReadable());
                            } else {
                                // A null entry only shows the selection size in a toast, while the
                                // dialog below still opens with its fields unfilled.
                                Toast.makeText(getActivity(),"Size "+videoSelected.size(),Toast.LENGTH_SHORT).show();
                            }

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

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });

                        }
                        else {
                            LayoutInflater li = LayoutInflater.from(getActivity());
                            dialogLayout = li.inflate(R.layout.dialog_box_details_multiple_video,null);
                            TextView videoSize = (TextView) dialogLayout.findViewById(R.id.video_size);
                            Button okButton = (Button) dialogLayout.findViewById(R.id.btn_ok);
                            TextView totalSelected = (TextView) dialogLayout.findViewById(R.id.total_selected);
                            // Concatenating with an empty string turns the int into text; setText
                            // with a bare int would be taken as a string resource id.
                            totalSelected.setText(""+videoSelected.size());
                            long size = 0;

                            // Sizes are summed as long bytes, e.g. two 1.5 GB files add to about
                            // 3e9, above the int range, before formatting.
                            for (Video video : videoSelected) {
                                size += video.getSize();
                            }
                            videoSize.setText(TheUtility.humanReadableByteCount(size,false));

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

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });
                        }
                        break;
                    }
                }
                // Returning false reports the item as not handled here; this method itself never
                // finishes the mode.
                return false;
            }

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Track the selected videos and their count
                if(checked) {
                    // getItem gives the row's Video; on uncheck, List.remove drops the first
                    // element equal to it, so Video equality decides which entry leaves.
                    videoSelected.add(videoAdapter.getItem(position));
                    nr++;
                }else{
                    videoSelected.remove(videoAdapter.getItem(position));
                    nr--;
                }
                // Mirrors the check state into the adapter by position, so it can mark the row;
                // endSelection later ends this.
                videoAdapter.setSelection(position,checked);
                // E.g. checking three rows and then unchecking one shows "2 selected".
                mode.setTitle(nr + " selected");
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False means the menu was not changed, so the items inflated in
                // onCreateActionMode stay as they are.
                return false;
            }
        });

        ((MainActivity)getActivity()).showInter();
        return view;

    }

    /**
     * Reached after the write-settings screen opened from a row tap; any request code is handled
     * the same way. If access is still missing the hosting activity is closed, otherwise the user
     * taps the row again to play.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(!Settings.System.canWrite(getActivity())) {
            Toast.makeText(getActivity(),"This permission is required.",Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

    }

    /**
     * Runs each time the fragment is shown again, e.g. when a fragment above it is popped, so a
     * folder shows its name and the full list shows All Videos.
     */
    @Override
    public void onResume() {
        // Set title
        if (name != null) {
            getActivity().setTitle(name);
        }else {
            getActivity().setTitle("All Videos");
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // finish action mode when paused
        if(actionMode != null){
            actionMode.finish();
        }
        super.onPause();
    }

    /*
    * Delete selected video method using AsyncTask
    * */
    private class DeleteVideos extends AsyncTask<Void, Void, Void> {
        // The videos confirmed in the dialog, copied on the UI thread, which goes on changing
        // videoSelected while the task runs.
        private final List<Video> selected = new ArrayList<Video>(videoSelected);

        @Override
        protected Void doInBackground(Void... params) {

            // Files are deleted first; the same items leave the adapter's data on the UI thread in
            // onPostExecute.
            new VideosAndFoldersUtility(getActivity()).deleteVideos(selected);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, where the adapter and the action mode may be touched; the
            // copied list picks the rows to drop, then the list is redrawn and the mode closed.
            videoAdapter.deleteVideo(selected);
            videoAdapter.notifyDataSetChanged();
            actionMode.finish();
            super.onPostExecute(result);

        }
    }

    /*
    * Get all videos AsyncTask
    * */
    private class getAllVideos extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Both null means the all-videos mode; any other combination loads by path, even when
            // only name was given.
            if (path == null && name == null) {
                // AsyncTask makes this assignment visible to onPostExecute, which runs after
                // doInBackground on the UI thread.
                videos = new VideosAndFoldersUtility(getActivity()).fetchAllVideos();
            } else {
                videos = new VideosAndFoldersUtility(getActivity()).fetchVideosByFolder(path);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter is built each time the view is created; the click listener reads the
            // same list through the videos field.
            videoAdapter = new VideoAdapter(getActivity(), videos);
            listView.setAdapter(videoAdapter);
            super.onPostExecute(result);

        }
    }
}
