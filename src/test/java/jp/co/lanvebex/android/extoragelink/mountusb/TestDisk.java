package jp.co.lanvebex.android.extoragelink.mountusb;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Disk images for the stand-in AOA device (stubs/native serves AOADev's natives from the image
 * that the system property "aoa.disk.image" names), made at test time with Debian's tools: sfdisk
 * (fdisk), mkfs.fat (dosfstools), mmd and mcopy (mtools), genisoimage (genisoimage).
 * An entry "DCIM/" is a directory, "DCIM/a.txt=hello" a file holding "hello"; with a map, a key
 * ending in "/" is a directory and the other keys are files holding their bytes. Parent
 * directories are made as needed. make and makeIso set the image as the device's disk.
 */
public final class TestDisk {

    public static final String PROPERTY = "aoa.disk.image";

    /** where the FAT32 partition starts, in 512 byte sectors (1 MiB) */
    public static final int PARTITION_START = 2048;
    private static final int PARTITION_MIB = 40;

    private TestDisk() {
    }

    /** an MBR disk with one 40 MiB FAT32 partition holding the entries */
    public static File make(File dir, String... entries) throws IOException {
        return make(dir, parse(entries));
    }

    public static File make(File dir, Map<String, byte[]> entries) throws IOException {
        File image = new File(dir, "disk.img");
        try (RandomAccessFile raf = new RandomAccessFile(image, "rw")) {
            raf.setLength((PARTITION_START * 512L) + PARTITION_MIB * 1024L * 1024L);
        }
        String table = "label: dos\nstart=" + PARTITION_START + ", size=" + PARTITION_MIB * 2048 + ", type=c\n";
        run(dir, table, "sfdisk", "--no-reread", "--no-tell-kernel", "-q", image.getPath());
        String start = String.valueOf(PARTITION_START);
        run(dir, null, "mkfs.fat", "-F", "32", "-s", "1", "-n", "EXTORAGE", "-h", start, "--offset", start,
                image.getPath(), String.valueOf(PARTITION_MIB * 1024));
        String fs = image.getPath() + "@@" + PARTITION_START * 512L;
        Set<String> made = new HashSet<>();
        File source = new File(dir, "disk.src");
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            String path = entry.getKey();
            String[] names = path.split("/");
            int dirs = path.endsWith("/") ? names.length : names.length - 1;
            String sub = "";
            for (int i = 0; i < dirs; i++) {
                sub = sub + "/" + names[i];
                if (made.add(sub)) {
                    run(dir, null, "mmd", "-i", fs, "::" + sub);
                }
            }
            if (!path.endsWith("/")) {
                Files.write(source.toPath(), entry.getValue());
                run(dir, null, "mcopy", "-i", fs, source.getPath(), "::/" + path);
            }
        }
        source.delete();
        use(image);
        return image;
    }

    /** an ISO9660 image with Joliet names holding the entries */
    public static File makeIso(File dir, String... entries) throws IOException {
        return makeIso(dir, parse(entries));
    }

    public static File makeIso(File dir, Map<String, byte[]> entries) throws IOException {
        File root = new File(dir, "iso.src");
        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
            File file = new File(root, entry.getKey());
            if (entry.getKey().endsWith("/")) {
                file.mkdirs();
            } else {
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), entry.getValue());
            }
        }
        root.mkdirs();
        File image = new File(dir, "disk.iso");
        run(dir, null, "genisoimage", "-quiet", "-J", "-input-charset", "utf-8", "-V", "EXTORAGE",
                "-o", image.getPath(), root.getPath());
        use(image);
        return image;
    }

    /** sets the device's disk; null: no disk */
    public static void use(File image) {
        if (image == null) {
            System.clearProperty(PROPERTY);
        } else {
            System.setProperty(PROPERTY, image.getAbsolutePath());
        }
    }

    private static Map<String, byte[]> parse(String... entries) {
        Map<String, byte[]> map = new LinkedHashMap<>();
        for (String entry : entries) {
            int eq = entry.indexOf('=');
            if (eq < 0) {
                map.put(entry, new byte[0]);
            } else {
                map.put(entry.substring(0, eq), entry.substring(eq + 1).getBytes(StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static void run(File dir, String input, String... command) throws IOException {
        List<String> cmd = new ArrayList<>(Arrays.asList(command));
        for (String sbin : new String[] {"/usr/sbin/", "/sbin/"}) {
            if (new File(sbin + command[0]).canExecute()) {
                cmd.set(0, sbin + command[0]);
                break;
            }
        }
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        pb.environment().put("MTOOLS_SKIP_CHECK", "1");
        Process p = pb.start();
        try {
            if (input != null) {
                p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
            }
            p.getOutputStream().close();
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (p.waitFor() != 0) {
                throw new IOException(String.join(" ", command) + ": " + out);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}
