/*
 * Orders contacts by the upper-cased first pinyin letter, A to Z, with names not starting with A
 * to Z placed after all lettered ones.
 */
package com.rennoren.activity.pomelo_game.util;

import com.rennoren.activity.pomelo_game.bean.UserForListInfo;

import java.util.Comparator;

// 排序类,按首字母排序，非字母开头的排在后面
public class ContactComparator implements Comparator<UserForListInfo> {

    @Override
    public int compare(UserForListInfo o1, UserForListInfo o2) {

        boolean c1Flag;
        boolean c2Flag;

        // A one-character String's hashCode equals its char code, so c1 is that letter's code,
        // such as 66 for "b". An empty pinyin name throws StringIndexOutOfBoundsException.
        int c1 = (o1.getPinyinname().charAt(0) + "").toUpperCase().hashCode();
        int c2 = (o2.getPinyinname().charAt(0) + "").toUpperCase().hashCode();

        if (c1 < "A".hashCode() || c1 > "Z".hashCode()) {
            c1Flag = true;
        } else {
            c1Flag = false;
        }

        if (c2 < "A".hashCode() || c2 > "Z".hashCode()) {
            c2Flag = true;
        } else {
            c2Flag = false;
        }

        // Example: "b" against "#" gives -1, so the lettered name sorts first.
        if (c1Flag && !c2Flag) {
            return 1;
        } else if (!c1Flag && c2Flag) {
            return -1;
        } else {

            // When both are lettered or both are not, the char codes decide, so "#" (35) comes
            // before "@" (64).
            return c1 - c2;
        }
    }

}
