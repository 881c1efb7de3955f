package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import app.xmpp.stanza.Presence;
import xmpp.stream.Jid;

/** Stores presences keyed by bare JID. **/
public class PresenceStore {

  /**
   * Each value is either a single Presence or a Presence[] of two or more; an array of length one
   * is never stored.
   */
  private Hashtable presences = new Hashtable();

  public PresenceStore() {
    super();
  }

  public synchronized Presence[] getPresences(Jid jid) {
    // Keyed by bare JID bytes, so all resources of one JID share an entry.
    ByteArrayKey key = new ByteArrayKey(jid.getBareJid().getBytes());
    Object entry = presences.get(key);
    Presence[] all;

    if (entry == null) {
      all = new Presence[0];
    } else if (entry instanceof Presence) {
      all = new Presence[] { (Presence) entry };
    } else {
      Presence [] existing = (Presence[]) entry;
      all = new Presence[existing.length];
      // Returns a copy so callers cannot change the stored array.
      System.arraycopy(existing, 0, all, 0, existing.length);
    }
    return all;
  }

  public synchronized void putPresence(Jid from, Presence p) {
    ByteArrayKey key = new ByteArrayKey(from.getBareJid().getBytes());

    // Available presences are added or replaced; any other type removes the matching one.
    if (p.isAvailableType()) {
      addEntry(key, p);
    } else {
      removeEntry(key, p);
    }
  }

  public synchronized void removePresence(Jid from) {
    ByteArrayKey key = new ByteArrayKey(from.getBareJid().getBytes());

    presences.remove(key);
  }

  private void addEntry(ByteArrayKey key, Presence p) {
    Object entry = presences.get(key);

    if (entry == null) {
      presences.put(key, p);
      return;
    }

    if (entry instanceof Presence) {
      // An equal presence replaces the stored one rather than adding a second.
      if (p.equals(entry)) {
        presences.put(key, p);
      } else {
        Presence[] arr = new Presence[2]; // two elements
        arr[0] = (Presence) entry;
        arr[1] = p;

        presences.put(key, arr);
      }

    } else {
      Presence[] arr = (Presence[]) entry;

      // go through the array and see if we already have an entry for this resource
      int i = 0;
      for (; i < arr.length; ++i) {
        if (p.equals(arr[i])) {
          arr[i] = p;
          break;
        }
      }

      // if this is not in the list, add it
      if (i == arr.length) {
        Presence[] newArr = new Presence[arr.length + 1];
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        newArr[arr.length] = p;

        // store the new array
        presences.put(key, newArr);
      }
    }
  }

  private void removeEntry(ByteArrayKey key, Presence p) {
    Object entry = presences.get(key);

    if (entry instanceof Presence) {
      if (p.equals(entry)) {
        presences.remove(key); // don't bother with the array
      }

    } else if (entry instanceof Presence[]) {
      Presence[] arr = (Presence[]) entry;

      // Two entries collapse back to the single matching survivor.
      if (arr.length == 2) {
        if (p.equals(arr[0])) { // first element matches, move the second to first
          presences.put(key, arr[1]);
        } else if (p.equals(arr[1])) { // second element matches, move the first to first
          presences.put(key, arr[0]);
        }

      } else { // 3 or more elements

        int i = 0;
        for (; i < arr.length; ++i) {
          if (p.equals(arr[i])) {
            break;
          }
        }

        // we found a match, make a smaller array skipping the match
        if (i < arr.length) {
          Presence[] newArr = new Presence[arr.length - 1];
          if (i > 0) { // copy elements before the match
            System.arraycopy(arr, 0, newArr, 0, i);
          }
          if (i < newArr.length) { // copy elements after the match
            // Removing b from [a, b, c] (i = 1) copies a, then c into index 1.
            System.arraycopy(arr, i + 1, newArr, i, newArr.length - i);
          }
          presences.put(key, newArr);
        }
      }
    }
  }

  public synchronized void forEachPresence(final MessageHandler2 mh) {
    for (Enumeration e = presences.keys(); e.hasMoreElements();) {
      ByteArrayKey key = (ByteArrayKey) e.nextElement();
      // Rebuilds the JID with the default charset, the same one getBytes used for the key.
      final Jid from = new Jid(new String(key.bytes));
      final Presence[] presences = getPresences(from);
      final Presence pres;
      
      // Only the first presence of each JID is passed to the handler.
      if (presences.length > 0) {
        pres = presences[0];
      
        mh.handle(from, pres);
      }
    }
  }
}
