package cn.miritix.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PinYinTest {

	@Test
	public void spellsEachHanziAndKeepsOtherRunsWhole() {
		assertEquals("zhang,san", PinYin.GetChineseSpell("张三"));
		assertEquals("li,Tom", PinYin.GetChineseSpell("李Tom"));
		assertEquals("lv", PinYin.GetChineseSpell("吕"));
	}
}
