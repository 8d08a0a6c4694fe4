package ct;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.conscrypt.OpenSSLX509Certificate;

/**
 * A parser for embedded SCTs.
 */
public final class LogEntry
{

    public LogEntry() {
    }

    /**
     * A precertificate entry needs the issuer key hash and an X.509 entry must not have one. Any
     * other entry type skips the first two checks.
     */
    public LogEntry(int entryType, byte[] issuerKeyHash)
    {
        // entry type 1 is an X.509 entry, 2 a precertificate entry
        if (entryType == 2 && issuerKeyHash == null) {
            throw new IllegalArgumentException("issuerKeyHash missing for precert entry.");
        }
        if (entryType == 1 && issuerKeyHash != null) {
            throw new IllegalArgumentException("unexpected issuerKeyHash for X509 entry.");
        }
        // 32 bytes is the SHA-256 output length, the hash fromEmbeddedCertificate computes.
        if (issuerKeyHash != null && issuerKeyHash.length != 32) {
            throw new IllegalArgumentException("issuerKeyHash must be 32 bytes long");
        }
    }

    /**
     * Creates a LogEntry from an embedded certificate
     *
     * @param certificate The embedded certificate
     * @param issuer The issuer
     * @return A precertificate entry holding the SHA-256 hash of the issuer's public key
     * @throws CertificateException If the certificate has no embedded signed timestamps.
     */
    public static LogEntry fromEmbeddedCertificate(OpenSSLX509Certificate certificate,
                                                   OpenSSLX509Certificate issuer)
        throws CertificateException
    {
        Set<String> nonCriticalOids = certificate.getNonCriticalExtensionOIDs();
        // null when the certificate has no extensions at all
        if (nonCriticalOids == null || !nonCriticalOids.contains("1.3.6.1.4.1.11129.2.4.2")) {
            throw new CertificateException("Certificate does not contain embedded signed timestamps");
        }

        // Read the TBSCertificate as it is without the embedded SCT extension; the caller's
        // certificate keeps its SCT list.
        certificate.getTBSCertificateWithoutExtension("1.3.6.1.4.1.11129.2.4.2");

        try {
            // Hashes the whole DER-encoded public key, algorithm identifier included, which gives
            // the 32 bytes the constructor requires.
            byte[] issuerPublicKey = issuer.getPublicKey().getEncoded();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(issuerPublicKey);
            byte[] keyHash = messageDigest.digest();

            return new LogEntry(2, keyHash);
        } catch (NoSuchAlgorithmException e) {
            // impossible
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns an empty list for null input or a malformed outer list. Otherwise it returns only
     * the SCTs that parse.
     */
    public static List parseSctList(byte[] sctList) {
        if (sctList == null) {
            return Collections.emptyList();
        }
        byte[][] parsedScts;
        try {
            parsedScts = readVectors(sctList);
        } catch (SctParseException e) {
            return Collections.emptyList();
        }
        ArrayList<SignedCertificateTimestamp> scts =
            new ArrayList<SignedCertificateTimestamp>();
        for (byte[] sctData: parsedScts) {
            try {
                scts.add(SignedCertificateTimestamp.parse(sctData));
            } catch (SctParseException e) {
                // SCTs that cannot be parsed are skipped.
            }
        }
        return scts;
    }

    // ASN.1 DER Tags
    private static final int OCTETSTRING = 0x04;

    // Reads a byte from the given InputStream, throwing an SctParseException on failure.
    public static byte readByte(ByteArrayInputStream bais) throws SctParseException {
        // read() returns 0 to 255, or -1 at end of stream.
        int b = bais.read();
        if (b == -1) {
            throw new SctParseException("Premature end of input, could not read byte.");
        }
        // The cast narrows, so 200 becomes -56. Callers mask with 0xff to get 200 back.
        return (byte) b;
    }

    // Reads a DER OCTET STRING from the given byte array, throwing an
    // SctParseException on error.
    public static byte[] readOctetString(byte[] data) throws SctParseException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        // The mask drops the two class bits and keeps the constructed bit. A constructed OCTET
        // STRING, 0x24, is therefore rejected.
        int tag = readByte(bais) & 0x3f;
        if (tag != OCTETSTRING) {
            throw new SctParseException(
                    "Wrong DER tag, expected OCTET STRING, got " + tag);
        }
        // In short form the first length byte is the length itself, so 0x05 means 5 bytes.
        int lengthLen = readUnsigned(1, bais);
        int length;
        if ((lengthLen & 0x80) != 0) {
            // In long form the low bits count the length bytes, so 0x82 0x01 0x00 means 256. More
            // than 4 length bytes is rejected.
            length = readUnsigned(lengthLen & ~0x80, bais);
        } else {
            length = lengthLen;
        }
        return readBytes(length, bais);
    }

    // Reads bytes from the given InputStream with a checked return value.
    // Throws an SctParseException on failure (including EOF).
    // length: the number of bytes to be read.
    // returns: a byte[] of the requested length, filled with bytes from the
    //          stream.
    // throws: SctParseException if unable to fill the byte array.
    public static byte[] readBytes(int length, ByteArrayInputStream bais) throws SctParseException {
        try {
            // Checked before allocating, because new byte[-1] would throw. A 4-byte length such as
            // 0x80000000 reads as negative.
            if (length < 0) {
                throw new SctParseException("Negative length: " + length);
            }
            byte[] bytes = new byte[length];
            // A stream that holds fewer bytes than requested returns fewer, or -1 when empty, so
            // any short count means the input ended early. An empty stream returns -1 even for
            // zero bytes, so a zero length is not read.
            int bytesRead = length == 0 ? 0 : bais.read(bytes);
            if (bytesRead < length) {
                throw new SctParseException("Premature end of input, expected " + length + " bytes, only read " + bytesRead);
            }
            return bytes;
        } catch (IOException e) {
            throw new SctParseException(e);
        }
    }

    // Reads a TLS variable-length vector from the given bytes and returns
    // the variable-length vectors it contains.
    public static byte[][] readVectors(byte[] data) throws SctParseException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ArrayList<byte[]> vectors = new ArrayList<byte[]>();
        // The outer list has a 2-byte length, at most 65535. Bytes after it are ignored.
        byte[] serializedScts = readBytes(readUnsigned(2, bais), bais);

        bais = new ByteArrayInputStream(serializedScts);
        // Each entry is a 2-byte length followed by that many bytes. For example 00 06 | 00 02
        // AA BB | 00 00 yields AA BB and an empty vector. One truncated entry fails the whole
        // list.
        while (bais.available() > 0) {
            vectors.add(readBytes(readUnsigned(2, bais), bais));
        }
        return vectors.toArray(new byte[vectors.size()][]);
    }

    /**
     * Reads an unsigned, big-endian, integer of a specified width, converting
     * to an int.
     */
    public static int readUnsigned(int width, ByteArrayInputStream bais) throws SctParseException {
        // Widths above 4 would shift bits out of the int. Width 0 reads nothing and returns 0.
        if (width > 4 || width < 0) {
            throw new SctParseException("Invalid width: " + width);
        }
        int result = 0;
        for (int i = 0; i < width; ++i) {
            result <<= 8;
            // Big-endian: the bytes 0x01 0x02 give 258. The 0xff mask undoes sign extension, so
            // byte 0xff adds 255, not -1.
            result |= readByte(bais) & 0xff;
        }
        return result;
    }

    public static void appendEntries(List<SignedCertificateTimestamp> scts,
                              OpenSSLX509Certificate finalCert,
                              LogEntries entries)
    {
        // An empty SCT list adds nothing to entries.
        if (scts.isEmpty()) {
            return;
        }
        try {
            // If the certificate cannot be encoded, one empty entry is added per SCT.
            finalCert.getEncoded();
        } catch (CertificateException e) {
            for (SignedCertificateTimestamp sct : scts) {
                entries.entries.add(new LogEntry());
            }
            return;
        }
        for (SignedCertificateTimestamp sct : scts) {
            byte[] logId = sct.logId;
            // An encodable certificate is not handled: the first SCT fails here.
            throw new NullPointerException();
        }
    }
}
