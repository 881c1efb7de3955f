/*
 * Stores a reusable presence choice of availability, message and a visible flag as a StoredRecord,
 * with availability persisted as a one-byte code. statusText is a cached label that is rebuilt
 * whenever availability or message is set, and toString returns it.
 */
package unnamed;

import app.xmpp.stanza.Presence.Show;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CustomStatus extends StoredRecord {
    private String statusText;
    private Show availability;
    private String message;
    private boolean visible;

    public CustomStatus() {
        this.availability = Show.CHAT;
        this.message = "";
        this.visible = false;
        // buildStatusText needs non-null availability and message, so both constructors fill them
        // first. The public constructor fails on a null message.
        this.buildStatusText();
    }

    public CustomStatus(Show availability, String message, boolean visible) {
        this.availability = availability;
        this.message = message;
        this.visible = visible;
        this.buildStatusText();
    }

    private void buildStatusText() {
        // The message is lowercased only in this label, e.g. a message "Busy" gives the
        // availability text followed by "-busy". equals still compares the original case.
        this.statusText = this.availability.toString() + "-" + this.message.toLowerCase();
    }

    public Show getAvailability() {
        return this.availability;
    }

    public String getMessage() {
        return this.message;
    }

    private Show decodeAvailability(byte availabilityCode, short version) {
        Show result;
        switch (availabilityCode) {
        case 1:
            result = Show.AVAILABLE;
            break;
        case 2:
            result = Show.AWAY;
            break;
        case 3:
            result = Show.CHAT;
            break;
        case 4:
            result = Show.XA;
            break;
        case 5:
            result = Show.DND;
            break;
        default:
            Log2.error("Unkown availability value found in custom status store: " + availabilityCode);
            // Unknown codes are logged and read back as AVAILABLE. This includes the 0 that
            // encodeAvailability writes for unmapped shows.
            result = Show.AVAILABLE;
        }

        return result;
    }

    private byte encodeAvailability(Show show) {
        int result;
        if (show == Show.AVAILABLE) {
            result = 1;
        } else if (show == Show.AWAY) {
            result = 2;
        } else if (show == Show.CHAT) {
            result = 3;
        } else if (show == Show.XA) {
            result = 4;
        } else if (show == Show.DND) {
            result = 5;
        } else {
            Log2.error("Unkown availability found when saving custom status: " + show.toString());
            result = 0;
        }

        return (byte) result;
    }

    @Override
    protected void readFields(DataInputStream in, short version) throws IOException {
        this.availability = this.decodeAvailability(in.readByte(), version);
        this.message = in.readUTF();
        // The label must be rebuilt after both fields change, or toString shows the old status.
        this.buildStatusText();
        // Records before version 604 carry no visible flag, so visible keeps its current value,
        // which is false after the no-argument constructor.
        if (version >= 604) {
            this.visible = in.readBoolean();
        }

    }

    @Override
    public void writeFields(DataOutputStream out) throws IOException {
        super.writeFields(out);
        out.writeByte(this.encodeAvailability(this.availability));
        out.writeUTF(this.message);
        out.writeBoolean(this.visible);
    }

    public String toString() {
        return this.statusText;
    }

    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof CustomStatus) {
            CustomStatus customStatus = (CustomStatus) o;
            // Equality covers availability, the message compared case-sensitively, and visible,
            // but not the derived label.
            if (this.availability.equals(customStatus.availability) && this.message.equals(customStatus.message) && this.visible == customStatus.visible) {
                result = true;
            }
        }

        return result;
    }

    public int hashCode() {
        int result = this.availability.hashCode();
        // Folds visible and the message hash in after the availability hash, using exactly the
        // fields that equals compares.
        result = 31 * (result + 527) + (this.visible ? 1 : 0);
        result = 31 * result + this.message.hashCode();
        return result;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
