/*
 * Builds the pinyin table in memory with pinyin4j, writing ü as v. It then writes the table in one
 * go to a file in the app's data folder, replacing any earlier one.
 */
package com.obletec.bplusc.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 生成 PinyinIndexer 读取的拼音数据文件：U+4E00 至 U+9FA5 每个汉字一项，
 * 小写无声调拼音以空格补足 6 个字符，没有读音的写 "none"。
 */
public class PinyinDataWriter {

    public void write() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);

        File f = new File("/data/data/com.elbeto.client/pinyin/pinyin.dat");
        f.getParentFile().mkdirs();
        StringBuilder data = new StringBuilder();
        try {
            // 20902 characters of six places each, 125412 in all, so character c starts at offset
            // 6 * (c - 0x4e00).
            for (char c = 0x4e00; c <= 0x9fa5; c++) {
                String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
                // For a character with several readings, only the first is kept.
                String pinyin = (pinyins == null || pinyins.length == 0) ? "none" : pinyins[0];
                // %-6s pads but never truncates, so the fixed width holds only while no reading is
                // longer than six letters.
                data.append(String.format("%-6s", pinyin));
            }
            FileWriter fw = new FileWriter(f);
            fw.write(data.toString());
            fw.close();
        } catch (BadHanyuPinyinOutputFormatCombination | IOException e) {
            Logger.error("PinyinDataWriter", e.toString());
        }
    }
}
