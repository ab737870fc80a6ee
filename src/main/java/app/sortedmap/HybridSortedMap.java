/*
 * Sorted map that keeps its smallest keys, at most listCapacity of them, in key order in an
 * ArrayList of HybridEntry, and the rest in a TreeMap. Every list key stays below every overflow
 * key: put inserts into the list by binary search and pushes the list's last entry into the
 * overflow when the list is full, and remove refills the list's tail with the overflow's first
 * entry. Both containers start as shared empty collections and are replaced with real ones on the
 * first write. After makeImmutable, checkMutable makes writes through the map, its entries and its
 * entry-set iterator throw. Iteration walks the list and then the overflow, so entries come out in
 * key order.
 */
package app.sortedmap;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Sorted map that keeps up to {@code listCapacity} entries in a sorted list and stores the
 * remaining ones in an overflow {@link TreeMap}.
 */
public class HybridSortedMap<K extends Comparable<K>, V> extends AbstractMap<K, V> {

  public static final int ZERO = 0;
  /**
   * Number of list slots; a key whose list insertion point is at or past this goes to the
   * overflow.
   */
  public final int listCapacity;
  /**
   * Set once by makeImmutable and never cleared.
   */
  public boolean frozen;
  public List<HybridEntry> entries;
  public Map<K, V> overflow;
  /**
   * Created on the first entrySet call and returned unchanged afterwards.
   */
  public volatile EntrySet entrySetView;

  public static MapBuilder newBuilder(
      final int listCapacity) {
    return new MapBuilder(listCapacity);
  }

  public HybridSortedMap(final int listCapacity) {
    this.listCapacity = listCapacity;

    // Empty placeholders; put swaps in an ArrayList or TreeMap before adding anything.
    entries = Collections.emptyList();
    overflow = Collections.emptyMap();
  }

  public HybridSortedMap(final int listCapacity, final int unused) {
    this(listCapacity);
  }

  /**
   * Makes the map immutable; later modifications throw {@link UnsupportedOperationException}.
   */
  public void makeImmutable() {
    if (!frozen) {
      // Only the overflow is wrapped; the list stays as it is, and writes to it are blocked by
      // checkMutable.
      overflow = overflow.isEmpty() ?
          Collections.<K, V>emptyMap() : Collections.unmodifiableMap(overflow);

      frozen = true;
    }
  }

  /**
   * Returns the index of the key in the list, or {@code -(insertionPoint + 1)} if it is not there.
   */
  public final int findIndex(final K key) {
    int lo = 0;
    // hi starts at the last index and is not lowered after the fast check below, so the binary
    // search still covers the whole list.
    int hi = entries.size() - 1;

    if (hi >= 0) {
      // check the last entry first
      final int cmp = key.compareTo(entries.get(hi).key);
      // Fast path for keys larger than everything in the list. With keys [10,20,30], key 40
      // returns -(2+2) = -4, which is insertion point 3.
      if (cmp > 0) {
        return -(hi + 2);
      } else {
        if (cmp == 0) {
          return hi;
        }
      }
    }

    // binary search in the rest of the list
    while (lo <= hi) {
      // With keys [10,20,30] and key 15: mid 1 (20) sets hi to 0, mid 0 (10) sets lo to 1, and the
      // result is -2, which is insertion point 1.
      final int mid = (lo + hi) / 2;
      final int cmp = key.compareTo(entries.get(mid).key);
      if (cmp < 0) {
        hi = mid - 1;
      } else {
        if (cmp > 0) {
          lo = mid + 1;
        } else {
          return mid; // key found
        }
      }
    }

    return -(lo + 1);
  }

  @Override
  public final V put(final K key, final V value) {
    checkMutable();

    final int ndx = findIndex(key);
    if (ndx >= 0) {
      // An existing list key is updated in place and its old value returned; setValue repeats the
      // frozen check.
      return entries.get(ndx).setValue(value);
    } else {
      checkMutable();

      if (entries.isEmpty() && !(entries instanceof ArrayList)) {
        entries = new ArrayList<HybridEntry>(listCapacity);
      }

      final int insPt = -(ndx + 1);
      // With capacity 3 and keys [10,20,30], put(15) has insertion point 1, so 30 moves to the
      // overflow and the list becomes [10,15,20]; put(40) has insertion point 3 and goes straight
      // to the overflow.
      if ((insPt < listCapacity)) {
        if ((entries.size() == listCapacity)) {
          // the list is full: move its last entry to the overflow map
          final HybridEntry e = entries.remove(listCapacity - 1);

          checkMutable();

          if (overflow.isEmpty() && !(overflow instanceof TreeMap)) {
            overflow = new TreeMap<K, V>();
          }

          overflow.put(e.key, e.value);
        }
        entries.add(insPt, new HybridEntry(key, value));
      } else {
        checkMutable();

        if (overflow.isEmpty() && !(overflow instanceof TreeMap)) {
          overflow = new TreeMap<K, V>();
        }

        return overflow.put(key, value);
      }
    }

    // A new key placed in the list had no previous value.
    return null;
  }

  @Override
  public final Set<Map.Entry<K, V>> entrySet() {
    if (entrySetView == null) {
      entrySetView = new EntrySet();
    }
    return entrySetView;
  }

  @Override
  public final boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    } else {
      return obj instanceof HybridSortedMap ? equals((HybridSortedMap) obj) : super.equals(obj);
    }
  }

  private boolean equals(final HybridSortedMap map) {
    final int nElems = size();
    if (nElems != map.size()) {
      return false;
    } else {
      // When both lists hold the same number of entries, they are compared pair by pair in key
      // order; otherwise the general entry-set comparison decides.
      int nBFilled = entries.size();
      if (nBFilled != map.entries.size()) {
        return entrySet().equals(map.entrySet());
      } else {
        for (int i = 0; i < nBFilled; ++i) {
          if (!entries.get(i).equals(map.entries.get(i))) {
            return false;
          }
        }

        // Equal list and total sizes mean both overflows are empty when the list holds every
        // element.
        return (nBFilled == nElems) ? true : overflow.equals(map.overflow);
      }
    }
  }

  @Override
  public final V get(final Object key) {
    final K realKey = (K) key;

    // The list is searched first; the overflow is consulted only when the key is not in the list.
    final int ndx = findIndex(realKey);
    if (ndx >= 0) {
      return entries.get(ndx).value;
    } else {
      return overflow.get(realKey);
    }
  }

  @Override
  public final int hashCode() {
    // Sums the entry hashes. The overflow's Map hashCode is the sum of its own entry hashes, so
    // the result matches the Map contract over all entries.
    int hash = 0;
    final int nEntries = entries.size();

    int i = 0;
    while (i < nEntries) {
      hash += entries.get(i).hashCode();
      ++i;
    }

    if (overflow.size() > 0) {
      hash += overflow.hashCode();
    }

    return hash;
  }

  @Override
  public final void clear() {
    checkMutable();

    // Clears only the containers that hold entries.
    if (!entries.isEmpty()) {
      entries.clear();
    }

    if (!overflow.isEmpty()) {
      overflow.clear();
    }
  }

  @Override
  public final boolean containsKey(final Object key) {
    final K realKey = (K) key;
    return findIndex(realKey) >= 0 ? true : overflow.containsKey(realKey);
  }

  @Override
  public final V remove(final Object key) {
    checkMutable();

    final K realKey = (K) key;
    V value;

    final int ndx = findIndex(realKey);
    if (ndx >= 0) {
      checkMutable();
      // The list loses one entry, so the overflow's smallest key moves to the list tail. With
      // capacity 3, list [10,15,20] and overflow {30,40}, remove(15) leaves [10,20,30] and {40}.
      value = entries.remove(ndx).value;

      if (!overflow.isEmpty()) {
        checkMutable();

        if (overflow.isEmpty() && !(overflow instanceof TreeMap)) {
          overflow = new TreeMap<K, V>();
        }

        // move the first overflow entry to the end of the list
        final Iterator<Map.Entry<K, V>> overflowIterator =
            ((SortedMap<K, V>) overflow).entrySet().iterator();
        final Map.Entry<K, V> ePair = overflowIterator.next();
        entries.add(new HybridEntry(ePair.getKey(), ePair.getValue()));
        overflowIterator.remove();
      }

      return value;
    } else {
      // The empty placeholder is left alone, and a missing key returns null.
      if (overflow.isEmpty()) {
        return null;
      } else {
        return overflow.remove(realKey);
      }
    }
  }

  @Override
  public final int size() {
    return entries.size() + overflow.size();
  }

  public final void checkMutable() {
    if (frozen) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Shared iterator that is always exhausted, with an Iterable that returns it.
   */
  public static final class EmptyIterators {

    public static final Iterator<Object> EMPTY_ITERATOR;
    public static final Iterable<Object> EMPTY_ITERABLE;

    static {
      EMPTY_ITERATOR = new Iterator<Object>() {
        public final boolean hasNext() {
          return false;
        }

        public final Object next() {
          throw new NoSuchElementException();
        }

        public final void remove() {
          throw new UnsupportedOperationException();
        }
      };

      EMPTY_ITERABLE = new Iterable<Object>() {
        public final Iterator<Object> iterator() {
          return EMPTY_ITERATOR;
        }
      };
    }
  }

  public final class EntryIterator implements Iterator {

    /**
     * Position of the last entry returned from the list; -1 before the first next call.
     */
    public int index;
    /**
     * Overflow iterator, created only once the list positions are used up.
     */
    public Iterator<Map.Entry<K, V>> oi;
    public boolean canRemove;

    public EntryIterator() {
      this.index = -1;
    }

    public final boolean hasNext() {
      boolean result = this.index + 1 < HybridSortedMap.this.entries.size();
      if (!result) {
        if (this.oi == null) {
          this.oi = HybridSortedMap.this.overflow.entrySet().iterator();
        }

        result = this.oi.hasNext();
      }

      return result;
    }

    public final Object next() {
      // Allows exactly one remove after each next.
      this.canRemove = true;
      Object result;
      if (++this.index < HybridSortedMap.this.entries.size()) {
        result = HybridSortedMap.this.entries.get(this.index);
      } else {
        if (this.oi == null) {
          this.oi = HybridSortedMap.this.overflow.entrySet().iterator();
        }

        result = this.oi.next();
      }

      return result;
    }

    public final void remove() {
      if (!this.canRemove) {
        throw new IllegalStateException("remove() was called before next()");
      } else {
        this.canRemove = false;
        HybridSortedMap.this.checkMutable();
        // An index inside the list means the last returned entry came from the list.
        if (this.index < HybridSortedMap.this.entries.size()) {
          final HybridSortedMap<K, V> map = HybridSortedMap.this;
          // The index steps back so the next call returns the entry that shifts into the freed
          // slot.
          final int ix = this.index--;
          map.checkMutable();
          map.entries.remove(ix);
          if (!map.overflow.isEmpty()) {
            map.checkMutable();
            if (map.overflow.isEmpty() && !(map.overflow instanceof TreeMap)) {
              map.overflow = new TreeMap<K, V>();
            }

            // Refills the list tail from the overflow in the same way as map.remove, keeping the
            // list keys below the overflow keys.
            final Iterator<Map.Entry<K, V>> overflowIterator =
                ((SortedMap<K, V>) map.overflow).entrySet().iterator();
            final Map.Entry<K, V> ePair = overflowIterator.next();
            map.entries.add(map.new HybridEntry(ePair.getKey(), ePair.getValue()));
            overflowIterator.remove();
          }
        } else {
          if (this.oi == null) {
            this.oi = HybridSortedMap.this.overflow.entrySet().iterator();
          }

          // Otherwise the last entry came from the overflow and is removed through its own
          // iterator.
          this.oi.remove();
        }

      }
    }
  }

  /**
   * Entry-set view backed by the map; its size and changes go straight to the outer map.
   */
  public final class EntrySet extends AbstractSet {

    public final Iterator iterator() {
      return new EntryIterator();
    }

    public final void clear() {
      HybridSortedMap.this.clear();
    }

    public final boolean contains(final Object o) {
      final Map.Entry entry = (Map.Entry) o;
      final Object value = HybridSortedMap.this.get(entry.getKey());
      final Object entryValue = entry.getValue();
      // Compares the value stored under the entry's key, using a null check and then equals.
      // Because get also returns null for an absent key, an entry (k, null) counts as contained
      // when k is missing.
      return value == entryValue || value != null && value.equals(entryValue);
    }

    public final boolean remove(final Object o) {
      final Map.Entry entry = (Map.Entry) o;
      if (this.contains(entry)) {
        HybridSortedMap.this.remove(entry.getKey());
        return true;
      } else {
        return false;
      }
    }

    public final int size() {
      return HybridSortedMap.this.size();
    }

    public final boolean add(final Object o) {
      final Map.Entry<K, V> entry = (Map.Entry<K, V>) o;
      // An equal mapping already present gives false; otherwise put adds the key or replaces a
      // different value under it.
      if (!this.contains(entry)) {
        HybridSortedMap.this.put(entry.getKey(), entry.getValue());
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * List element. Its key is fixed and its value can change only through setValue, which obeys the
   * frozen flag; equals and hashCode follow the Map.Entry rules, so it can match TreeMap entries.
   */
  public final class HybridEntry implements Map.Entry<K, V>, Comparable {

    public final K key;
    public V value;

    public HybridEntry() {
      // throw null raises a NullPointerException, so this constructor can never produce an entry.
      throw null;
    }

    public HybridEntry(final K pKey, final V pValue) {
      this.key = pKey;
      this.value = pValue;
    }

    public final K getKey() {
      return this.key;
    }

    public final V setValue(final V pValue) {
      HybridSortedMap.this.checkMutable();
      final V ret = this.value;
      this.value = pValue;
      return ret;
    }

    public final V getValue() {
      return this.value;
    }

    /**
     * Orders entries by key alone.
     */
    public final int compareTo(final Object o) {
      final HybridEntry e = (HybridEntry) o;
      return this.key.compareTo(e.key);
    }

    public final boolean equals(final Object obj) {
      if (obj == this) {
        return true;
      } else if (!(obj instanceof Map.Entry)) {
        return false;
      } else {
        final Map.Entry e = (Map.Entry) obj;
        return (this.key == null ? e.getKey() == null : this.key.equals(e.getKey())) &&
            (this.value == null ? e.getValue() == null : this.value.equals(e.getValue()));
      }
    }

    public final int hashCode() {
      return (this.key == null ? 0 : this.key.hashCode()) ^
          (this.value == null ? 0 : this.value.hashCode());
    }

    public final String toString() {
      return this.key + "=" + this.value;
    }
  }
}
