/*
 * Orders entries by sort letter with "#" last and by name pinyin within a letter.
 */
package com.drarovan.staticPackage;

import java.util.Comparator;

/**
 * 按拼音首字母排序，“#”排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			// A null name converts to "", so it comes before other names of its letter.
			return CharacterParser.getInstance().getSelling(o1.getName())
					.compareTo(CharacterParser.getInstance().getSelling(o2.getName()));
		} else if (o1.getSortLetters().equals("#")) {
			// "#" sorts after every letter, on either side of the comparison.
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
