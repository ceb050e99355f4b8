/*
 * Holds one regular expression and returns the capture groups of its first match in a text, or
 * null when nothing matches. matchGroups compiles the stored pattern afresh on each call, so a
 * setPattern change applies to the next call.
 */
package com.syvavan.musicplayer.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PatternMatcher
{
    private String pattern;

    public PatternMatcher(final String pattern) {
        setPattern(pattern);
    }

    public String getPattern() {
        return this.pattern;
    }

    public void setPattern(final String pattern) {
        this.pattern = pattern;
    }

    public String[] matchGroups(final String text) {
        final Matcher matcher = Pattern.compile(this.getPattern()).matcher(text);
        if (matcher.find()) {
            // Group 0 is the whole match, so the array is one longer than groupCount; a group that
            // took no part in the match gives a null entry.
            final int count = matcher.groupCount() + 1;
            final String[] groups = new String[count];
            for (int i = 0; i < count; ++i) {
                groups[i] = matcher.group(i);
            }
            return groups;
        }
        return null;
    }
}
