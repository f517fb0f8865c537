/**
 * Stateless integer helpers for the rest of the program: min, max and clamp variants, range
 * wrapping, random ranges, integer log2 and square root, reading of 7-bit variable-length and
 * little-endian numbers, actor array resizing, and replacement of the %-codes in text with
 * StringTable strings.
 */
abstract class MathUtil {
    
    public static final int abs(int a){
        return a < 0 ? -a : a;
    }
    
    public static final int min(int a, int b){
        return a < b ? a : b;
    }
    
    public static final short minShort(short a, short b){
        return a < b ? a : b;
    }
    
    public static final int min3(int a, int b, int c){
        return min(min(a,b),c);
    }
    
    public static final short minShort3(short a, short b, short c){
        return minShort(minShort(a,b),c);
    }
    
    public static final int max(int a, int b){
        return a > b ? a : b;
    }
    
    public static final short maxShort(short a, short b){
        return a > b ? a : b;
    }
    
    public static final short maxShort3(short a, short b, short c){
        return maxShort(maxShort(a,b),c);
    }
    
    /**
     * Java's % keeps the sign of the dividend, so a negative remainder is moved up by one span.
     * With min 0 and max 8, value -1 gives -1 % 8 = -1, which is below min, so the result is 7.
     * max must differ from min, or the % divides by zero.
     */
    public static final int wrap(int value, int min, int max){
        int result = min + (((value - min) % (max - min)));
        if(result >= min)
            return result;
        else 
            return result + (max - min);
    }
    
    public static final int clamp(int value, int min, int max){
        return value < min ? min : (value > max ? max : value);
    }
    
    public static final boolean inRange(int value, int min, int max){
        return value >= min && value <= max;
    }
    
    /**
     * The absolute remainder falls in [0, end - start), so the result lies in [start, end) when
     * end > start. For example, nextInt -13 with range 0 to 5 gives -13 % 5 = -3, and abs gives 3.
     */
    public static final int randomRange(java.util.Random random, int startInclusive, int endExclusive){
        return startInclusive + (MathUtil.abs(random.nextInt() % (endExclusive - startInclusive)));
    }
    
    /**
     * Each byte adds 7 bits, most significant group first, and a set high bit means another byte
     * follows. Bytes 0x81 0x05 give 1, then (1 << 7) | 5 = 133.
     */
    public static final int readVarInt(java.io.DataInputStream in) throws java.io.IOException {
        int result = 0;
        int octet;
        do {
            octet = in.read();
            result = (result << 7) | (octet & 127);
        } while ((octet & 128) != 0);
        return result;
    }

    /**
     * Counts the right shifts until the value reaches zero. The result is floor(log2) for positive
     * input, so 8 and 9 both give 3. Zero or a negative value gives -1.
     */
    public static final int log2(int value){
        int result = -1;
        while(value > 0){
            value >>= 1;
            ++result;
        }
        return result;
    }
    
    /**
     * Tries each bit from 0x8000 down to 1 and keeps it unless the square would exceed value. For
     * 10, bits 2 and 1 are kept, giving 3.
     */
    public static final int isqrt(int value){
        int result,bit;
        for(result = 0, bit = 0x8000; bit != 0; bit >>= 1){
            result ^= bit;
            if(result*result > value) result ^= bit;
        }
        return result;
    }
    
    /**
     * A fresh Random is built from seed, so the same arguments always give the same result.
     */
    public static final int randomRangeSeeded(int seed, int startInclusive, int endExclusive){
        return startInclusive + (MathUtil.abs(new java.util.Random(seed).nextInt() % (endExclusive - startInclusive)));
    }
    
    public static final boolean randomBoolean(java.util.Random random){
        return (random.nextInt() & 1) == 1;
    }
    
    /**
     * Copies only the shorter of the two lengths, so a smaller newSize truncates the array.
     */
    public static final Actor[] resizeObjectArray(Actor[] objects, int newSize){
        Actor[] newArray = new Actor[newSize];
        System.arraycopy(objects,0,newArray,0,min(objects.length,newSize));
        return newArray;
    }

    /**
     * The two-letter codes are replaced before %L, %R, %U and %D. Otherwise "%UL" would be
     * consumed as "%U" followed by a literal L.
     */
    public static final String expandSymbols(String s) {
        return StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(StringUtils.replaceAll(s,"%UL",StringTable.getString(175)),"%UR",StringTable.getString(176)),"%DL",StringTable.getString(177)),"%DR",StringTable.getString(178)),"%L",StringTable.getString(179)),"%R",StringTable.getString(180)),"%U",StringTable.getString(181)),"%D",StringTable.getString(182)),"%F",StringTable.getString(183)),"%S",StringTable.getString(184));
    }

    /**
     * The first byte is the least significant, so bytes 01 02 00 00 give 0x0201 = 513.
     */
    public static int readInt32LE(java.io.DataInputStream dis) throws java.io.IOException {
        return dis.readUnsignedByte() | (dis.readUnsignedByte() << 8) | (dis.readUnsignedByte() << 16) | (dis.readUnsignedByte() << 24);
    }

    /**
     * The cast to short restores the sign, so bytes FF FF give -1.
     */
    public static short readShortLE(java.io.DataInputStream dis) throws java.io.IOException {
        return (short) (dis.readUnsignedByte() | (dis.readUnsignedByte() << 8));
    }

}
