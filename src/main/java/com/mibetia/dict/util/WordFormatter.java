package com.mibetia.dict.util;

import java.util.StringTokenizer;

/**
 * This class provides static methods to convert raw definitions from the
 * dictionary into simplified versions in order to make solid quess for
 * auto translation.
 */
public final class WordFormatter {
	/**
	 * Tags that are dropped from a definition, such as (m) or {n}
	 */
	private static final String abbreviations[] = new String[] {
		"(m)", 
		"(f)", 
		"(mf)",
		"(m/f)", 
		"(fpl)", 
		"pl", 
		"(I)", 
		"(II)", 
		"(III)", 
		"(IV)", 
		"(fig)",
		"(colloq)",
		"(S-Am)", 
		"(mpl)", 
		"(Mex)", 
		"(Arg. slang)",
		"m + f",
		"m", 
		"{a}", 
		"{n}", 
		"{v}", 
		"{adv}",
		"{id}", 
		"{prep}", 
		"(-en)", 
		"(-et)" 
	};

	private static final String grammarTags[] = new String[] {
		"(s)",
		"(e)",
		"(r)",
		"(pl)",
		"s.",
		"(r,s)",
		"(s,r)",
		"(r,e)",
		"(s,r,e)",
		"sg",
		"sy"
	};
	
	private static final String articles[] = new String[] {
		"das", 
		"die", 
		"der", 
		"", 
		"sich", 
		"der oder das", 
		"das oder der", 
		"der oder die", 
		"das oder der oder die", 
		"something", 
		"somebody"
	};
	
	/**
	 * Does it's best to simplify raw definitions into translations
	 */
	public static String formatGloss(String definition) {
		// Tokens are split on spaces, semicolons and commas. For example, "Haus (s) {n}" becomes
		// "Haus das".
		final StringBuilder returnValue = new StringBuilder();

		/* This tokenizer basically does word seperation on stuff like
		 * commas and semis */
		final StringTokenizer tokenizer = new StringTokenizer(definition, " ;,");
		while (tokenizer.hasMoreElements()) {
			final String token = (String) tokenizer.nextElement();

			boolean handled = false;
			for (String s : abbreviations) {
				// Abbreviations match case-insensitively and only as whole tokens, so "m" and "pl"
				// are dropped only when they stand alone.
				if (s.equalsIgnoreCase(token)) {
					handled = true;
					break;
				}
			}
			
			if (!handled) {
				String cleanSubWord = token;
				for (int i=0; i < grammarTags.length; i++) {
					// grammarTags and articles pair up by position, so both arrays must keep the
					// same order and length.
					if (grammarTags[i].equalsIgnoreCase(token))
						cleanSubWord = articles[i];
				}
				returnValue.append(cleanSubWord).append(" ");
			}
		}
		String result = returnValue.toString().trim();
		
		//Strip trailing parenthesis
		if (result.endsWith(")")) {
			int lastParenthesis = result.lastIndexOf('(');
			// A trailing "(...)" is kept when its "(" is the first character of the result.
			if (lastParenthesis > 0) {
				result = result.substring(0, lastParenthesis);
			}
		}
		
		//Strip leading dashes
		if (result.startsWith("-")) {
			// Only one leading dash is removed.
			result = result.substring(1).trim();
		}
		
		//Replace punctuation and brackets by spaces
		result = result.replaceAll("[ ,;.!?\\(\\)\\[\\]]", " ");
		
		return result;
	}
	
	/**
	 * Repeatedly removes a trailing "(...)" or "{...}" group and the spaces before it. For
	 * example, "house (n) {n}" becomes "house". Expects a non-empty string.
	 */
	public static String stripTrailingTags(final String text) {
		StringBuilder builder = new StringBuilder(text);
		char lastChar;
		do {
			lastChar = builder.charAt(builder.length() - 1);
			if (lastChar == ')' || lastChar == '}') {
				int pos;
				if (lastChar == ')')
					pos = builder.lastIndexOf("(");
				else
					pos = builder.lastIndexOf("{");

				// Stops if the opening bracket is missing or is the first character.
				if (pos > 0) {
					while (--pos >= 0 && builder.charAt(pos) == ' ');
					
					builder.setLength(pos + 1);
				}
				else
					break;
			}
			else
				break;
		} while (true);
		
		return builder.toString();
	}
}
