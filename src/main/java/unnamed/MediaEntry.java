/*
 * Models a media entry: source and target chat items, a JID, a caption, and playable and visible
 * flags.
 */
package unnamed;

import xmpp.stream.Jid;

public interface MediaEntry extends ControllerModel {

    public ChatItem2 getSourceItem();

    public ChatItem2 getTargetItem();

    public boolean isPlayable();

    public boolean isVisible();

    public Jid getJid();

    public String getCaption();

}
