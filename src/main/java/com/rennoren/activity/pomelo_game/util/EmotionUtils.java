/*
 * Maps bracketed emoticon codes such as "[微笑]" to drawable resource ids and looks them up by
 * emoticon type. A static initializer fills one insertion-ordered map when the class loads.
 * getImgByName reads single entries from that map, and getEmojiMap hands out the map itself, so
 * both methods share the same state. Only type 0x0001 is recognized.
 */
package com.rennoren.activity.pomelo_game.util;

import android.annotation.TargetApi;

import com.rennoren.activity.pomelo_game.R;

import java.util.LinkedHashMap;

/**
 * Marks the class for lint as using API level 19 features; it does not stop the class from loading
 * on older devices.
 */
@TargetApi(19)
public class EmotionUtils {
	/**
	 * 经典移动表情
	 */
	public static final int EMOTION_CLASSIC_TYPE = 0x0001;

	/**
	 * 经典移动表情
	 */
	public static LinkedHashMap<String, Integer> EMOTION_CLASSIC_MAP;
	static {
		// LinkedHashMap keeps put order, so iterating the map yields the emoticons in the order
		// listed below, starting with "[微笑]" mapped to p0.
		EMOTION_CLASSIC_MAP = new LinkedHashMap<String, Integer>();
		EMOTION_CLASSIC_MAP.put("[微笑]", R.drawable.p0);
		EMOTION_CLASSIC_MAP.put("[撇嘴]", R.drawable.p1);
		EMOTION_CLASSIC_MAP.put("[色]", R.drawable.p2);
		EMOTION_CLASSIC_MAP.put("[发呆]", R.drawable.p3);
		EMOTION_CLASSIC_MAP.put("[得意]", R.drawable.p4);
		EMOTION_CLASSIC_MAP.put("[流泪]", R.drawable.p5);
		EMOTION_CLASSIC_MAP.put("[害羞]", R.drawable.p6);
		EMOTION_CLASSIC_MAP.put("[闭嘴]", R.drawable.p7);
		EMOTION_CLASSIC_MAP.put("[睡]", R.drawable.p8);
		EMOTION_CLASSIC_MAP.put("[大哭]", R.drawable.p9);
		EMOTION_CLASSIC_MAP.put("[尴尬]", R.drawable.p10);
		EMOTION_CLASSIC_MAP.put("[发怒]", R.drawable.p11);
		EMOTION_CLASSIC_MAP.put("[调皮]", R.drawable.p12);
		EMOTION_CLASSIC_MAP.put("[呲牙]", R.drawable.p13);
		EMOTION_CLASSIC_MAP.put("[惊讶]", R.drawable.p14);
		EMOTION_CLASSIC_MAP.put("[难过]", R.drawable.p15);
		EMOTION_CLASSIC_MAP.put("[冷汗]", R.drawable.p16);
		EMOTION_CLASSIC_MAP.put("[抓狂]", R.drawable.p17);
		EMOTION_CLASSIC_MAP.put("[吐]", R.drawable.p18);
		EMOTION_CLASSIC_MAP.put("[偷笑]", R.drawable.p19);
		EMOTION_CLASSIC_MAP.put("[可爱]", R.drawable.p20);
		EMOTION_CLASSIC_MAP.put("[白眼]", R.drawable.p21);
		EMOTION_CLASSIC_MAP.put("[傲慢]", R.drawable.p22);
		EMOTION_CLASSIC_MAP.put("[困]", R.drawable.p23);
		EMOTION_CLASSIC_MAP.put("[惊恐]", R.drawable.p24);
		EMOTION_CLASSIC_MAP.put("[流汗]", R.drawable.p25);
		EMOTION_CLASSIC_MAP.put("[憨笑]", R.drawable.p26);
		EMOTION_CLASSIC_MAP.put("[大兵]", R.drawable.p27);
		EMOTION_CLASSIC_MAP.put("[奋斗]", R.drawable.p28);
		EMOTION_CLASSIC_MAP.put("[咒骂]", R.drawable.p29);
		EMOTION_CLASSIC_MAP.put("[疑问]", R.drawable.p30);
		EMOTION_CLASSIC_MAP.put("[嘘...]", R.drawable.p31);
		EMOTION_CLASSIC_MAP.put("[晕]", R.drawable.p32);
		EMOTION_CLASSIC_MAP.put("[衰]", R.drawable.p33);
		EMOTION_CLASSIC_MAP.put("[骷髅]", R.drawable.p34);
		EMOTION_CLASSIC_MAP.put("[敲打]", R.drawable.p35);
		EMOTION_CLASSIC_MAP.put("[再见]", R.drawable.p36);
		EMOTION_CLASSIC_MAP.put("[擦汗]", R.drawable.p37);
		EMOTION_CLASSIC_MAP.put("[抠鼻]", R.drawable.p38);
		EMOTION_CLASSIC_MAP.put("[鼓掌]", R.drawable.p39);
		EMOTION_CLASSIC_MAP.put("[坏笑]", R.drawable.p40);
		EMOTION_CLASSIC_MAP.put("[左哼哼]", R.drawable.p41);
		EMOTION_CLASSIC_MAP.put("[右哼哼]", R.drawable.p42);
		EMOTION_CLASSIC_MAP.put("[哈欠]", R.drawable.p43);
		EMOTION_CLASSIC_MAP.put("[鄙视]", R.drawable.p44);
		EMOTION_CLASSIC_MAP.put("[委屈]", R.drawable.p45);
		EMOTION_CLASSIC_MAP.put("[快哭了]", R.drawable.p46);
		EMOTION_CLASSIC_MAP.put("[阴险]", R.drawable.p47);
		EMOTION_CLASSIC_MAP.put("[亲亲]", R.drawable.p48);
		EMOTION_CLASSIC_MAP.put("[可怜]", R.drawable.p49);
		EMOTION_CLASSIC_MAP.put("[菜刀]", R.drawable.p50);
		EMOTION_CLASSIC_MAP.put("[西瓜]", R.drawable.p51);
		EMOTION_CLASSIC_MAP.put("[啤酒]", R.drawable.p52);
		EMOTION_CLASSIC_MAP.put("[咖啡]", R.drawable.p53);
		EMOTION_CLASSIC_MAP.put("[猪头]", R.drawable.p54);
		EMOTION_CLASSIC_MAP.put("[玫瑰]", R.drawable.p55);
		EMOTION_CLASSIC_MAP.put("[凋谢]", R.drawable.p56);
		EMOTION_CLASSIC_MAP.put("[嘴唇]", R.drawable.p57);
		EMOTION_CLASSIC_MAP.put("[爱心]", R.drawable.p58);
		EMOTION_CLASSIC_MAP.put("[心碎]", R.drawable.p59);
		EMOTION_CLASSIC_MAP.put("[蛋糕]", R.drawable.p60);
		EMOTION_CLASSIC_MAP.put("[炸弹]", R.drawable.p61);
		EMOTION_CLASSIC_MAP.put("[便便]", R.drawable.p62);
		EMOTION_CLASSIC_MAP.put("[月亮]", R.drawable.p63);
		EMOTION_CLASSIC_MAP.put("[太阳]", R.drawable.p64);
		EMOTION_CLASSIC_MAP.put("[抱抱]", R.drawable.p65);
		EMOTION_CLASSIC_MAP.put("[强]", R.drawable.p66);
		EMOTION_CLASSIC_MAP.put("[弱]", R.drawable.p67);
		EMOTION_CLASSIC_MAP.put("[握手]", R.drawable.p68);
		EMOTION_CLASSIC_MAP.put("[胜利]", R.drawable.p69);
		EMOTION_CLASSIC_MAP.put("[抱拳]", R.drawable.p70);
		EMOTION_CLASSIC_MAP.put("[勾引]", R.drawable.p71);
		EMOTION_CLASSIC_MAP.put("[拳头]", R.drawable.p72);
		// Keys include the square brackets, so a lookup must pass "[OK]", not "OK"; a later put
		// with an existing key would replace the earlier id.
		EMOTION_CLASSIC_MAP.put("[OK]",R.drawable.p73);
		EMOTION_CLASSIC_MAP.put("[红包]",R.drawable.p74);
		EMOTION_CLASSIC_MAP.put("[哭笑]",R.drawable.p102);
		EMOTION_CLASSIC_MAP.put("[嘿哈]", R.drawable.p108);
		EMOTION_CLASSIC_MAP.put("[捂脸]", R.drawable.p109);
		EMOTION_CLASSIC_MAP.put("[奸笑]", R.drawable.p110);
		EMOTION_CLASSIC_MAP.put("[机智]", R.drawable.p111);
		EMOTION_CLASSIC_MAP.put("[皱眉]", R.drawable.p112);
		EMOTION_CLASSIC_MAP.put("[耶]", R.drawable.p113);
		EMOTION_CLASSIC_MAP.put("[谢谢]", R.drawable.p114);
		EMOTION_CLASSIC_MAP.put("[加油]", R.drawable.p115);
	}

	/**
	 * Returns the drawable id for imgName under the given type, or -1 when the type is unknown or
	 * the name has no entry; for example (EMOTION_CLASSIC_TYPE, "[强]") gives R.drawable.p66, while
	 * (2, "[强]") matches no case and gives -1.
	 */
	public static int getImgByName(int EmotionType, String imgName) {
		Integer integer = null;

		switch (EmotionType) {
		case EMOTION_CLASSIC_TYPE:
			// Lookup is an exact match on the full key string, brackets included.
			integer = EmotionUtils.EMOTION_CLASSIC_MAP.get(imgName);
			break;
		}

		// The null check must come before unboxing, since returning a null Integer as int would
		// throw NullPointerException.
		return integer == null ? -1 : integer;
	}
	/**
	 * Returns the shared static map itself rather than a copy, so entries a caller adds or removes
	 * also change what getImgByName finds; any type other than EMOTION_CLASSIC_TYPE yields null,
	 * which callers must check before iterating.
	 */
	public static LinkedHashMap<String, Integer> getEmojiMap(int EmotionType){
		LinkedHashMap<String,Integer> EmojiMap = null;
		switch(EmotionType){
		case EMOTION_CLASSIC_TYPE:
			EmojiMap = EmotionUtils.EMOTION_CLASSIC_MAP;
			break;
		}
		return EmojiMap;
	}
}
