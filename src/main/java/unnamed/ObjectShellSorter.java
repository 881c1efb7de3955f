/*
 * Sorts object arrays in place with a gapped insertion sort; the default order compares toString
 * values.
 */
package unnamed;

import util.ObjectComparator;

public final class ObjectShellSorter implements ObjectComparator {
   private static final ObjectComparator INSTANCE = new ObjectShellSorter();

   private ObjectShellSorter() {
   }

   @Override
   public int compare(Object first, Object second) {
      return first.toString().compareTo(second.toString());
   }

   public static void sort(Object[] items) {
      sort(items, INSTANCE);
   }

   // Shell sort with the gaps 3 and 1.
   public static void sort(Object[] items, ObjectComparator comparator) {
      int gap = 3;

      do {
         for(int start = 0; start < items.length; ++start) {
            Object current = items[start];

            int index;
            // Shifts larger items one gap to the right until the slot for current is found.
            for(index = start; index >= gap && comparator.compare(items[index - gap], current) > 0; index -= gap) {
               items[index] = items[index - gap];
            }

            items[index] = current;
         }

         if (gap == 1) {
            return;
         }

         // Halving 3 gives 1, so there are two passes, and the final gap-1 pass is a plain
         // insertion sort that leaves the array fully ordered.
         gap >>= 1;
      } while (true);
   }
}
