package standin;

import com.mibetia.dict.util.Normalizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN data: writes the 18 files of a two-language dictionary, in the format that
 * DictionaryIndex reads, from the plain word list in stubs/words.txt. Set 0 holds the English
 * words, set 1 the Slovenian ones; each record is translated by the records of the other set.
 */
public final class DictionaryBuilder {

    /** File names of set 0 and set 1 and their XOR keys */
    private static final String[][] NAMES = {
            {"l1", "l11", "l14", "l12", "l3", "l33", "l31", "l13"},
            {"l2", "l22", "l24", "l21", "l4", "l44", "l41", "l23"}};
    private static final int[][] KEYS = {{223, 23, 179, 151, 167, 199, 241, 79}, {193, 157, 107, 239, 71, 137, 89, 47}};

    static final class Record {
        final String pre, word, phonetic;
        final List<Record> translations = new ArrayList<Record>();
        int id;

        Record(String entry, String phonetic) {
            int tilde = entry.indexOf('~');
            this.pre = tilde < 0 ? "" : entry.substring(0, tilde);
            this.word = entry.substring(tilde + 1);
            this.phonetic = phonetic;
        }
    }

    /** The word list's records by set, in alphabetical order */
    static List<List<Record>> parse(File wordList) throws IOException {
        Map<String, Record> english = new LinkedHashMap<String, Record>(), slovenian = new LinkedHashMap<String, Record>();
        for (String line : Files.readAllLines(wordList.toPath(), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Record en = new Record(parts[0].trim(), parts[1].trim());
            english.put(en.pre + en.word, en);
            for (String translation : parts[2].split(";")) {
                Record sl = new Record(translation.trim(), "");
                Record known = slovenian.get(sl.pre + sl.word);
                sl = known != null ? known : sl;
                slovenian.put(sl.pre + sl.word, sl);
                en.translations.add(sl);
                sl.translations.add(en);
            }
        }
        List<List<Record>> sets = new ArrayList<List<Record>>();
        for (Map<String, Record> set : List.of(english, slovenian)) {
            List<Record> records = new ArrayList<Record>(set.values());
            records.sort(Comparator.comparing((Record r) -> r.word.toLowerCase(Locale.ROOT)).thenComparing(r -> r.pre));
            for (int i = 0; i < records.size(); i++) {
                records.get(i).id = i;
            }
            sets.add(records);
        }
        return sets;
    }

    /** Writes the 18 files into the folder */
    public static void build(File wordList, File folder) throws IOException {
        folder.mkdirs();
        for (Map.Entry<String, byte[]> file : files(wordList).entrySet()) {
            try (OutputStream out = new FileOutputStream(new File(folder, file.getKey()))) {
                out.write(file.getValue());
            }
        }
    }

    /** The 18 files in one flat zip */
    public static byte[] zip(File wordList) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files(wordList).entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    static Map<String, byte[]> files(File wordList) throws IOException {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        List<List<Record>> sets = parse(wordList);
        for (int set = 0; set < 2; set++) {
            byte[][] contents = set(sets.get(set));
            for (int i = 0; i < contents.length; i++) {
                byte[] data = contents[i];
                for (int b = 0; b < data.length; b++) {
                    data[b] ^= KEYS[set][i];
                }
                files.put(NAMES[set][i], data);
            }
        }
        return files;
    }

    /** Big-endian ints and UTF-8 text, as DictionaryIndex reads them */
    static final class Bytes extends ByteArrayOutputStream {
        void writeInt(int value) {
            write(value >>> 24);
            write(value >>> 16);
            write(value >>> 8);
            write(value);
        }

        void writeText(String text) {
            writeBytes(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** primary, index, word index, translations, key content, key offsets, key suffixes, sections */
    private static byte[][] set(List<Record> records) {
        int n = records.size();
        Bytes primary = new Bytes(), index = new Bytes();
        for (Record r : records) {
            for (String field : new String[] {r.word, r.pre, r.phonetic, Normalizer.normalize(r.word)}) {
                index.writeInt(primary.size());
                primary.writeText(field);
            }
        }
        primary.write(0); // the last field ends one byte before the end

        // WORD order at k*8; WORDNORM order one entry on, at k*8+12
        List<Record> byNorm = new ArrayList<Record>(records);
        byNorm.sort(Comparator.comparing((Record r) -> Normalizer.normalize(r.word)));
        Bytes wordIndex = new Bytes();
        for (int k = 0; k <= n; k++) {
            wordIndex.writeInt(Math.min(k, n - 1));
            wordIndex.writeInt(k == 0 ? 0 : byNorm.get(k - 1).id);
        }

        Bytes translations = new Bytes();
        for (Record r : records) {
            for (Record t : r.translations) {
                translations.writeInt(r.id);
                translations.writeInt(t.id);
            }
        }

        // search keys: each suffix of a word that starts at a word, with the records holding it,
        // the record that is the key itself first
        TreeMap<String, List<Integer>> keys = new TreeMap<String, List<Integer>>();
        for (Record r : records) {
            String lower = r.word.toLowerCase(Locale.ROOT);
            int start = 0;
            while (true) {
                String key = lower.substring(start);
                List<Integer> ids = keys.computeIfAbsent(key, k -> new ArrayList<Integer>());
                ids.add(start == 0 ? 0 : ids.size(), r.id);
                start = lower.indexOf(' ', start) + 1;
                if (start == 0) {
                    break;
                }
            }
        }
        List<String> byWord = new ArrayList<String>(keys.keySet());
        Bytes content = new Bytes(), offsets = new Bytes();
        for (String key : byWord) {
            offsets.writeInt(content.size());
            content.writeText(key);
            offsets.writeInt(content.size());
            content.writeText(Normalizer.normalize(key));
            offsets.writeInt(content.size());
            for (int id : keys.get(key)) {
                content.writeInt(id);
            }
        }
        offsets.writeInt(content.size());
        List<String> keysByNorm = new ArrayList<String>(byWord);
        keysByNorm.sort(Comparator.comparing(Normalizer::normalize));
        Bytes suffixes = new Bytes();
        for (int k = 0; k < byWord.size(); k++) {
            suffixes.writeInt(k);
            suffixes.writeInt(byWord.indexOf(keysByNorm.get(k)));
        }

        // sections: one per initial letter
        Bytes sections = new Bytes();
        for (int first = 0; first < n;) {
            String letter = records.get(first).word.substring(0, 1).toUpperCase(Locale.ROOT);
            int count = 0;
            while (first + count < n && records.get(first + count).word.substring(0, 1).equalsIgnoreCase(letter)) {
                count++;
            }
            sections.writeInt(first + 1);
            sections.writeInt(count);
            sections.writeInt(letter.getBytes(StandardCharsets.UTF_8).length);
            sections.writeText(letter);
            first += count;
        }

        return new byte[][] {primary.toByteArray(), index.toByteArray(), wordIndex.toByteArray(), translations.toByteArray(),
                content.toByteArray(), offsets.toByteArray(), suffixes.toByteArray(), sections.toByteArray()};
    }
}
