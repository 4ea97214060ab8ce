/*
 * Keeps elements in a circular doubly linked ring around a sentinel header, taking each node from
 * an ObjectPool when inserting and returning it to the pool when unlinking, so repeated add and
 * remove cycles reuse nodes. Elements go in at the tail with add and leave from the head with poll
 * or removeFirst, or by first equal match with remove. The size is tracked in a counter rather
 * than by walking the ring.
 */
package com.telvorix.androidgamesdk;

import com.telvorix.androidgamesdk.util.objectpool.ObjectPool;
import com.telvorix.androidgamesdk.util.objectpool.PoolObject;
import com.telvorix.androidgamesdk.util.objectpool.PoolObjectFactory;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Linked List Implementation with an object pool that does not remove the
 * Entry/object Wrappers when popped
 * 
 * This should keep garbage collection to a minimum
 * 
 * 
 */
@SuppressWarnings("unchecked")
public class PooledLinkedList<E> extends AbstractSequentialList<E> implements
		Serializable {

	/**
	 * Sentinel whose value stays null; the list is empty exactly when header.next points back to
	 * header, and header.prev is always the last element.
	 */
	private final Entry<E> header = new Entry<E>(null, null, null);

	/**
	 * Each insert, unlink and clear updates this, and size and poll rely on it staying in step
	 * with the ring.
	 */
	private int count = 0;

	/**
	 * reset and activate do nothing, so a pooled entry keeps its old fields until newEntry
	 * overwrites all three.
	 */
	private static class Entry<E> implements PoolObject, Serializable {
		E value;
		Entry<E> next;
		Entry<E> prev;

		Entry(E element, Entry<E> next, Entry<E> previous) {
			this.value = element;
			this.next = next;
			this.prev = previous;
		}

		@Override
		public void reset() {
		}

		@Override
		public void activate() {
		}
	}

	/**
	 * Starting with the header linked to itself lets insert and unlink rewire neighbours with no
	 * null checks.
	 */
	public PooledLinkedList() {
		header.prev = header;
		header.next = header;
	}

	
	/**
	 * Passing header as post appends at the tail, because the new entry sits between the last
	 * element (header.prev) and header; modCount feeds the fail-fast checks inherited from
	 * AbstractList.
	 */
	private Entry<E> insertBefore(E object, Entry<E> post) {
		Entry<E> newEntry = newEntry(object, post, post.prev);
		newEntry.prev.next = newEntry;
		newEntry.next.prev = newEntry;
		count++;
		modCount++;
		return newEntry;
	}

	/**
	 * All three fields are set because a pooled entry may still hold links or a value from earlier
	 * use.
	 */
	private Entry<E> newEntry(E value, Entry<E> next, Entry<E> previous) {
		Entry<E> e = (Entry<E>) entryPool.obtain();
		e.value = value;
		e.next = next;
		e.prev = previous;
		return e;
	}

	/**
	 * A pool of Objects that can be re-used.
	 */
	private final ObjectPool entryPool = new ObjectPool(new EntryPoolFactory(),
			200);

	private static class EntryPoolFactory<E> implements PoolObjectFactory,
			Serializable {

		@Override
		public PoolObject createObject() {
			return new Entry<E>(null, null, null);
		}

	}

	/**
	 * Unlinking the header is how an empty removeFirst fails; the entry's fields are cleared
	 * before it goes back to the pool so it holds no stale references.
	 */
	private E unlink(Entry<E> entry) {
		if (entry == header) {
			throw new NoSuchElementException();
		}
		E result = entry.value;
		Entry<E> previous = entry.prev;
		previous.next = entry.next;
		entry.next.prev = previous;
		entry.prev = null;
		entry.next = null; // Help GC
		entry.value = null;
		count--;
		modCount++;
		entryPool.release(entry);
		return result;
	}

	@Override
	public boolean add(E object) {
		insertBefore(object, header);
		return true;
	}

	/**
	 * Detaches each entry's links and value, then resets the header to the one-element ring and
	 * zeroes the count.
	 */
	@Override
	public void clear() {
		Entry<E> currentEntry = header.next;
		while (currentEntry != header) {
			Entry<E> nextEntry = currentEntry.next;
			currentEntry.prev = null;
			currentEntry.next = null;// help GC
			currentEntry.value = null; //help GC
			currentEntry = nextEntry;
		}
		header.next = header.prev = header;
		count = 0;
		modCount++;
	}

	/**
	 * Throws for every location, and the inherited iterator and index-based methods of
	 * AbstractSequentialList go through this method.
	 */
	@Override
	public ListIterator<E> listIterator(int location) {
		throw new UnsupportedOperationException("Not Implemented!");
	}

	@Override
	public int size() {
		return count;
	}
	
	/**
	 * Returns null on an empty list instead of throwing; a null result can also be a stored null
	 * element.
	 */
	public E poll(){
		if(count == 0){
			return null;
		}
		return removeFirst();
	}
	
	/**
	 * Removes only the first match, scanning from the head; null is matched with ==, and anything
	 * else with equals.
	 */
	@Override
	public boolean remove(Object object) {
		Entry<E> entry = header;
		if (object == null) {
			for (entry = entry.next; entry != header; entry = entry.next) {
				if (entry.value == null) {
					unlink(entry);
					return true;
				}
			}
		} else {
			for (entry = entry.next; entry != header; entry = entry.next) {
				if (object.equals(entry.value)) {
					unlink(entry);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * On an empty list header.next is the header, so unlink throws NoSuchElementException.
	 */
	public E removeFirst() {
		return unlink(header.next);
	}

}
