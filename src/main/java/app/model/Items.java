/*
 * Defines Item, a value type for a tree-shaped record whose children, links, tags and entries are
 * further Item arrays. Every field starts non-null, with arrays pointing at a shared zero-length
 * array. equals and hashCode cover all fields plus the inherited buffers, so equal items hash
 * alike, and nested arrays go through Arrays.equals, which recurses into each child's equals.
 */
package app.model;

import app.inflate.tables.ByteKey;
import app.inflate.tables.OutputWindow;

import java.util.Arrays;

public interface Items {

  final class Item extends OutputWindow {

    /**
     * A zero-length array cannot be changed, so one instance is shared as the default for every
     * Item array field.
     */
    public static final Item[] EMPTY = new Item[0];

    public int kind = 1;
    public String name = "";
    public Item[] children = EMPTY;

    public Item[] links = EMPTY;

    public Item[] tags = EMPTY;
    public String title = "";
    public String description = "";
    public long size = 0;

    public boolean hidden = false;

    public Item[] entries = EMPTY;

    public String path = "";

    public int[] flags = ByteKey.EMPTY_INT_ARRAY;

    public boolean readOnly = false;

    @Override
    public final boolean equals(Object arg0) {
      if (arg0 == this) {
        return true;
      } else if (!(arg0 instanceof Item)) {
        return false;
      }
      Item rhs = (Item) arg0;
      if (this.kind != rhs.kind || (name == null ? rhs.name != null : !name.equals(rhs.name))
          || !Arrays.equals(children, rhs.children)
          || !Arrays.equals(links, rhs.links)
          || !Arrays.equals(tags, rhs.tags)
          || (title == null ? rhs.title != null : !title.equals(rhs.title))
          || (description == null ? rhs.description != null : !description.equals(rhs.description))
          || this.size != rhs.size || this.hidden != rhs.hidden
          || !Arrays.equals(entries, rhs.entries)
          || (path == null ? rhs.path != null : !path.equals(rhs.path)) || !Arrays.equals(flags, rhs.flags)
          || this.readOnly != rhs.readOnly || (buffers == null ? rhs.buffers != null : !buffers.equals(rhs.buffers))) {
        return false;
      }

      return true;
    }

    @Override
    public int hashCode() {
      // Uses 17/31 accumulation, so a default item reaches 17*31+1 = 528 after kind. A null array
      // multiplies by 31 alone while an empty array leaves ret unchanged, keeping null and empty
      // apart as equals does.
      int ret = 17;
      ret = ret * 31 + kind;
      ret = ret * 31 + (name == null ? 0 : name.hashCode());
      int i;
      if (children == null) {
        ret *= 31;
      } else {
        for (i = 0; i < children.length; i++) {
          ret = ret * 31 + (children[i] == null ? 0 : children[i].hashCode());
        }
      }
      if (links == null) {
        ret *= 31;
      } else {
        for (i = 0; i < links.length; i++) {
          ret = ret * 31 + (links[i] == null ? 0 : links[i].hashCode());
        }
      }
      if (tags == null) {
        ret *= 31;
      } else {
        for (i = 0; i < tags.length; i++) {
          ret = ret * 31 + (tags[i] == null ? 0 : tags[i].hashCode());
        }
      }
      ret = ret * 31 + (title == null ? 0 : title.hashCode());
      ret = ret * 31 + (description == null ? 0 : description.hashCode());
      // The long size is folded to an int by XOR of its high and low halves, the same way
      // Long.hashCode does.
      ret = ret * 31 + (int) (size ^ (size >>> 32));
      // Booleans contribute 1 or 2, so false still changes the hash.
      ret = ret * 31 + (hidden ? 1 : 2);
      if (entries == null) {
        ret *= 31;
      } else {
        for (i = 0; i < entries.length; i++) {
          ret = ret * 31 + (entries[i] == null ? 0 : entries[i].hashCode());
        }
      }
      ret = ret * 31 + (path == null ? 0 : path.hashCode());
      if (flags == null) {
        ret *= 31;
      } else {
        for (i = 0; i < flags.length; i++) {
          ret = ret * 31 + flags[i];
        }
      }
      ret = ret * 31 + (readOnly ? 1 : 2);
      ret = ret * 31 + (buffers == null ? 0 : buffers.hashCode());
      return ret;
    }

  }

}
