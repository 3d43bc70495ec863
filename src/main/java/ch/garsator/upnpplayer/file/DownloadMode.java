/*
 * Chooses whether synchronisation only adds missing files or also deletes extra ones; each value
 * carries a display label.
 */
package ch.garsator.upnpplayer.file;

public enum DownloadMode {
  ADD("Add"),
  OVERWRITE("Overwrite");

  private String text;

  DownloadMode(String text) {
    this.text = text;
  }

  public String getText() {
    return text;
  }
}
