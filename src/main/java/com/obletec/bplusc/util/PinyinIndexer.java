/*
 * Maps the first character of a string to an uppercase index letter. ASCII letters are uppercased,
 * and ideographs from U+4E00 to U+9FA5 are looked up in a fixed-width pinyin data file. Everything
 * else, including empty input, gets "~". Constructing the lazily created singleton makes sure the
 * data file exists, writing it with PinyinDataWriter when it is absent.
 */
package com.obletec.bplusc.util;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PinyinIndexer {

    private static PinyinIndexer instance = null;

    private PinyinIndexer() {
        ensurePinyinData();
    }

    /**
     * The instance is created on the first call, so the constructor's data-file check runs once
     * per instance.
     */
    public static PinyinIndexer getInstance() {
        if (instance == null) {
            instance = new PinyinIndexer();
        }
        return instance;
    }

    private boolean isChineseChar(char c) {
        // Accepts the range U+4E00 to U+9FA5 plus U+3007. U+3007 bypasses the file lookup in
        // getPinyinForChar.
        if (c >= 0x4e00 && c <= 0x9fa5 || c == 0x3007) {
            return true;
        } else {
            return false;
        }
    }

    // 拼音数据文件中每个汉字占 6 个字符
    private String getPinyinForChar(char c) {
        String ret = null;
        if (c == 0x3007) {
            ret = "ling";
        } else {
            // Each character owns a 6-character record, so U+4E01 starts at offset 6.
            // FileReader.skip counts characters, not bytes. If opening or reading fails, the
            // exception is printed and dst keeps its zero chars, which trim() removes along with
            // any padding.
            long off = (c - 0x4e00) * 6;
            char[] dst = new char[6];

            FileReader fr;
            try {
                fr = new FileReader("/data/data/com.elbeto.client/pinyin/pinyin.dat");
                fr.skip(off);
                fr.read(dst, 0, 6);
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            ret = new String(dst).trim();
        }

        return ret;
    }

    /*
     * 获取拼音首字母 参数 str 输入参数字符串 返回 str首字符拼音(大写)的首字母,英文首字符(大写)
     */
    public String getFirstLetter(final String str) {
        char c = 0;
        String firstLetter = null;

        if (StringUtil.isEmpty(str)) {
            firstLetter = "~";
        } else {
            c = str.charAt(0);
            if (isChineseChar(c)) {
                // 对中文进行拼音首字母获取
                String pinyin = getPinyinForChar(c);
                pinyin = pinyin.trim();
                // A "none" record maps to "~". Any other record gives its first letter uppercased,
                // so "zhong" becomes "Z".
                if ("none".equals(pinyin)) {
                    firstLetter = "~";
                } else {
                    firstLetter = pinyin.substring(0, 1).toUpperCase();
                }
            } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                firstLetter = String.valueOf(c).toUpperCase();
            } else {
                firstLetter = "~";
            }
        }
        return firstLetter;
    }

    /**
     * 确保拼音数据文件存在
     */
    public static void ensurePinyinData() {
        // Only the file's existence is checked, not its size or contents.
        File f = new File("/data/data/com.elbeto.client/pinyin/pinyin.dat");
        if (!f.exists()) {
            PinyinDataWriter hw = new PinyinDataWriter();
            hw.write();
        }
    }

}
