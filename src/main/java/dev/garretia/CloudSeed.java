package dev.garretia;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cloud field's seed: SHA-256 of the world seed followed by a salt, so the world seed itself
 * is not handed to the cloud field.
 */
public final class CloudSeed {
    private static final byte[] SALT = "garretia:cloud-seed:1".getBytes(StandardCharsets.UTF_8);

    public static long of(long worldSeed) {
        MessageDigest sha256;
        try {
            sha256 = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("every Java has SHA-256", e);
        }
        // The seed's eight big-endian bytes, then the salt; changing the salt text or this order
        // changes every cloud field.
        sha256.update(ByteBuffer.allocate(Long.BYTES).putLong(worldSeed).array());
        sha256.update(SALT);
        // The digest's first eight bytes, big-endian, become the seed.
        return ByteBuffer.wrap(sha256.digest()).getLong();
    }

    private CloudSeed() {
    }
}
