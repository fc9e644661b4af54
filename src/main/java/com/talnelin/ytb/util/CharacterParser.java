package com.talnelin.ytb.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Turns Chinese text into lower-case pinyin without tones; other characters stay as they are.
 */
public class CharacterParser {
	private static CharacterParser characterParser = new CharacterParser();

	public static CharacterParser getInstance() {
		return characterParser;
	}

	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
			if (pinyins != null && pinyins.length > 0) {
				// "zhong1" -> "zhong"
				buffer.append(pinyins[0].replaceAll("[0-9]", ""));
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
