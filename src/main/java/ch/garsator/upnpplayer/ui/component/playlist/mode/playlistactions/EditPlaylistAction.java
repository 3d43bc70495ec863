/*
 * Builds and shows a dialog to rename a playlist and reorder or delete its songs, or to reorder
 * the play queue. The list of row items is shared between the adapter and the button handlers,
 * which edit it in place and then ask the adapter to redraw. selectedPosition is the one selection
 * state: row clicks set it, up, down and delete read and move it, and the IsSelected checker reads
 * it when rows are painted. Pressing OK writes the result back according to the dialog mode, and
 * both OK and cancel close the dialog. The handlers rely on fields set in execute, so execute must
 * run first.
 */
package ch.garsator.upnpplayer.ui.component.playlist.mode.playlistactions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.Messages;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.context.player.Player;
import ch.garsator.upnpplayer.context.playlist.PlaylistContext;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.db.dao.PlaylistDao;
import ch.garsator.upnpplayer.dto.DtoPlayList;
import ch.garsator.upnpplayer.dto.DtoSong;

import java.util.ArrayList;
import java.util.List;

public class EditPlaylistAction {

    private DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
    private PlaylistContext context = GarsatorUPnPPlayerApplication.getInstance().getPlaylistContext();
    private Player player = GarsatorUPnPPlayerApplication.getInstance().getPlayer();

    private DtoPlayList selectedPlaylist;
    private EditPlaylistActionListener listener;

    private Dialog dialog;

    private EditText editText;
    private List<EditDialogPlaylistArrayAdapterItem> items;
    private EditDialogPlaylistArrayAdapter playListContentAdapter;
    /**
     * -1 means no row is selected; up, down and delete check the index before using it.
     */
    private int selectedPosition = -1;
    /**
     * The checker reads selectedPosition at call time, so after any change a redraw repaints rows
     * with the new selection.
     */
    private IsSelected isSelectedChecker = new IsSelected(){

        public boolean isSelected(int position){
            return selectedPosition == position;
        }
    };

    private DialogMode dialogMode;

    public enum DialogMode {
        EDIT_PLAYLIST,
        CREATE_PLAYLIST,
        EDIT_PLAYQUEUE
    }

    public EditPlaylistAction(EditPlaylistActionListener listener, DialogMode dialogMode){
        this.listener = listener;
        this.dialogMode = dialogMode;
    }


    /**
     * Works on the playlist currently selected in the playlist context and does nothing when none
     * is selected.
     */
    public void execute(Activity baseActivity){
        DtoPlayList dtoPlayList = this.context.getSelectedPlaylist();
        if(dtoPlayList != null){
            execute(baseActivity, dtoPlayList , this.dbUtility.getPlaylistDao().selectSongs(dtoPlayList));
        }

    }


    public void execute(Activity baseActivity, final DtoPlayList dtoPlayList, List<DtoSong> dtoSongs){
        this.selectedPlaylist = dtoPlayList;

        LayoutInflater inflater = LayoutInflater.from(baseActivity);
        View view = inflater.inflate(R.layout.edit_playlist_dialog, null);

        editText = (EditText) view.findViewById(R.id.edit_playlist_name);
        TextView title = (TextView) view.findViewById(R.id.edit_playlist_title);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(baseActivity);
        switch (dialogMode) {

            case EDIT_PLAYLIST:
                title.setText(Messages.getString(R.string.songs_edit_playlist_dialog_title));
                editText.setText(selectedPlaylist.getName());
                break;
            case CREATE_PLAYLIST:
                title.setText(Messages.getString(R.string.songs_create_playlist_dialog_title));
                // Create mode also pre-fills the name from the given playlist object.
                editText.setText(selectedPlaylist.getName());
                break;
            case EDIT_PLAYQUEUE:
                title.setText(Messages.getString(R.string.songs_edit_playqueue_dialog_title));
                // The play queue has no name, so the field is hidden; OkAction still reads its
                // text, but the play queue branch ignores it.
                editText.setVisibility(View.GONE);
                break;

        }
        alertDialogBuilder.setView(view);
        this.dialog = alertDialogBuilder.create();

        // Add the Content Listview
        this.items = new ArrayList<EditDialogPlaylistArrayAdapterItem>();
        ListView playListContentList = (ListView) view.findViewById(R.id.edit_playlist_content);
        this.playListContentAdapter =
                new EditDialogPlaylistArrayAdapter(baseActivity, baseActivity.getApplicationContext(), this.items, playListContentList);
        playListContentList.setAdapter(playListContentAdapter);

        for(DtoSong dtoSong : dtoSongs){
            // Every item shares one checker, so all rows see the same selection.
            playListContentAdapter.add(new EditDialogPlaylistArrayAdapterItem(dtoSong, this.playListContentAdapter, baseActivity, isSelectedChecker));
        }

        // Add the button actions
        ImageButton okButton = (ImageButton) view.findViewById(R.id.edit_playlist_ok);
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.edit_playlist_cancel);
        ImageButton upButton = (ImageButton) view.findViewById(R.id.edit_playlist_up);
        ImageButton dnButton = (ImageButton) view.findViewById(R.id.edit_playlist_dn);
        ImageButton delButton = (ImageButton) view.findViewById(R.id.edit_playlist_del);

        okButton.setOnClickListener(new EditPlaylistAction.OkAction());
        cancelButton.setOnClickListener(new EditPlaylistAction.CancelAction());
        upButton.setOnClickListener(new EditPlaylistAction.UpAction());
        dnButton.setOnClickListener(new EditPlaylistAction.DownAction());
        delButton.setOnClickListener(new EditPlaylistAction.DeleteAction());

        // Register the OnItemListener
        playListContentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Tapping a row selects it and redraws the list so the row takes the selected
                // color.
                selectedPosition = position;
                playListContentAdapter.notifyDataSetChanged();
            }
        });

        // Run the dialog
        dialog.show();
    }


    private class OkAction implements View.OnClickListener {
        public void onClick(View v) {
            Editable editable = editText.getText();
            updatePlayList(editable.toString());

            if (dialog != null) {
                dialog.cancel();
            }
        }

        private void updatePlayList(String name){
            switch (dialogMode){
                case EDIT_PLAYLIST:
                case CREATE_PLAYLIST:

                    // Update the List
                    PlaylistDao playlistDao = dbUtility.getPlaylistDao();
                    // The playlist is saved before its songs are rewritten, so the new name is
                    // stored even if the dialog left the songs unchanged.
                    selectedPlaylist.setName(name);
                    playlistDao.save(selectedPlaylist);
                    // All song links are dropped and re-added in dialog order with the item's
                    // index as position; for items [A, B, C] this adds A at 0, B at 1 and C at 2.
                    playlistDao.removeAllSongs(selectedPlaylist);
                    for (EditDialogPlaylistArrayAdapterItem item : items) {
                        playlistDao.addSong(selectedPlaylist, item.getId(), items.indexOf(item));
                    }

                    if (listener != null) {
                        listener.listEdited(selectedPlaylist);
                    }
                    break;

                case EDIT_PLAYQUEUE:
                    // Current song and position are captured before the queue is replaced, since
                    // replacing it may change them.
                    DtoSong currentTitle = player.getCurrentTitle();
                    int currentPosition = player.getCurrentPosition();
                    List<DtoSong> songList = new ArrayList<DtoSong>();
                    for (EditDialogPlaylistArrayAdapterItem item : items) {
                        songList.add(item.getSong());
                    }
                    player.replacePlayQueue(songList);
                    // Playback resumes at the saved position only when the playing song is still
                    // in the edited list, compared with DtoSong equality.
                    if(songList.contains(currentTitle)){
                        player.playFromQueue(currentTitle, currentPosition);
                    }

                    break;
            }
        }
    }

    private class CancelAction implements View.OnClickListener {
        public void onClick(View v) {
            if (dialog != null) {
                dialog.cancel();
            }
        }
    }

    private class UpAction implements View.OnClickListener {
        public void onClick(View v) {
            // Row 0 cannot move up. With [A, B, C] and row 2 selected: removing index 1 gives [A,
            // C], inserting B at 2 gives [A, C, B], and the selection follows C to row 1.
            if (selectedPosition >0) {
                EditDialogPlaylistArrayAdapterItem item = items.remove(selectedPosition - 1);
                items.add(selectedPosition, item);
                selectedPosition--;
                playListContentAdapter.notifyDataSetChanged();
            }
        }
    }

    private class DownAction implements View.OnClickListener {
        public void onClick(View v) {
            // A single row has nowhere to move.
            if (items.size() == 1){
                return;
            } else {
                // The last entry cannot move further down
                if(selectedPosition >= 0 && selectedPosition < (items.size() - 1)){
                    EditDialogPlaylistArrayAdapterItem item = items.remove(selectedPosition);
                    items.add(selectedPosition + 1, item);
                    selectedPosition++;
                    playListContentAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class DeleteAction implements View.OnClickListener {
        public void onClick(View v) {
            if (selectedPosition >=0 && items.size() >= (selectedPosition - 1)) {
                items.remove(selectedPosition);
                // When the removed row was the last one, the selection moves to the new last row;
                // deleting row 2 of [A, B, C] selects row 1, and emptying the list leaves -1,
                // meaning nothing selected.
                if (selectedPosition + 1 > items.size()){
                    selectedPosition = items.size()-1;
                }
                playListContentAdapter.notifyDataSetChanged();
            }
        }
    }
}
