/*
 * Shows one genre as a row and colors it when the genre appears in a shared selection list. The
 * genre string is also the item's key, and both colors are read from resources once, at
 * construction.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapter;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

import java.util.List;

public class GenreListArrayAdapterItem extends GarsatorArrayAdapterItem<String, GenreListArrayAdapterItem> {

	private int selectedTextColor;
	private int unselectedTextColor;
	
	private String genre;
	/**
	 * Held by reference, so changes made by the list's owner show up the next time the row is
	 * filled.
	 */
	private List<String> selectedGenres;
	
	private static final String EMPTY_GENRE_TAG = " <no genre> ";
	
	public GenreListArrayAdapterItem(String genre, List<String> selectedGenres, GarsatorArrayAdapter<String, GenreListArrayAdapterItem> arrayAdapter, Context context) {
		super(arrayAdapter, genre);
		this.genre = genre;
		this.selectedGenres = selectedGenres;
		this.selectedTextColor = context.getResources().getColor(R.color.selected_entry);
		this.unselectedTextColor = context.getResources().getColor(R.color.text_default);
	}

	@Override
	public boolean fill(View view) {
		TextView title = (TextView) view.findViewById(R.id.upnp_browse_dialog_folder_item_title);
		// A null genre shows only the tag. A blank one such as "  " shows its blank text followed
		// by the tag, so the row is still visible. Any other genre shows as it is.
		if (genre == null) {
			title.setText(EMPTY_GENRE_TAG);
		} else if ("".equals(genre.trim())) {
			title.setText(genre + EMPTY_GENRE_TAG);
		} else {
			title.setText(genre);
		}
		if (this.selectedGenres.contains(genre)) {
			title.setTextColor(this.selectedTextColor);
		} else {
			title.setTextColor(this.unselectedTextColor);
		}
		return true;
	}
	
	public String getGenre() {
		return this.genre;
	}

}
