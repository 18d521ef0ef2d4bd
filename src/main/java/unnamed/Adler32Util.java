/*
 * Computes an Adler-32 checksum incrementally. update folds length bytes of input, starting at
 * offset, into a running value and returns the new one, so data can be fed in pieces by passing
 * each result back in. The running value packs two 16-bit sums: a in the low half and b in the
 * high half.
 */
package unnamed;

final class Adler32Util {
    /**
     * The loop splits the input into chunks of at most 5552 bytes and adds each byte to a and the
     * new a to b. It reduces both sums after each chunk and packs them again; a length of zero or
     * less returns the incoming a and b unchanged.
     */
    static long update(long adler32, byte[] input, int offset, int length) {
        if (input == null) {
            // A null array gives 1, the Adler-32 starting value with a = 1 and b = 0, whatever
            // adler32 was.
            return 1L;
        }

        long a;
        long b;
        int remaining;

        a = adler32 & 0xFFFFL;
        b = (adler32 >> 16) & 0xFFFFL;

        // at most 5552 bytes can be summed before the sums must be reduced modulo 65521
        while (length > 0) {
            // With 12000 bytes the chunks are 5552, 5552 and 896.
            remaining = length >= 5552 ? 5552 : length;
            length -= remaining;
            // Handles sixteen bytes per pass; the loop below takes the 0 to 15 bytes left in the
            // chunk.
            while (remaining >= 16) {
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                a += input[offset++] & 0xFF;
                b += a;
                remaining -= 16;
            }
            if (remaining != 0) {
                do {
                    a += input[offset++] & 0xFF;
                    b += a;
                } while (--remaining != 0);
            }
            // 0xFFF1 is 65521, the Adler-32 modulus.
            a %= 0xFFF1L;
            b %= 0xFFF1L;
        }
        // Starting from 1 with the single byte 0x61: a = 1 + 97 = 98, b = 0 + 98 = 98, result
        // 0x00620062.
        return (b << 16) | a;
    }
}
