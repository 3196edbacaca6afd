package app.vpn.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Holds IP ranges in a TreeSet. add() merges overlapping and adjacent ranges, so the stored ranges
 * stay disjoint and never touch.
 */
public class IpRangeSet implements Iterable<IpRange> {

    public TreeSet<IpRange> ranges = new TreeSet<>();

    public IpRangeSet() {

    }

    /**
     * Items are separated by any run of whitespace, and whitespace at either end is ignored. A
     * null or empty list gives an empty set, but one item that fails to parse makes the whole
     * result null rather than a partial set.
     */
    public static IpRangeSet parse(String ipList) {
        IpRangeSet rangeSet = new IpRangeSet();

        if (ipList != null) {
            String[] items = ipList.split("\\s+");
            for (String item : items) {
                if (item.isEmpty()) continue;
                try {
                    rangeSet.add(new IpRange(item));
                } catch (Exception ex) {
                    return null;
                }
            }
        }

        return rangeSet;
    }

    public void addAll(Collection<? extends IpRange> ranges) {
        for (IpRange range : ranges) {
            add(range);
        }
    }

    /**
     * Subtracting the set from itself just clears it. Otherwise the loop would iterate the same
     * TreeSet it is modifying.
     */
    public void subtract(IpRangeSet set) {
        if (set == this) {
            ranges.clear();
            return;
        }

        for (IpRange removeRange : set.ranges) {
            // Pieces are collected here and added after the inner loop, because adding to the
            // TreeSet while iterating it breaks the iterator.
            ArrayList<IpRange> add = new ArrayList<>();

            for (Iterator<IpRange> it = ranges.iterator(); it.hasNext(); ) {
                ArrayList<IpRange> builder = new ArrayList<>();
                IpRange curRange = it.next();

                if (!curRange.overlaps(removeRange)) {
                    //
                    // Range is entirely below or above the remove range.
                    //

                    builder.add(curRange);
                } else if (removeRange.contains(curRange)) {
                    //
                    // Remove range covers range entirely.
                    //
                } else if (curRange.compareAddresses(curRange.low, removeRange.low) < 0 &&
                        curRange.compareAddresses(removeRange.high, curRange.high) < 0) {
                    //
                    // Remove range is inside range.
                    //

                    byte[] low = curRange.low;
                    byte[] high = removeRange.low.clone();
                    curRange.decrement(high);
                    builder.add(new IpRange(low, high));

                    low = removeRange.high.clone();
                    curRange.increment(low);
                    high = curRange.high;
                    builder.add(new IpRange(low, high));
                } else {
                    //
                    // Remove range overlaps either the high or the low end of the range (or both)
                    //

                    byte[] low;
                    byte[] high;

                    // The low end survives only if curRange starts below removeRange. Otherwise
                    // the piece starts one past removeRange.high.
                    if (curRange.compareAddresses(curRange.low, removeRange.low) < 0) {
                        //
                        // Retain low end
                        //

                        low = curRange.low;
                    } else {
                        //
                        // Drop low end
                        //

                        low = removeRange.high.clone();
                        curRange.increment(low);
                    }

                    if (curRange.compareAddresses(curRange.high, removeRange.high) > 0) {
                        //
                        // Retain high end
                        //

                        high = curRange.high;
                    } else {
                        //
                        // Drop high end
                        //

                        high = removeRange.low.clone();
                        curRange.decrement(high);
                    }

                    builder.add(new IpRange(low, high));
                }

                //
                // Replace or remove the entry after processing
                //

                if (builder.size() == 0) {
                    it.remove();
                } else if(!builder.get(0).equals(curRange)) {
                    // This is reached only when the first piece differs from curRange. An
                    // untouched range stays in place and is not added a second time.
                    it.remove();
                    add.addAll(builder);
                }
            }

            // Pieces are added only after each remove range, so the next remove range sees them.
            ranges.addAll(add);
        }
    }

    @Override
    public Iterator<IpRange> iterator() {
        return ranges.iterator();
    }

    /**
     * A range that overlaps or touches a stored one is merged with it. The stored range is removed
     * and the scan restarts with the merged range, which may now reach further neighbours. The
     * scan ends when nothing touches it.
     */
    public void add(IpRange add) {
        //
        // Early bail out if the set already contains our range
        //

        if (ranges.contains(add)) {
            return;
        }

        boolean restart;

        do {
            restart = false;

            for (Iterator<IpRange> it = ranges.iterator(); it.hasNext(); ) {
                IpRange curRange = it.next();
                IpRange coalesceRange = null;

                if (curRange.overlaps(add)) {
                    if (curRange.contains(add)) {
                        //
                        // Current range already covers the range being added, keep it
                        //

                        coalesceRange = curRange;
                    } else if (add.contains(curRange)) {
                        //
                        // New range completely covers the current range, replace it
                        //

                        coalesceRange = add;
                    } else {
                        //
                        // Expand the range possibly in both directions
                        //

                        byte[] low;
                        byte[] high;

                        if (curRange.compareAddresses(curRange.low, add.low) < 0) {
                            low = curRange.low;
                        } else {
                            low = add.low;
                        }

                        if (curRange.compareAddresses(curRange.high, add.high) > 0) {
                            high = curRange.high;
                        } else {
                            high = add.high;
                        }

                        coalesceRange = new IpRange(low, high);
                    }
                } else {
                    //
                    // If the current range is adjacent to the add range, we can coalesce it
                    //

                    if (curRange.compareAddresses(curRange.high, add.low) < 0) {
                        byte[] nextLow = curRange.high.clone();
                        curRange.increment(nextLow);
                        if (curRange.compareAddresses(nextLow, add.low) == 0) {
                            coalesceRange = new IpRange(curRange.low, add.high);
                        }
                    } else {
                        byte[] nextHigh = curRange.low.clone();
                        curRange.decrement(nextHigh);
                        if (curRange.compareAddresses(nextHigh, add.high) == 0) {
                            coalesceRange = new IpRange(add.low, curRange.high);
                        }
                    }
                }

                if (coalesceRange != null) {
                    //
                    // Replace the current range with the coalesced range
                    //

                    it.remove();

                    //
                    // Go another round to check for adjacent ranges
                    //

                    restart = true;
                    add = coalesceRange;
                    // The scan must restart from the first range, since the wider range may now
                    // touch ranges already passed.
                    break;
                }
            }
        } while (restart);

        //
        // No adjacent or overlapping ranges, add the new range entirely
        //

        ranges.add(add);
    }

    @Override
    public String toString() {
        // Space-separated, the same form parse() reads.
        StringBuilder builder = new StringBuilder();

        for (IpRange range : ranges) {
            if (builder.length() > 0) {
                builder.append(" ");
            }

            builder.append(range.toString());
        }

        return builder.toString();
    }

    /**
     * Without this check, add() would modify the TreeSet being iterated.
     */
    public void addSet(IpRangeSet addSet) {
        if (addSet == this) {
            //
            // Adding ourselves to ourselves is a no-op
            //
            return;
        }

        for (IpRange range : addSet.ranges) {
            add(range);
        }
    }

}
