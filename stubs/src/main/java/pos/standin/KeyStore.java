package pos.standin;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in helper: the key store of a simulated PIN pad. Keys are held in memory by index; a key
 * loaded as ciphertext is decrypted under its key-encryption key and refused when its check value
 * does not match.
 */
public class KeyStore {

    private final Map<Integer, byte[]> keys = new HashMap<>();

    public synchronized void putPlain(int index, byte[] key) {
        keys.put(index, key.clone());
    }

    /** Loads a key encrypted under the key at kekIndex; kcv may be null or longer than 4 bytes. */
    public synchronized boolean putEncrypted(int index, int kekIndex, byte[] encrypted, byte[] kcv) {
        byte[] kek = keys.get(kekIndex);
        if (kek == null || encrypted == null || encrypted.length % 8 != 0) {
            return false;
        }
        byte[] key = Crypto.des3(kek, encrypted, false);
        if (kcv != null && (kcv.length < 4 || !Arrays.equals(Arrays.copyOf(kcv, 4), Crypto.kcv(key)))) {
            return false;
        }
        keys.put(index, key);
        return true;
    }

    public synchronized byte[] get(int index) {
        return keys.get(index);
    }

    /** Check value of a stored key, or null when none is stored at that index. */
    public synchronized byte[] kcv(int index) {
        byte[] key = keys.get(index);
        return key == null ? null : Crypto.kcv(key);
    }

    /** MAC under the key at index; null when none is stored there. */
    public synchronized byte[] mac(int index, byte[] data) {
        byte[] key = keys.get(index);
        return key == null ? null : Crypto.mac(key, data);
    }

    /** PIN block for pos.pin, encrypted under the key at index when one is loaded. */
    public synchronized byte[] pinBlock(int index, String pin, String pan) {
        byte[] block = Crypto.pinBlock(pin, pan);
        byte[] key = keys.get(index);
        return key == null ? block : Crypto.des3(key, block, true);
    }

    public synchronized void clear() {
        keys.clear();
    }
}
