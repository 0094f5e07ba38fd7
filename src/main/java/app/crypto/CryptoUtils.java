/*
 * Block encryption in 16-byte blocks. PrefsUtil.expandKey fills 32 round keys from the key. Each
 * block is then read as four big-endian ints and run through 16 rounds of PrefsUtil.cipherRound,
 * which updates the int holders in place.
 */
package app.crypto;

import androidx.activity.PrefsUtil;

/**
 * SEED-ECB encryption of the SDK's request bodies (the decrypt side is ApiClient.decryptResponse).
 */
public final class CryptoUtils {
    /**
     * The SDK key, the same placeholder ApiClient passes for "zalreRen.m".
     */
    public static final byte[] DEFAULT_KEY = "ENCRYPTION_KEY_PLACEHOLDER".getBytes();

    /**
     * Encrypts with the first 16 bytes of key. A partial last block is zero-filled, so the output
     * length is the input length rounded up to a multiple of 16.
     */
    public static byte[] encrypt(byte[] data, byte[] key) {
        // Two round keys per round, for 16 rounds.
        int[] roundKeys = new int[32];
        PrefsUtil.expandKey(roundKeys, key);

        // Rounds up: e.g. 20 bytes give (20 + 15) / 16 * 16 = 32, with the last 12 bytes left
        // zero; an empty input gives an empty output.
        byte[] out = new byte[(data.length + 15) / 16 * 16];
        System.arraycopy(data, 0, out, 0, data.length);

        // One-element arrays act as mutable ints, so cipherRound can change the halves; they are
        // reused for every block.
        int[] L0 = new int[1], L1 = new int[1], R0 = new int[1], R1 = new int[1];
        int[] K = new int[2];
        for (int off = 0; off < out.length; off += 16) {
            L0[0] = readInt(out, off);
            L1[0] = readInt(out, off + 4);
            R0[0] = readInt(out, off + 8);
            R1[0] = readInt(out, off + 12);
            // Rounds use the keys in order and swap halves each time, the reverse of the decrypt.
            for (int round = 0; round < 16; round++) {
                K[0] = roundKeys[2 * round];
                K[1] = roundKeys[2 * round + 1];
                // Swapping the argument order swaps the roles of the two halves without copying
                // them.
                if (round % 2 == 0) {
                    PrefsUtil.cipherRound(L0, L1, R0, R1, K);
                } else {
                    PrefsUtil.cipherRound(R0, R1, L0, L1, K);
                }
            }
            // The block is written as R0, R1, L0, L1, with the halves exchanged from the input
            // layout.
            writeInt(out, off, R0[0]);
            writeInt(out, off + 4, R1[0]);
            writeInt(out, off + 8, L0[0]);
            writeInt(out, off + 12, L1[0]);
        }
        return out;
    }

    private static int readInt(byte[] b, int off) {
        // Masking with 0xff stops negative bytes from sign-extending; the first byte is the most
        // significant.
        return (b[off] & 0xff) << 24 | (b[off + 1] & 0xff) << 16 | (b[off + 2] & 0xff) << 8 | (b[off + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }
}
