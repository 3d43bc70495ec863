package ch.garsator.upnpplayer.ui.framework.list;

import android.view.View;

/**
 * A list row with an id of type T. E is the concrete item class itself, so item and adapter share
 * one type pair. The id is what the adapter uses to find and update the row.
 */
public abstract class GarsatorArrayAdapterItem<T, E extends GarsatorArrayAdapterItem<T, E>> {

    private T id;
    private GarsatorArrayAdapter<T, E> arrayAdapter;

    public GarsatorArrayAdapterItem(GarsatorArrayAdapter<T, E> arrayAdapter, T itemId) {
        this.id = itemId;
        this.arrayAdapter = arrayAdapter;
    }

    public T getId() {
        return id;
    }


    public void setId(T id) {
        this.id = id;
    }


    public GarsatorArrayAdapter<T, E> getArrayAdapter() {
        return arrayAdapter;
    }


    public void setArrayAdapter(GarsatorArrayAdapter<T, E> arrayAdapter) {
        this.arrayAdapter = arrayAdapter;
    }


    /**
     * Fills the given v with the content of this item
     *
     * @param v the view corresponding to this items adapter position
     * @return true if at least one attribute value changed since the last fill, else false
     */
    public abstract boolean fill(View v);
}
