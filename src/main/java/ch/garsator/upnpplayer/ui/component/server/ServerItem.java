/*
 * One server row in a list adapter, keyed by the server's UPnP id. It holds the server record, a
 * connection state, a title and an info text. One of four factories builds the item and sets its
 * state. fill then binds the item to a row view: it picks a status icon from the state and a type
 * icon from the server type, and wires the detail button to the shared content. The title starts
 * as the server name, while info stays null until setInfo is called.
 */
package ch.garsator.upnpplayer.ui.component.server;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garsator.upnpplayer.R;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.ui.framework.list.GarsatorArrayAdapterItem;

public class ServerItem extends GarsatorArrayAdapterItem<String, ServerItem> {

	public static enum ServerState {
		NEW, UPDATING, CONNECTED, NOT_CONNECTED
	}

	private DtoServer server;
	private ServerState serverState;
	private String info;
	private String title;
	private ServerContent content;

	/**
	 * Private so that every item comes from a factory that also sets its state; the UPnP id handed
	 * to the superclass is the item's key.
	 */
	private ServerItem(ServerContent content, ServerArrayAdapter arrayAdapter, DtoServer server) {
		super(arrayAdapter, server.getUpnpId());
		this.server = server;
		this.title = server.getServerName();
		this.content = content;
	}

	public static ServerItem createConnectedServerItem(ServerContent content, ServerArrayAdapter adapter,
			DtoServer server) {
		ServerItem item = new ServerItem(content, adapter, server);
		item.setServerState(ServerState.CONNECTED);
		return item;
	}

	public static ServerItem createNotConnectedServerItem(ServerContent content, ServerArrayAdapter adapter,
			DtoServer server) {
		ServerItem item = new ServerItem(content, adapter, server);
		item.setServerState(ServerState.NOT_CONNECTED);
		return item;
	}

	public static ServerItem createUpdatingServerItem(ServerContent content, ServerArrayAdapter adapter,
			DtoServer server) {
		ServerItem item = new ServerItem(content, adapter, server);
		item.setServerState(ServerState.UPDATING);
		return item;
	}

	public static ServerItem createNewServerItem(ServerContent content, ServerArrayAdapter adapter, DtoServer server) {
		ServerItem item = new ServerItem(content, adapter, server);
		item.setServerState(ServerState.NEW);
		return item;
	}

	/**
	 * Binds this item to a row view and always returns true; the click listener is installed again
	 * on each call, so the button acts for the item last bound to that row.
	 */
	public boolean fill(View view) {
		ImageView statusIcon = (ImageView) view.findViewById(R.id.server_list_item_status_icon);
		ImageView serverIcon = (ImageView) view.findViewById(R.id.server_list_item_icon);
		TextView titleText = (TextView) view.findViewById(R.id.server_list_item_title);
		TextView infoText = (TextView) view.findViewById(R.id.server_list_item_info);
		Button detail = (Button) view.findViewById(R.id.server_detail);

		detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The state is read at click time, so a state changed after binding is the one
				// passed to the details.
				content.openDetails(server, getServerState());
			}
		});

		// Set the data
		if (title != null && info != null) {
			// Reached only once both title and info are set; after construction info is null, so
			// until setInfo is called the row's icons and texts are left as the view had them.
			switch (getServerState()) {
			case NEW:
				statusIcon.setImageResource(R.drawable.status_new);
				break;
			case UPDATING:
				statusIcon.setImageResource(R.drawable.status_refresh);
				break;
			case CONNECTED:
				statusIcon.setImageResource(R.drawable.status_online);
				break;
			case NOT_CONNECTED:
				statusIcon.setImageResource(R.drawable.status_offline);
				break;
			}

			titleText.setText(title);
			infoText.setText(info);
			// A UPNP_SERVER type gets the UPnP icon; every other type falls to the local icon.
			switch (server.getServerType()) {
			case UPNP_SERVER:
				serverIcon.setImageResource(R.drawable.upnp);
				break;
			default:
				serverIcon.setImageResource(R.drawable.local);
				break;
			}
		}

		return true;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getInfo() {
		return info;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setServerState(ServerState serverState) {
		this.serverState = serverState;
	}

	public ServerState getServerState() {
		return serverState;
	}

	public DtoServer getServer() {
		return server;
	}

}
