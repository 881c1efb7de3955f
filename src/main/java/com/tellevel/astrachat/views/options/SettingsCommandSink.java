/*
 * Declares the setters through which a ViewInterface receives its logout, delete and sync
 * commands.
 */
package com.tellevel.astrachat.views.options;

import unnamed.Command;
import unnamed.ViewInterface;

public interface SettingsCommandSink extends ViewInterface {
  public void setLogoutCommand(Command command);

  public void setDeleteCommand(Command command);

  public void setSyncCommand(Command command);
}
