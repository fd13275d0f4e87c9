/*
 * Scans text for the emotion names of EmotionUtils and puts a square picture over each match. A
 * single regex built once from every name finds the matches. The first init call fixes the context
 * and the picture size, and getInstance returns null until then.
 */
package com.rennoren.activity.pomelo_game.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the "[名]" emotion names of EmotionUtils in chat text as their pictures. */
public class SmileyParser {
	private static SmileyParser sInstance;
	private final Context mContext;
	private final int mSize;
	private final Pattern mPattern;

	public static void init(Context context, Activity act) {
		if (sInstance == null) {
			// The size is converted from 20dp using the activity's density, so pictures keep one
			// size for the life of the process.
			sInstance = new SmileyParser(context.getApplicationContext(), DisplayUtils.dp2px(act, 20));
		}
	}

	public static SmileyParser getInstance() {
		return sInstance;
	}

	private SmileyParser(Context context, int size) {
		mContext = context;
		mSize = size;
		StringBuilder sb = new StringBuilder();
		for (String name : EmotionUtils.EMOTION_CLASSIC_MAP.keySet()) {
			if (sb.length() > 0) {
				sb.append('|');
			}
			// Quoting each name stops brackets and other regex characters in names from acting as
			// syntax. When several names match at the same position, the one that comes first in
			// keySet order wins.
			sb.append(Pattern.quote(name));
		}
		mPattern = Pattern.compile(sb.toString());
	}

	public CharSequence addSmileySpans(CharSequence text) {
		if (text == null) {
			return "";
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher m = mPattern.matcher(text);
		while (m.find()) {
			Drawable d = mContext.getResources().getDrawable(
					EmotionUtils.getImgByName(EmotionUtils.EMOTION_CLASSIC_TYPE, m.group()));
			d.setBounds(0, 0, mSize, mSize);
			// Exclusive-exclusive spans do not grow over text typed at either edge of a replaced
			// name.
			builder.setSpan(new ImageSpan(d), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
