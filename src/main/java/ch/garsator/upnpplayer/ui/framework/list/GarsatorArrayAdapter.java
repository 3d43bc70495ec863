/*
 * Adapts a list of items that render themselves into row views and are found by their own id.
 * getView inflates a row or reuses one, gives it an alternating background and lets the item fill
 * it. updateItem refills only the on-screen row of one item, so a change shows without rebuilding
 * the list.
 */
package ch.garsator.upnpplayer.ui.framework.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import ch.garsator.upnpplayer.R;

import java.util.List;

public abstract class GarsatorArrayAdapter<T, E extends GarsatorArrayAdapterItem<T, E>>
		extends ArrayAdapter<E> {
	private List<E> items;
	private ListView origin;
	private Activity activity;

	public GarsatorArrayAdapter(Activity activity, Context context, List<E> items,
			ListView origin) {
		super(context, origin.getId(), items);
		this.items = items;
		this.origin = origin;
		this.activity = activity;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(getListItemResourceId(), null);
		}

		// Set on every call, since a reused row may come from a position of the other parity;
		// position 0 gets the even selector.
		if (position % 2 == 0) {
			v.setBackgroundResource(R.drawable.listitem_even_selector);
		} else {
			v.setBackgroundResource(R.drawable.listitem_uneven_selector);
		}

		E item = items.get(position);
		if (item != null) {
			item.fill(v);
		}

		return v;
	}

	public abstract int getListItemResourceId();

	public boolean updateItem(E item) {
		boolean result = false;
		int i = 0;
		for (E current : items) {
			if (item.getId().equals(current.getId())) {
				// Child views index only the visible rows, so list index 7 with first visible
				// position 5 maps to child 2; an off-screen item gets null and the method returns
				// false.
				View view = origin.getChildAt(i - origin.getFirstVisiblePosition());
				if (view != null) {
					result = item.fill(view);
				}
				break;
			}
			i++;
		}
		return result;
	}

	public E getItem(Object id) {
		for (E item : items) {
			if (item.getId().equals(id)) {
				return item;
			}
		}
		return null;
	}

	public boolean hasItem(Object id) {
		return getItem(id) != null;
	}

	@Override
	public void remove(E object) {
		items.remove(object);
		notifyDataSetChanged();
	}

}
