package search;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import utils.AppInfo;

/**
 * Looks for known signatures in an installed app's APK file. The signatures ship with the code in
 * signatures.txt beside this class, one per line: type;name;signature;data, which are the
 * arguments of TextSignature. data, the text searched for, is the last field and may itself hold
 * ';'.
 */
public class VirusScanner {

    private static final List<TextSignature> SIGNATURES = loadSignatures();

    /**
     * Returns the first signature whose data occurs in the app's APK file, or null when none
     * does or the file cannot be read.
     */
    public static TextSignature scan(AppInfo app) {
        byte[] apk;
        try {
            apk = Files.readAllBytes(Paths.get(app.getApkPath()));
        } catch (IOException e) {
            return null;
        }
        for (TextSignature signature : SIGNATURES) {
            if (KmpMatcher.indexOf(apk, signature.getData()) >= 0) {
                return signature;
            }
        }
        return null;
    }

    private static List<TextSignature> loadSignatures() {
        List<TextSignature> signatures = new ArrayList<>();
        try (InputStream in = VirusScanner.class.getResourceAsStream("signatures.txt");
             BufferedReader reader = new BufferedReader(
                     new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split(";", 4);
                signatures.add(new TextSignature(Integer.parseInt(fields[0]), fields[1],
                        fields[2], fields[3]));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return signatures;
    }
}
