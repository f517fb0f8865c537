/**
 * String helpers built on indexOf and substring. split sizes its result by counting separators
 * first, replaceAll recurses on the rest of the text after each match, and expandPlaceholders uses
 * replaceAll for its two substitutions.
 */
abstract class StringUtils {
    
    public static final String[] split(String text, char sep) {
        int count = 1;
        int length = text.length();
        while (--length >= 0) {
            if (text.charAt(length) == sep) 
                count++;
        }
        // There is one slot per separator plus one. A trailing separator leaves the last slot
        // null, so "a,b," gives "a", "b", null, and empty text gives a single null.
        String[] parts = new String[count];
        int start = 0;
        int index = 0;
        while (start < text.length()) {
            int found = text.indexOf(sep, start);
            if (found == -1) {
                parts[index] = text.substring(start);
                break;
            }
            parts[index] = text.substring(start, found);
            start = found + 1;
            index++;
        }
        return parts;
    }
    
    /**
     * Returns the smallest index at or after from where any character of chars occurs, or -1 if
     * none does.
     */
    public static final int indexOfAny(String text, String chars, int from) {
        int result = text.length();
        int j = chars.length();
        while (--j >= 0) {
            int found = text.indexOf(chars.charAt(j), from);
            if (found >= 0) 
                result = Math.min(found, result);
        }
        if (result < text.length()) 
            return result;
        return -1;
    }
    
    public static final String replaceAll(String text, String target, String replacement) {
        int found = text.indexOf(target);
        if (found < 0) 
            return text;
        // Only the text after each match is searched again, so replacement text is never
        // rescanned. The recursion goes one level deeper per match.
        return new StringBuffer().append(text.substring(0, found)).append(replacement).append(replaceAll(text.substring(found + target.length()), target, replacement)).toString();
    }
    
    public static final String padLeft(String text, int width, char fill) {
        StringBuffer buffer = new StringBuffer(width);
        // Text already at least width long gets no padding and is not cut.
        int padCount = width - text.length();
        while (--padCount >= 0) 
            buffer.append(fill);
        return buffer.append(text).toString();
    }
    
    public static final String expandPlaceholders(String text, String value) {
        return replaceAll(replaceAll(text, "%%", "%"), "%1", value);
    }
}
