package util;

import java.util.Enumeration;

/**
 * A red-black tree
 */
public class RedBlackTree {
	private final static byte RED = 0;
	private final static byte BLACK = 1;

	private Node2 root;
	/**
	 * The sentinel stands for every leaf and for the root's parent; it is black and its left and
	 * right point to itself.
	 */
	private Node2 sentinel;

	/**
	 * Decides both order and duplicates: a compare result of 0 is rejected.
	 */
	private ObjectComparator comparator;

	/**
	 * Thrown when attempting to add a duplicate
	 */
	public class DuplicateKeyException extends RuntimeException {
	}

	/**
	 * Create a tree for objects using the specified comparator
	 */
	public RedBlackTree(final ObjectComparator comparator) {
		this.comparator = comparator;
		sentinel = new Node2(null, null, null);
		sentinel.left = sentinel.right = sentinel;
		root = sentinel;
		size = 0;
	}

	private int size;

	/**
	 * Get the number of items in the tree
	 */
	public int getSize() {
		return size;
	}

	/**
	 * Add an item to the tree
	 */
	public void add(final Object object) {
		// The node is linked inside fixAfterInsert; a DuplicateKeyException is thrown before any
		// link changes and before size is incremented.
		fixAfterInsert(new Node2(object, sentinel, sentinel));
		++size;
	}

	/**
	 * Get an <code>Enumeration</code> over this tree, in order.
	 */
	public Enumeration iterator() {
		return new Enumeration() {
			// On an empty tree this is the sentinel, so hasMoreElements is false at once.
			private Node2 current = minimum(root);

			public boolean hasMoreElements() {
				return current != sentinel;
			}

			public Object nextElement() {
				final Object value = current.value;
				// After the last element current stays at the sentinel, and further calls return
				// its null value.
				current = successor(current);
				return value;
			}
		};
	}

	/*
	 * Insert a node into the normal binary tree.
	 */
	private void insertNode(final Node2 z) {
		Node2 x = root;
		Node2 y = sentinel;
		int rc = 0;

		// walk the binary tree until we find a sentinel
		while (x != sentinel) {
			// equal keys are rejected
			if ((rc = compareNodes(z, x)) == 0) {
				throw new DuplicateKeyException();
			}
			y = x;
			x = (rc < 0) ? x.left : x.right;
		}

		// The root's parent is the sentinel; the rotations test this to spot the root.
		z.parent = y;

		if (y == sentinel) // special case the root
		{
			root = z;
		} else {
			// equal keys are rejected
			if ((rc = compareNodes(z, y)) == 0) {
				throw new DuplicateKeyException();
			}

			if (rc < 0) {
				y.left = z;
			} else {
				y.right = z;
			}
		}
	}

	/*
	 * Return the next node in an in-order traversal of the tree.
	 */
	private Node2 successor(final Node2 node) {
		Node2 x1;
		Node2 y;

		// with a right subtree, the successor is its leftmost node
		if (node.right != sentinel) {
			return minimum(node.right);
		}

		// otherwise climb until we come up from a left child;
		// that parent is the successor
		x1 = node;
		y = node.parent;

		// Climbing past the maximum ends at the sentinel, which ends the enumeration.
		while ((y != sentinel) && (x1 == y.right)) {
			x1 = y;
			y = y.parent;
		}
		return y;
	}

	/*
	 * Return the leftmost node of the given subtree.
	 */
	private Node2 minimum(Node2 node) {
		while (node.left != sentinel) {
			node = node.left;
		}
		return node;
	}

	/*
	 * Rotate a tree left.
	 */
	private void rotateLeft(final Node2 x) {
		final Node2 y = x.right;

		// y's left subtree becomes x's right subtree
		x.right = y.left;
		// The guard keeps the shared sentinel's parent field from being written.
		if (y.left != sentinel) {
			y.left.parent = x;
		}

		// y takes x's place under x's parent
		y.parent = x.parent;

		if (x.parent == sentinel) {
			// x was the root
			root = y;
		}
		else if (x == x.parent.left) {
			x.parent.left = y;
		} else {
			x.parent.right = y;
		}

		// x becomes y's left child
		y.left = x;
		x.parent = y;
	}

	/*
	 * Rotate a tree right.
	 */
	private void rotateRight(final Node2 x) {
		final Node2 y = x.left;

		// y's right subtree becomes x's left subtree
		x.left = y.right;
		if (y.right != sentinel) {
			y.right.parent = x;
		}

		// y takes x's place under x's parent
		y.parent = x.parent;

		if (x.parent == sentinel) {
			// x was the root
			root = y;
		}
		else if (x == x.parent.right) {
			x.parent.right = y;
		} else {
			x.parent.left = y;
		}

		// x becomes y's right child
		y.right = x;
		x.parent = y;
	}

	/*
	 * Fix up the tree after an insertion so that we satisfy red-black tree properties.
	 */
	private void fixAfterInsert(final Node2 z) {
		Node2 x = z;
		Node2 y;

		insertNode(x);
		// The new node is red, so the only possible violation is a red node with a red parent.
		x.color = RED;

		// A red parent is never the root, which stays black, so x.parent.parent is always a real
		// node here.
		while ((x != root) && (x.parent.color == RED)) {
			// is our parent the left or the right child ?
			if (x.parent == x.parent.parent.left) {
				// y is the uncle
				y = x.parent.parent.right;

				// Recoloring moves the red-red violation two levels up and the loop goes on from
				// the grandparent.
				if (y.color == RED) { // is y red ?
					x.parent.color = BLACK;
					y.color = BLACK;

					x.parent.parent.color = RED;
					x = x.parent.parent;
				} else { // else y is black
					// An inner child is first rotated into the outer position so one rotation at
					// the grandparent ends the loop.
					if (x == x.parent.right) {
						x = x.parent;
						rotateLeft(x);
					}

					x.parent.color = BLACK;
					x.parent.parent.color = RED;
					rotateRight(x.parent.parent);
				}
			} else { // our parent is the right child
				y = x.parent.parent.left;

				if (y.color == RED) // is y red ?
				{
					x.parent.color = BLACK;
					y.color = BLACK;

					x.parent.parent.color = RED;
					x = x.parent.parent;
				} else { // y is black
					if (x == x.parent.left) {
						x = x.parent;
						rotateRight(x);
					}

					x.parent.color = BLACK;
					x.parent.parent.color = RED;
					rotateLeft(x.parent.parent);
				}
			}
		}

		// Case-one recoloring can leave the root red; this restores it.
		root.color = BLACK;
	}

	// invoke the binary tree compare method
	private int compareNodes(final Node2 n1, final Node2 n2) {
		return comparator.compare(n1.value, n2.value);
	}

	private static class Node2 {
		Object value;

		Node2 left;
		Node2 right;
		Node2 parent;

		byte color;

		// color defaults to black
		Node2(final Object value, final Node2 left, final Node2 right) {
			this.value = value;
			this.left = left;
			this.right = right;
			// New nodes and the sentinel start black; fixAfterInsert then makes the inserted node
			// red.
			color = BLACK;
		}
	}
}
