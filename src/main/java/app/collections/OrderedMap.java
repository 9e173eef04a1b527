/*
 * Keeps key/value entries in insertion order as a doubly linked list of Node objects, with head
 * and tail ends and a running count. Lookups scan the list from head using equals, so put and
 * remove take linear time, and put never replaces the value of a key that is already present. Each
 * iterator handed out is stored as a weak key so that remove can notify every live one before
 * unlinking a node, letting it move its position off that node. Forward and reverse iterators stop
 * at an end node fixed when they were created, while EntryIterator reads the list live.
 */
package app.collections;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

/**
 * Insertion-ordered map backed by a doubly linked list. {@link #put} keeps an
 * existing value; live iterators are notified when an entry is removed.
 */
public class OrderedMap implements Iterable {

    /**
     * Both ends are null exactly when the map is empty; addEntry and remove keep them in step.
     */
    private Node tail;
    Node head;

    /**
     * Kept up to date by addEntry and remove, so size() does not need to walk the list.
     */
    private int count = 0;

    /**
     * Works as a weak set of RemovalListener iterators: an entry drops out once its iterator is no
     * longer reachable, and the FALSE values are placeholders.
     */
    private final WeakHashMap iterators = new WeakHashMap();

    @Override
    public boolean equals(Object o) {

        if (o == this)
            return true;

        if (!(o instanceof OrderedMap))
            return false;

        OrderedMap m = (OrderedMap) o;
        // Sizes are compared first, then entries pairwise in list order, so two maps holding the
        // same entries in different orders are not equal.
        if (size() != m.size())
            return false;

        Iterator i1 = iterator();
        Iterator i2 = m.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            Entry e1 = (Entry) i1.next();
            Object o2 = i2.next();
            if (!(e1 == null ? o2 == null : e1.equals(o2)))
                return false;
        }
        return !(i1.hasNext() || i2.hasNext());
    }

    public Iterator reverseIterator() {
        // Starts at the tail and runs back to the current head; the start is fixed here, so
        // entries appended later are not visited.
        Iterator reverse = new ReverseIterator(tail, head);
        // Registering the iterator lets remove() adjust its cursor and end.
        iterators.put(reverse, Boolean.FALSE);
        return reverse;
    }

    @Override
    public int hashCode() {
        // Summing entry hashes gives a result that ignores order, and maps that are equal, having
        // equal entries pairwise, get the same sum.
        int h = 0;

        Iterator i = iterator();
        while (i.hasNext())
            h += i.next().hashCode();

        return h;
    }

    public Entry firstEntry()
    {
        // Null when the map is empty; the returned node cannot be changed because setValue throws.
        return head;
    }

    @Override
    public Iterator iterator() {
        // The end node is captured now, so an entry appended afterwards is never reached by this
        // iterator.
        Iterator forward = new ForwardIterator(head, tail);
        iterators.put(forward, Boolean.FALSE);
        return forward;
    }

    protected Node findEntry(final Object key) {
        // The first node whose key equals the argument is returned; keys stay unique because put
        // only appends absent keys.
        Node current = head;
        while(current != null) {
            if(current.key.equals(key))
                return current;

            current = current.next;
        }

        return null;
    }

    public EntryIterator entryIterator()
    {
        EntryIterator iterator = new EntryIterator();
        iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Entry lastEntry() {
        return tail;
    }

    Node addEntry(final Object key, final Object value) {
        // Appends without checking for an existing key, so callers such as put must look the key
        // up first to keep keys unique.
        final Node newEntry = new Node(key, value);

        count++;
        // In an empty list the node becomes both head and tail; otherwise it is linked after the
        // old tail.
        if (tail == null)
            head = tail = newEntry;
        else {
            tail.next = newEntry;

            newEntry.prev = tail;
            tail = newEntry;
        }

        return newEntry;
    }

    public Object put(final Object key, final Object value) {
        // An existing key keeps its old value, which is returned: put(k, 1) then put(k, 2) returns
        // 1 and the value stays 1. A null result means a new entry was appended.
        Node boundEntry = findEntry(key);
        if (boundEntry != null) {
            return boundEntry.value;
        }

        addEntry(key, value);
        return null;
    }

    public Object remove(Object key) {
        final Node boundEntry = findEntry(key);
        if(boundEntry == null) {
            return null;
        }

        count--;
        // Listeners are told before the node is unlinked, so they can still follow its prev and
        // next links to a neighbour.
        if (!iterators.isEmpty())
            for (Object item : iterators.keySet()) {
                ((RemovalListener) item).entryRemoved(boundEntry);
            }

        // Splices the node out; a null prev or next means the node was the head or tail, so that
        // end of the map moves instead.
        final Node prev = boundEntry.prev;
        if (prev != null)
            prev.next = boundEntry.next;
        else
            head = boundEntry.next;

        final Node next = boundEntry.next;
        if (next != null)
            next.prev = prev;
        else
            tail = prev;

        // The detached node keeps no links into the list.
        boundEntry.next = boundEntry.prev = null;
        return boundEntry.value;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append("[");
        final Iterator iter = iterator();
        while (iter.hasNext()) {
            // Each entry prints as key=value, giving for example [a=1, b=2].
            buf.append(iter.next().toString());
            if (iter.hasNext())
                buf.append(", ");
        }
        buf.append("]");
        return buf.toString();
    }

    /**
     * Entry with a final key and value; setValue always throws.
     */
    static class Node implements Entry {

        final Object key;
        final Object value;

        Node next;
        Node prev;

        Node(final Object key, final Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {

            if (o == this) {
                return true;
            }

            if (!(o instanceof Node)) {
                return false;
            }

            Node e = (Node)o;
            // Only another Node can be equal, and both key and value must match by equals.
            return this.key.equals(e.key) && this.value.equals(e.value);
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            // Key hash XOR value hash, the formula java.util.Map.Entry specifies.
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public Object setValue(Object v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return this.key + "=" + this.value;
        }
    }

    /**
     * Steps along next links from its start toward the end node; previousEntry gives the step back
     * that is used when the end node is removed.
     */
    static class ForwardIterator extends BaseIterator {

        ForwardIterator(Node cursor, Node end) {
            super(cursor, end);
        }

        @Override
        Node previousEntry(Node cursor) {
            return cursor.prev;
        }

        @Override
        Node nextEntry(Node cursor) {
            return cursor.next;
        }
    }

    /**
     * Swaps the meaning of next and prev, so the same BaseIterator logic runs from tail to head.
     */
    private static class ReverseIterator extends BaseIterator {

        ReverseIterator(Node cursor, Node end) {
            super(cursor, end);
        }

        @Override
        Node previousEntry(Node cursor) {
            return cursor.next;
        }

        @Override
        Node nextEntry(Node cursor) {
            return cursor.prev;
        }
    }

    /**
     * Callback type for registered iterators; remove() calls entryRemoved on each one with the
     * node about to be removed.
     */
    public abstract static class RemovalListener {

        abstract void entryRemoved(Node etry);
    }

    /**
     * Reads head and next links at each step rather than a fixed end, so it also visits entries
     * appended while it is iterating.
     */
    public class EntryIterator extends RemovalListener implements Iterator {

        // last visited entry
        private Node current;

        // has it been started yet
        private boolean atStart = true;

        EntryIterator() {
        }

        @Override
        void entryRemoved(Node entry) {
            if (entry == current) {
                // Steps back to the previous node so the following next() returns the node after
                // the removed one; with no previous node it restarts from the current head.
                atStart = (current = current.prev) == null;
            }
        }

        @Override
        public Entry next() {
            if (atStart) {
                current = head;
                atStart = false;
            } else {
                // Once past the last node, current becomes null and stays null.
                current = (current != null) ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            // Before the first next(), any entry at all means there is one to return.
            if (atStart)
                return (head != null);
            return (current != null) && (current.next != null);
        }
    }

    /**
     * cursor is the node the next call to next() returns and end is the last node to visit;
     * advance stops at end, so iteration is bounded by the list as it was when the iterator was
     * created.
     */
    private static abstract class BaseIterator extends RemovalListener implements Iterator {

        // the last entry to visit
        Node end;

        // current position
        Node cursor;

        BaseIterator(Node cursor, Node end) {
            this.end = end;
            this.cursor = cursor;
        }

        abstract Node previousEntry(Node node);
        abstract Node nextEntry(Node node);

        private Node advance() {
            // Returns null once the cursor reaches end, which ends iteration.
            if (cursor != null && cursor != end && end != null)
                return nextEntry(cursor);
            return null;
        }

        @Override
        public void entryRemoved(Node boundEntry) {
            // When the removed node is both the cursor and the end, nothing is left to visit.
            if (end == boundEntry && boundEntry == cursor) {
                end = cursor = null;
            } else {
                // The end moves back first so a following advance() sees the new end. Example:
                // forward over A, B, C with cursor B, removing C makes B the end, so next()
                // returns B and then iteration stops.
                if (end == boundEntry) {
                    end = previousEntry(end);
                }
                if (cursor == boundEntry) {
                    // Example: forward over A, B, C with cursor B, removing B moves the cursor to
                    // C.
                    cursor = advance();
                }
            }
        }

        @Override
        public Entry next() {
            // The cursor moves on before the node it pointed at is returned.
            final Node boundEntry = cursor;
            cursor = advance();
            return boundEntry;
        }

        @Override
        public boolean hasNext() {
            return (cursor != null);
        }
    }
}
