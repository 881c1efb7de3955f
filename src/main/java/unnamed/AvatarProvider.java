/*
 * Declares lookup, storage and presence checks for avatars keyed by JID.
 */
package unnamed;

import codec.barcode.Picture;
import xmpp.stream.Jid;

public abstract interface AvatarProvider {
	public abstract Avatar getAvatar(Jid paramJid);

	public abstract void setAvatar(Jid paramJid, Picture paramPicture);

	public abstract boolean hasAvatar(Jid paramJid);
}
