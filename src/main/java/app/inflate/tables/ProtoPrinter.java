package app.inflate.tables;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * This class is a static utility class for generating
 * a printable string representation of protocol-buffer classes.
 * It uses Java reflection.
 *
 */
public final class ProtoPrinter
{
	
	  /**
	   * Dumps every public field of the message.
	   */
	  public static String format(ProtoMessage proto) {
		// A null message prints as the text null rather than failing.
		if (proto == null) { return "null"; }
		StringBuffer sb = new StringBuffer();
		StringBuffer indent = new StringBuffer();
		try {
			String rootName = proto.getClass().getSimpleName();
			// The root name is the simple class name and is not converted to snake_case.
			dumpField(rootName, proto.getClass(), proto, indent, sb);
		} catch (IllegalAccessException e) {
			return "Error printing proto: " + e.getMessage();
		} 
	    return sb.toString();
	  }
	  
	  /**
	   * Appends a field and, for messages, recursively their public fields.
	   * 
	   * @param fieldName Property name (Java camelCase)
	   * @param cls Declared type of the field
	   * @param value Field value
	   * @param indent Amount of indentation for this level 
	   * @param sb StringBuffer to append readable representation to
	   * @throws IllegalAccessException If one of the fields fails
	   */
	  private static void dumpField(String fieldName, Class cls, Object value, StringBuffer indent, StringBuffer sb) throws IllegalAccessException {
		  // Dispatches on the declared type, so a message held in a field of another type is
		  // printed with toString.
		  if (ProtoMessage.class.isAssignableFrom( cls )) {
			  if (value != null) {
				  sb.append(indent).append(fieldName);
				  // The shared indent must be trimmed by the same two spaces at the end of this
				  // branch.
				  indent.append("  ");
				  sb.append(" <\n");
				  // Reflection returns public fields, inherited ones included, in no guaranteed
				  // order.
				  for (Field f : cls.getFields()) {
					  int mods = f.getModifiers();
					  String fName = f.getName();
					  // Only public, non-static fields without leading or trailing underscores
					  if ((mods & Modifier.PUBLIC) == Modifier.PUBLIC && 
						  (mods & Modifier.STATIC) != Modifier.STATIC && 
						   !fName.startsWith("_") && !fName.endsWith("_")) {
						  Class c = f.getType();
						  Object val = f.get(value);
						  if (c.isArray()) {
							  Class arrT = c.getComponentType();
							  // A byte array is printed as a single entry instead of one line per
							  // element.
							  if (arrT == byte.class) {
								  // A byte array is dumped as one value
								  dumpField(fName, c, val, indent, sb);
								  continue;
							  }
							  // Recursively call dumpField on each component
							  int len = val == null? 0 : Array.getLength(val);
							  for (int i = 0; i < len; i++) {
								  // Each element repeats the field name on its own line.
								  dumpField(fName, arrT, Array.get(val, i), indent, sb);
							  }
						  } else {
							  dumpField(fName, c, val, indent, sb);
						  }
					  }
				  }
				  indent.delete(indent.length() - "  ".length(), indent.length());
				  sb.append(indent).append(">\n");
			  }
		  } else if (value != null) {
			  // A plain value, not another message
			  String snakeName = toSnakeCase( fieldName );
			  sb.append(indent).append(snakeName).append(": ");                    
			  if( value instanceof String ) {
              // handles potentially messy contents like double quotes
			      String str = quoteString( (String)value );
				  sb.append( "\"" ).append( str ).append( "\"" );
			  } else {
				  sb.append( value instanceof byte[] ? Arrays.toString( (byte[])value ) : value );
			  }
			  sb.append("\n");
		  }
	  }

	  private static String toSnakeCase( String fieldName )
	  {
        // converts camelCase to lower-case snake_case
	      StringBuffer sb = new StringBuffer();
	      for( int i = 0; i < fieldName.length(); i++ ) {
	          char ch = fieldName.charAt( i );
	          if( i == 0 ) {
	              sb.append( Character.toLowerCase( ch ) );
	          } else if( Character.isUpperCase( ch ) ) {
	              // Every capital gets an underscore: userID becomes user_i_d.
	              sb.append( '_' ).append( Character.toLowerCase( ch ) );
	          } else {
	              sb.append( ch );
	          }
	      }
          return sb.toString();
	  }
	  
	  private static String quoteString( String str )
	  {
          // long strings that are not URLs are truncated, then made printable
	      if( !str.startsWith( "http" ) && str.length() > 200 ) {
	          // Keeps 200 characters and adds "[...]"; strings starting with http are never
	          // shortened.
	          str = str.substring( 0, 200 ) + "[...]";
	      }
	      // Shortening comes first, so the limit counts raw characters, not escapes.
	      return escapeUnicode( str );
	  }
	  
      /**
       * Returns the string with backslash-u hex escapes for all characters
       * outside printable ASCII and for single and double quotes.
       * @param s any string
       * @return equivalent US-ASCII string with Unicode escapes
       */
	  private static String escapeUnicode(String s) {

		  int len = s.length();
		  int i;
		  StringBuilder builder = new StringBuilder(len);
		  char c;

		  for(i = 0; i < len; i++) {
			  c = s.charAt(i);               // Don't escape space
			  // Printable ASCII is 0x20..0x7E, so space and tilde pass through.
			  if(c < ' ' || c > '~' || c == '"' || c == '\'') { 
				  builder.append(String.format("\\u%04x", (int)c));
			  }
			  else builder.append(c);
		  }
		  return builder.toString();
	  }
}
