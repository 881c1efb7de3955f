/*
 * Maps entity names to character codes in both directions and uses the maps to escape and unescape
 * text. A shared instance is filled in a static block with quot, amp, lt, gt and apos. escape
 * writes named references for those characters and decimal references for anything above ASCII.
 * unescape turns named, decimal and hexadecimal references back into single chars. Both directions
 * first check whether there is any work and return the input string itself when there is none.
 */
package app.markup;

import java.util.Hashtable;

public class HtmlEntities {
    public static final HtmlEntities INSTANCE
        = new HtmlEntities();
    
    private static final String[][] basicEntities = new String[][]{
        {"quot", "34"},
        {"amp", "38"},
        {"lt", "60"},
        {"gt", "62"},
    };
    
    private static final String[][] extraEntities = new String[][]{
        {"apos", "39"}
    };
    
    static {
        // This block has to come after the two arrays in the source, because static initializers
        // run in textual order and the arrays would still be null if it ran earlier.
        INSTANCE.addEntities(basicEntities);
        INSTANCE.addEntities(extraEntities);
    }
    
    /**
     * Codes are kept as decimal strings such as "60". Registering two names for one code keeps
     * only the last name in codeToName, while both names stay in nameToCode.
     */
    private final Hashtable nameToCode
        = new Hashtable();
    private final Hashtable codeToName
        = new Hashtable();
    
    public void addEntities(String[][] entities) {
        int len = entities.length;
        for (int i=0; i<len; i++) {
            addEntity(entities[i][0],entities[i][1]);
        }
    }
    
    public void addEntity(String entityName, String entityValue) {
        nameToCode.put(entityName,entityValue);
        codeToName.put(entityValue,entityName);
    }
    
    /**
     * A char passed here widens to int, so '<' is looked up as String.valueOf(60), which is "60",
     * and yields "lt".
     */
    public String nameForCode(int code) {
        return (String)codeToName.get(String.valueOf(code));
    }
    
    /**
     * -1 is the "not registered" value that appendUnescaped checks for. For example, "amp" gives
     * 38 and "nbsp" gives -1.
     */
    public int codeOf(String name) {
        String code = (String)nameToCode.get(name);
        
        if (code == null) {
            return -1;
        } else {
            return Integer.valueOf(code).intValue();
        }
    }
    
    /**
     * For example, "abc" comes back as the same object without copying, while "a<b" becomes
     * "a&lt;b".
     */
    public String escape(String s) {
        
        if (needsEscape(s)) {
            StringBuffer buf
                = new StringBuffer();
            appendEscaped(buf,s);
            s = buf.toString();
        }
        
        return s;
    }
    
    // True as soon as one character has a named entity or lies outside ASCII.
    private boolean needsEscape(String s) {
        boolean result = true;
        
        int len = s.length();
        for (int i=0; i<len; i++) {
            char c = s.charAt(i);
            
            if (nameForCode(c) != null || c > 127) {
                return result;
            }
        }
        
        result = false;
        return result;
    }
    
    private void appendEscaped(StringBuffer buf,String s) {
        int len = s.length();
        for (int i=0; i<len; i++) {
            char c = s.charAt(i);
            
            String name = nameForCode(c);
            
            if (name == null) {
                // Characters above ASCII become decimal references, e.g. 233 gives "&#233;"; a
                // surrogate pair is written as two separate references.
                if (c > 127) {
                    buf.append("&#");
                    buf.append(Integer.toString((int)c,10));
                    buf.append(';');
                } else {
                    buf.append(c);
                }
            } else {
                // e.g. 60 has the name "lt" and is written "&lt;".
                buf.append('&');
                buf.append(name);
                buf.append(';');
            }
        }
    }
    
    /**
     * Only strings containing an '&' are rebuilt. The text before the first '&' is copied in one
     * piece by appendUnescaped, starting from pos.
     */
    public String unescape(String s) {
        int pos = s.indexOf('&');
        
        if (pos >= 0) {
            StringBuffer buf = new StringBuffer();
            appendUnescaped(buf,s,pos);
            s = buf.toString();
        }
        
        return s;
    }
    
    private void appendUnescaped(StringBuffer buf,String s,int pos) {
        
        buf.append(s.substring(0,pos));
        
        int len = s.length();
        
        // After an entity is handled, i is set to its ';', and the loop's increment then moves
        // past it.
        for (int i=pos; i<len; i++) {
            char c = s.charAt(i);
            
            if (c == '&') {
                // An '&' with no ';' anywhere after it is kept as literal text.
                int end = s.indexOf(';',i+1);
                
                if (end == -1) {
                    buf.append(c);
                } else {
                    int nextAmp = s.indexOf('&',i+1);
                    
                    // If another '&' comes before that ';', this '&' is plain text. In "a & b
                    // &lt;" the first '&' stays and "&lt;" decodes.
                    if (nextAmp == -1 || nextAmp >= end) {
                        String entity = s.substring(i+1,end);
                        
                        int entityLength = entity.length();
                        
                        int entVal = -1;
                        
                        // An empty entity such as "&;" keeps entVal at -1 and is copied back as
                        // "&;".
                        if (entityLength > 0) {
                            if (entity.charAt(0) == '#') {
                                
                                if (entityLength > 1) {
                                    try {
                                        char c2 = entity.charAt(1);
                                        
                                        switch (c2) {
                                            // "&#x41;" parses "41" in base 16 to 65 ('A'), and
                                            // "&#65;" parses "65" in base 10 to the same char.
                                            // "&#x;" and "&#;" fail to parse and keep entVal at
                                            // -1.
                                            case 'x':
                                            case 'X':
                                                entVal = Integer.parseInt(entity.substring(2),16);
                                                break;
                                                
                                            default:
                                                entVal = Integer.parseInt(entity.substring(1),10);
                                                break;
                                        }
                                        // Values that do not fit in a single char are left as
                                        // text, e.g. "&#128512;".
                                        if (entVal > 65535) {
                                            entVal = -1;
                                        }
                                    } catch (NumberFormatException nfx) {
                                        // do nothing
                                    }
                                }
                                
                            } else {
                                // The lookup is case-sensitive, so "&LT;" is not found and stays
                                // as text.
                                entVal = codeOf(entity);
                            }
                        }
                        
                        // Unknown or unparsed entities are copied back unchanged, e.g. "&nbsp;",
                        // which is not registered.
                        if (entVal == -1) {
                            buf.append('&');
                            buf.append(entity);
                            buf.append(';');
                        } else {
                            buf.append((char)entVal);
                        }
                        
                        i = end;
                    } else {
                        buf.append(c);
                    }
                }
            } else {
                buf.append(c);
            }
        }
    }
}
