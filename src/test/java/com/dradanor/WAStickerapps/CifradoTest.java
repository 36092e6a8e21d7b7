/*
 * Round-trips random data through DataArchiver.encodeFile and decodeFile for sizes 0, 16 and 1000.
 * It checks that the decoded bytes match exactly and that a non-empty encoded file does not begin
 * with the plain bytes.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import com.dradanor.WAStickerapps.Config.DataArchiver;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

public class CifradoTest {
    @Rule
    public TemporaryFolder carpeta = new TemporaryFolder();

    @Test
    public void encodedFilesDecodeByteForByte() throws Exception {
        for (int size : new int[]{0, 16, 1000}) {
            byte[] datos = new byte[size];
            // Seeding with the size makes each case's data the same on every run.
            new Random(size).nextBytes(datos);
            File original = carpeta.newFile();
            File cifrado = carpeta.newFile();
            File descifrado = carpeta.newFile();
            Files.write(original.toPath(), datos);

            DataArchiver.encodeFile(original.getPath(), cifrado.getPath());
            byte[] secreto = Files.readAllBytes(cifrado.toPath());
            // Size 0 is exempt, because an empty prefix always matches.
            assertFalse(size > 0 && Arrays.equals(datos, Arrays.copyOf(secreto, size)));
            DataArchiver.decodeFile(new FileInputStream(cifrado), descifrado.getPath());
            assertArrayEquals(datos, Files.readAllBytes(descifrado.toPath()));
        }
    }
}
