/*
 * Checks that getInstance writes the pinyin data file when it is missing, and that getFirstLetter
 * maps a string's first character to an uppercase index letter, or to "~" when there is none.
 */
package com.obletec.bplusc.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PinyinIndexerTest {

    @Test
    public void firstLetterComesFromTheDataFileWrittenOnFirstUse() {
        File data = new File("/data/data/com.elbeto.client/pinyin/pinyin.dat");
        // Deleted first so that getInstance has to write the file again.
        data.delete();
        PinyinIndexer indexer = PinyinIndexer.getInstance();
        // One 6-char entry for each of U+4E00..U+9FA5.
        assertEquals(6 * (0x9fa5 - 0x4e00 + 1), data.length());

        // CJK ideographs get their letters from the data file, including both ends of the range.
        // One ideograph has no letter and maps to "~", and 〇, which lies outside the range, still
        // gets one.
        assertEquals("Z", indexer.getFirstLetter("张三"));
        assertEquals("Y", indexer.getFirstLetter("一"));
        assertEquals("Y", indexer.getFirstLetter("\u9fa5"));
        assertEquals("~", indexer.getFirstLetter("\u4e06"));
        assertEquals("L", indexer.getFirstLetter("绿"));
        assertEquals("L", indexer.getFirstLetter("〇"));
        // Latin letters are uppercased, while empty, null, digits and symbols all give "~".
        assertEquals("A", indexer.getFirstLetter("abc"));
        assertEquals("B", indexer.getFirstLetter("Book"));
        assertEquals("~", indexer.getFirstLetter(""));
        assertEquals("~", indexer.getFirstLetter(null));
        assertEquals("~", indexer.getFirstLetter("9"));
        assertEquals("~", indexer.getFirstLetter("#"));
    }
}
