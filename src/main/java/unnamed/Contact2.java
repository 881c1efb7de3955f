/*
 * Holds a contact's trimmed first and last name, a list of PhoneNumber entries and an id, and
 * converts it to and from a length-prefixed byte layout. The constructor requires an id, at least
 * one name and at least one phone, while read fills the fields from bytes without those checks.
 * Equality is decided by a lazily cached hash over the lowercased names and the phone list, so the
 * id plays no part in it.
 */
package unnamed;

import util.StringUtils;
import util.ByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class Contact2 {
    private String firstName;
    private String lastName;
    private List phones;
    private String id;
    private int cachedHash;

    /**
     * Placeholder contact with one default PhoneNumber, built through the checked constructor.
     */
    public Contact2() {
        this("ID", "Empty", "Contact", new ArrayList(Arrays.asList(new PhoneNumber[]{new PhoneNumber()})));
    }

    /**
     * The phone list is kept by reference, not copied, so later changes to it show through
     * getPhones but do not reset the cached hash.
     */
    public Contact2(String id, String firstName, String lastName, List phones) {
        if (StringUtils.isEmpty(id)) {
            throw new NullPointerException(this.getClass().getName() + ".ctor - firstName");
        } else if (firstName == null) {
            throw new NullPointerException(this.getClass().getName() + ".ctor - firstName");
        } else if (lastName == null) {
            throw new NullPointerException(this.getClass().getName() + ".ctor - lastName");
        } else if (phones == null) {
            throw new NullPointerException(this.getClass().getName() + ".ctor - phone");
        } else {
            this.firstName = firstName.trim();
            this.lastName = lastName.trim();
            this.phones = phones;
            this.id = id;
            // The emptiness checks run after trimming, so names made only of spaces count as
            // empty.
            if (this.firstName.length() == 0 && this.lastName.length() == 0) {
                throw new IllegalArgumentException(this.getClass().getName() + ".ctor - firstName and lastName empty");
            } else if (this.phones.size() == 0) {
                throw new IllegalArgumentException(this.getClass().getName() + ".ctor - phone empty");
            }
        }
    }

    @Override
    public boolean equals(Object other) {
        // Two contacts are equal whenever their hashes match; contacts whose names differ only in
        // case, or whose ids differ, still compare equal.
        return other instanceof Contact2 && this.hashCode() == other.hashCode();
    }

    @Override
    public int hashCode() {
        // Zero means not yet computed, so a hash that really is zero is recomputed on each call.
        // Example: for first name "a", "a:".hashCode() is 97*31+58 = 3065, so the first step gives
        // 31+3065 = 3096.
        if (this.cachedHash == 0) {
            this.cachedHash = 31 + (this.firstName.toLowerCase() + ":").hashCode();
            this.cachedHash = 31 * this.cachedHash + (this.lastName.toLowerCase() + ":").hashCode();
            this.cachedHash = 31 * this.cachedHash + this.phones.hashCode();
        }

        return this.cachedHash;
    }

    public String getFirstName() {
        return this.firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public List getPhones() {
        return this.phones;
    }

    // Each string is written as a two-byte length followed by its UTF-8 bytes; returns the number of bytes written.
    public int write(byte[] buffer, int offset) {
        // Example: first "Ann", last "Li", one active phone "123" and id "7" take 2+3 + 2+2 + 2 +
        // (2+3+1) + 2+1 = 20 bytes. The buffer must have that much room past offset. Each length
        // is cast to short, so values above 32767 wrap.
        int position;
        try {
            byte[] firstNameBytes = this.firstName.getBytes("utf-8");
            ByteUtil.writeShort((short) firstNameBytes.length, buffer, offset);
            position = offset + 2;
            System.arraycopy(firstNameBytes, 0, buffer, position, firstNameBytes.length);
            position += firstNameBytes.length;
            byte[] lastNameBytes = this.lastName.getBytes("utf-8");
            ByteUtil.writeShort((short) lastNameBytes.length, buffer, position);
            position += 2;
            System.arraycopy(lastNameBytes, 0, buffer, position, lastNameBytes.length);
            position += lastNameBytes.length;
            // The phone count is also stored in two bytes, and each phone is followed by one byte
            // that is 1 when the phone is active.
            ByteUtil.writeShort((short) this.phones.size(), buffer, position);
            Iterator iterator = this.phones.iterator();
            position += 2;

            while (iterator.hasNext()) {
                PhoneNumber phone = (PhoneNumber) iterator.next();
                byte[] phoneBytes = phone.getPhone().getBytes("utf-8");
                ByteUtil.writeShort((short) phoneBytes.length, buffer, position);
                position += 2;
                System.arraycopy(phoneBytes, 0, buffer, position, phoneBytes.length);
                position += phoneBytes.length;
                buffer[position] = phone.isActive() ? (byte) 1 : (byte) 0;
                position++;
            }

            byte[] idBytes = this.id.getBytes("utf-8");
            ByteUtil.writeShort((short) idBytes.length, buffer, position);
            position += 2;
            System.arraycopy(idBytes, 0, buffer, position, idBytes.length);
            position += idBytes.length;
        } catch (UnsupportedEncodingException e) {
            Log2.error(this.getClass().getName() + ".write", e);
            throw new RuntimeException(e.getMessage());
        }
        return position - offset;
    }

    // Reads the layout produced by write; returns the number of bytes consumed.
    public int read(byte[] buffer, int offset) {
        int position;
        // Clearing the cached hash makes hashCode reflect the fields read here.
        this.cachedHash = 0;
        try {
            byte[] firstNameBytes = new byte[ByteUtil.readShort(buffer, offset)];
            position = offset + 2;
            System.arraycopy(buffer, position, firstNameBytes, 0, firstNameBytes.length);
            this.firstName = new String(firstNameBytes, "utf-8");
            position += firstNameBytes.length;
            byte[] lastNameBytes = new byte[ByteUtil.readShort(buffer, position)];
            position += 2;
            System.arraycopy(buffer, position, lastNameBytes, 0, lastNameBytes.length);
            this.lastName = new String(lastNameBytes, "utf-8");
            position += lastNameBytes.length;
            short phoneCount = ByteUtil.readShort(buffer, position);
            position += 2;
            this.phones = new ArrayList();

            for (int index = 0; index < phoneCount; index++) {
                byte[] phoneBytes = new byte[ByteUtil.readShort(buffer, position)];
                position += 2;
                System.arraycopy(buffer, position, phoneBytes, 0, phoneBytes.length);
                String phone = new String(phoneBytes, "utf-8");
                position += phoneBytes.length;
                // Any byte other than 1 reads as inactive.
                boolean active = buffer[position] == 1;
                position++;
                this.phones.add(new PhoneNumber(phone, active));
            }

            byte[] idBytes = new byte[ByteUtil.readShort(buffer, position)];
            position += 2;
            System.arraycopy(buffer, position, idBytes, 0, idBytes.length);
            this.id = new String(idBytes, "utf-8");
            position += idBytes.length;
        } catch (UnsupportedEncodingException e) {
            Log2.error(this.getClass().getName() + ".read", e);
            throw new RuntimeException(e.getMessage());
        }
        // The consumed count lets a caller step to the next record in the same buffer.
        return position - offset;
    }

    /**
     * Joins both names with a space, or returns whichever one is non-empty; for example, first
     * "Ann" and last "" gives "Ann".
     */
    public String getDisplayName() {
        return this.lastName.length() == 0 ? this.firstName : (this.firstName.length() == 0 ? this.lastName : this.firstName + " " + this.lastName);
    }

    public String getId() {
        return this.id;
    }
}
