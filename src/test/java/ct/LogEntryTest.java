package ct;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.security.cert.CertificateException;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.conscrypt.OpenSSLX509Certificate;
import org.junit.Test;

public class LogEntryTest {
    private static final String SCT_OID = "1.3.6.1.4.1.11129.2.4.2";

    // Self-signed P-256 certificate whose only extension is the SCT list of sctExtension().
    private static final String CERT = "MIIBZTCCAQugAwIBAgIUGuUr6ogp82X03ZfMYCK4ir6ewv0wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBYTAgFw0yNjEyMTUwNzA4MDVaGA8yMTI2MTEyMTA3MDgwNVowDDEKMAgGA1UEAwwBYTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABP/dUpm6QqQUdMvWcxPitDgyFUo7+E3Wove2TvX4fZsq5xiPkC0s6WUoG4saEo8u5ij+IQzjlM0k6slRuyDAtuSjSTBHMEUGCisGAQQB1nkCBAIENwQ1ADMALwAAAQIDBAUGBwgJCgsMDQ4PEBESExQVFhcYGRobHB0eHwAAAAAAAAAAAAAEAwAAAAAwCgYIKoZIzj0EAwIDSAAwRQIhAO125nL40icuPHZfjJIsW991LrgMFP5vDvKFdQvv88LrAiBN004GY1Wl2Ji1lb2oPUQrUYz1Vtehr1mtA0vQ9lvF8A==";

    // The SCT extension's value: an OCTET STRING holding the SCT list, whose one SCT (log ID 00..1f,
    // SHA-256/ECDSA) ends in an empty signature and is followed by an empty entry.
    private static byte[] sctExtension() {
        byte[] ext = new byte[55];
        ext[0] = 4;
        ext[1] = 53;
        ext[3] = 51;
        ext[5] = 47;
        for (int i = 0; i < 32; i++) {
            ext[7 + i] = (byte) i;
        }
        ext[49] = 4;
        ext[50] = 3;
        return ext;
    }

    @Test
    public void parsesSctList() throws Exception {
        List<SignedCertificateTimestamp> scts = LogEntry.parseSctList(LogEntry.readOctetString(sctExtension()));
        assertEquals(1, scts.size());
        assertEquals(31, scts.get(0).logId[31]);
    }

    // Needs conscrypt's native library.
    @Test
    public void buildsEntryFromEmbeddedCertificate() throws Exception {
        OpenSSLX509Certificate cert = OpenSSLX509Certificate.fromX509Der(Base64.getDecoder().decode(CERT));
        assertArrayEquals(sctExtension(), LogEntry.readOctetString(cert.getExtensionValue(SCT_OID)));
        assertNotNull(LogEntry.fromEmbeddedCertificate(cert, cert));
        LogEntries entries = new LogEntries();
        LogEntry.appendEntries(Collections.<SignedCertificateTimestamp>emptyList(), cert, entries);
        assertTrue(entries.entries.isEmpty());
    }

    @Test(expected = SctParseException.class)
    public void unknownHashAlgorithmFailsTheSct() throws Exception {
        byte[] sct = new byte[47];
        sct[43] = 7; // TLS hash algorithms end at 6
        SignedCertificateTimestamp.parse(sct);
    }
}
