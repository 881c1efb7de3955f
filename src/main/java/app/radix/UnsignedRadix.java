/*
 * Converts an int to text in the given radix, treating its 32 bits as an unsigned value.
 */
package app.radix;

public final class UnsignedRadix {
   public static String toUnsignedString(int value, int radix) {
      long unsignedValue = (long)value & 4294967295L;
      return Long.toString(unsignedValue, radix);
   }
}
