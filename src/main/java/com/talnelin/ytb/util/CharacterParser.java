package com.talnelin.ytb.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns Chinese text into lower-case pinyin without tones; other characters stay as they are.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();
	/** Readings that city names take where pinyin4j lists another one first (重庆, 长沙, 厦门, 蚌埠). */
	private static final Map<Character, String> cityReadings = new HashMap<Character, String>();
	static {
		cityReadings.put('重', "chong");
		cityReadings.put('长', "chang");
		cityReadings.put('厦', "xia");
		cityReadings.put('蚌', "beng");
	}

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (cityReadings.containsKey(c)) {
				buffer.append(cityReadings.get(c));
			} else if (pinyins != null && pinyins.length > 0) {
				// "zhong1" -> "zhong"
				buffer.append(pinyins[0].replaceAll("[0-9]", ""));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
