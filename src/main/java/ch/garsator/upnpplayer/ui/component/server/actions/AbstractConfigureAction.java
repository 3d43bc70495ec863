/*
 * Base for click handlers that configure a server: it keeps the server, the content used to reach
 * the activity, and an optional callback told about the result, while subclasses do the work in
 * onClick. The database helper and application are read once from the application singleton when
 * the class is initialised and are shared by all subclasses.
 */
package ch.garsator.upnpplayer.ui.component.server.actions;

import android.view.View;

import ch.garsator.upnpplayer.GarsatorUPnPPlayerApplication;
import ch.garsator.upnpplayer.db.DbUtility;
import ch.garsator.upnpplayer.dto.DtoServer;
import ch.garsator.upnpplayer.ui.component.server.ServerDetail;
import ch.garsator.upnpplayer.ui.framework.AbstractContent;

public abstract class AbstractConfigureAction implements View.OnClickListener {
	
	private DtoServer server;
	private AbstractContent<?> content;
	private ServerDetail.ConfigureCallback callback;
	
	protected static final String CD_UP_ID = "UP";
	protected static DbUtility dbUtility = GarsatorUPnPPlayerApplication.getInstance().getDbUtility();
	protected static GarsatorUPnPPlayerApplication app = GarsatorUPnPPlayerApplication.getInstance();
	
	public AbstractConfigureAction(AbstractContent<?> content, DtoServer server,
			ServerDetail.ConfigureCallback callback) {
		this.server = server;
		this.content = content;
		this.callback = callback;
	}

	public DtoServer getServer() {
		return this.server;
	}

	public AbstractContent<?> getContent() {
		return content;
	}

	public ServerDetail.ConfigureCallback getCallback() {
		return callback;
	}

	/**
	 * Lets a subclass swap in the stored copy of the server, which later getServer calls then
	 * return.
	 */
	public void setServer(DtoServer server) {
		this.server = server;
	}
	
}
