/*
 * Keeps one node of a B-tree in memory and keeps it in step with a NodeStore: nodes are loaded by
 * record id, changed in place by insert, remove and splitChild, and written back with saveNode. A
 * node holds sorted byte-array keys, a parallel array of long value record ids and, when internal,
 * keyCount+1 child record ids; getData and deserialize convert between this form and a compact
 * big-endian byte image. Insert descends from the node it is called on and splits a full child
 * before entering it. Remove borrows from a sibling, or merges siblings, before it descends into a
 * child that holds fewer than order keys. When saveNode throws NodeWriteException because a node
 * was written under a new record id, the node takes the new id and the stale reference is patched,
 * either directly in a parent held at hand or by asking the root to search for it through
 * insertAfterSplit.
 */
package unnamed;

import java.lang.ref.WeakReference;
import util.ByteUtil;

/**
 * A persistent memory instance of a B-Tree node.
 */
public class BTreeNode
{
    /**
     * Source of every node this one touches: children and siblings come from loadNode, splits get
     * new nodes from createNode, and changes are written with saveNode or removed with deleteNode.
     */
    private NodeStore store;

    /**
     * Id of the record holding this node; it is replaced with the new id whenever saveNode reports
     * through NodeWriteException that the node was written elsewhere.
     */
    private Long recordId;

    // key data count
    private int keyCount;

    /**
     * Keys in ascending order by ByteUtil.compareBytes. Only the first keyCount slots are
     * meaningful, and the array length is the capacity that ensureCapacity grows.
     */
    byte[][] keys;

    /**
     * The recordId for the record containing the data for this key.
     */
    long[] values;

    /**
     * If this is a leaf node, it has no children. children is not used.
     */
    long[] children;

    /**
     * The first constructor makes a leaf; setLeaf switches the flag and allocates or drops the
     * children array to match.
     */
    private boolean leaf;

    /**
     * Minimum degree. A node is full at 2*order-1 keys, a split leaves order-1 keys on each side,
     * and during remove a node with at least order keys can give one up. For example, with order 3
     * a node is full at 5 keys and splits into 2 + 2, with 1 key moving up.
     */
    private int order;

    /**
     * Weakly held image buffer that getData reuses across calls until the garbage collector
     * reclaims it.
     */
    private WeakReference cachedBuffer;

    /**
     * Weakly held page copied over a reused buffer to overwrite it; when it is unset or reclaimed,
     * a fresh 4096-byte page of zeros is used instead.
     */
    private WeakReference spareBuffer;

    /**
     * Constructor.
     * @param store
     * @param recordId
     * @param order
     */
    public BTreeNode( NodeStore store, Long recordId, int order )
    {
        this.store = store;
        this.recordId = recordId;
        this.order = order;

        // A new node is an empty leaf, so children stays null until setLeaf(false) is called.
        leaf = true;
        keyCount = 0;

        // Starting capacity 8 is the same minimum that ensureCapacity and deserialize use.
        keys = new byte[8][];
        values = new long[8];
    }

    /**
     * Constructor.
     * @param store
     * @param recordId
     * @param order
     * @param data
     */
    public BTreeNode( NodeStore store, Long recordId, int order,
        byte[] data )
    {
        this.store = store;
        this.recordId = recordId;
        this.order = order;

        // The key count, leaf flag, keys, values and children all come from data, which has to be
        // in the layout that getData writes.
        deserialize( data );
    }

    /**
     * Obtain a buffer of at least the specified size, rounded up to a 
     * multiple of 4096. A cached buffer of the same size is reused after 
     * its contents have been overwritten page by page.
     * 
     * @param size
     *      The size of the buffer needed.
     * @return
     *      The requested buffer.
     */
    private byte[] obtainBuffer( int size )
    {
        byte[] buffer = null;
        // Rounds size up to a whole number of 4096-byte pages. Size 5000 gives 8192, 4096 stays
        // 4096, and a size of 0 still gives 4096.
        int roundSize = 4096;
        while ( roundSize < size )
        {
            roundSize += 4096;
        }

        // A new array is made when none is cached, the cached one was reclaimed, or its length
        // differs. The assignment inside the condition keeps the dereferenced array strongly
        // reachable while it is used. A fresh array is already zeroed, so it is returned without
        // clearing.
        if ( ( cachedBuffer == null )
            || ( ( buffer = ( byte[] ) cachedBuffer.get() ) == null )
            || ( buffer.length != roundSize ) )
        {
            buffer = new byte[roundSize];
            cachedBuffer = new WeakReference( buffer );
            return buffer;
        }

        // Clear the reused buffer with the spare page contents.
        byte[] dummy = null;
        // The spare page is only read here; when nothing is held, a zero page is made for this
        // call.
        if ( spareBuffer != null )
        {
            dummy = ( byte[] ) spareBuffer.get();
        }
        if ( dummy == null )
        {
            dummy = new byte[4096];
        }
        // Copies one 4096-byte page at a time over the whole buffer. Since its length is a
        // multiple of 4096, every byte is overwritten, so bytes from an earlier, longer image do
        // not remain past the new data.
        for ( int i = 0;  i < roundSize;  i += 4096 )
        {
            System.arraycopy( dummy, 0, buffer, i, 4096 );
        }
        return buffer;
    }

    /**
     * Get this node formatted properly as a byte array. Note that this 
     * is the actual internal value of the byte array and should not be 
     * modified by the caller, so a defensive copy should be made.
     * @return The data.
     */
    public byte[] getData() 
    {
        // determine capacity we need
        int capacity = 4;
        // Image size: 4 header bytes, then each key's bytes, 2 length bytes and 8 value bytes per
        // key, plus 8 bytes for each of the keyCount+1 children of an internal node. For an
        // internal node with two 3-byte keys this is 4 + 6 + 20 + 24 = 54, which obtainBuffer
        // rounds up to 4096.
        for (int i = 0; i < keyCount; i++)
        {
            capacity += keys[i].length;
        }
        capacity += (2 + 8) * keyCount;
        if ( !leaf )
        {
            // Child record ids.
            capacity += 8 * ( keyCount + 1 );
        }

        // The array can be longer than capacity; the bytes after the image are page padding left
        // by obtainBuffer.
        byte[] data = obtainBuffer( capacity );
        int ix = 4;

        // Low 24 bits are the key count, bit 24 marks a leaf (big-endian).
        int tmp = keyCount;
        // A leaf with 5 keys writes the header bytes 01 00 00 05, and an internal node with 5 keys
        // writes 00 00 00 05. A key count of 2^24 or more would run into the leaf bit.
        if ( leaf )
        {
            tmp |= 1 << 24;
        }
        data[ 3 ] = ( byte ) ( tmp & 0xff );
        tmp >>= 8;
        data[ 2 ] = ( byte ) ( tmp & 0xff );
        tmp >>= 8;
        data[ 1 ] = ( byte ) ( tmp & 0xff );
        tmp >>= 8;
        data[ 0 ] = ( byte ) ( tmp & 0xff );

        // Entries are interleaved. In an internal node child i comes before key i, so the layout
        // is child0, key0, value0, child1, key1, value1 and so on, with the last child written
        // after the loop.
        for (int i = 0; i < keyCount; i++)
        {
            // Child record id (big-endian).
            if ( !leaf )
            {
                // Writes the 8 bytes backwards. ix first jumps 7 ahead to the low byte, each store
                // steps back one, and the high byte lands at the starting position; the final += 8
                // then moves past the field.
                long longValue = ( long ) children[ i ];
                ix += 7;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix-- ] = ( byte ) ( longValue & 0xffL );
                longValue >>= 8;
                data[ ix ] = ( byte ) ( longValue & 0xffL );
                ix += 8;
            }

            // Key length (big-endian), then the key.
            short shortValue = ( short ) keys[i].length;
            // The length takes two bytes, high byte at ix and low byte at ix+1, so only the low 16
            // bits of a key's length are recorded.
            data[ ix + 1 ] = ( byte ) ( shortValue & 0xff );
            shortValue >>= 8;
            data[ ix ] = ( byte ) ( shortValue & 0xff );
            ix += 2;
            System.arraycopy( keys[ i ], 0, data, ix, keys[ i ].length );
            ix += keys[ i ].length;;

            // Value record id (big-endian).
            long longValue = ( long ) values[i];
            ix += 7;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix-- ] = ( byte ) ( longValue & 0xffL );
            longValue >>= 8;
            data[ ix ] = ( byte ) ( longValue & 0xffL );
            ix += 8;
        }
        if ( !leaf )
        {
            // The last child has no key after it, so it is written after the loop with
            // ByteUtil.writeLong; deserialize reads it back with ByteUtil.readLong.
            ByteUtil.writeLong( children [ keyCount ], data, ix );
            ix += 8;
        }
        // Callers get the cached buffer itself, so a later getData on this node may overwrite its
        // contents.
        return data;
    }

    /**
     * Deserialize a node from a byte array.
     * @param value
     */
    private void deserialize( byte[] value )
    {
        int ix = 0;

        // Low 24 bits are the key count, bit 24 marks a leaf.
        int tmp = ByteUtil.readInt( value, ix );
        ix += 4;

        // A header of 0x01000003 decodes as a leaf with 3 keys, and 0x00000003 as an internal node
        // with 3 keys.
        leaf = ( tmp & ( 1 << 24 ) ) == ( 1 << 24 );
        keyCount = tmp & 0xffffff;

        // Starting capacity is at least 8, then doubles until it fits.
        int tmpCapacity = 8;
        // Capacity is the smallest power of two not below keyCount, but never under 8. A keyCount
        // from 0 to 8 gives 8, 9 gives 16 and 20 gives 32, the same rounding ensureCapacity uses.
        for ( ; tmpCapacity < keyCount; tmpCapacity <<= 1 )
        {
        }

        keys = new byte[ tmpCapacity ][];
        values = new long[ tmpCapacity ];

        if ( !leaf )
        {
            // Children get one slot more than keys, since an internal node with n keys has n+1
            // children.
            children = new long[ tmpCapacity + 1 ];
        }

        // Reads the fields in the order getData wrote them, advancing ix past each one.
        for (int i = 0; i < keyCount; i++)
        {
            // Child record id.
            if ( !leaf )
            {
                long child = ByteUtil.readLong( value, ix );
                ix += 8;
                children[i] = child;
            }

            // Key.
            int keyLen = ByteUtil.readShort( value, ix );
            ix += 2;
            keys[ i ] = new byte[ keyLen ];
            System.arraycopy( value, ix, keys[ i ], 0, keyLen );
            ix += keyLen;

            // Value record id.
            long valueRecord = ByteUtil.readLong( value, ix );
            ix += 8;
            values[ i ] = valueRecord;
        }

        // Last child record id.
        if ( !leaf )
        {
            // The final child follows the last value; ix is not advanced because nothing more is
            // read.
            long child = ByteUtil.readLong( value, ix );
            children[ keyCount ] = child;
        }
    }

    /**
     * Get record id.
     * @return
     */
    public Long getRecordId()
    {
        return recordId;
    }

    /**
     * Get the key count.
     * @return
     */
    public int getKeyCount()
    {
        return keyCount;
    }

    /**
     * Check if this is full.
     * @return
     */
    public boolean isFull()
    {
        // With order 3 the limit is 5 keys, which is the point where splitChild accepts the node.
        return keyCount >= 2 * order - 1;
    }

    /**
     * Sets the leaf status. If a leaf node is being transformed to an 
     * internal node, then the children array must be created. If an 
     * internal node is being transformed to a leaf node, then the 
     * children array becomes superfluous and null'ed.
     * 
     * @param leaf
     */
    public void setLeaf(boolean leaf)
    {
        // Nothing happens when the flag already matches, so an internal node keeps its children.
        if ( this.leaf != leaf )
        {
            this.leaf = leaf;
            if ( !this.leaf )
            {
                // The new array has one slot more than the key capacity, matching ensureCapacity
                // and deserialize; every slot starts at 0.
                children = new long[values.length + 1];
            }
            else
            {
                children = null;
            }
        }
    }

    /**
     * Check if the record id points towards a child node.
     * @param child
     * @return
     */
    public static boolean isChildRef( Long child )
    {
        // find marks a child reference by setting the top bit, and this tests for that bit. A null
        // argument gives false.
        return ( child != null ) && ( ( child & 0x8000000000000000L )
            == 0x8000000000000000L );
    }

    /**
     * Set the first child record id.
     * @param newChild
     */
    public void setLeftChild( Long newChild )
    {
        if ( newChild == null )
        {
            throw new NullPointerException( "BTreeNode::setLeftChild"
                + " - recordId" );
        }
        if ( leaf )
        {
            throw new IllegalStateException( "BTreeNode::setLeftChild"
                + " - called on internal node" );
        }
        // Only slot 0 is set. The node has to be internal already; a leaf throws
        // IllegalStateException.
        children[0] = newChild;
    }

    /**
     * Remove the specified key.
     * 
     * @param key
     */
    public void remove( byte[] key )
    {
        if ( key == null )
        {
            throw new NullPointerException( "BTreeNode::remove - key" );
        }
        // Binary search for key. On a match, middle holds its index. Otherwise the loop ends with
        // max below min, and max+1 is both the slot where the key would go and the child to
        // descend into. For keys [b, d, f] and key e: mid 1 (d) is less than e, so min becomes 2;
        // mid 2 (f) is greater, so max becomes 1; ix is 2, the child between d and f.
        int min = 0;
        int max = keyCount - 1;
        int middle = -1;
        int compare = 0;
        while ( max >= min )
        {
            int mid = ( min + max ) >> 1;
            compare = ByteUtil.compareBytes( key, keys[ mid ] );
            if ( compare == 0 )
            {
                middle = mid;
                break;
            }
            else if( compare < 0 )
            {
                max = mid - 1;
            }
            else
            {
                min = mid + 1;
            }
        }
        int ix = 0;
        if ( middle == -1 )
        {
            ix = max + 1;
        }
        else
        {
            ix = middle;
        }
        // compare keeps the result of the last comparison, which is 0 only when the loop broke on
        // a match. A key that is absent from a leaf is ignored.
        if ( ( ix < keyCount ) && ( compare == 0 ) )
        {
            // In a leaf, later entries shift left over the removed slot, and the old last slot is
            // simply left beyond keyCount.
            if ( leaf )
            {
                for( int i = ix, end = keyCount - 1;  i < end;  i++ )
                {
                    keys[ i ] = keys[ i + 1 ];
                    values[ i ] = values[ i + 1 ];
                }
                keyCount--;
                // On NodeWriteException the node takes the new id, and the root searches down by
                // keys[0] for the parent slot holding the old id. The same pattern follows every
                // saveNode of this node below.
                try
                {
                    store.saveNode( this );
                }
                catch ( NodeWriteException e )
                {
                    recordId = e.getNewRecordId();
                    store.getRoot( false ).insertAfterSplit( keys[ 0 ], e.getOldRecordId(), e.getNewRecordId() );
                }
            }
            else
            {
                // When the key is in an internal node, it is replaced by its predecessor if the
                // left child has at least order keys, else by its successor if the right child
                // does. Otherwise both children are merged around it.
                BTreeNode left = store.loadNode( children[ ix ] );
                if ( left.keyCount >= order )
                {
                    // lastEntry reaches the rightmost leaf of the left subtree. That entry is
                    // removed from the left subtree before it overwrites this slot, so key order
                    // is kept.
                    KeyValue kv = left.lastEntry();
                    left.remove( kv.key );
                    keys[ ix ] = kv.key;
                    values[ ix ] = kv.value;
                    try
                    {
                        store.saveNode( this );
                    }
                    catch ( NodeWriteException e )
                    {
                        recordId = e.getNewRecordId();
                        store.getRoot( false ).insertAfterSplit( keys[ 0 ], e.getOldRecordId(), e.getNewRecordId() );
                    }
                    return;
                }
                BTreeNode right = store.loadNode( children[ ix + 1 ] );
                if ( right.keyCount >= order )
                {
                    KeyValue kv = right.firstEntry();
                    right.remove( kv.key );
                    keys[ ix ] = kv.key;
                    values[ ix ] = kv.value;
                    try
                    {
                        store.saveNode( this );
                    }
                    catch ( NodeWriteException e )
                    {
                        recordId = e.getNewRecordId();
                        store.getRoot( false ).insertAfterSplit( keys[ 0 ], e.getOldRecordId(), e.getNewRecordId() );
                    }
                    return;
                }
                // Merge: left gets the separator at slot keyCount and the right child's entries
                // from slot order onward. This lines up when left held order-1 keys before the
                // separator. With order 3, left [a,b], separator c and right [d,e] become left
                // [a,b,c,d,e].
                left.ensureCapacity( left.keyCount + right.keyCount + 1 );
                left.keys[ left.keyCount ] = keys[ ix ];
                left.values[ left.keyCount ] = values[ ix ];
                left.keyCount++;
                for ( int i = 0; i < right.keyCount; i++ )
                {
                    left.keys[ order + i ] = right.keys[ i ];
                    left.values[ order + i ] = right.values[ i ];
                }
                if ( !right.leaf )
                {
                    for ( int i = 0; i <= right.keyCount; i++ )
                    {
                        left.children[ order + i ] = right.children[ i ];
                    }
                }
                left.keyCount += right.keyCount;
                // Removes the separator: keys and values shift left from ix, and children shift
                // left from ix+1. The pointer to the absorbed right child goes away while
                // children[ix] still refers to left.
                for ( int i = ix, end = keyCount - 1; i < end; i++ )
                {
                    keys[ i ] = keys[ i + 1 ];
                    values[ i ] = values[ i + 1 ];
                }
                for ( int i = ix, end = keyCount - 1; i < end; i++ )
                {
                    children[ i + 1 ] = children[ i + 2 ];
                }
                keyCount--;
                // left is saved first; if it moved, its entry in this node's children is patched
                // before this node is saved.
                try
                {
                    store.saveNode( left );
                }
                catch( NodeWriteException e )
                {
                    left.recordId = e.getNewRecordId();
                    replaceChild( e.getOldRecordId().longValue(), e.getNewRecordId().longValue() );
                }
                // The right child's record is deleted because all its entries now live in left.
                store.deleteNode( right.getRecordId() );
                // An internal node left with no keys is deleted, and the merged child becomes the
                // root.
                if ( keyCount == 0 )
                {
                    store.deleteNode( getRecordId() );
                    store.setRoot( left );
                }
                else
                {
                    try
                    {
                        store.saveNode( this );
                    }
                    catch( NodeWriteException e )
                    {
                        recordId = e.getNewRecordId();
                        store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                            e.getOldRecordId(), e.getNewRecordId() );
                    }
                }
                // The removed key was the separator, which now sits inside left, so removal
                // continues there.
                left.remove( key );
            }
        }
        else if (!leaf)
        {
            // The key is not in this internal node, so the search descends into children[ix]. If
            // that child has fewer than order keys, it first gets one from a sibling or is merged
            // with one.
            BTreeNode child = store.loadNode( children[ ix ] );
            if( child.keyCount >= order )
            {
                child.remove( key );
            }
            else
            {
                // Borrow from the left sibling when one exists (ix > 0) and has at least order
                // keys. The child shifts right by one, takes separator keys[ix-1] as its first key
                // and left's last child as its first child, and left's last key moves up as the
                // new separator. For example, left [c,f,j], separator m and child [p] become left
                // [c,f], separator j and child [m,p].
                BTreeNode left = null;
                if ( ix > 0 )
                {
                    left = store.loadNode( children[ ix - 1 ] );
                }
                if ( ( left != null ) && ( left.keyCount >= order ) )
                {
                    child.ensureCapacity( child.keyCount + 1 );
                    for ( int i = child.keyCount - 1; i >= 0; i-- )
                    {
                        child.keys[ i + 1 ] = child.keys[ i ];
                        child.values[ i + 1 ] = child.values[ i ];
                    }
                    if ( !child.leaf )
                    {
                        for ( int i = child.keyCount; i >= 0; i-- )
                        {
                            child.children[ i + 1 ] = child.children[ i ];
                        }
                    }
                    child.keys[ 0 ] = keys[ ix - 1 ];
                    child.values[ 0 ] = values[ ix - 1 ];
                    if ( !left.leaf )
                    {
                        child.children[ 0 ] = left.children[ left.keyCount ];
                    }
                    child.keyCount++;
                    keys[ ix - 1 ] = left.keys[ left.keyCount - 1 ];
                    values[ ix - 1 ] = left.values[ left.keyCount - 1 ];
                    left.keyCount--;
                    // All three changed nodes are saved. If child or left moved, this node's
                    // children are patched; if this node moved, the root finds and patches the
                    // reference.
                    try
                    {
                        store.saveNode( child );
                    }
                    catch( NodeWriteException e )
                    {
                        child.recordId = e.getNewRecordId();
                        replaceChild( e.getOldRecordId().longValue(), e.getNewRecordId().longValue() );
                    }
                    try
                    {
                        store.saveNode( left );
                    }
                    catch ( NodeWriteException e )
                    {
                        left.recordId = e.getNewRecordId();
                        replaceChild( e.getOldRecordId().longValue(), e.getNewRecordId().longValue() );
                    }
                    try
                    {
                        store.saveNode( this );
                    }
                    catch ( NodeWriteException e )
                    {
                        recordId = e.getNewRecordId();
                        store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                            e.getOldRecordId(), e.getNewRecordId() );
                    }
                    // The child now has one spare key, so the removal continues inside it.
                    child.remove( key );
                }
                else
                {
                    // Otherwise borrow from the right sibling when one exists (ix < keyCount) and
                    // has at least order keys. Separator keys[ix] is appended to the child,
                    // right's first child becomes the child's last child, right's first key moves
                    // up as the separator, and right shifts left by one.
                    BTreeNode right = null;
                    if ( ix < keyCount )
                    {
                        right = store.loadNode( children[ ix + 1 ] );
                    }
                    if ( (right != null ) && ( right.keyCount >= order )  )
                    {
                        child.ensureCapacity( child.keyCount + 1 );
                        child.keys[ child.keyCount ] = keys[ ix ];
                        child.values[ child.keyCount ] = values[ ix ];
                        if ( !right.leaf )
                        {
                            child.children[ child.keyCount + 1] =
                                right.children[ 0 ];
                        }
                        child.keyCount++;
                        keys[ ix ] = right.keys[ 0 ];
                        values[ ix ] = right.values[ 0 ];
                        // Closes the gap left by right's first key; children shift over keyCount+1
                        // slots, which is why that loop runs one step further.
                        for ( int i = 0; i < right.keyCount - 1; i++ )
                        {
                            right.keys[ i ] = right.keys[ i + 1 ];
                            right.values[ i ] = right.values[ i + 1 ];
                        }
                        if ( !right.leaf )
                        {
                            for ( int i = 0; i < right.keyCount; i++ )
                            {
                                right.children[ i ] = right.children[ i + 1 ];
                            }
                        }
                        right.keyCount--;
                        try
                        {
                            store.saveNode( child );
                        }
                        catch ( NodeWriteException e )
                        {
                            child.recordId = e.getNewRecordId();
                            replaceChild( e.getOldRecordId().longValue(),
                                e.getNewRecordId().longValue() );
                        }
                        try
                        {
                            store.saveNode( right );
                        }
                        catch ( NodeWriteException e )
                        {
                            right.recordId = e.getNewRecordId();
                            replaceChild( e.getOldRecordId().longValue(),
                                e.getNewRecordId().longValue() );
                        }
                        try
                        {
                            store.saveNode( this );
                        }
                        catch (NodeWriteException e)
                        {
                            recordId = e.getNewRecordId();
                            store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                                e.getOldRecordId(), e.getNewRecordId() );
                        }
                        child.remove( key );
                    }
                    else
                    {
                        // Neither sibling can spare a key, so the child is merged: into its left
                        // sibling when there is one, otherwise together with its right sibling.
                        if ( left != null )
                        {
                            // left gets separator keys[ix-1] at slot keyCount, then the child's
                            // entries from slot order onward, which again relies on left holding
                            // order-1 keys before the separator.
                            left.ensureCapacity( left.keyCount + 
                                child.keyCount + 1 );
                            left.keys[ left.keyCount ] = keys[ ix - 1 ];
                            left.values[ left.keyCount ] = values[ ix - 1 ];
                            left.keyCount++;
                            for ( int i = 0; i < child.keyCount; i++ )
                            {
                                left.keys[ order + i ] = child.keys[ i ];
                                left.values[ order + i ] = child.values[ i ];
                            }
                            if ( !child.leaf )
                            {
                                for ( int i = 0; i <= child.keyCount; i++ )
                                {
                                    left.children[ order + i ] =
                                        child.children[ i ];
                                }
                            }
                            left.keyCount += child.keyCount;
                            // The separator here is at ix-1, so keys shift from ix-1. Children
                            // shift from ix, which drops the pointer to the absorbed child and
                            // leaves left at ix-1.
                            for ( int i = ix - 1, end = keyCount - 1; 
                                i < end;  i++ )
                            {
                                keys[ i ] = keys[ i + 1 ];
                                values[ i ] = values[ i + 1 ];
                            }
                            for ( int i = ix, end = keyCount; i < end; i++ )
                            {
                                children[ i ] = children[ i + 1 ];
                            }
                            keyCount--;
                            try
                            {
                                store.saveNode( left );
                            }
                            catch ( NodeWriteException e )
                            {
                                left.recordId = e.getNewRecordId();
                                replaceChild( e.getOldRecordId().longValue(), 
                                    e.getNewRecordId().longValue() );
                            }
                            // The absorbed child's record is deleted; its entries are all in left
                            // now.
                            store.deleteNode( child.getRecordId() );
                            if( keyCount == 0 )
                            {
                                store.deleteNode( getRecordId() );
                                store.setRoot( left );
                            }
                            else
                            {
                                try
                                {
                                    store.saveNode( this );
                                }
                                catch ( NodeWriteException e )
                                {
                                    recordId = e.getNewRecordId();
                                    store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                                        e.getOldRecordId(), e.getNewRecordId() );
                                }
                            }
                            // The key, if present, is now in left's subtree, so removal continues
                            // there.
                            left.remove( key );
                        }
                        else
                        {
                            // Mirror of the merge above: the child absorbs separator keys[ix] and
                            // the right sibling's entries, and the pointer to the right sibling at
                            // ix+1 is removed.
                            child.ensureCapacity( child.keyCount + 
                                right.keyCount + 1 );
                            child.keys[ child.keyCount ] = keys[ ix ];
                            child.values[ child.keyCount ] = values[ ix ];
                            child.keyCount++;
                            for ( int i = 0; i < right.keyCount; i++ )
                            {
                                child.keys[ order + i ] = right.keys[ i ];
                                child.values[ order + i ] = right.values[ i ];
                            }
                            if ( !right.leaf )
                            {
                                for ( int i = 0; i <= right.keyCount; i++ )
                                {
                                    child.children[ order + i ] = 
                                        right.children[ i ];
                                }
                            }
                            child.keyCount += right.keyCount;
                            for ( int i = ix, end = keyCount - 1; 
                                i < end; i++ )
                            {
                                keys[ i ] = keys[ i + 1 ];
                                values[ i ] = values[ i + 1 ];
                            }
                            for ( int i = ix, end = keyCount - 1; 
                                i < end; i++ )
                            {
                                children[ i + 1 ] = children[ i + 2 ];
                            }
                            keyCount--;
                            try
                            {
                                store.saveNode( child );
                            }
                            catch ( NodeWriteException e )
                            {
                                child.recordId = e.getNewRecordId();
                                replaceChild( e.getOldRecordId().longValue(), 
                                    e.getNewRecordId().longValue() );
                            }
                            store.deleteNode( right.getRecordId() );
                            if( keyCount == 0)
                            {
                                store.deleteNode( getRecordId() );
                                store.setRoot( child );
                            }
                            else
                            {
                                try
                                {
                                    store.saveNode( this );
                                }
                                catch ( NodeWriteException e )
                                {
                                    recordId = e.getNewRecordId();
                                    store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                                        e.getOldRecordId(), e.getNewRecordId() );
                                }
                            }
                            // Removal continues in the merged child.
                            child.remove( key );
                        }
                    }
                }
            }
        }
    }

    /**
     * Replace a child with a contained id with a new one.
     * 
     * @param oldChild
     *      The old id.
     * @param newChild
     *      The new id.
     * @return
     *      True if the old id was found and replaced with the new one.
     */
    private boolean replaceChild( long oldChild, long newChild )
    {
        // Scans the keyCount+1 child slots and replaces only the first match. It returns false
        // when the old id is not among them, which tells insertAfterSplit to descend.
        boolean replaced = false;
        for ( int i = 0; i <= keyCount; i++ )
        {
            if ( children[ i ] == oldChild )
            {
                children[ i ] = newChild;
                replaced = true;
                break;
            }
        }
        return replaced;
    }

    /**
     * Returns the first entry descending down this BTree.
     * @return
     */
    public KeyValue firstEntry()
    {
        // Follows children[0] down to the leftmost leaf; an empty leaf gives null.
        if ( leaf )
        {
            return ( keyCount > 0 ) ?
                ( new KeyValue( keys[ 0 ], new Long( values[ 0 ] ) ) ) : null;
        }
        BTreeNode child = store.loadNode( children[ 0 ] );
        return child.firstEntry();
    }

    /**
     * Returns the last entry descending down this BTree.
     * @return
     */
    public KeyValue lastEntry()
    {
        if ( leaf )
        {
            // Follows children[keyCount] down to the rightmost leaf; an empty leaf gives null.
            return ( keyCount > 0 ) ?
                ( new KeyValue( keys[ keyCount - 1 ], 
                    new Long( values[ keyCount - 1 ] ) ) ) : null;
        }
        BTreeNode child = store.loadNode( children[ keyCount ] );
        return child.lastEntry();
    }

    /**
     * Split this node and move the middle key up to the given parent.
     * @param parent
     * @return The newly created sibling node.
     */
    public BTreeNode splitChild(BTreeNode parent)
    {
        if ( parent == null )
        {
            throw new NullPointerException( "BTreeNode::splitChild"
                + " - parent" );
        }
        if ( !this.isFull() )
        {
            throw new IllegalStateException( "BTreeNode::splitChild"
                + " - node is not full" );
        }
        // create new node
        BTreeNode child2 = store.createNode();
        child2.setLeaf( leaf );
        child2.keyCount = order - 1;
        child2.ensureCapacity( child2.keyCount );
        for (int i = 0; i < order - 1; i++)
        {
            child2.keys[ i ] = keys[ order + i ];
            child2.values[ i ] = values[ order + i ];
        }
        if ( !leaf )
        {
            for (int i = 0; i < order; i++)
            {
                child2.children[ i ] = children[ order + i ];
            }
        }
        // adjust key count for this node
        this.keyCount = order - 1;
        // insert middle key into the parent node
        byte[] middle = keys[ order - 1 ];
        // Binary search in the parent for where the middle key goes. A key equal to it already in
        // the parent throws IllegalArgumentException.
        int min = 0;
        int max = parent.keyCount - 1;
        int middleloc = 10;
        while ( max >= min )
        {
            middleloc = ( min + max ) >> 1;
            int compare = ByteUtil.compareBytes( middle,
                parent.keys[ middleloc ] );
            if ( compare == 0 )
            {
                throw new IllegalArgumentException( "Can not split child " +
                    "when parent and child contain same key" );
            }
            else if ( compare < 0 )
            {
                max = middleloc - 1;
            }
            else
            {
                min = middleloc + 1;
            }
        }
        // max+1 is the insertion index. For parent keys [b,x] and middle c, the index is 1.
        middleloc = max + 1;
        parent.ensureCapacity(parent.keyCount + 1);

        // The parent's keys, values and children after middleloc move one slot right.
        // children[middleloc] still points to this node, and the new sibling goes at middleloc+1.
        for (int i = parent.keyCount; i > middleloc; i--)
        {
            parent.keys[i] = parent.keys[i - 1];
            parent.values[i] = parent.values[i - 1];
            parent.children[i + 1] = parent.children[i];
        }
        parent.keys[middleloc] = middle;
        parent.values[middleloc] = values[order - 1];
        parent.children[middleloc + 1] = child2.getRecordId();
        parent.keyCount++;
        // This node, then the sibling, then the parent are saved. A moved child id is patched into
        // the parent before the parent is written.
        try
        {
            store.saveNode( this );
        }
        catch( NodeWriteException e )
        {
            recordId = e.getNewRecordId();
            parent.replaceChild( e.getOldRecordId().longValue(), e.getNewRecordId().longValue() );
        }
        try
        {
            store.saveNode( child2 );
        }
        catch ( NodeWriteException e )
        {
            child2.recordId = e.getNewRecordId();
            parent.replaceChild( e.getOldRecordId().longValue(), e.getNewRecordId().longValue() );
        }
        try
        {
            store.saveNode( parent );
        }
        catch (NodeWriteException e)
        {
            parent.recordId = e.getNewRecordId();
            store.getRoot( false ).insertAfterSplit( parent.keys[ 0 ],
                e.getOldRecordId(), e.getNewRecordId() );
        }
        return child2;
    }

    /**
     * Replace the reference to a relocated node, descending along the key 
     * until the node holding the reference is found.
     * 
     * @param key
     * @param original
     * @param updated
     */
    private void insertAfterSplit( byte[] key, Long original, Long updated )
    {
        // When this node holds the old id among its children, the id is replaced and the node
        // saved. If this node itself moves during that save, the same method is called on it with
        // its own old and new ids.
        if( replaceChild( original.longValue(), updated.longValue() ) )
        {
            try
            {
                store.saveNode( this );
            }
            catch ( NodeWriteException e )
            {
                recordId = e.getNewRecordId();
                insertAfterSplit( keys[ 0 ], e.getOldRecordId(), e.getNewRecordId() );
            }
        }
        else
        {
            // Otherwise the search descends by key, passing the id to loadNode as find returns it.
            BTreeNode child = store.loadNode( find( key ) );
            child.insertAfterSplit( key, original, updated );
        }
    }

    /**
     * Insert a key into the node. Will split any child nodes that are full.
     * 
     * @param key
     * @param value
     */
    public void insert( byte[] key, Long value )
    {
        if ( key == null )
        {
            throw new NullPointerException( "BTreeNode::insert - key" );
        }
        if ( value == null )
        {
            throw new NullPointerException( "BTreeNode::insert - recordId" );
        }
        {
            // check if key exists
            int min = 0;
            int max = keyCount - 1;
            while ( max >= min )
            {
                int middle = ( min + max ) >> 1;
                int compare = ByteUtil.compareBytes( key, keys[ middle ] );
                if ( compare == 0 )
                {
                    // found a matching key
                    values[ middle ] = value.longValue();
                    try
                    {
                        store.saveNode( this );
                    }
                    catch ( NodeWriteException e )
                    {
                        recordId = e.getNewRecordId();
                        store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                            e.getOldRecordId(), e.getNewRecordId() );
                    }
                    return;
                }
                else if( compare < 0 )
                {
                    max = middle - 1;
                }
                else
                {
                    min = middle + 1;
                }
            }
        }
        // if leaf, insert value as keyCount++
        if ( leaf )
        {
            // Insertion sort into the leaf: larger keys shift right until a smaller one is found.
            // Inserting c into [b,d,f] moves f and d right and puts c at slot 1.
            ensureCapacity( keyCount + 1 );
            int i = keyCount - 1;
            while ( ( i >= 0 ) && ( ByteUtil.compareBytes( key, keys[ i ] ) < 0 ) )
            {
                keys[ i + 1 ] = keys[ i ];
                values[ i + 1 ] = values[ i ];
                i--;
            }
            keys[ i + 1 ] = key;
            values[ i + 1 ] = value.longValue();
            keyCount++;
            try
            {
                store.saveNode( this );
            }
            catch( NodeWriteException e )
            {
                recordId = e.getNewRecordId();
                store.getRoot( false ).insertAfterSplit( keys[ 0 ],
                    e.getOldRecordId(), e.getNewRecordId() );
            }
        }
        else
        {
            // otherwise get correct child and call Insert on it
            int min = 0;
            // Equal keys were handled above, so the search ends with max+1 as the child whose
            // range holds the key.
            int max = keyCount - 1;
            while ( max >= min )
            {
                int middle = ( min + max ) >> 1;
                int compareNum = ByteUtil.compareBytes( key, keys[ middle ] );
                if( compareNum < 0 )
                {
                    max = middle - 1;
                }
                else
                {
                    min = middle + 1;
                }
            }
            int idx = max + 1;
            BTreeNode child = store.loadNode( children[ idx ] );
            BTreeNode nodeToInsertIn;
            // A full child is split before descending, so the node entered always has room. After
            // the split the promoted key is keys[idx], and a larger key goes to the new sibling.
            if ( child.isFull() )
            {
                BTreeNode newchild = child.splitChild( this );
                if ( ByteUtil.compareBytes( key, keys[ idx ] ) > 0 )
                {
                    nodeToInsertIn = newchild;
                }
                else
                {
                    nodeToInsertIn = child;
                }
            }
            else
            {
                nodeToInsertIn = child;
            }
            // Recursion continues until a leaf takes the key or a node on the way already holds
            // it.
            nodeToInsertIn.insert( key, value );
        }
    }

    /**
     * Ensure that this node has at least the specified capacity. If it does 
     * not, then the capacity is rounded up to a power of 2 (with a minimum 
     * of 8).
     * 
     * @param capacity
     */
    private void ensureCapacity( int capacity )
    {
        // Grows to the smallest power of two not below capacity, with a floor of 8, so 9 gives 16
        // and 17 gives 32, and copies the existing slots. Nothing happens when keys is already
        // large enough. For an internal node, children grows to the new capacity + 1.
        if ( keys.length < capacity )
        {
            byte[][] old = keys;
            int tmpCapacity = 8;
            while ( tmpCapacity < capacity )
            {
                tmpCapacity <<= 1;
            }
            keys = new byte[ tmpCapacity ][];
            System.arraycopy( old, 0, keys, 0, old.length );
            long[] oldV = values;
            values = new long[ tmpCapacity ];
            System.arraycopy( oldV, 0, values, 0, oldV.length );
            if ( !leaf )
            {
                long[] oldChildren = children;
                children = new long[ tmpCapacity + 1 ];
                System.arraycopy( oldChildren, 0, children, 0,
                    oldChildren.length );
            }
        }
    }

    /**
     * Find the record id associated with the key.
     * @param key
     * @return The record id associated with the key, or a flagged 
     *      child reference for an internal node.
     */
    public Long find( byte[] key )
    {
        // Returns the value id on an exact match at this node and null from a leaf without one.
        // From an internal node it returns the id of the child to search next, with the top bit
        // set so isChildRef can tell the two apart.
        int min = 0;
        int max = keyCount - 1;
        while ( max >= min )
        {
            int middle = ( min + max ) >> 1;
            int compareNum = ByteUtil.compareBytes( key, keys[ middle ] );
            if ( compareNum == 0 )
            {
                return new Long( values[ middle ] );
            }
            else if ( compareNum < 0 )
            {
                max = middle - 1;
            }
            else
            {
                min = middle + 1;
            }
        }
        // if leaf node, then return null
        if ( leaf )
        {
            // A leaf has nowhere further to look.
            return null;
        }
        else
        {
            // child reference, marked by the top bit
            return new Long( children[ max + 1 ] | 0x8000000000000000L );
        }
    }

    /**
     * Visit all of the keys using a visitor.
     * 
     * @param visitor
     */
    public void visitAll(KeyVisitor visitor)
    {
        // In-order walk: the subtree of child i comes before key i, and the last child after the
        // loop, so keys reach the visitor in ascending order. Each child is loaded from the store
        // as it is reached.
        for (int i = 0; i < keyCount; i++)
        {
            if( !leaf )
            {
                store.loadNode( children[ i ] ).visitAll( visitor );
            }
            visitor.visit( keys[ i ] );
        }
        if ( !leaf )
        {
            store.loadNode( children[ keyCount ] ).visitAll( visitor );
        }
    }

    /**
     * Visit a range of application keys.
     * @param key
     *      The key whose prefixed keys are visited.
     * @param visitor
     *      The visitor that will visit child keys.
     */
    public void visitRange(byte[] key, KeyVisitor visitor)
    {
        // Descends into child i only when key sorts before keys[i], and reports each key of this
        // node for which ByteUtil.hasPrefix(keys[i], key) holds.
        for (int i = 0; i < keyCount; i++)
        {
            if ( !leaf && ( ByteUtil.compareBytes( key, keys[ i ] ) < 0 ) )
            {
                store.loadNode( children[ i ] ).visitRange( key, visitor );
            }
            if ( ByteUtil.hasPrefix( keys[ i ], key ) )
            {
                visitor.visit( keys[ i ] );
            }
        }
        if ( !leaf )
        {
            // The subtree after the last key of an internal node is visited in every case.
            store.loadNode( children[ keyCount ] ).visitRange( key, visitor );
        }
    }
}
