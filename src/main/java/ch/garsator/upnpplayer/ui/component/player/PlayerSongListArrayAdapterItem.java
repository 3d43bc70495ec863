/*
 * One play-queue row holding a song: fill writes its title and artist/album line, one line each,
 * and colors both with the selected color when the song matches the player's current title,
 * otherwise with the default color. Both colors are resolved once in the constructor rather than
 * on every fill.
 */
package ch.garsator.upnpplayer.ui.component.player;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoSong;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

public class PlayerSongListArrayAdapterItem extends
		GarsatorArrayAdapterItem<Long, PlayerSongListArrayAdapterItem> {

	private DtoSong song;

	private int selectedTextColor;

	private int unselectedTextColor;

	public PlayerSongListArrayAdapterItem(Context context,
			PlayerSongListArrayAdapter arrayAdapter, DtoSong song,
			Long itemId) {
		super(arrayAdapter, itemId);
		this.song = song;
		this.selectedTextColor = context.getResources().getColor(R.color.selected_entry);
		this.unselectedTextColor = context.getResources().getColor(R.color.text_default);
	}

	@Override
	public boolean fill(View view) {
		TextView titleView = (TextView) view.findViewById(R.id.playlist_songlist_item_title);

		TextView infoView = (TextView) view.findViewById(R.id.playlist_songlist_item_info);

		titleView.setText(song.getTitle());
		infoView.setText(song.getArtistAlbumLine());

		titleView.setMaxLines(1);
		infoView.setMaxLines(1);

		DtoSong currentTitle = GarsatorUPnPPlayerApplication.getInstance()
				.getPlayer().getCurrentTitle();
		
		// Matched on id, so after the current song changes, notifyDataSetChanged in PlayerContent
		// recolors the rows without rebuilding them.
		if (currentTitle != null && currentTitle.getId() == song.getId()){
			titleView.setTextColor(selectedTextColor);
			infoView.setTextColor(selectedTextColor);
		}
		else {
			titleView.setTextColor(unselectedTextColor);
			infoView.setTextColor(unselectedTextColor);
		}
		
		return true;
	}

	public DtoSong getSong() {
		return song;
	}

}
