/*
 * Turns a string into comma-separated pinyin. Each character is asked of pinyin4j for lower-case
 * toneless readings with ü written as v, and the first reading is used. Characters with no reading
 * collect in a buffer that is flushed as one piece before the next syllable and at the end. append
 * puts commas only between non-empty pieces.
 */
package cn.miritix.utility;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public class PinYin {

	/**
	 * The syllables of a name, lower case without tones, separated by commas: "张三" gives
	 * "zhang,san". A run of other characters stays as one piece: "李Tom" gives "li,Tom".
	 */
	public static String GetChineseSpell(String str) {
		// Null gives null; an empty string gives "".
		if (str == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so 吕 gives "lv".
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder spell = new StringBuilder();
		StringBuilder other = new StringBuilder();
		for (char c : str.toCharArray()) {
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
			}
			if (pinyins == null || pinyins.length == 0) {
				other.append(c);
				continue;
			}
			append(spell, other.toString());
			other.setLength(0);
			// A character with several readings keeps only the first one pinyin4j returns.
			append(spell, pinyins[0]);
		}
		append(spell, other.toString());
		return spell.toString();
	}

	private static void append(StringBuilder spell, String piece) {
		// Skipping empty pieces avoids doubled or leading commas when no other characters came
		// before.
		if (piece.length() == 0) {
			return;
		}
		if (spell.length() > 0) {
			spell.append(',');
		}
		spell.append(piece);
	}
}
