package ct;

import java.io.ByteArrayInputStream;

/**
 * Simple struct to capture a signed certificate timestamp.
 * It only includes a copy of the Log ID field.
 */
public final class SignedCertificateTimestamp
{

    public final byte[] logId;

    public SignedCertificateTimestamp(byte[] logId) {
        this.logId = logId;
    }

    /**
     * Expects version 0, a 32-byte log ID, an 8-byte timestamp, extensions with a 2-byte length, a
     * hash byte, a signature byte, and a signature with a 2-byte length. Running out of input at
     * any step throws.
     */
    public static SignedCertificateTimestamp parse(byte[] data) throws SctParseException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        int version = LogEntry.readUnsigned(1, bais);
        if (version != 0) {
            throw new SctParseException("Unsupported SCT version " + version);
        }
        // Log IDs are 32 bytes, the size of a SHA-256 hash of the log's key.
        byte[] logId = LogEntry.readBytes(32, bais);
        // skip the entire timestamp; we don't care
        for (int i = 0; i < 8; i++) {
            LogEntry.readByte(bais);
        }
        // skip extensions
        LogEntry.readBytes(LogEntry.readUnsigned(2, bais), bais);
        try {
            int hash = LogEntry.readUnsigned(1, bais);
            int sig = LogEntry.readUnsigned(1, bais);
            byte[] signature = LogEntry.readBytes(LogEntry.readUnsigned(2, bais), bais);
            HashAndSignatureAlgorithm algo = new HashAndSignatureAlgorithm(hash, sig);
            return new SignedCertificateTimestamp(logId);
        } catch (IllegalArgumentException e) {
            throw new SctParseException(e);
        }
    }
}
