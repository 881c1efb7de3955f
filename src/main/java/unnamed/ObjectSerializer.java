package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * A class that serializes and deserializes Java objects.
 *
 */
public final class ObjectSerializer
{
    /**
     * Serialize the specified object.
     *
     * @param obj Object to serialize.
     * @param out Stream to write data to.
     */
    public static void writeObject(Object obj, DataOutputStream out) throws IOException
    {
        // Write the format version
        out.writeByte(VERSION);
        
        // Every value, nested ones included, starts with the version byte and then this null flag.
        // A null writes only these two bytes and no type byte.
        out.writeBoolean(obj == null);

        if(obj != null)
        {
            // Branch order matters because a later test would also match an earlier type.
            // Persistable comes before Persistable[], Persistable[] before Object[], and Stack
            // before plain Vector.
            if(obj instanceof Persistable)
            {
                // Specify that this is a standard persistent object
                out.writeByte(TYPE_STD);
                
                Persistable p = (Persistable) obj;
                // The reader loads this exact name. The class must be found by ObjectSerializer's
                // class loader, implement Persistable and have an accessible no-argument
                // constructor.
                out.writeUTF(obj.getClass().getName());
                // The object writes its own fields. Its readFields must consume exactly these
                // bytes, or every value after it is misread.
                p.writeFields(out);
            }
            else if(obj instanceof Persistable[])
            {
                // Specify that this is a standard persistant object array
                out.writeByte(TYPE_ARRAY);
                
                Persistable[] arr = (Persistable[]) obj;

                // Write the element class name taken from the array class name
                String arrayType = obj.getClass().getName();
                // An array class name has the form "[Lpkg.Name;". Skipping "[L" and dropping the
                // trailing ';' leaves "pkg.Name". For "[[Lpkg.Name;" lastIndexOf finds the inner
                // '[', so the result is the same.
                int startIndex = arrayType.lastIndexOf('[') + 2;
                int endIndex = arrayType.length() - 1;
                String elemType = arrayType.substring(startIndex, endIndex);
                out.writeUTF(elemType);

                out.writeInt(arr.length);

                // The class most recently added to the table and its index.
                // Only updated when a new class is added.
                Class mostRecentClass = null;
                // Consecutive elements of the same class skip the table lookup, but they still
                // write the same index the table holds.
                byte mostRecentClassId = 0;
                // Each element is written as its class's table index (or 0
                // followed by the class name for a class not yet seen),
                // then its fields.  Table indices start at 1 and are only
                // valid within this array.
                Hashtable classToTableId = new Hashtable();
                byte lastTableIndex = 0;

                // Iterate through the elements of the array
                for(int i = 0; i < arr.length; i++)
                {
                    // Get the current element and its class
                    Persistable persObj = arr[i];
                    // A null element throws NullPointerException here, so a Persistable[] must
                    // have every slot filled.
                    Class currentClass = persObj.getClass();

                    // For elements of classes A, A, B, A the class bytes written are 0 "A", 1, 0
                    // "B", 1, and each is followed by that element's fields.
                    if (currentClass == mostRecentClass) {
                        out.writeByte(mostRecentClassId);
                    } else {
                    	Byte tableIdObj;
                    	
                    	tableIdObj = (Byte)classToTableId.get(currentClass);
                        if(tableIdObj != null) {
                        	// We've seen this class before, write its table ID.
                        	out.writeByte(tableIdObj.byteValue());
                        } else {
                        	// 0 means class information follows
                        	out.writeByte(0);
                        	// Indices are handed out as 1, 2, 3... in first-seen order, which is
                        	// one more than the slot the reader fills.
                        	lastTableIndex++;
                        	out.writeUTF(currentClass.getName());
                        	// The index is boxed because Hashtable holds only objects.
                        	classToTableId.put(currentClass, new Byte(lastTableIndex));
                        	mostRecentClassId = lastTableIndex;
                        	mostRecentClass = currentClass;
                        }
                    }

                    // Set the fields
                    persObj.writeFields(out);
                }
            }
            else if(obj instanceof Object[] && !(obj instanceof String[]))
            {
                // Specify that this is a standard object array
                out.writeByte(TYPE_ARRAY_OBJECT);

                // Every reference array that is not a Persistable[] or a String[] ends up here.
                // Each element is a full nested value with its own version byte and null
                // flag, so null elements are allowed.
                Object[] arr = (Object[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    writeObject(arr[i], out);
                }
            }
            else if(obj instanceof Byte)
            {
                // Specify that this is a byte
                out.writeByte(TYPE_BYTE);
                out.writeByte(((Byte) obj).byteValue());
            }
            else if(obj instanceof Short)
            {
                // Specify that this is a short
                out.writeByte(TYPE_SHORT);
                out.writeShort(((Short) obj).shortValue());
            }
            else if(obj instanceof Integer)
            {
                // Specify that this is a integer
                out.writeByte(TYPE_INT);
                out.writeInt(((Integer) obj).intValue());
            }
            else if(obj instanceof Long)
            {
                // Specify that this is a long
                out.writeByte(TYPE_LONG);
                out.writeLong(((Long) obj).longValue());
            }
            else if(obj instanceof Float)
            {
                // Specify that this is a float
                out.writeByte(TYPE_FLOAT);
                out.writeFloat(((Float) obj).floatValue());
            }
            else if(obj instanceof Double)
            {
                // Specify that this is a double
                out.writeByte(TYPE_DOUBLE);
                out.writeDouble(((Double) obj).doubleValue());
            }
            else if(obj instanceof String)
            {
                // Specify that this is a string
                out.writeByte(TYPE_STRING);
                // writeUTF throws UTFDataFormatException if the modified UTF-8 form is longer than
                // 65535 bytes. The same limit applies to StringBuffer contents, class names and
                // String[] elements.
                out.writeUTF((String) obj);
            }
            else if(obj instanceof StringBuffer)
            {
                // Specify that this is a string buffer
                out.writeByte(TYPE_STRINGBUFFER);
                out.writeUTF(((StringBuffer) obj).toString());
            }
            else if(obj instanceof Character)
            {
                // Specify that this is a character
                out.writeByte(TYPE_CHARACTER);
                // Written as one two-byte UTF-16 code unit.
                out.writeChar(((Character) obj).charValue());
            }
            else if(obj instanceof Boolean)
            {
                // Specify that this is a boolean
                out.writeByte(TYPE_BOOLEAN);
                out.writeBoolean(((Boolean) obj).booleanValue());
            }
            else if(obj instanceof Date)
            {
                // Specify that this is a date
                out.writeByte(TYPE_DATE);
                // Only milliseconds since the epoch are stored.
                out.writeLong(((Date) obj).getTime());
            }
            else if(obj instanceof Calendar)
            {
                // Specify that this is a calendar
                out.writeByte(TYPE_CALENDAR);

                Calendar cal = (Calendar) obj;
                // Only the instant is kept. The time zone and other Calendar settings are not
                // written, and readObject rebuilds the value with Calendar.getInstance() defaults.
                out.writeLong(cal.getTime().getTime());
            }
            else if(obj instanceof Random)
            {
                // Specify that this is a randon, then don't write anything;
                // just create a new one when read again 
                out.writeByte(TYPE_RANDOM);
            }
            else if(obj instanceof Hashtable)
            {
                // Specify that this is a hashtable
                out.writeByte(TYPE_HASHTABLE);

                Hashtable table = (Hashtable) obj;
                out.writeInt(table.size());

                Enumeration keys = table.keys();
                while(keys.hasMoreElements())
                {
                    Object currentKey = keys.nextElement();
                    // Keys and values are full nested values, each with its own version byte and
                    // null flag.
                    writeObject(currentKey, out);
                    writeObject(table.get(currentKey), out);
                }
            }
            else if(obj instanceof Vector)
            {
                // Specify that this is a vector
                if(obj instanceof Stack)
                {
                    // Stack extends Vector, so it has to be told apart here. Both use the same
                    // element encoding after the type byte.
                    out.writeByte(TYPE_STACK);
                }
                else
                {
                    out.writeByte(TYPE_VECTOR);
                }

                Vector vector = (Vector) obj;
                int size = vector.size();
                out.writeInt(size);

                for(int i = 0; i < size; i++)
                {
                    writeObject(vector.elementAt(i), out);
                }
            }
            else if(obj instanceof byte[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_BYTE);

                byte[] arr = (byte[]) obj;
                out.writeInt(arr.length);
                // Raw bytes with no per-element framing. The reader uses readFully, so a short
                // stream raises EOFException.
                out.write(arr, 0, arr.length);
            }
            else if(obj instanceof short[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_SHORT);

                short[] arr = (short[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeShort(arr[i]);
                }
            }
            else if(obj instanceof int[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_INT);

                int[] arr = (int[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeInt(arr[i]);
                }
            }
            else if(obj instanceof long[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_LONG);

                long[] arr = (long[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeLong(arr[i]);
                }
            }
            else if(obj instanceof float[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_FLOAT);

                float[] arr = (float[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeFloat(arr[i]);
                }
            }
            else if(obj instanceof double[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_DOUBLE);

                double[] arr = (double[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeDouble(arr[i]);
                }
            }
            else if(obj instanceof char[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_CHAR);

                char[] arr = (char[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeChar(arr[i]);
                }
            }
            else if(obj instanceof boolean[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_BOOLEAN);

                boolean[] arr = (boolean[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeBoolean(arr[i]);
                }
            }
            else if(obj instanceof String[])
            {
                // Specify that this is a primitive array
                out.writeByte(TYPE_PRIMITIVE_ARRAY_STRING);

                String[] arr = (String[]) obj;
                out.writeInt(arr.length);
                for(int i = 0; i < arr.length; i++)
                {
                    out.writeUTF(arr[i]);
                }
            }
            else
            {
                // By this point the version byte and null flag have already gone to the stream, so
                // a failure here leaves it partly written.
                throw new IOException("Cannot serialize " + 
                                      obj.getClass().getName());
            }            
        }
    }

    /**
     * Construct a Java object from the given buffer.
     *
     * @param in Stream to read data from.
     *
     * @throws IOException - If unable to construct the specified object,
     *                       e.g., the stream is closed prematurely.
     */
    public static Object readObject(DataInputStream in) throws IOException
    {
        // Reads the layout writeObject produces: version byte, null flag, then type byte and
        // payload.
        Object obj;
        
        // Read and ignore the format version
        in.readByte();
               
        // If the next piece of data indicates that we are not null,
        // then construct an object instance
        boolean isNull = in.readBoolean();
        // The version byte read above is never checked, so a stream with any version value is
        // decoded with this layout.
        if(isNull)
        {
            return null;
        }
        else
        {
            // Now read the general object type
            int type = in.readByte();
            // The type is read as a signed byte and every defined code is below 31. Any code not
            // listed, including the gap 19 to 21, ends in the default IOException.
            switch(type)
            {
                default:
                    throw new IOException("Unknown type: "+type);

                case TYPE_STD:
                {
                    String className = in.readUTF();
                    Persistable p;
                    // The class is loaded without running its static initializer. It is rejected
                    // unless it implements Persistable, and this happens before any instance is
                    // created.
                    Class cls = persistableClassForName(className);

                    try
                    {
                        // Any failure to instantiate becomes an IOException that carries only the
                        // original exception's text.
                        p = (Persistable) cls.newInstance();
                        obj = p;
                    }
                    catch(Exception e)
                    {
                        throw new IOException(e.toString());
                    }

                    // readFields runs outside the try, so its IOException reaches the caller
                    // unwrapped.
                    p.readFields(in);
                    break;
                }

                case TYPE_ARRAY:
                {
                    // Read the array element type, which is not used
                    in.readUTF();

                    // A count of zero gives an empty array and no further bytes are read. Negative
                    // counts are rejected by readLength.
                    int count = readLength(in);
                    // The result is always a Persistable[], whatever element type the writer
                    // recorded.
                    Persistable[] arr = new Persistable[count];
                    // The table starts with at most 7 slots and grows by 7 whenever a new class
                    // arrives while it is full.
                    Class[] types = new Class[Math.min(count, 7)];
                    int typeCount = 0;
                    
                    final int EOF = 0;

                    for(int i = 0; i < arr.length; i++)
                    {
                        // See if we're loading a primitive persistable or
                        // if we're de-referencing a class number
                        byte classNum = in.readByte();
                        Class ref;
                        
                        // A class byte of 0 means a class name follows and that class takes the
                        // next table slot. Any other value refers back to an earlier slot.
                        if(classNum == EOF)
                        {
                            String className = in.readUTF();
                            Class cls = persistableClassForName(className);

                            // Now add this Class to the table, being sure
                            // to grow the array if necessary
                            if(typeCount >= types.length)
                            {
                                Class[] copyTypes;
                                copyTypes = new Class[types.length+7];
                                System.arraycopy(types, 0, copyTypes, 0, types.length);
                                types = copyTypes;
                            }
                            
                            types[typeCount] = cls;
                            typeCount++;
                            typeCount = (byte) typeCount;
                            ref = cls;
                        }
                        else
                        {
                            // we're referencing a tabled class
                            if(classNum < 1 || classNum > typeCount)
                            {
                                throw new IOException("Invalid class reference: " + classNum);
                            }
                            // A class byte of 1 maps to types[0].
                            ref = types[classNum - 1];
                        }

                        // Now read the object
                        try
                        {
                            // Here readFields is inside the try, so its IOException is rewrapped
                            // as a new IOException with only its text. TYPE_STD does not do this.
                            Persistable p = (Persistable) ref.newInstance();
                            
                            p.readFields(in);
                            arr[i] = p;
                        }
                        catch(Exception e)
                        {
                            throw new IOException(e.toString());   
                        }
                    }
                    
                    obj = arr;
                    break;
                }

                case TYPE_ARRAY_OBJECT:
                {
                    int count = readLength(in);
                    Object[] arr = new Object[count];

                    for(int i = 0; i < arr.length; i++)
                    {
                        // Each element is a full nested value with its own version byte and null
                        // flag.
                        arr[i] = readObject(in);
                    }
                    
                    obj = arr;
                    break;
                }
                
                case TYPE_BYTE:
                {
                    obj = new Byte(in.readByte());
                    break;
                }

                case TYPE_SHORT:
                {
                    obj = new Short(in.readShort());
                    break;
                }
                
                case TYPE_INT:
                {
                    obj = new Integer(in.readInt());
                    break;
                }

                case TYPE_LONG:
                {
                    obj = new Long(in.readLong());
                    break;
                }

                case TYPE_CHARACTER:
                {
                    obj = new Character((char) in.readChar());
                    break;
                }

                case TYPE_BOOLEAN:
                {
                    obj = new Boolean(in.readBoolean());
                    break;
                }
                
                case TYPE_FLOAT:
                {
                    obj = new Float(in.readFloat());
                    break;
                }

                case TYPE_DOUBLE:
                {
                    obj = new Double(in.readDouble());
                    break;
                }

                case TYPE_STRING:
                {
                    obj = in.readUTF();
                    break;
                }

                case TYPE_STRINGBUFFER:
                {
                    obj = new StringBuffer(in.readUTF());
                    break;
                }

                case TYPE_DATE:
                {
                    obj = new Date(in.readLong());
                    break;
                }

                case TYPE_CALENDAR:
                {
                    // The calendar is built with the default time zone and locale. Only the stored
                    // instant is restored.
                    obj = Calendar.getInstance();
                    ((Calendar) obj).setTime(new Date(in.readLong()));
                    break;
                }

                case TYPE_RANDOM:
                {
                    // A fresh Random is created, because no generator state was written.
                    obj = new Random();
                    break;
                }
                
                case TYPE_HASHTABLE:
                {
                    int size = readLength(in);
                    // The initial capacity is the stored entry count.
                    Hashtable table = new Hashtable(size);
                    for(int i = 0; i < size; i++)
                    {
                    	Object key = readObject(in);
                    	Object value = readObject(in);
                        // Hashtable rejects null keys and values, so a null nested key or value in
                        // the stream makes put throw NullPointerException.
                        table.put(key, value);
                    }

                    obj = table;
                    break;
                }

                case TYPE_STACK:
                case TYPE_VECTOR:
                {
                    int size = readLength(in);

                    Vector vector;
                    if(type == TYPE_STACK)
                    {
                        // Elements are added in stored order, so the last element is again the top
                        // of the stack.
                        vector = new Stack();
                    }
                    else
                    {
                        vector = new Vector(size);
                    }
                    
                    obj = vector;
                        
                    for(int i = 0; i < size; i++)
                    {
                        vector.addElement(readObject(in));
                    }

                    break;
                }
                
                case TYPE_PRIMITIVE_ARRAY_BYTE:
                {
                    // The length is checked to be non-negative before allocation. readFully throws
                    // EOFException if the stream ends early.
                    byte[] arr = new byte[readLength(in)];
                    obj = arr;
                    in.readFully(arr);
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_SHORT:
                {
                    short[] arr = new short[readLength(in)];
                    obj = arr;
                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readShort();
                    }
                    break;
                }
                
                case TYPE_PRIMITIVE_ARRAY_INT:
                {
                    int[] arr = new int[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readInt();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_LONG:
                {
                    long[] arr = new long[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readLong();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_FLOAT:
                {
                    float[] arr = new float[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readFloat();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_DOUBLE:
                {
                    double[] arr = new double[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readDouble();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_CHAR:
                {
                    char[] arr = new char[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = (char) in.readChar();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_BOOLEAN:
                {
                    boolean[] arr = new boolean[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readBoolean();
                    }
                    break;
                }

                case TYPE_PRIMITIVE_ARRAY_STRING:
                {
                    String[] arr = new String[readLength(in)];
                    obj = arr;

                    for(int i = 0; i < arr.length; i++)
                    {
                        arr[i] = in.readUTF();
                    }
                    break;
                }
            }
        }

        return obj;
    }

    /**
     * Resolves a class name read from the stream with ObjectSerializer's class loader, without
     * initialising the class. It throws IOException if the class is missing or does not implement
     * Persistable, so only Persistable implementations reach newInstance.
     */
    private static Class persistableClassForName(String className) throws IOException
    {
        Class cls;
        try
        {
            cls = Class.forName(className, false, ObjectSerializer.class.getClassLoader());
        }
        catch (ClassNotFoundException e)
        {
            throw new IOException(e.toString());
        }
        if(!Persistable.class.isAssignableFrom(cls))
        {
            throw new IOException("Not a persistable class: " + className);
        }
        return cls;
    }

    /**
     * Reads the four-byte count used for array, table and vector sizes. Zero is allowed and
     * negative values throw IOException.
     */
    private static int readLength(DataInputStream in) throws IOException
    {
        int length = in.readInt();
        if(length < 0)
        {
            throw new IOException("Invalid length: " + length);
        }
        return length;
    }

    /** Format version written before each object */
    public static final byte VERSION = 1;

    /** Type to indicate that this is a standard persistent store object */
    public static final byte TYPE_STD = 0;

    /** Type to indicate that this is a persistent store object array */
    public static final byte TYPE_ARRAY = 1;

    /** Type to indicate that this is a generic Object array */
    public static final byte TYPE_ARRAY_OBJECT = 2;

    /** Type to indicate that this is a byte */
    public static final byte TYPE_BYTE = 3;

    /** Type to indicate that this is a short */
    public static final byte TYPE_SHORT = 4;

    /** Type to indicate that this is an integer */
    public static final byte TYPE_INT = 5;

    /** Type to indicate that this is a long */
    public static final byte TYPE_LONG = 6;

    /** Type to indicate that this is a float */
    public static final byte TYPE_FLOAT = 7;

    /** Type to indicate that this is a double */
    public static final byte TYPE_DOUBLE = 8;

    /** Type to indicate that this is a string */
    public static final byte TYPE_STRING = 9;

    /** Type to indicate that this is a string buffer */
    public static final byte TYPE_STRINGBUFFER = 10;

    /** Type to indicate that this is a character */
    public static final byte TYPE_CHARACTER = 11;

    /** Type to indicate that this is a boolean */
    public static final byte TYPE_BOOLEAN = 12;

    /** Type to indicate that this is a date object */
    public static final byte TYPE_DATE = 13;

    /** Type to indicate that this is a calendar object */
    public static final byte TYPE_CALENDAR = 14;

    /** Type to indicate that this is a random object */
    public static final byte TYPE_RANDOM = 15;

    /** Type to indicate that this is a hashtable */
    public static final byte TYPE_HASHTABLE = 16;

    /** Type to indicate that this is a stack */
    public static final byte TYPE_STACK = 17;

    /** Type to indicate that this is a vector */
    public static final byte TYPE_VECTOR = 18;

    /** Type to indicate that this is a primitive array of type byte */
    public static final byte TYPE_PRIMITIVE_ARRAY_BYTE = 22;

    /** Type to indicate that this is a primitive array of type short */
    public static final byte TYPE_PRIMITIVE_ARRAY_SHORT = 23;

    /** Type to indicate that this is a primitive array of type int */
    public static final byte TYPE_PRIMITIVE_ARRAY_INT = 24;

    /** Type to indicate that this is a primitive array of type long */
    public static final byte TYPE_PRIMITIVE_ARRAY_LONG = 25;

    /** Type to indicate that this is a primitive array of type float */
    public static final byte TYPE_PRIMITIVE_ARRAY_FLOAT = 26;

    /** Type to indicate that this is a primitive array of type double */
    public static final byte TYPE_PRIMITIVE_ARRAY_DOUBLE = 27;

    /** Type to indicate that this is a primitive array of type char */
    public static final byte TYPE_PRIMITIVE_ARRAY_CHAR = 28;

    /** Type to indicate that this is a primitive array of type boolean */
    public static final byte TYPE_PRIMITIVE_ARRAY_BOOLEAN = 29;

    /** Type to indicate that this is a primitive array of type String */
    public static final byte TYPE_PRIMITIVE_ARRAY_STRING = 30;
}
