/*
 * Maps names to index letters and sorts contacts by pinyin. getFirstChar turns a name's first
 * character into an uppercase letter: the initial of its first pinyin reading, the letter itself
 * for ASCII, or "#" otherwise. The comparator walks two display names one character at a time,
 * comparing pinyin where pinyin4j has a reading and raw characters where it does not. If all
 * shared characters tie, the shorter name sorts first.
 */
package com.lanmebex.android.ui.friends;

import com.lanmebex.android.api.SecretService;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ContactUtil {
	public static String getFirstChar(String text) {
		// Only the first UTF-16 unit is read, and an empty string makes charAt throw.
		char c = text.charAt(0);
		String[] hanyuPinyinStringArray = PinyinHelper.toHanyuPinyinStringArray(c);
		String letter;
		if (hanyuPinyinStringArray == null) {
			if (c >= 'a' && c <= 'z') {
				// Subtracting 32 turns ASCII lowercase into uppercase, e.g. 'b' (98) becomes 'B'
				// (66).
				c -= 32;
				letter = String.valueOf(c);
			} else if (c >= 'A' && c <= 'Z') {
				letter = String.valueOf(c);
			} else {
				letter = "#";
			}
		} else {
			// For a character with several readings, only the first reading's initial is used.
			String firstPinyin = hanyuPinyinStringArray[0];
			letter = String.valueOf(firstPinyin.toUpperCase().charAt(0));
		}
		if (letter == null) {
			letter = "#";
		}
		return letter;
	}
	
	public static class LanguageComparator_CN implements Comparator<SecretService.OpaqueContact> {
		@Override
		public int compare(SecretService.OpaqueContact lhs, SecretService.OpaqueContact rhs) {
			for (int i = 0; i < lhs.DisplayName.length() && i < rhs.DisplayName.length(); i++) {
				int codePoint1 = lhs.DisplayName.charAt(i);
				int codePoint2 = rhs.DisplayName.charAt(i);
				if (Character.isSupplementaryCodePoint(codePoint1)
						|| Character.isSupplementaryCodePoint(codePoint2)) {
					i++;
				}
				if (codePoint1 != codePoint2) {
					if (Character.isSupplementaryCodePoint(codePoint1)
							|| Character.isSupplementaryCodePoint(codePoint2)) {
						return codePoint1 - codePoint2;
					}
					String pinyin1 = pinyin((char) codePoint1);
					String pinyin2 = pinyin((char) codePoint2);
					if (pinyin1 != null && pinyin2 != null) {
						if (!pinyin1.equals(pinyin2)) {
							// Pinyin compares as uppercase text, and equal readings (homophones)
							// move on to the next character.
							return pinyin1.compareTo(pinyin2);
						}
					} else if (pinyin1 == null && pinyin2 != null) {
						// A character without pinyin is set against the other side's pinyin
						// initial; e.g. 'z' becomes 'Z' (90) against "ZHANG" 'Z' (90), a tie that
						// returns -1, so the non-pinyin side comes first.
						int p1 = codePoint1;
						if (codePoint1 >= 97 && codePoint1 <= 122) {
							p1 -= 32;
						}
						int p2 = pinyin2.charAt(0);
						return p1 != p2 ? p1 - p2 : -1;
					} else if (pinyin1 != null && pinyin2 == null) {
						int p2 = codePoint2;
						if (codePoint2 >= 97 && codePoint2 <= 122) {
							p2 -= 32;
						}
						int p1 = pinyin1.charAt(0);
						return p1 != p2 ? p1 - p2 : 1;
					} else if (pinyin1 == null && pinyin2 == null) {
						// Letters compare without case, as against pinyin above; the same letter
						// falls through to the next character.
						if (Character.toUpperCase(codePoint1) != Character.toUpperCase(codePoint2)) {
							return Character.toUpperCase(codePoint1) - Character.toUpperCase(codePoint2);
						}
					}
				}
			}
			// All shared positions tied, so the shorter name sorts first, and equal lengths give
			// 0.
			return lhs.DisplayName.length() - rhs.DisplayName.length();
		}

		/**
		 * Returns the first reading in uppercase, or null when pinyin4j has none for the
		 * character.
		 */
		private String pinyin(char c) {
			String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
			return pinyin == null ? null : pinyin[0].toUpperCase();
		}
	}
}
